// Stand-in for the JW Player Android SDK: the player view. It keeps the playlist of the last setup,
// the play state, the position and the duration (read from the media's metadata), and fires the
// registered listeners as playback is started, paused, sought and completed. It draws nothing of the
// video; the position advances with the clock while playing. Buttons added with addButton are real
// child views.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.CustomButtonClickEvent;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JWPlayerView extends FrameLayout {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private List<PlaylistItem> playlist = new ArrayList<>();
    private PlayerState state = PlayerState.IDLE;
    /** Position in seconds when playback last started, paused or was sought. */
    private double basePosition;
    /** Clock time (ms) at which playback last started from basePosition. */
    private long playStartedAt;
    /** Duration in seconds; 0 while unknown. */
    private double duration;
    /** Raised on every setup and on destroy, so a late metadata result of older media is dropped. */
    private int setupGeneration;
    private boolean readingMetadata;
    private boolean firstFrameShown;
    private boolean fullscreen;
    private boolean controlsVisible;
    private boolean resumeOnReturn;

    private final Set<View> friendlyAdObstructions = new LinkedHashSet<>();
    private final Map<String, View> buttons = new HashMap<>();

    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPauseListener> pauseListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnBufferListener> bufferListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnSeekListener> seekListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnSeekedListener> seekedListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnErrorListener> errorListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnControlBarVisibilityListener> controlBarVisibilityListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArrayList<>();

    private final Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            state = PlayerState.COMPLETE;
            for (VideoPlayerEvents.OnCompleteListener listener : new ArrayList<>(completeListeners)) {
                listener.onComplete(new CompleteEvent());
            }
        }
    };

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap on the display toggles the control bar, as on a player.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VideoPlayerEvents.OnDisplayClickListener listener : new ArrayList<>(displayClickListeners)) {
                    listener.onDisplayClick(new DisplayClickEvent());
                }
                // Only this flag and the listeners change, since the view has no control bar to
                // show or hide, unlike the SDK, which shows and hides its own controls on a tap.
                controlsVisible = !controlsVisible;
                for (VideoPlayerEvents.OnControlBarVisibilityListener listener : new ArrayList<>(controlBarVisibilityListeners)) {
                    listener.onControlBarVisibilityChanged(new ControlBarVisibilityEvent(controlsVisible));
                }
            }
        });
    }

    /**
     * Loads the playlist of the config and stops whatever played before. The duration of the first
     * item is read from its metadata off the main thread.
     */
    public void setup(PlayerConfig config) {
        mainHandler.removeCallbacks(completeRunnable);
        setupGeneration++;
        playlist = new ArrayList<>(config.getPlaylist());
        state = PlayerState.IDLE;
        basePosition = 0;
        duration = 0;
        firstFrameShown = false;
        readingMetadata = false;
        if (!playlist.isEmpty()) {
            // Only the first playlist item is opened and timed; later items are kept but never
            // played, unlike the SDK, which plays through a playlist.
            PlaylistItem item = playlist.get(0);
            setContentDescription(item.getTitle());
            readDuration(item.getFile(), setupGeneration);
        }
    }

    private void readDuration(final String file, final int generation) {
        readingMetadata = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                double seconds = 0;
                Exception failure = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    Uri uri = Uri.parse(file);
                    String scheme = uri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        retriever.setDataSource(file, new HashMap<String, String>());
                    } else if (scheme != null) {
                        retriever.setDataSource(getContext(), uri);
                    } else {
                        retriever.setDataSource(file);
                    }
                    String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (millis != null) {
                        seconds = Long.parseLong(millis) / 1000d;
                    }
                } catch (Exception e) {
                    failure = e;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // Releasing a retriever that never opened a source has nothing to free.
                    }
                }
                final double readSeconds = seconds;
                final Exception readFailure = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDurationRead(generation, readSeconds, readFailure);
                    }
                });
            }
        }, "JWPlayerView-metadata").start();
    }

    private void onDurationRead(int generation, double seconds, Exception failure) {
        if (generation != setupGeneration) {
            return;
        }
        readingMetadata = false;
        if (failure != null) {
            state = PlayerState.ERROR;
            String message = failure.getMessage() != null ? failure.getMessage() : failure.toString();
            for (VideoPlayerEvents.OnErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onError(new ErrorEvent(message));
            }
            return;
        }
        duration = seconds;
        // A play asked for while the media was being opened starts now.
        if (state == PlayerState.BUFFERING) {
            startPlaying();
        }
    }

    public void play() {
        if (playlist.isEmpty() || state == PlayerState.PLAYING || state == PlayerState.BUFFERING
                || state == PlayerState.ERROR) {
            return;
        }
        if (state == PlayerState.COMPLETE) {
            basePosition = 0;
        }
        if (readingMetadata) {
            // Here BUFFERING covers only the wait for the metadata thread; once started, playback
            // never buffers again, while the SDK also reports buffering when its stream stalls.
            state = PlayerState.BUFFERING;
            for (VideoPlayerEvents.OnBufferListener listener : new ArrayList<>(bufferListeners)) {
                listener.onBuffer(new BufferEvent());
            }
            return;
        }
        startPlaying();
    }

    private void startPlaying() {
        state = PlayerState.PLAYING;
        playStartedAt = SystemClock.elapsedRealtime();
        for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<>(playListeners)) {
            listener.onPlay(new PlayEvent());
        }
        if (!firstFrameShown) {
            // The first-frame event fires on the first start after each setup without any frame
            // being decoded, whereas the SDK fires it when video is first rendered.
            firstFrameShown = true;
            for (VideoPlayerEvents.OnFirstFrameListener listener : new ArrayList<>(firstFrameListeners)) {
                listener.onFirstFrame(new FirstFrameEvent());
            }
        }
        scheduleCompletion();
    }

    public void pause() {
        if (state != PlayerState.PLAYING && state != PlayerState.BUFFERING) {
            return;
        }
        basePosition = getPosition();
        PlayerState oldState = state;
        state = PlayerState.PAUSED;
        mainHandler.removeCallbacks(completeRunnable);
        for (VideoPlayerEvents.OnPauseListener listener : new ArrayList<>(pauseListeners)) {
            listener.onPause(new PauseEvent(oldState));
        }
    }

    /**
     * Moves to the given second, kept within 0 and the duration when that is known.
     */
    public void seek(double position) {
        if (playlist.isEmpty()) {
            return;
        }
        double target = Math.max(0, position);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        for (VideoPlayerEvents.OnSeekListener listener : new ArrayList<>(seekListeners)) {
            listener.onSeek(new SeekEvent());
        }
        basePosition = target;
        playStartedAt = SystemClock.elapsedRealtime();
        if (state == PlayerState.COMPLETE) {
            state = PlayerState.PAUSED;
        }
        for (VideoPlayerEvents.OnSeekedListener listener : new ArrayList<>(seekedListeners)) {
            listener.onSeeked(new SeekedEvent());
        }
        if (state == PlayerState.PLAYING) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completeRunnable);
        if (duration > 0) {
            long remaining = (long) ((duration - getPosition()) * 1000);
            mainHandler.postDelayed(completeRunnable, Math.max(0, remaining));
        }
    }

    /**
     * Current position in seconds.
     */
    public double getPosition() {
        if (state != PlayerState.PLAYING) {
            return basePosition;
        }
        double position = basePosition + (SystemClock.elapsedRealtime() - playStartedAt) / 1000d;
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /**
     * Duration in seconds of the current item, 0 while it is not known.
     */
    public double getDuration() {
        return duration;
    }

    /**
     * handleSystemUi also hides the status and navigation bars while fullscreen.
     */
    public void setFullscreen(boolean state, boolean handleSystemUi) {
        if (fullscreen == state) {
            return;
        }
        // Only the flag, the system bars and the listeners change; the view keeps its size and
        // place, while the SDK's own fullscreen handling enlarges the player.
        fullscreen = state;
        if (handleSystemUi) {
            setSystemUiVisibility(state
                    ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_VISIBLE);
        }
        for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<>(fullscreenListeners)) {
            listener.onFullscreen(new FullscreenEvent(state));
        }
    }

    /**
     * Views the app lays over the player on purpose.
     */
    public Set<View> getJWFriendlyAdObstructions() {
        return friendlyAdObstructions;
    }

    /**
     * Adds a button at the bottom end of the player; an icon under file:///android_asset/ is loaded
     * from the app's assets. A button with the same id is replaced. className names a style of the
     * web skin, which this view does not draw.
     */
    public void addButton(String iconUrl, String label, final VideoPlayerEvents.OnCustomButtonClickListener listener,
                          String buttonId, String className) {
        removeButton(buttonId);
        ImageButton button = new ImageButton(getContext());
        button.setContentDescription(label);
        // An icon from any other URL is not fetched, so such a button shows no image, whereas the
        // SDK loads the button image from the URL it is given.
        if (iconUrl != null && iconUrl.startsWith(ASSET_PREFIX)) {
            try {
                InputStream inputStream = getContext().getAssets().open(iconUrl.substring(ASSET_PREFIX.length()));
                try {
                    Drawable icon = Drawable.createFromStream(inputStream, label);
                    button.setImageDrawable(icon);
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomButtonClick(new CustomButtonClickEvent());
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        addView(button, params);
        buttons.put(buttonId, button);
    }

    public void removeButton(String buttonId) {
        View button = buttons.remove(buttonId);
        if (button != null) {
            removeView(button);
        }
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    public void addOnBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        bufferListeners.add(listener);
    }

    public void addOnDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        displayClickListeners.add(listener);
    }

    public void addOnFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    public void addOnSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        seekListeners.add(listener);
    }

    public void addOnSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        seekedListeners.add(listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        controlBarVisibilityListeners.add(listener);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    // Host lifecycle: playback is held while the host is paused or stopped and picks up again when
    // it returns.

    public void onStart() {
        resumeIfHeld();
    }

    public void onResume() {
        resumeIfHeld();
    }

    public void onPause() {
        holdPlayback();
    }

    public void onStop() {
        holdPlayback();
    }

    /**
     * Stops playback for good and drops the listeners. Position and duration stay readable.
     */
    public void onDestroy() {
        basePosition = getPosition();
        setupGeneration++;
        readingMetadata = false;
        mainHandler.removeCallbacks(completeRunnable);
        state = PlayerState.IDLE;
        resumeOnReturn = false;
        playListeners.clear();
        pauseListeners.clear();
        bufferListeners.clear();
        displayClickListeners.clear();
        firstFrameListeners.clear();
        seekListeners.clear();
        seekedListeners.clear();
        completeListeners.clear();
        errorListeners.clear();
        controlBarVisibilityListeners.clear();
        fullscreenListeners.clear();
    }

    private void holdPlayback() {
        if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING) {
            pause();
            resumeOnReturn = true;
        }
    }

    private void resumeIfHeld() {
        if (resumeOnReturn) {
            resumeOnReturn = false;
            play();
        }
    }
}
