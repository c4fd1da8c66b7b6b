/*
 * Gives the absolute path of the primary external storage directory.
 */
package com.zenvenor.imperius.utils;

import android.os.Environment;

public class Util {

    public static String getSdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
