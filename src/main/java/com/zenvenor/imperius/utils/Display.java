/*
 * Returns the screen width and height in pixels from the application context's display metrics,
 * read afresh on each call.
 */
package com.zenvenor.imperius.utils;

import com.zenvenor.imperius.ImperiusApplication;

public class Display {

    public static int getScreenWidth() {
        return ImperiusApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ImperiusApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
