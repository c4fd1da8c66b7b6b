// Stand-in for the youth Banner library's loader.ImageLoader: makes a Banner page's ImageView and
// shows one image (the path given to Banner.setImages) in it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
