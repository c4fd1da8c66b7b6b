package com.zenvenor.imperius;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvenor.imperius.utils.Constants;
import com.zenvenor.imperius.utils.SqlUtil;

import org.xutils.DbManager;

import java.io.File;

/**
 * Sets up what the code uses without a context: the image loader (keeping pictures on disk in
 * Constants.BASE_PATH, the cache Setting shows and clears), the database and the context
 * for toasts, sounds and screen sizes.
 */
public class ImperiusApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(Constants.BASE_PATH)))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
                .build());
        SqlUtil.db = new DbManager(this, "imperius.db");
    }

    public static Context getContext() {
        return context;
    }
}
