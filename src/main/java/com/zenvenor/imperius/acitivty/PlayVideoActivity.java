/*
 * Plays the video whose address arrives as the "url" extra, starting it immediately in a
 * CustomVideoView with a standard MediaController. onPause stores the playback position and
 * pauses; onResume seeks back to that position and restarts. The back image finishes the screen.
 */
package com.zenvenor.imperius.acitivty;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.view.CustomVideoView;

public class PlayVideoActivity extends BaseActivity {
    private ImageView backIv;
    private CustomVideoView videoView;
    /**
     * Position in milliseconds saved by onPause; 0 means nothing to restore, so a pause at the
     * very start does not resume.
     */
    private int current = 0;
    private String TAG = "PlayVideoActivity";
    private String url;
    private String id;
    private TextView titleTv;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        url = getIntent().getExtras().getString("url");
        videoView = (CustomVideoView) findViewById(R.id.video_view);
        backIv = (ImageView) findViewById(R.id.video_back);
        backIv.setOnClickListener(this);
        initPlay(url);
    }

    private void initPlay(String url) {
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.video_view:
                ToastUtils.showToast("点错了");
                break;
            case R.id.video_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // The position is only recorded if playback was running when the screen paused.
        if (videoView != null && videoView.isPlaying()) {
            current = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (videoView != null && !videoView.isPlaying()) {
            // Playback restarts only when there is a saved position and the view is not already
            // playing.
            if (current != 0) {
                videoView.seekTo(current);
                videoView.start();
            }
        }
        super.onResume();
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * Completion does nothing, so the player stays on its last frame until the user acts.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }


}
