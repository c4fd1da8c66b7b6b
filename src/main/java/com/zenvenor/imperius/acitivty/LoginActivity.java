/*
 * Logs a user in by phone and password. onClick checks the input and then calls login, which posts
 * the credentials together with the JPush registration id. On a reply with ret 1, the phone is
 * written to the "test" preferences, the returned user replaces the locally stored AppUser rows,
 * MainActivity opens and this screen closes. onCreate reads the same preference to prefill the
 * phone field, and the other two links open the registration and password-reset screens.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.bean.AppUserBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.utils.Validator;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mPassword;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The message is set once here, but the dialog is shown only after the input checks pass.
        mProgressDialog.setMessage("登录中...");
        mPhone = (EditText) findViewById(R.id.phone);
        mPassword = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.login);
        TextView register = (TextView) findViewById(R.id.register);
        TextView forgetPassword= (TextView) findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);

        // This is the same preferences file and key that login writes after a successful login.
        // The field therefore shows the last phone that logged in, and it is empty on first run.
        SharedPreferences preferences = getSharedPreferences("test", MODE_PRIVATE);
        // prefill the last phone number used
        mPhone.setText(preferences.getString("phone", ""));

    }


    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.register:
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login:
                // Both fields are trimmed before checking, so a password of only spaces counts as
                // empty.
                String phone = mPhone.getText().toString().trim();
                String password = mPassword.getText().toString().trim();


                // The checks run in this order: empty phone, phone format by Validator.isMobile,
                // then empty password. The first check that fails shows a toast and breaks out, so
                // no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!Validator.isMobile(phone)) {
                    Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    break;

                }

                mProgressDialog.show();

                Map<String, String> mapLogin = new HashMap<>();
                mapLogin.put("phone", phone);
                mapLogin.put("password", password);
                // Sends this device's JPush registration id along with the credentials.
                mapLogin.put("jpushId", JPushInterface.getRegistrationID(this));
                String jsonLogin = new Gson().toJson(mapLogin);
                login(jsonLogin);

                break;

            case R.id.forget_password:
                Intent intent2 = new Intent();
                intent2.setClass(this,ForgetPasswordActivity.class);
                startActivity(intent2);

                break;
        }
    }

    private void login(String json) {
        // Posts the login JSON. Each callback closes the progress dialog.
        x.http().post(Tool.getParams2(json, this, "http://203.0.113.1:8080/yprs/rest/register/login2.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    // The server's message is shown for every reply that parses, whether or not
                    // the login succeeded.
                    Toast.makeText(LoginActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();

                    // Only ret 1 logs the user in. Other values leave the user on this screen
                    // after the toast.
                    if (resultBean.getRet() == 1) {
                        AppUserBean appUserBean = new Gson().fromJson(resultBean.getData(), AppUserBean.class);


                        try {
                            SharedPreferences preferences = getSharedPreferences("test", MODE_PRIVATE);
                            String password = mPassword.getText().toString().trim();
                            SharedPreferences.Editor editor = preferences.edit();
                            // The phone saved is the one from the server's user record, not the
                            // typed text.
                            editor.putString("phone", appUserBean.getAppUser().getPhone());
                            editor.putString("password", password);

                            editor.commit();
                            // Dropping the table before saving leaves only the newly logged-in
                            // user stored locally.
                            SqlUtil.db.dropTable(AppUser.class);
                            SqlUtil.db.save(appUserBean.getAppUser());

                        } catch (DbException e) {
                            // A database error is only logged, and the app still goes on to
                            // MainActivity.
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the typed input stays in place, so the user can tap login again.
                Toast.makeText(LoginActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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
}
