/*
 * Checks runtime permissions against the application context through ContextCompat.
 */
package com.zenvenor.imperius.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

    private Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps only the application context, so holding a checker does not keep an Activity
        // alive.
        mContext = context.getApplicationContext();
    }

    /**
     * True when any of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // Returns at the first missing permission; with no arguments the loop never runs and the
        // result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
