package com.quavodor.application.controller;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;

/**
 * Plays a video from a plain URL, passed in the "passedVideoPath" extra, with the platform player
 * and its standard controls. Used for solution videos that do not name the streaming player.
 */
public class VideoActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progressBar;
    private int playbackPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String videoPath = getIntent().getStringExtra(CommonConstants.PASSED_VIDEO_PATH);
        if (TextUtils.isEmpty(videoPath)) {
            showLongToast(getString(R.string.video_cannot_be_played));
            finish();
            return;
        }

        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progressBar);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                videoView.seekTo(playbackPosition);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                showLongToast(getString(R.string.video_cannot_be_played));
                finish();
                // Handled here, so the platform shows no error dialog of its own.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers where playback was; when the player is prepared again on return, it seeks
        // there.
        if (videoView != null) {
            playbackPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }
}
