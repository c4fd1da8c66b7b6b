/*
 * Changes the signed-in user's phone number. The code button posts the new number with type 3 and,
 * on ret 1, starts a 60-second RegisterCodeTimer that drives the button label through
 * mCodeHandler. Commit checks the number and code and posts them with the stored user id. On ret 1
 * it writes the number into the local AppUser row and into the "test" shared preferences, then
 * closes the page. Both requests share BaseActivity's progress dialog.
 */
package com.zenvenor.imperius.acitivty;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.HttpUtil;
import com.zenvenor.imperius.utils.RegisterCodeTimer;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.utils.Validator;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 修改手机号: 新手机号 + 验证码
 */
public class ModifyPhoneStep2Activity extends BaseActivity {

    private EditText mPhone;
    private EditText mCode;
    private TextView mGetCode;
    /**
     * This is null until onCreate runs; onDestroy cancels it so ticks stop once the page is gone.
     */
    private RegisterCodeTimer mCodeTimer;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_step2);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("修改手机号");
        // 60000 ms in 1000 ms steps; mCodeHandler is usable here because field initializers run
        // before onCreate.
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
        mProgressDialog.setMessage("请稍等...");
        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mGetCode = (TextView) findViewById(R.id.get_code);
        Button commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    /**
     * Message 1001 updates the label from obj, and END_RUNNING sets the final label and enables
     * the button again. obj is read with toString, so each message must carry a label.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                mGetCode.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                mGetCode.setEnabled(true);
                mGetCode.setText(msg.obj.toString());
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                String phone = mPhone.getText().toString().trim();
                String code = mCode.getText().toString().trim();
                // The else-if chain checks for an empty number, a bad format and an empty code;
                // the first failing check toasts and stops.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Validator.isMobile(phone)) {
                    Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                mProgressDialog.show();
                Map<String, String> map = new HashMap<>();
                // The user id comes from the local store, and getId is called on it directly, so a
                // stored user is required.
                map.put("userId", "" + SqlUtil.getUser().getId());
                map.put("phone", phone);
                map.put("code", code);
                // Example: user 5 sends {"userId":"5","phone":...,"code":...}, with key order
                // following the HashMap.
                modifyPhone(new Gson().toJson(map));
                break;
            case R.id.get_code:
                // Before asking for a code, the number is checked only for being non-empty; its
                // format is checked at commit.
                String phone2 = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone2)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode(phone2);
                break;
        }
    }

    private void getCode(String phone) {
        // An offline tap toasts the network hint and stops before the dialog is shown or any
        // request is sent.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("phone", phone);
            // Type 3 marks this code request apart from the password-reset page's type 2 on the
            // same endpoint.
            ob.put("type", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams2(ob.toString(), this, "http://203.0.113.10:8080/yprs/rest/register/getCode.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    if (resultBean.getRet() == 1) {// 验证码发送成功，开始计时
                        // The button stays disabled until END_RUNNING arrives, so a second code
                        // cannot be requested during the countdown.
                        mGetCode.setEnabled(false);
                        mCodeTimer.start();
                    } else {
                        ToastUtils.showToast(resultBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure is only logged, and the button stays enabled.
                ex.printStackTrace();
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
        });
    }

    private void modifyPhone(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/personal/modifyNickOrPassword.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    Toast.makeText(ModifyPhoneStep2Activity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if (resultBean.getRet() == 1) {
                        try {
                            AppUser appUser = SqlUtil.getUser();
                            // The stored number is read again from the input field when the reply
                            // arrives.
                            appUser.setPhone(mPhone.getText().toString().trim());
                            // Only the phone column of the stored user is updated; its other
                            // columns are left as they were.
                            SqlUtil.db.update(appUser, "phone");
                            // The new number is also copied into the "test" preferences file;
                            // commit writes synchronously and returns whether it succeeded.
                            SharedPreferences.Editor editor = getSharedPreferences("test", MODE_PRIVATE).edit();
                            editor.putString("phone", appUser.getPhone());
                            editor.commit();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A connection failure toasts a fixed message and keeps the page open with its
                // inputs intact.
                Toast.makeText(ModifyPhoneStep2Activity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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
