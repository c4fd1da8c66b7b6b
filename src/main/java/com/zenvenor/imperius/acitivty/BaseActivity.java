/*
 * Gives every subclass one progress dialog and the screen width in pixels, both set in onCreate,
 * and a click handler that does nothing, for subclasses to extend.
 */
package com.zenvenor.imperius.acitivty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有页面的基类: 等待对话框 mProgressDialog 和屏幕宽度 width
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected ProgressDialog mProgressDialog;
    protected int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
        width = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so a visible dialog does not outlive its
        // window.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
