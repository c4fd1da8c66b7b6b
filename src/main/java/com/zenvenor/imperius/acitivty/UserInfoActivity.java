/*
 * Shows the logged-in user's profile, read from the local store through SqlUtil.getUser when the
 * activity is created, and lets the nickname and team name be edited. Tapping either field opens
 * its edit screen with request code 1 (nickname) or 2 (team name). When an edit succeeds,
 * onActivityResult copies the returned "name" extra into the matching TextView. The edited text
 * only reaches the views here; this class does not write it back to the AppUser.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.utils.SqlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料: 头像, 昵称, 团队名称, 手机号, 推荐码
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * These two are kept as fields because onActivityResult rewrites them after an edit; the other
     * views are set once in onCreate.
     */
    private TextView mNick;
    private TextView mGroupName;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("个人资料");
        ImageView headImg = (ImageView) findViewById(R.id.head_img);
        mNick = (TextView) findViewById(R.id.nick);
        mGroupName = (TextView) findViewById(R.id.group_name);
        TextView phone = (TextView) findViewById(R.id.phone);
        TextView recode = (TextView) findViewById(R.id.recode);
        mNick.setOnClickListener(this);
        mGroupName.setOnClickListener(this);

        // The result is dereferenced at once, so getUser must return a user here or onCreate
        // throws.
        AppUser appUser = SqlUtil.getUser();
        // headImage is handed to Universal Image Loader as an image URI, and the picture is loaded
        // into headImg asynchronously.
        ImageLoader.getInstance().displayImage(appUser.getHeadImage(), headImg);
        mNick.setText(appUser.getNick());
        mGroupName.setText(appUser.getGroupName());
        phone.setText(appUser.getPhone());
        recode.setText(appUser.getRecode());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        // Request codes 1 and 2 tie each edit screen to the branch in onActivityResult that takes
        // its result.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.nick:
                intent = new Intent();
                intent.setClass(this, ModifyNickNameActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.group_name:
                intent = new Intent();
                intent.setClass(this, ModifyGroupNameActivity.class);
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改页面成功后返回 1 和新的 "name"
        if (requestCode == 1 && resultCode == 1) {
            mNick.setText(data.getStringExtra("name"));
        }
        // The success value here is 1, not RESULT_OK (-1), so a screen that finishes with
        // RESULT_OK is ignored. data is read only when the code matches, since a cancelled screen
        // can return no Intent.
        if (requestCode == 2 && resultCode == 1) {
            mGroupName.setText(data.getStringExtra("name"));
        }
    }
}
