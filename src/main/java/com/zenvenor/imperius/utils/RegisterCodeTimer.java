package com.zenvenor.imperius.utils;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * The code button's countdown: each second sends what 1001 with the text to show, the end sends
 * END_RUNNING with the button's text again.
 */
public class RegisterCodeTimer extends CountDownTimer {

    public static final int END_RUNNING = 1002;
    private Handler mHandler;

    public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        mHandler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mHandler.obtainMessage(1001, millisUntilFinished / 1000 + "秒后重新获取").sendToTarget();
    }

    @Override
    public void onFinish() {
        mHandler.obtainMessage(END_RUNNING, "重新获取").sendToTarget();
    }
}
