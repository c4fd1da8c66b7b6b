package com.zenvenor.imperius;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvenor.imperius.utils.SqlUtil;

import org.xutils.DbManager;

/**
 * Sets up what the code uses without a context: the image loader, the database and the context
 * for toasts, sounds and screen sizes.
 */
public class ImperiusApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SqlUtil.db = new DbManager(this, "imperius.db");
    }

    public static Context getContext() {
        return context;
    }
}
