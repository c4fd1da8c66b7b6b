/*
 * Groups unrelated static helpers: building a JSON-bodied xUtils request, comparing yyyy-MM-dd
 * dates, playing a raw sound, colouring the status bar, converting dp to px, and scaling, blurring
 * or rasterising pictures. None of them keeps state between calls.
 */
package com.zenvenor.imperius.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenvenor.imperius.ImperiusApplication;
import com.zenvenor.imperius.R;

import org.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Tool {

    /**
     * Posts json as the body. The http://host:port the code names is swapped for R.string.server_url.
     */
    public static RequestParams getParams2(String json, Context context, String url) {
        RequestParams params = new RequestParams(url.replaceFirst("^http://[^/]+", context.getString(R.string.server_url)));
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        return params;
    }

    /**
     * True when end (yyyy-MM-dd) is the same day as start or later.
     */
    public static boolean isDate2Bigger(String start, String end) {
        // SimpleDateFormat is lenient by default, so an out-of-range part such as month 13 rolls
        // over instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return !format.parse(end).before(format.parse(start));
        } catch (ParseException e) {
            // Unparseable text in either argument gives false rather than an exception.
            return false;
        }
    }

    public static void playSound(int rawId) {
        // MediaPlayer.create returns null when the resource cannot be prepared, and nothing plays
        // then.
        MediaPlayer player = MediaPlayer.create(ImperiusApplication.getContext(), rawId);
        if (player != null) {
            // Each call makes its own player and releases it when playback completes; overlapping
            // calls play at the same time.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * Colours the status bar: transparent when hideBackground, else a translucent black.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void translucentStatusBar(Activity activity, boolean hideBackground) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and asking to draw system bar backgrounds are both needed
        // before setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 0x33000000 is black with alpha 0x33, about 20% opaque.
        window.setStatusBarColor(hideBackground ? Color.TRANSPARENT : 0x33000000);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales bm to newWidth, keeping its aspect ratio.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth) {
        // Multiplies before dividing in integer maths, so 400×300 scaled to width 200 gives
        // 300*200/400 = 150.
        return Bitmap.createScaledBitmap(bm, newWidth, bm.getHeight() * newWidth / bm.getWidth(), true);
    }

    /**
     * Blurs by shrinking the picture tenfold; the ImageView stretches it back, smoothed.
     */
    public static void blur(Context context, Bitmap source, ImageView target) {
        // Math.max keeps each side at least 1 px, because createScaledBitmap rejects a size of 0,
        // which a bitmap under 10 px would otherwise give; 1080×720 becomes 108×72.
        target.setImageBitmap(Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 10),
                Math.max(1, source.getHeight() / 10), true));
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, or the drawable draws with whatever bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
