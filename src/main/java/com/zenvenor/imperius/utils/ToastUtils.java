/*
 * Shows a short toast through the application context, so callers need no Context of their own.
 */
package com.zenvenor.imperius.utils;

import android.widget.Toast;

import com.zenvenor.imperius.ImperiusApplication;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(ImperiusApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
