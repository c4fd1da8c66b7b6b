/*
 * Sends a trimmed, non-empty feedback text together with the stored user's id as a JSON post,
 * showing BaseActivity's progress dialog while it runs. Each callback dismisses the dialog. A
 * parsed reply's message is toasted, and the page closes only on ret 1.
 */
package com.zenvenor.imperius.acitivty;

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
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 意见反馈
 */
public class FeadbackActivity extends BaseActivity {

    private EditText mContent;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feadback);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("意见反馈");
        TextView save = (TextView) findViewById(R.id.save);
        save.setText("提交");
        save.setOnClickListener(this);
        mContent = (EditText) findViewById(R.id.content);
        // Only the message is set here; the dialog is shown only after the text check passes.
        mProgressDialog.setMessage("请稍等...");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // Trimming means input made only of spaces counts as empty and is refused before
                // any request.
                String content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                mProgressDialog.show();
                Map<String, String> map = new HashMap<>();
                // Concatenating with "" turns the numeric id into a string so the map stays String
                // to String. getId is called directly on SqlUtil.getUser, so a stored user is
                // required.
                map.put("userId", "" + SqlUtil.getUser().getId());
                map.put("content", content);
                // Example: user 12 entering " slow " sends {"userId":"12","content":"slow"}, with
                // key order left to the HashMap.
                feedback(new Gson().toJson(map));
                break;
        }
    }

    private void feedback(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/personal/feedback.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    Toast.makeText(FeadbackActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    // On any other ret the text stays in the box, so the user can submit it again.
                    if (resultBean.getRet() == 1) {
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A connection failure shows a fixed message rather than one from the server, and
                // the page stays open.
                Toast.makeText(FeadbackActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                mProgressDialog.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                mProgressDialog.dismiss();
                // Returning false tells xUtils not to trust the cached string as the result.
                return false;
            }
        });
    }
}
