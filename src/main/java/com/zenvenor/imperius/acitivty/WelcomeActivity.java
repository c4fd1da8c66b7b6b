/*
 * Splash screen that routes the user to login or to the main screen. On every resume it either
 * opens PermissionsActivity when any entry of PERMISSIONS is missing, or calls goIn. goIn compares
 * currentVersion with the "version" stored in the "first_pref" preferences and posts GO_HOME or
 * GO_GUIDE to mHandler after SPLASH_DELAY_MILLIS. GO_HOME calls passInto, which has the second
 * handler send message 202 after 3000 ms. Message 202 opens LoginActivity or MainActivity
 * depending on SqlUtil.getUser() and finishes this screen. When the versions differ, goIn stores
 * the new one and posts GO_GUIDE, which nothing acts on, so navigation waits for a later resume
 * where they match.
 */
package com.zenvenor.imperius.acitivty;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.utils.PermissionsChecker;
import com.zenvenor.imperius.utils.SqlUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * The same array is checked by lacksPermissions and passed to PermissionsActivity, so the two
     * always agree on what is required.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Read only by message 101: true exits the process, false retries goIn.
     */
    private boolean compel;
    private String updateUrl;

    private static final long SPLASH_DELAY_MILLIS = 200;

    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    boolean isFirstIn = false;
    private PermissionsChecker mPermissionsChecker;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        mPermissionsChecker = new PermissionsChecker(this);
    }

    @Override
    protected void onResume() {
        // 缺少权限时, 进入权限配置页面

        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {

            startPermissionsActivity();

        } else {

            // onResume runs again after returning from PermissionsActivity, so the delayed
            // messages are queued afresh on each return.
            goIn();

        }



        super.onResume();

    }

    @Override
    protected void onPause() {
        // The jump that goIn queued is dropped; the next onResume queues it again.
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void startPermissionsActivity() {

        PermissionsActivity.startActivityForResult(this, 0, PERMISSIONS);

    }

    private Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GO_HOME:

                    // The whole path from resume to navigation takes about 200 + 3000 = 3200 ms.
                    passInto();

                    break;

                case GO_GUIDE:

                    // No action is taken, so this resume ends without leaving the splash screen.
                    break;

                case 101:
                    if (compel) {

                        System.exit(0);

                    } else {

                        goIn();

                    }
                    break;

                default:

                    break;

            }

            super.handleMessage(msg);

        }

    };

    private String currentVersion = "";

    private String saveVersion = "";

    public void goIn() {

        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);

        saveVersion = preferences.getString("version", "");

        if (currentVersion.equals(saveVersion)) {

            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);

        } else {

            // commit writes synchronously, so the next goIn already reads the new version and
            // takes the GO_HOME path.
            preferences.edit().putString("version", currentVersion).commit();

            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);

        }

    }



    private void passInto() {

        // The runnable is posted on handler, so onPause's removeCallbacksAndMessages on that
        // handler also cancels it.
        mStart = new Runnable() {

            @Override

            public void run() {

                Message msg = handler.obtainMessage(202);

                msg.sendToTarget();

            }

        };

        handler.postDelayed(mStart, 3000);

    }

    Runnable mStart = null;

    Handler handler = new Handler() {

        @Override

        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);

        }



        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 202:

                    Intent intent = new Intent();

                    // A null user means no stored login, so the login screen is opened; any stored
                    // user goes straight to MainActivity.
                    if (SqlUtil.getUser() == null) {

                        intent.setClass(WelcomeActivity.this, LoginActivity.class);

                    } else {

                        intent.setClass(WelcomeActivity.this, MainActivity.class);

                    }

                    startActivity(intent);

                    // Finishing removes the splash screen from the back stack, so Back does not
                    // return to it.
                    finish();

                    break;

                default:

                    break;

            }

        }

    };

}
