/*
 * Plays one video full screen in a JW Player view and lets the user up- or down-vote it. onCreate
 * reads the video's details from the intent extras and asks ContentManager for a playable URL and
 * for the user's earlier vote; both answers come back through onAPIResponse, told apart by tag.
 * The URL answer builds a one-item playlist with a Widevine DRM callback and starts playback, and
 * the error listener can re-request a fallback URL once. Player events share the isBuffering and
 * isFirstFramePlayed flags to decide when the ten-second skip button shows. Watch time adds up
 * across onStart/onStop pairs and is sent as an analytics event from onDestroy.
 */
package com.quavodor.modules.content.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.configuration.SkinConfig;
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
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.controller.fragments.FeedbackBottomSheetFragment;
import com.quavodor.modules.content.jw_player.DRMUtils;
import com.quavodor.modules.content.jw_player.WidevineMediaDrmCallback;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SingleVideoPlayerActivity extends BaseActivity implements View.OnClickListener
        , OnAPIResponseListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnDisplayClickListener,
        VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnFirstFrameListener , VideoPlayerEvents.OnSeekedListener, VideoPlayerEvents.OnSeekListener{

    private TextView title;
    private ProgressBar progressBar;
    /**
     * videoId keys both server requests and the feedback sheet; it stays null when the VIDEO_ID
     * extra is absent.
     */
    private String videoId,slo_id;
    private Bundle bundle;
    private JWPlayerView mPlayerView;
    private VideoData videoData;
    private LinearLayout upvote, downvote;
    private ImageView iconUpvote, iconDownvote;
    /**
     * Vote chosen in this screen, "1" for up and "0" for down; voteReceiver reads it to know which
     * icon to highlight.
     */
    private String selectedVote;
    private String subjectName, chapterName, courseId, textBookId, videoTitle,subjectId;
    private int videoDuration;
    /**
     * videoStartTime is reset on every onStart, and watchTimeInMiliSec gathers each
     * onStart-to-onStop span in milliseconds.
     */
    private long videoStartTime = 0,watchTimeInMiliSec = 0;
    /**
     * Error counter, seeded from shared preferences so it survives this activity; values of 1 or
     * more select the fallback URL request.
     */
    private int videoClickCount = 0;
    /**
     * Stays false until the first frame renders, so display taps before then leave the skip button
     * alone.
     */
    private boolean isFirstFramePlayed = false;
    /**
     * Set by onBuffer and cleared by onPlay; while true, control bar changes keep the skip button
     * hidden.
     */
    private boolean isBuffering = false;
    private RelativeLayout rlOverlay;
    private ImageView ivFastForward;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and fullscreen flags are set before super.onCreate and setContentView,
        // since a window feature must be requested before content is added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_video_player_activity);
        title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress_bar);
        upvote = findViewById(R.id.upvote);
        downvote = findViewById(R.id.downvote);
        iconUpvote = findViewById(R.id.iconUpvote);
        iconDownvote = findViewById(R.id.iconDownvote);
        mPlayerView = (JWPlayerView) findViewById(R.id.mPlayerView);
        rlOverlay = findViewById(R.id.rlOverlay);
        ivFastForward = findViewById(R.id.ivFastForward);

        mPlayerView.setFullscreen(true, true);
        upvote.setOnClickListener(this);
        downvote.setOnClickListener(this);

        bundle = getIntent().getExtras();
        // Every extra is read only when VIDEO_PATH is present and non-null; otherwise the title,
        // ids and names all stay null.
        if (bundle.containsKey("VIDEO_PATH") && bundle.getString("VIDEO_PATH") != null) {
            // A title that is the literal text "null" is treated as missing, so the title view
            // keeps its layout text.
            if (bundle.containsKey("VIDEO_TITLE") && bundle.getString("VIDEO_TITLE") != null && !bundle.getString("VIDEO_TITLE").equalsIgnoreCase("null")) {
                videoTitle = bundle.getString("VIDEO_TITLE");
                title.setText(videoTitle);
            }
            if (bundle.containsKey("VIDEO_ID")) {
                videoId = bundle.getString("VIDEO_ID");
            }
            chapterName = bundle.getString("CHAPTER_NAME");
            subjectName = bundle.getString("SUBJECT_NAME");
            subjectId = bundle.getString("SUBJECT_ID");
            slo_id = bundle.getString("SLO_ID");
        }
        // The progress bar stays up until onAPIResponse or one of the error callbacks hides it.
        showProgressBar(progressBar);

        // After a playback error has been recorded, request the fallback stream instead
        videoClickCount = SharedPrefUtils.getVideoClickCount();
        // With a stored count of 0 the request passes false; after an earlier recorded error
        // (count 1) it passes true, so a device that failed once starts on the fallback URL.
        if (videoClickCount < 1){
            new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", videoId, false);
        }
        else {
            new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", videoId, true);
        }

        // Fetches the saved vote in parallel with the URL request; the answer arrives under the
        // GET_VIDEO_FEEDBACK tag.
        getVideoFeedBack(bundle.getString("VIDEO_ID"));

        try {
            // Listens for the IS_VOTE broadcast so the icons update after a vote is sent from the
            // bottom sheet; onDestroy unregisters it.
            registerReceiver(voteReceiver, new IntentFilter("IS_VOTE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerJWPlayerListeners();

        ivFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead 10 seconds from the current position, e.g. 42.5 becomes 52.5; the
                // target is not clamped to the duration here.
                double pos = mPlayerView.getPosition();
                pos += 10;
                mPlayerView.seek(pos);
            }
        });
    }

    /**
     * Wires this activity to the player's event stream; the anonymous listeners below handle
     * errors, completion, control bar visibility and fullscreen changes.
     */
    private void registerJWPlayerListeners() {

        mPlayerView.addOnPlayListener(this);
        mPlayerView.addOnPauseListener(this);
        mPlayerView.addOnBufferListener(this);
        mPlayerView.addOnDisplayClickListener(this);
        mPlayerView.addOnFirstFrameListener(this);
        mPlayerView.addOnSeekedListener(this);
        mPlayerView.addOnSeekListener(this);

        mPlayerView.addOnErrorListener(new VideoPlayerEvents.OnErrorListener() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                // Trace from a stored count of 0: the first error makes it 1, so the error is
                // tracked, 1 is saved and the fallback URL is requested; a second error makes it 2
                // and returns early, so there is at most one retry per activity. If the stored
                // count was already 1, the first error makes it 2 and nothing is retried.
                ivFastForward.setVisibility(View.GONE);
                videoClickCount += 1;
                if (videoClickCount > 1){
                    return;
                }
                DRMUtils.trackL1DevicePlaybackError(errorEvent.getMessage());
                SharedPrefUtils.putVideoClickCount(videoClickCount);
                showProgressBar(progressBar);
                new ContentManager(new ContentParser(), SingleVideoPlayerActivity.this).getLatestVideoUrl("GET_LATEST_VIDEO", videoId, true);
            }
        });

        mPlayerView.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete(CompleteEvent completeEvent) {
                ivFastForward.setVisibility(View.GONE);
            }
        });


        mPlayerView.addOnControlBarVisibilityListener(new VideoPlayerEvents.OnControlBarVisibilityListener() {
            @Override
            public void onControlBarVisibilityChanged(ControlBarVisibilityEvent controlBarVisibilityEvent) {
                // Buffering takes priority: the skip button follows the control bar only while not
                // buffering.
                if (isBuffering){
                    ivFastForward.setVisibility(View.GONE);
                }
                else {
                    if (controlBarVisibilityEvent.isVisible()) {
                        ivFastForward.setVisibility(View.VISIBLE);
                    } else {
                        ivFastForward.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPlayerView.addOnFullscreenListener(new VideoPlayerEvents.OnFullscreenListener() {
            @Override
            public void onFullscreen(FullscreenEvent fullscreenEvent) {
                // In fullscreen the skip action is offered as a player control bar button with id
                // "btnForward"; leaving fullscreen removes it by that same id.
                if (fullscreenEvent.getFullscreen()){
                    mPlayerView.addButton("file:///android_asset/forward_10.png", "Forward", new VideoPlayerEvents.OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClick(CustomButtonClickEvent customButtonClickEvent) {
                            double pos = mPlayerView.getPosition();
                            pos += 10;
                            mPlayerView.seek(pos);
                        }
                    }, "btnForward", null);
                }
                else {
                    mPlayerView.removeButton("btnForward");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.onStart();
        // Each start opens a new timing span; a stop without an earlier start would add time
        // measured from 0.
        videoStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
        // Spans are summed, so leaving the app and coming back counts only the time the screen was
        // actually started.
        watchTimeInMiliSec += (System.currentTimeMillis() - videoStartTime);
    }

    @Override
    public void onClick(View v) {
        // The vote is remembered before the sheet opens so voteReceiver knows which icon to color
        // when the IS_VOTE broadcast arrives.
        if (v.getId() == R.id.upvote) {
            selectedVote = "1";
            showFeedbackBottomSheet(1);
        } else if (v.getId() == R.id.downvote) {
            selectedVote = "0";
            showFeedbackBottomSheet(0);
        }


    }

    private void showFeedbackBottomSheet(int vote) {
        FeedbackBottomSheetFragment.newInstance(videoId, vote, videoTitle)
                .show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that comes before any vote tap in this screen is ignored.
            if (selectedVote == null) {
                return;
            }
            // Any vote other than "1" highlights the downvote icon.
            if (selectedVote.equals("1")) {
                iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
            } else {
                iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
            }
            showShortToast(getString(R.string.feedback_msg));
        }
    };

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
    protected void onDestroy() {
        super.onDestroy();
        // Runs before mPlayerView.onDestroy, so the duration is read while the player is not yet
        // destroyed.
        sendWebEngagingData();
        mPlayerView.onDestroy();
        try {
            unregisterReceiver(voteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    private void sendWebEngagingData() {
        // No event is sent when the duration casts to 0, for example when playback never began.
        if ((int)mPlayerView.getDuration() == 0){
            return;
        }
        videoDuration = (int) mPlayerView.getDuration();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        ContentManager contentManager = new ContentManager();
        CourseData courseData = contentManager.getCurrentCourseData();
        String grade = newProfileData.getGradeName();
        int totalVideoDuration = videoDuration;
        // Watch time is converted to whole seconds and capped at the video length, e.g. 700000 ms
        // gives 700 s, which a 600 s video limits to 600.
        int videoWatchDuration = (int) (watchTimeInMiliSec/ 1000);
        if (videoWatchDuration > totalVideoDuration) {
            videoWatchDuration = totalVideoDuration;
        }
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("career type", "Study");
        attributes.put("Class", grade);
        // Course, chapter and subject are added only when known; class, both durations and the
        // title are always sent, and the title may be null.
        if (courseData != null && courseData.getName() != null) {
            attributes.put("course", courseData.getName());
        }
        if (chapterName != null) {
            attributes.put("Chapter", chapterName);
        }
        if (subjectName != null) {
            attributes.put("subject", subjectName);
        }
        attributes.put("duration of video (secs)", totalVideoDuration);
        attributes.put("duration watched (secs)", videoWatchDuration);
        attributes.put("video title", videoTitle);
        AppUtils.trackWebEngageEvent("pgplus_Video_watched", attributes);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The spinner is hidden for every answer, including failures and answers that arrive while
        // the activity is finishing.
        hideProgressBar(progressBar);
        if (isFinishing()) {
            return;
        }
        // A null or unsuccessful answer for either tag goes to the shared error handling, and
        // nothing is played or highlighted.
        if (appData == null || !appData.isSucceeded()) {
            if (isFinishing()) {
                return;
            }
            handleCommonErrors(appData);
            return;
        }

        switch (tag) {
            case "GET_LATEST_VIDEO":
                // The data is cast to VideoData for this tag, and the finishing check is made
                // again just before the player is set up.
                videoData = (VideoData) appData.getData();
                if (isFinishing()) {
                    return;
                }
                playVideo(videoData);
                break;
            case "GET_VIDEO_FEEDBACK":
                if (appData.getData() != null) {
                    String vote = (String) appData.getData();
                    // An empty vote string means the user has not voted yet, so both icons stay as
                    // they are; "1" highlights up and any other value highlights down.
                    if (!vote.isEmpty()) {
                        if (vote.equals("1")) {
                            iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                            iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                        } else {
                            iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                            iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressBar(progressBar);
    }

    private void getVideoFeedBack(String videoId) {
        // The user id comes from the stored profile and is cast from its getter's type to int for
        // the request.
        new ContentManager(new ContentParser(), this).getVideoFeedback(
                "GET_VIDEO_FEEDBACK", videoId, (int) QuavodorApplication.getInstance().getNewProfileData().getUserId());
    }

    public void playVideo(VideoData videoData) {
        String videoUrl = videoData.getFull_video_path();
        String licenseURL= videoData.getLicenseAcquisitionURL();
        // A missing license URL becomes an empty string before it reaches the Widevine callback.
        if (licenseURL == null){
            licenseURL = "";
        }
        // The overlay layout is registered as a friendly obstruction on the player, so it can sit
        // on top of the video.
        mPlayerView.getJWFriendlyAdObstructions().add(rlOverlay);
        SkinConfig jwPlayerSkin = (new SkinConfig.Builder())
                .name("hideJWPLogo")
                .url("file:///android_asset/hideJWPLogo.css")
                .build();
        // An empty or null video URL leaves the player unconfigured, and nothing plays.
        if (!TextUtils.isEmpty(videoUrl)) {
            PlaylistItem videoItem = new PlaylistItem.Builder()
                    .file(videoUrl)
                    .title(videoData.getTitle())
                    .mediaDrmCallback(new WidevineMediaDrmCallback(licenseURL))
                    .build();
            List<PlaylistItem> playlist = new ArrayList<>();
            playlist.add(videoItem);
            // Surface rendering, six playback speeds from 0.5x to 2x, and a local stylesheet skin
            // loaded from assets.
            PlayerConfig playerConfig = new PlayerConfig.Builder()
                    .useTextureView(false)
                    .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}))
                    .playlist(playlist)
                    .skinConfig(jwPlayerSkin)
                    .build();
            mPlayerView.setup(playerConfig);
            mPlayerView.play();
        }
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        // Playback resuming ends any buffering state, so control bar events may show the skip
        // button again.
        isBuffering = false;
        ivFastForward.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDisplayClick(DisplayClickEvent displayClickEvent) {
        // Before the first frame, display taps do nothing; after it, each tap flips the skip
        // button between shown and hidden.
        if(isFirstFramePlayed){
            if (ivFastForward.getVisibility() == View.VISIBLE){
                ivFastForward.setVisibility(View.GONE);
            }
            else {
                ivFastForward.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause(PauseEvent pauseEvent) {
        Log.e("aaa", "aaa - " + pauseEvent.getOldState().name());
        // A paused player always shows the skip button, whatever the control bar state.
        ivFastForward.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        isBuffering = true;
        ivFastForward.setVisibility(View.GONE);
    }

    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        // Once set, the flag stays true for the rest of the activity.
        isFirstFramePlayed = true;
    }

    @Override
    public void onSeek(SeekEvent seekEvent) {

    }

    @Override
    public void onSeeked(SeekedEvent seekedEvent) {

    }
}
