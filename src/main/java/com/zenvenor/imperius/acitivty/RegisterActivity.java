/*
 * Registers a new account from a phone number, an SMS verification code, a password typed twice
 * and a referral code. Tapping the code link posts the phone number to the getCode endpoint. If
 * the reply's ret is 1, the link is disabled and a countdown timer starts, and that timer drives
 * mCodeHandler to rewrite the link text. Tapping register checks every field on the device, then
 * posts them as JSON to the register endpoint. The progress dialog is shown before each request
 * and dismissed in every callback. A registration reply with ret 1 closes the screen, and
 * onDestroy cancels the countdown.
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

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AppUserBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.HttpUtil;
import com.zenvenor.imperius.utils.RegisterCodeTimer;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.utils.Validator;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private EditText mPasswordAgin;
    private Button mRegister;
    private TextView mGetCode;
    /**
     * Counts down 60000 ms in 1000 ms steps and starts only after a code request returns ret 1.
     */
    private RegisterCodeTimer mCodeTimer;
    /**
     * Referral code input; register refuses to send without it.
     */
    private EditText mPCode;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        // Built before the click listeners are attached, so the getCode success callback always
        // finds it set.
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
        title.setText("注册");
        // Set once and reused by getCode, so the code request also shows this message.
        mProgressDialog.setMessage("注册中...");
        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mPassword = (EditText) findViewById(R.id.password);
        mPasswordAgin = (EditText) findViewById(R.id.passwordagin);
        mRegister = (Button) findViewById(R.id.register);
        mGetCode = (TextView) findViewById(R.id.get_code);
        mPCode = (EditText) findViewById(R.id.pcode);
        mRegister.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started by getCode when the screen is destroyed.
        if (mCodeTimer != null){
            mCodeTimer.cancel();
        }
    }

    /**
     * Message 1001 only replaces the link text with msg.obj and leaves the link disabled, while
     * END_RUNNING also re-enables it, so the link can be tapped again only after the countdown
     * ends.
     */
    Handler mCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001){
                mGetCode.setText(msg.obj.toString());
            }else if(msg.what == RegisterCodeTimer.END_RUNNING){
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
            case R.id.register:
                // Every input is trimmed, so a password of only spaces counts as empty and
                // surrounding spaces are never sent.
                String phone = mPhone.getText().toString().trim();
                String code = mCode.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                String passwordAgin = mPasswordAgin.getText().toString().trim();
                String pcode = mPCode.getText().toString().trim();
                // The checks run in order and stop at the first failure with a single toast, so
                // only one problem is reported per tap.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }else if (!Validator.isMobile(phone)){
                    Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)){
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(passwordAgin)){
                    Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares the trimmed values, so "abc " and "abc" match, while "abc" and "abd"
                // stop here with the mismatch toast.
                if (!password.equals(passwordAgin)){
                    Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pcode)){
                    Toast.makeText(this, "请输入推荐码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown only after every check passes, and dismissed in register's callbacks.
                mProgressDialog.show();
                Map<String, String> mapLogin = new HashMap<>();
                mapLogin.put("phone", phone);
                mapLogin.put("password", password);
                mapLogin.put("code", code);
                // Sends the device's JPush registration ID as jpushId along with the credentials.
                mapLogin.put("jpushId", JPushInterface.getRegistrationID(this));
                if (!TextUtils.isEmpty(pcode)){
                    mapLogin.put("pcode", pcode);
                }

                // Gson writes the map as a flat JSON object of string values, with keys in HashMap
                // order rather than insertion order.
                String jsonLogin = new Gson().toJson(mapLogin);
                register(jsonLogin);
                break;
            // Only checks that the phone is non-empty; unlike register, it does not apply the
            // Validator.isMobile format check.
            case R.id.get_code:
                String phone2 = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone2)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode(phone2);
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    private void getCode(String phone) {
        // 检查网络可用性
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        // The dialog may already be up, so show is called only when it is hidden.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Builds {"phone": ..., "type": 1}; if put throws, the catches log it and the request is
        // still sent with whatever was added.
        JSONObject ob = new JSONObject();
        try {
            ob.put("phone", phone);
            ob.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tool.getParams2 turns the JSON body and URL into xUtils request params, and xUtils
        // delivers these callbacks on the main thread, so they can touch views directly.
        x.http().post(Tool.getParams2(ob.toString(),this, "http://203.0.113.10:8080/yprs/rest/register/getCode.shtml"), new
                org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.e("请求成功", "成功" + result);
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                        }
                        ResultBean resultBean = new ResultBean();
                        // A null parse result is ignored: no toast appears and the link stays
                        // enabled.
                        resultBean = resultBean.praseJSONObject(result);
                        if (resultBean != null){
                            if (resultBean.getRet() == 1){// 验证码发送成功，开始计时
                                // Disabling the link before starting the timer blocks a second
                                // request during the countdown.
                                mGetCode.setEnabled(false);
                                mCodeTimer.start();
                            }else{
                                ToastUtils.showToast(resultBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures are only logged; unlike register there is no toast, and the
                        // link stays enabled.
                        ex.printStackTrace();
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinished() {
                        // onFinished follows success, error or cancel, so the dialog closes on
                        // every path even though each handler also dismisses it.
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Posts the already-built JSON to the register endpoint. The server message is toasted
     * whenever the reply parses. If ret is 1, the data is read as an AppUserBean and the screen
     * finishes; otherwise the form stays open for correction.
     */
    private void register(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this,"http://203.0.113.10:8080/yprs/rest/register/register.shtml"),
                new org.xutils.common.Callback.CacheCallback<String>() {

                    @Override
                    public boolean onCache(String result) {
                        // Returning false makes xUtils still run the network request, so onSuccess
                        // decides the outcome rather than any cached body.
                        mProgressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        mProgressDialog.dismiss();
                        ResultBean resultBean = new ResultBean();
                        resultBean = resultBean.praseJSONObject(result);
                        if (resultBean != null) {
                            Toast.makeText(RegisterActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            if (resultBean.getRet() == 1){
                                AppUserBean bean = new Gson().fromJson(resultBean.getData(), AppUserBean.class);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any transport or server error shows the same generic connection-failure
                        // toast.
                        Toast.makeText(RegisterActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFinished() {
                        // Runs after every outcome, so the dialog is closed even on a path that
                        // skipped dismissing it.
                        mProgressDialog.dismiss();
                    }
                });
    }
}
