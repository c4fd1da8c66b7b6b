/*
 * Lets the user rename their team: the screen reuses the nickname layout, checks the input, posts
 * the user id and new group name, and on a success code updates the stored user's groupName
 * column. It then returns result code 1 with the new name in "name" and closes. The progress
 * dialog comes from the base class; it is shown before the request and dismissed from the network
 * callbacks.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyGroupNameActivity extends BaseActivity {

    private EditText mGroupName;

    @RequiresApi(api= Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EditText with id nickname holds the group name in this screen.
        setContentView(R.layout.modify_nickname);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("修改团队名称");
        TextView save = (TextView) findViewById(R.id.save);
        save.setText("保存");
        save.setOnClickListener(this);
        mGroupName = (EditText) findViewById(R.id.nickname);

        // The dialog's message is set once here; each save reuses it.
        mProgressDialog.setMessage("请稍等...");
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this screen checks for back and save.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // Input is trimmed, so a name of only spaces is rejected with a toast and no
                // request is sent.
                String content = mGroupName.getText().toString().trim();
                if(TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请输入团队名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                mProgressDialog.show();
                Map<String, String> map = new HashMap<>();
                map.put("userId", "" + SqlUtil.getUser().getId());
                map.put("groupName", content);
                String jsonString = new Gson().toJson(map);
                modifyGroupName(jsonString);

                break;
        }
    }

    private void modifyGroupName(String jsonString) {
        // Uses the same endpoint as the nickname change; the groupName key distinguishes the field
        // being changed.
        RequestParams requestParams = Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/personal/modifyNickOrPassword.shtml");
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                // The server's message is shown whenever the response parses, whatever its ret
                // value; only ret 1 saves and closes.
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if(resultBean!= null) {
                    Toast.makeText(ModifyGroupNameActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if(resultBean.getRet()==1) {
                        Intent intent = new Intent();
                        // The name is read from the field again at response time rather than
                        // reused from the sent request.
                        intent.putExtra("name", mGroupName.getText().toString().trim());
                        try {
                            AppUser appUser = SqlUtil.getUser();
                            appUser.setGroupName(mGroupName.getText().toString().trim());
                            // Only the groupName column is written, so other stored user fields
                            // stay as they were; a database error is printed and the screen still
                            // returns success.
                            SqlUtil.db.update(appUser, "groupName");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        setResult(1, intent);
                        finish();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ModifyGroupNameActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog is closed even when the
                // earlier dismiss calls are skipped.
                mProgressDialog.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                mProgressDialog.dismiss();
                return false;
            }
        });
    }
}
