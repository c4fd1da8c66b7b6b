// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads an http(s) image URI through
// Universal-Image-Loader; other URIs go to ImageView.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            ImageLoader.getInstance().displayImage(uri.toString(), this);
        } else {
            super.setImageURI(uri);
        }
    }
}
