/*
 * Lets the user move to another team by entering a phone number, an SMS code and an invitation
 * code. Requesting a code posts the phone with type 4 through getCode; on success the code button
 * is disabled and mCodeTimer starts. mCodeHandler then writes the timer's messages into the button
 * text and re-enables the button at END_RUNNING. Submitting validates all three fields, shows the
 * progress dialog and posts userId, newPcode, phone and code through changeParent. A success reply
 * replaces the stored AppUser with the returned one, including its top group name, and closes the
 * screen.
 */
package com.zenvenor.imperius.acitivty;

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
import com.zenvenor.imperius.bean.AppUserBean;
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

public class ChangeTeamActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mCode;
    private Button mRegister;
    private TextView mGetCode;
    private EditText mPCode;
    /**
     * Countdown for the code button; created in onCreate and cancelled in onDestroy.
     */
    private RegisterCodeTimer mCodeTimer;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_team);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        // Built with 60000, 1000 and mCodeHandler, which receives its messages; the handler is
        // created as a field on the main thread.
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
        title.setText("转换团队");
        mProgressDialog.setMessage("请稍等...");
        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mRegister = (Button) findViewById(R.id.register);
        mGetCode = (TextView) findViewById(R.id.get_code);
        mPCode = (EditText) findViewById(R.id.pcode);
        mRegister.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
    }

    /**
     * Message 1001 carries the text shown while counting; END_RUNNING carries the final text and
     * re-enables the button that getCode disabled. Other message codes are ignored.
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
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled together with the screen; the null check covers a destroy before
        // onCreate assigned it.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_code:
                // Only emptiness is checked before requesting a code; the Validator.isMobile
                // format check runs on submit.
                String phone2 = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone2)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode(phone2);
                break;
            case R.id.register:
               String phone = mPhone.getText().toString().trim();
                String code = mCode.getText().toString().trim();
                String pcode = mPCode.getText().toString().trim();
                // Checks run in order: phone present, phone format, SMS code, invitation code. The
                // first failure shows a toast and nothing is sent.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Validator.isMobile(phone)) {
                    Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(pcode)) {
                    Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
                    return;
                }
                mProgressDialog.show();
                Map<String, String> mapLogin = new HashMap<>();
                // userId comes from the locally stored user, which changeParent overwrites on
                // success.
                mapLogin.put("userId", SqlUtil.getUser().getId()+"");
                mapLogin.put("newPcode", pcode);
                mapLogin.put("phone", phone);
                mapLogin.put("code", code);

                String jsonLogin = new Gson().toJson(mapLogin);
                changeParent(jsonLogin);
                break;
        }
    }

    //转换团队请求
    private void changeParent(String jsonString) {
        // The progress dialog is dismissed in every callback, since any of them may be the last to
        // run.
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/personal/changeParent.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    // The server's message is shown on both success and failure.
                    Toast.makeText(ChangeTeamActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if (resultBean.getRet() == 1) {
                        //转换成功
                        Gson gson = new Gson();
                        AppUserBean bean = gson.fromJson(resultBean.getData(), AppUserBean.class);
                        try {
                            // The top group name arrives beside the user object, so it is copied
                            // in before saving; dropping the AppUser table first discards the
                            // previously stored user.
                            bean.getAppUser().setTopGroupName(bean.getTopGroupName());
                            SqlUtil.db.dropTable(AppUser.class);
                            SqlUtil.db.save(bean.getAppUser());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Only a ret of 1 closes the screen; otherwise the form stays open for
                        // another attempt.
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ChangeTeamActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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
                return false;
            }
        });
    }

    private void getCode(String phone) {

        // Without a network connection, only a hint toast is shown and no request is made.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            // json数据
            final JSONObject ob = new JSONObject();
            try {
                // The phone is sent with type 4.
                ob.put("phone", phone);
                ob.put("type", 4);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams2(ob.toString(), this, "http://203.0.113.1:8080/yprs/rest/register/getCode.shtml"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    ResultBean resultBean = new ResultBean();
                    resultBean = resultBean.praseJSONObject(result);
                    if (resultBean != null) {
                        // Only ret 1 disables the button and starts the countdown; the handler
                        // re-enables the button when the countdown ends.
                        if (resultBean.getRet() == 1) {
                            //验证码发送成功
                            mGetCode.setEnabled(false);
                            mCodeTimer.start();
                        } else {
                            //验证码发送失败
                            ToastUtils.showToast(resultBean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request failures are only logged and the dialog dismissed, so the button
                    // stays enabled for another try.
                    ex.printStackTrace();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }
}
