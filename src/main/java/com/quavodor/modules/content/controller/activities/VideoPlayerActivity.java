/*
 * Plays one chapter video at a time in a JW Player view and lists the chapter's other videos below
 * it, with a header row, a "next up" label and an "all videos" label mixed in among the video
 * rows. onCreate reads the chapter and video from the intent and starts two requests: the
 * chapter's video list and the playable URL for the current video. Both answers come back to
 * onAPIResponse, keyed by a request-type string. Picking a row, or the end of a video, goes
 * through onSelected. That method reports the watch time, rebuilds the list around the new current
 * video and requests its URL again. Watch time adds up across onStart/onStop, row selection and
 * onDestroy, and sendWebEngagingData reports it and resets it.
 */
package com.quavodor.modules.content.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.controller.adapter.VideoPlayerAdapter;
import com.quavodor.modules.content.controller.fragments.FeedbackBottomSheetFragment;
import com.quavodor.modules.content.jw_player.DRMUtils;
import com.quavodor.modules.content.jw_player.WidevineMediaDrmCallback;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.FeedbackListener;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VideoPlayerActivity extends BaseActivity implements OnAPIResponseListener, OnItemSelected, FeedbackListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnDisplayClickListener, VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnBufferListener,
        VideoPlayerEvents.OnFirstFrameListener, VideoPlayerEvents.OnSeekedListener, VideoPlayerEvents.OnSeekListener {

    /**
     * Identity of the video now playing. onSelected replaces these fields. selectedVote holds the
     * last vote given to vote() until the vote broadcast copies it onto row 0.
     */
    private String chapterId, subjectId, textbookId, currentVideoId, currentVideoTitle, currentVideoPath, chapterName, subjectName, selectedVote;
    private ProgressBar progressBar, progressLatestVideo;
    /**
     * globalVideosArrayList is the labelled list passed to the adapter. Its row indices are the
     * positions that onSelected and onComplete use.
     */
    private ArrayList<VideoData> videosArrayList, globalVideosArrayList;
    private RecyclerView recyclerView;
    private VideoPlayerAdapter videoPlayerAdapter;
    /**
     * Holds the last GET_LATEST_VIDEO result. Local variables of the same name shadow it in
     * onCreate, onAPIResponse, setVoteValue, addLabels and the receiver.
     */
    private VideoData videoData;
    private JWPlayerView mPlayerView;
    private ConstraintLayout container;
    private boolean isFullScreen;
    private ImageView ivFastForward;
    private RelativeLayout rlOverlay;
    /**
     * Watch time in milliseconds since the last report. videoStartTime is -1 after a report and
     * until onStart or onSelected sets it again, so a second report in between is skipped.
     */
    private long watchTimeInMiliSec = 0, videoStartTime = 0;
    /**
     * Whole seconds, from the player's getDuration cast to int.
     */
    private int videoDuration; // in secs
    /**
     * Set only by onComplete, just before it calls onSelected, so tracking there sends F4. The
     * GET_LATEST_VIDEO response resets it.
     */
    private boolean isAutoNext = false;
    /**
     * Loaded from shared preferences and raised by player errors. While it is below 1, URL
     * requests pass false; from 1 up they pass true.
     */
    private int videoClickCount = 0;
    /**
     * isFirstFramePlayed gates the tap toggle of the fast-forward button. isBuffering keeps the
     * button hidden when the control bar appears.
     */
    private boolean isFirstFramePlayed = false, isBuffering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);

        mPlayerView = findViewById(R.id.mPlayerView);
        rlOverlay = findViewById(R.id.rlOverlay);
        ivFastForward = findViewById(R.id.ivFastForward);
        progressBar = findViewById(R.id.progressBar);
        progressLatestVideo = findViewById(R.id.progressLatestVideo);
        recyclerView = findViewById(R.id.recyclerView);
        container = findViewById(R.id.container);

        globalVideosArrayList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty. Rows arrive through addItem here and replaceItems once the
        // chapter list loads.
        videoPlayerAdapter = new VideoPlayerAdapter(this, new ArrayList<VideoData>(), this, this);
        recyclerView.setAdapter(videoPlayerAdapter);

        Bundle bundle = getIntent().getExtras();
        // The list loads only if all four of these keys are present. The subject, textbook and
        // name extras are read without checks, so any of them missing comes back as null.
        if (bundle.containsKey("CHAPTER_ID") && bundle.containsKey("VIDEO_ID") && bundle.containsKey("VIDEO_TITLE") && bundle.containsKey("VIDEO_PATH")) {

            chapterId = bundle.getString("CHAPTER_ID");
            subjectId = bundle.getString("SUBJECT_ID");
            textbookId = bundle.getString("TEXTBOOK_ID");
            chapterName = bundle.getString("CHAPTER_NAME");
            subjectName = bundle.getString("SUBJECT_NAME");
            currentVideoId = bundle.getString("VIDEO_ID");
            currentVideoTitle = bundle.getString("VIDEO_TITLE");
            currentVideoPath = bundle.getString("VIDEO_PATH");

            // Add current watching video title (item type 1 = header)
            VideoData videoData = new VideoData();
            videoData.setItemType(1);
            videoData.setTitle(currentVideoTitle);
            // Shows the current title at once, before the chapter list arrives. replaceItems later
            // swaps in the full labelled list.
            videoPlayerAdapter.addItem(0, videoData);

            recyclerView.setVisibility(View.VISIBLE);
            // The result comes back as GET_CHAPTER_VIDEOS in onAPIResponse.
            getVideoList();
        }

        // Stays visible until a GET_LATEST_VIDEO response, server error or parse failure hides it.
        showLatestVideoLoader();
        videoClickCount = SharedPrefUtils.getVideoClickCount();
        // On a first launch the count is 0 and false is sent. After a player error has stored 1,
        // later launches send true.
        if (videoClickCount < 1) {
            new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, false);
        } else {
            // Go to random
            new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, true);
        }

        try {
            // Catches "IS_VOTE" broadcasts, which apply the chosen vote to row 0. onDestroy
            // unregisters it, and a failure in either place is only printed.
            registerReceiver(voteReceiver, new IntentFilter("IS_VOTE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerJWPlayerListeners();
        ivFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves 10 seconds ahead of the current position, for example from 42.5 to 52.5.
                // The value is not clamped to the duration here.
                double currentPosition = mPlayerView.getPosition();
                currentPosition = currentPosition + 10d;
                mPlayerView.seek(currentPosition);
            }
        });
    }

    private void registerJWPlayerListeners() {
        mPlayerView.addOnPlayListener(this);
        mPlayerView.addOnPauseListener(this);
        mPlayerView.addOnBufferListener(this);
        mPlayerView.addOnDisplayClickListener(this);
        mPlayerView.addOnFirstFrameListener(this);
        mPlayerView.addOnSeekedListener(this);
        mPlayerView.addOnSeekListener(this);

        // On completion, finds the first "next up" label (type 2) and selects the row just after
        // it. For [header, next up, D, all videos, A, B, C] the label is at 1, so row 2 (D) plays.
        // With a single video there is no label, so nothing happens.
        mPlayerView.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete(CompleteEvent completeEvent) {
                ivFastForward.setVisibility(View.GONE);
                if (videoPlayerAdapter != null) {
                    ArrayList<VideoData> videosArrayList = videoPlayerAdapter.getVideoDataArrayList();
                    if (videosArrayList != null && videosArrayList.size() > 0) {
                        for (int i = 0; i < videosArrayList.size(); i++) {
                            if (videosArrayList.get(i).getItemType() == 2) {
                                // Next video follows the "next up" label
                                isAutoNext = true;
                                onSelected(i + 1);
                                return;
                            }
                        }
                    }
                }
            }
        });

        mPlayerView.addOnErrorListener(new VideoPlayerEvents.OnErrorListener() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                ivFastForward.setVisibility(View.GONE);
                // Counted before the check. From 0 the count becomes 1 and the retry goes ahead.
                // From 1 or more it passes 1, and the error is dropped with no retry.
                videoClickCount++;
                if (videoClickCount > 1) // For Random re-try
                    return;
                DRMUtils.trackL1DevicePlaybackError(errorEvent.getMessage());
                // Stored so that later launches of this screen start with a count of 1 and request
                // with true straight away.
                SharedPrefUtils.putVideoClickCount(videoClickCount);
                showProgressBar();
                new ContentManager(new ContentParser(), VideoPlayerActivity.this).
                        getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, true);
            }
        });

        // Show FastForward along with the control bar
        mPlayerView.addOnControlBarVisibilityListener(new VideoPlayerEvents.OnControlBarVisibilityListener() {
            @Override
            public void onControlBarVisibilityChanged(ControlBarVisibilityEvent event) {
                // Buffering takes precedence, so the button stays hidden even while the control
                // bar shows.
                if (isBuffering) { // if player is buffering
                    ivFastForward.setVisibility(View.GONE);
                } else if (event.isVisible()) {
                    ivFastForward.setVisibility(View.VISIBLE);
                } else {
                    ivFastForward.setVisibility(View.GONE);
                }
            }
        });

        // Custom button for FastForward in fullscreen
        mPlayerView.addOnFullscreenListener(new VideoPlayerEvents.OnFullscreenListener() {
            @Override
            public void onFullscreen(FullscreenEvent fullscreenEvent) {
                // The fullscreen flag also stops both progress indicators from being shown.
                isFullScreen = fullscreenEvent.getFullscreen();
                if (isFullScreen) {
                    // Fullscreen uses a player-drawn button with the same 10-second seek. The
                    // "btnForward" id lets it be removed on leaving fullscreen.
                    mPlayerView.addButton("file:///android_asset/forward_10.png", "Forward", new VideoPlayerEvents.OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClick(CustomButtonClickEvent customButtonClickEvent) {
                            double currentPosition = mPlayerView.getPosition();
                            currentPosition = currentPosition + 10d;
                            mPlayerView.seek(currentPosition);
                        }
                    }, "btnForward", null);
                } else {
                    mPlayerView.removeButton("btnForward");
                }
            }
        });
    }

    private void getVideoList() {

        // onAPIResponse or one of the failure callbacks hides the indicator again.
        showProgressBar();
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getChapterVideosList("GET_CHAPTER_VIDEOS", chapterId);
    }

    private void getVideoFeedBack(String videoID) {

        showProgressBar();
        // The user id from the application's profile is cast to int for the request.
        new ContentManager(new ContentParser(), this).getVideoFeedback("GET_VIDEO_FEEDBACK", videoID,
                (int) QuavodorApplication.getInstance().getNewProfileData().getUserId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.onStart();
        // Counting restarts each time the activity starts.
        videoStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
        long currentTimeMiliSec = System.currentTimeMillis();
        // Adds the time since the last start. onStart resets the start time before counting
        // resumes.
        watchTimeInMiliSec = watchTimeInMiliSec + (currentTimeMiliSec - videoStartTime);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestType) {

        // The general indicator is hidden for every response. The latest-video loader is hidden
        // only for its own request type.
        hideProgressBar();
        if (requestType.equals("GET_LATEST_VIDEO"))
            hideLatestVideoLoader();

        // A null or failed response, while the activity is not finishing, goes to
        // handleCommonErrors. A successful response while finishing is ignored.
        if (!isFinishing() && appData != null && appData.isSucceeded()) {
            switch (requestType) {
                case "GET_CHAPTER_VIDEOS":
                    globalVideosArrayList.clear();
                    // The field now points at the response's list, cast without checking its
                    // element type.
                    globalVideosArrayList = (ArrayList) appData.getData();

                    // Sort global array list based on video flow
                    Collections.sort(globalVideosArrayList, new Comparator<VideoData>() {
                        @Override
                        public int compare(VideoData data1, VideoData data2) {
                            return data1.getVideo_flow() - data2.getVideo_flow();
                        }
                    });

                    if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {

                        // Set isLastVideo parameter for last video
                        VideoData videoData = globalVideosArrayList.get(globalVideosArrayList.size() - 1);
                        videoData.setLastVideo(true);
                        globalVideosArrayList.set(globalVideosArrayList.size() - 1, videoData);
                    }

                    // Reorders around the current video, then addLabels inserts the header and
                    // label rows into the reordered list.
                    globalVideosArrayList = sortVideoList(globalVideosArrayList);

                    if (globalVideosArrayList != null) {
                        addLabels(globalVideosArrayList.size());
                    }
                    videoPlayerAdapter.replaceItems(globalVideosArrayList);

                    // Asked for after the list is in place, because the feedback result is written
                    // only when the list has rows.
                    getVideoFeedBack(currentVideoId);
                    break;

                case "GET_LATEST_VIDEO":
                    videoData = (VideoData) appData.getData();
                    if (!isFinishing()) {
                        isAutoNext = false; // Reset to default
                        // playVideo does nothing if the path is empty, but the loader has already
                        // been hidden above.
                        playVideo(videoData);
                        getVideoFeedBack(currentVideoId);
                    }
                    break;

                case "GET_VIDEO_FEEDBACK":
                    // A null or empty vote is stored as "-1". Any other value is stored as given
                    // on row 0, which is the header row.
                    if (appData.getData() != null) {
                        String voteData = (String) appData.getData();
                        if (!voteData.isEmpty()) {
                            if (globalVideosArrayList != null && globalVideosArrayList.size() > 0)
                                setVoteValue(voteData);
                        } else {
                            if (globalVideosArrayList != null && globalVideosArrayList.size() > 0)
                                setVoteValue("-1");
                        }
                    } else {
                        if (globalVideosArrayList != null && globalVideosArrayList.size() > 0)
                            setVoteValue("-1");
                    }
                    break;

            }

        } else {
            if (!isFinishing())
                handleCommonErrors(appData);
        }
    }

    /**
     * Builds a one-item playlist whose DRM callback gets the license URL, or "" when none is
     * given. It adds a skin CSS from assets and playback rates from 0.5x to 2x, then sets up and
     * starts the player.
     */
    private void playVideo(VideoData videoData) {
        final String videoPath = videoData.getFull_video_path();
        String licenseUrl = videoData.getLicenseAcquisitionURL();

        if (licenseUrl == null || licenseUrl.isEmpty()) {
            licenseUrl = "";
        }

        // Registers the overlay layout with the player as a friendly obstruction each time a video
        // is set up.
        mPlayerView.getJWFriendlyAdObstructions().add(rlOverlay);

        final String licenseAcquisitionURL = licenseUrl;
        final SkinConfig skinConfig = new SkinConfig.Builder()
                .name("hideJWPLogo")
                .url("file:///android_asset/hideJWPLogo.css")
                .build();

        if (!TextUtils.isEmpty(videoPath)) {
            PlaylistItem playlistItem = new PlaylistItem.Builder()
                    .file(videoPath)
                    .title(videoData.getTitle())
                    .mediaDrmCallback(new WidevineMediaDrmCallback(licenseAcquisitionURL))
                    .build();

            List<PlaylistItem> playlist = new ArrayList<>();
            playlist.add(playlistItem);

            PlayerConfig config = new PlayerConfig.Builder()
                    .useTextureView(false)
                    .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f}))
                    .playlist(playlist)
                    .skinConfig(skinConfig)
                    .build();

            mPlayerView.setup(config);
            mPlayerView.play();
        }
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

    private void setVoteValue(String voteValue) {
        // Row 0 is the header inserted by addLabels. Removing and re-adding at index 0 keeps the
        // order, and notifyDataSetChanged redraws the rows.
        VideoData videoData = globalVideosArrayList.get(0);
        videoData.setIsVote(voteValue);
        try {
            globalVideosArrayList.remove(0);
            globalVideosArrayList.add(0, videoData);
            videoPlayerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the video rows (types 0 and 4) around the current video. Rows after it come first,
     * then rows before it, then the current row last as type 4. Other types are dropped, but i
     * still advances, so it stays in step with currentVideoPosition. For A, B, C, D with C current
     * the result is D, A, B, C. The VideoData objects are shared with the input, so their item
     * types change in place.
     */
    private ArrayList<VideoData> sortVideoList(ArrayList<VideoData> globalVideosArrayList) {

        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        videoDataArrayList.addAll(globalVideosArrayList);

        // If no row matches, the result is -1. Every video then goes to topList, and no row
        // becomes type 4.
        int currentVideoPosition = currentVideoPosition(videoDataArrayList);
        int i = 0;
        ArrayList<VideoData> topList = new ArrayList<>();
        ArrayList<VideoData> bottomList = new ArrayList<>();
        ArrayList<VideoData> finalList = new ArrayList<>();
        VideoData currentVideoData = null;
        // Item type 0 = regular video, 4 = currently playing video
        for (VideoData data : videoDataArrayList) {
            if (data.getItemType() == 0 || data.getItemType() == 4) {
                if (i == currentVideoPosition) {
                    data.setItemType(4);
                    currentVideoData = data;
                } else if (i < currentVideoPosition) {
                    data.setItemType(0);
                    bottomList.add(data);
                } else {
                    data.setItemType(0);
                    topList.add(data);
                }
            }
            i++;
        }

        finalList.addAll(topList);
        finalList.addAll(bottomList);
        if (currentVideoData != null)
            finalList.add(currentVideoData);

        return finalList;
    }

    /**
     * Returns the index of the first type-0 row whose id equals currentVideoId, or -1. Rows
     * already marked 4 never match.
     */
    private int currentVideoPosition(ArrayList<VideoData> videoDataArrayList) {

        for (int i = 0; i < videoDataArrayList.size(); i++) {
            if (videoDataArrayList.get(i).getItemType() == 0 && videoDataArrayList.get(i).getVideo_id().equals(currentVideoId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onInternalServerError(String internalErrorMessage, String requestType) {
        // Hides the loaders without showing any message.
        hideProgressBar();
        if (requestType.equals("GET_LATEST_VIDEO"))
            hideLatestVideoLoader();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestType) {
        hideProgressBar();
        if (requestType.equals("GET_LATEST_VIDEO"))
            hideLatestVideoLoader();
    }

    private void hideProgressBar() {
        // Hiding is not blocked by fullscreen, while the show methods below skip fullscreen.
        if (!isFinishing() && progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        if (!isFinishing() && progressBar != null && !isFullScreen)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void showLatestVideoLoader() {
        if (!isFinishing() && progressLatestVideo != null && !isFullScreen)
            progressLatestVideo.setVisibility(View.VISIBLE);
    }

    private void hideLatestVideoLoader() {
        if (!isFinishing() && progressLatestVideo != null)
            progressLatestVideo.setVisibility(View.GONE);
    }

    /**
     * position indexes the labelled globalVideosArrayList. Index 0 is the header, which plays
     * again but sends no tracking. The list needs more than one row.
     */
    @Override
    public void onSelected(int position) {
        if (globalVideosArrayList != null && globalVideosArrayList.size() > 1) {
            // The outgoing video's watch time is reported before the timer restarts for the new
            // one.
            sendWebEngagingData();
            videoStartTime = System.currentTimeMillis();
            // Read before sortVideoList, because the reorder and relabel change which row sits at
            // each index.
            currentVideoId = globalVideosArrayList.get(position).getVideo_id();
            currentVideoTitle = globalVideosArrayList.get(position).getTitle();
            currentVideoPath = globalVideosArrayList.get(position).getFull_video_path();

            globalVideosArrayList = sortVideoList(globalVideosArrayList);
            if (globalVideosArrayList != null) {
                addLabels(globalVideosArrayList.size());
            }
            videoPlayerAdapter.replaceItems(globalVideosArrayList);
            showLatestVideoLoader();

            if (videoClickCount < 1) {
                new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, false);
            } else {
                new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, true);
            }

            // The tracking ids are parsed with Integer.parseInt, so subjectId, textbookId,
            // chapterId and currentVideoId must be numeric strings.
            if (isAutoNext) {
                // Auto
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance()
                        .getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                        .setSubjectId(Integer.parseInt(subjectId))
                        .setTextBookId(Integer.parseInt(textbookId))
                        .setChapterId(Integer.parseInt(chapterId))
                        .setVideoId(Integer.parseInt(currentVideoId))
                        .setFeatureId("F4")
                );
            } else {
                if (position != 0) {
                    // The index check runs on the rebuilt list. For [H, N, D, All, A, B, C],
                    // choosing D at 2 leaves E at 2 after the rebuild, and the row above it is
                    // still N, so F8 is sent.
                    if (globalVideosArrayList.get(position - 1).getItemType() == 2) {
                        //Next
                        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance()
                                .getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                                .setSubjectId(Integer.parseInt(subjectId))
                                .setTextBookId(Integer.parseInt(textbookId))
                                .setChapterId(Integer.parseInt(chapterId))
                                .setVideoId(Integer.parseInt(currentVideoId))
                                .setFeatureId("F8")
                        );
                    } else {
                        //Random
                        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance()
                                .getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                                .setSubjectId(Integer.parseInt(subjectId))
                                .setTextBookId(Integer.parseInt(textbookId))
                                .setChapterId(Integer.parseInt(chapterId))
                                .setVideoId(Integer.parseInt(currentVideoId))
                                .setFeatureId("F9")
                        );
                    }
                }
            }
        }
    }

    /**
     * size counts only the video rows, before any inserts. The header goes to 0. With two or more
     * videos the "next up" label goes to 1. With three or more the "all videos" label goes to 3,
     * just after the single next video. For four videos: [H, N, D, All, A, B, C].
     */
    private void addLabels(int size) {
        // Add current watching video title
        VideoData videoData = new VideoData();
        videoData.setItemType(1);
        videoData.setTitle(currentVideoTitle);
        globalVideosArrayList.add(0, videoData);

        // Add NextUp and AllVideos label
        if (size > 1) {
            VideoData nextVideoData = new VideoData();
            nextVideoData.setItemType(2);
            globalVideosArrayList.add(1, nextVideoData); // Add NextUp Label
        }

        if (size > 2) {
            VideoData nextVideoData = new VideoData();
            nextVideoData.setItemType(3);
            globalVideosArrayList.add(3, nextVideoData); // Add AllVideos Label
        }
    }

    private void showFeedbackBottomSheet(int isVote) {
        // The sheet receives the current video's id and title and the vote value. It is shown
        // under the tag "bottomSheetDialog".
        FeedbackBottomSheetFragment bottomSheetDialog = FeedbackBottomSheetFragment.newInstance(currentVideoId, isVote, currentVideoTitle);
        bottomSheetDialog.show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    @Override
    public void vote(int voteVal) {
        // Kept as a string so the "IS_VOTE" receiver can write it onto row 0 once the feedback
        // sheet broadcasts.
        selectedVote = String.valueOf(voteVal);
        showFeedbackBottomSheet(voteVal);
    }

    BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a prior vote() call, selectedVote is still null, and that null is what gets
            // written to row 0.
            if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                VideoData videoData = globalVideosArrayList.get(0);
                videoData.setIsVote(selectedVote);
                try {
                    globalVideosArrayList.remove(0);
                    globalVideosArrayList.add(0, videoData);
                    videoPlayerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showShortToast(getString(R.string.feedback_msg));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, unregisters the vote receiver, then reports any watch time left.
        mPlayerView.onDestroy();

        try {
            unregisterReceiver(voteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendWebEngagingData();
    }

    private void sendWebEngagingData() {
        // Skipped while videoStartTime is -1, meaning this stretch has already been reported.
        if (videoStartTime != -1) {
            long currentTimeMiliSec = System.currentTimeMillis();
            watchTimeInMiliSec = watchTimeInMiliSec + (currentTimeMiliSec - videoStartTime);
            int durationInSeconds = (int) mPlayerView.getDuration();
            // With a zero duration no event is sent, but the counters below still reset.
            if (durationInSeconds != 0) {
                videoDuration = (int) mPlayerView.getDuration();
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                CourseData courseData = new ContentManager().getCurrentCourseData();
                String className = newProfileData.getGradeName();
                int duration = videoDuration;
                // Whole seconds, capped at the video's length. For example, 95,000 ms with an
                // 80-second video reports 80.
                int durationWatched = (int) (watchTimeInMiliSec / 1000);
                if (durationWatched > duration) {
                    durationWatched = duration;
                }
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("career type", "Study");
                eventAttributes.put("Class", className);
                if (courseData != null && courseData.getName() != null) {
                    eventAttributes.put("course", courseData.getName());
                }
                if (chapterName != null) {
                    eventAttributes.put("Chapter", chapterName);
                }
                if (subjectName != null) {
                    eventAttributes.put("subject", subjectName);
                }
                eventAttributes.put("duration of video (secs)", duration);
                eventAttributes.put("duration watched (secs)", durationWatched);
                eventAttributes.put("video title", currentVideoTitle);
                AppUtils.trackWebEngageEvent("pgplus_Video_watched", eventAttributes);
            }
            watchTimeInMiliSec = 0;
            // Clearing both values means a second call with no new start reports nothing.
            videoStartTime = -1;
        }
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        // Playback ends buffering, so the button may show again.
        isBuffering = false;
        ivFastForward.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDisplayClick(DisplayClickEvent displayClickEvent) {
        // Before the first frame has played, taps on the player do not toggle the button.
        if (isFirstFramePlayed) {
            if (ivFastForward.getVisibility() == View.VISIBLE) {
                ivFastForward.setVisibility(View.GONE);
            } else {
                ivFastForward.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause(PauseEvent pauseEvent) {
        ivFastForward.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        // The flag stays set until onPlay clears it, so control-bar changes keep the button hidden
        // meanwhile.
        isBuffering = true;
        ivFastForward.setVisibility(View.GONE);
    }

    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        // Nothing in this class sets the flag back to false, so it stays true once the first frame
        // shows.
        isFirstFramePlayed = true;
    }

    /**
     * Needed because the class implements the seek listener, which registerJWPlayerListeners adds.
     */
    @Override
    public void onSeek(SeekEvent seekEvent) {

    }

    @Override
    public void onSeeked(SeekedEvent seekedEvent) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
