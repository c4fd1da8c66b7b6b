/*
 * Shows the user's recommendation code from SqlUtil.getUser().getRecode(). The same code is loaded
 * into a SharePopupWindow, which opens when the code text is tapped.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.view.SharePopupWindow;

/**
 * 我的推荐码
 */
public class MyCodeActivity extends BaseActivity {

    private TextView code;
    private SharePopupWindow mSharePopupWindow;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        ImageView back = (ImageView) findViewById(R.id.back);
        mSharePopupWindow = new SharePopupWindow(this);
        // The share content is set once at creation, so it matches the code displayed below.
        mSharePopupWindow.setmShareContent(SqlUtil.getUser().getRecode());
        back.setOnClickListener(this);
        TextView title= (TextView) findViewById(R.id.title);
        title.setText("我的推荐码");
        code= (TextView) findViewById(R.id.code);
        code.setText(SqlUtil.getUser().getRecode());
        code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.code:
                // The popup is anchored to the foot view at the bottom of the screen with no
                // offset.
                mSharePopupWindow.showAtLocation((View) findViewById(R.id.foot), Gravity.BOTTOM, 0, 0);
                break;
        }
    }
}
