package com.zenvenor.imperius.utils;

import com.zenvenor.imperius.BuildConfig;

public class Constants {

    // The app's cache folder on external storage (where the image loader keeps its files).
    public static final String BASE_PATH = Util.getSdPath() + "/Android/data/" + BuildConfig.APPLICATION_ID + "/cache";
}
