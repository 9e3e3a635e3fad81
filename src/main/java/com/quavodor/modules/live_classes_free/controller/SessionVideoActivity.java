/*
 * Sets up a full-screen window, reads the recording URL from the intent and hands a single-item
 * playlist to the JW Player view, closing at once with a toast when the URL is missing. Player
 * events drive one progress bar: buffering shows it, playing or the first frame hides it, and an
 * error hides it and reports the player's message. Each activity lifecycle callback is passed on
 * to the player view after the superclass call.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the recording of a live class full screen from its mp4 URL ("videoUrl"), with the same
 * player as the chapter videos. The recording needs no licence, so no DRM callback is set.
 */
public class SessionVideoActivity extends BaseActivity implements VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnFirstFrameListener, VideoPlayerEvents.OnErrorListener {

    private JWPlayerView mPlayerView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window flags are set before super.onCreate and setContentView so that the layout is
        // first drawn without the status bar.
        super.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_video_activity);
        mPlayerView = findViewById(R.id.mPlayerView);
        progressBar = findViewById(R.id.progressBar);

        String videoUrl = getIntent().getStringExtra("videoUrl");
        if (TextUtils.isEmpty(videoUrl)) {
            showShortToast("Recording of this class will be available shortly");
            finish();
            // Returning here skips listener registration and player setup, so nothing plays when
            // the extra is empty or absent.
            return;
        }
        // Listeners go on before setup so that the first buffer and play events of this video are
        // caught.
        mPlayerView.addOnPlayListener(this);
        mPlayerView.addOnBufferListener(this);
        mPlayerView.addOnFirstFrameListener(this);
        mPlayerView.addOnErrorListener(this);
        mPlayerView.setFullscreen(true, true);
        playVideo(videoUrl);
    }

    private void playVideo(String videoUrl) {
        // Shown before setup; it stays until onPlay or onFirstFrame fires, and each later
        // buffering shows it again, e.g. buffer, first frame, buffer, play leaves it hidden.
        showProgressBar(progressBar);
        PlaylistItem playlistItem = new PlaylistItem.Builder()
                .file(videoUrl)
                .build();
        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(playlistItem);

        // Offers six speeds from half to double; the playlist holds just this one item.
        PlayerConfig config = new PlayerConfig.Builder()
                .useTextureView(false)
                .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f}))
                .playlist(playlist)
                .build();
        mPlayerView.setup(config);
        mPlayerView.play();
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        hideProgressBar(progressBar);
    }

    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        showProgressBar(progressBar);
    }

    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        hideProgressBar(progressBar);
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        hideProgressBar(progressBar);
        // Does not finish the activity, so the user stays on this screen after the toast.
        showLongToast("This recording could not be played. " + errorEvent.getMessage());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayerView.onDestroy();
    }
}
