/*
 * Plays a video from an http or https URL in a VideoView under a custom overlay: a play button, a
 * seek bar with elapsed and total time, previous and next buttons, a full-screen toggle, and left
 * and right tap areas where a double tap skips 10 seconds. The host attaches VideoPlayerCallbacks
 * and then calls playVideo once onCreateView has built the views. The prepared listener starts
 * playback and starts mSeekbarUpdateHandler, which re-posts itself every 50 ms only while playing,
 * so each resume path posts it again. The fields isPrepared and isFullScreen, and whether
 * videoOptionLayout is visible, decide what each tap does.
 */
package com.quavodor.modules.content.controller.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.DoubleClickListener;
import com.quavodor.modules.content.model.data.VideoEndCallback;
import com.quavodor.modules.content.model.data.VideoPlayerCallbacks;

/**
 * Fragment that owns one VideoView and its overlay controls, and reports player events to an
 * optional VideoPlayerCallbacks.
 */
public class VideoPlayerFragment extends Fragment {

    private View f1;
    private View f2;
    private View f3;
    private View r1;
    private View r2;
    private View r3;

    private VideoView videoView;

    private LinearLayout vdo_loading_ll;
    private RelativeLayout videoOptionLayout;
    private RelativeLayout vdo_vw_rl;
    private SeekBar vdo_progress_sb;
    private LinearLayout replay10;
    private LinearLayout forward10;
    private View replay10_txt;
    private View forward10_txt;
    private TextView vdo_time_tv;
    private TextView vdo_total_time_tv;
    private ImageView full_screen_iv;
    private ProgressBar vdo_load_pb;
    private TextView vdo_error_msg_tv;
    private ImageView btn_previous;
    private ImageView btn_next;
    private ImageView vdo_player_btn_iv;


    private ConstraintLayout leftView;
    private ConstraintLayout rightView;

    private Animation fadeAnimVC;
    private Animation fadeAnimF1;
    private Animation fadeAnimF2;
    private Animation fadeAnimF3;
    private Animation fadeAnimR1;
    private Animation fadeAnimR2;
    private Animation fadeAnimR3;

    /**
     * Skip step in milliseconds for a double tap: 10000 ms moves playback 10 seconds.
     */
    private static final int SKIP_DURATION = 10000;
    /**
     * Full-screen state on 10-inch tablets, where the orientation is not changed; phones use the
     * current orientation instead.
     */
    private boolean full_screen_click_tab = false;
    /**
     * Set in onPrepared and cleared by previous and next; when it is false, the play button
     * reloads path instead of resuming.
     */
    private boolean isPrepared;
    /**
     * Read by the tap handlers to decide whether the system bars and the seek bar hide together
     * with the controls.
     */
    private boolean isFullScreen = false;

    private MediaController mediaController;
    /**
     * Sampled by the seek bar poller, which compares it with lastPosition to detect that playback
     * has stalled.
     */
    private int currentPosition;
    private int lastPosition;

    /**
     * Created in onCreateView and used only to delay the single-tap and ripple runnables for the
     * skip areas.
     */
    private Handler handler;

    /**
     * Last value passed to playVideo, reused when play is pressed before the video is prepared.
     */
    private String path;
    private VideoPlayerCallbacks videoPlayerCallbacks;

    /**
     * Shared by the video surface, the overlay, the play button and the full-screen button, told
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.video_vw:
                    // A tap on the video only shows the controls; hiding them is left to the end
                    // of fadeAnimVC or to a tap on the overlay.
                    if (videoOptionLayout.getVisibility() == View.GONE) {

                        // Starts the fade whose end listener hides the controls again, so they
                        // disappear on their own.
                        videoOptionLayout.startAnimation(fadeAnimVC);

                        // Icon mode 1 shows the playing image, mode 0 the play image.
                        if (videoView.isPlaying())
                            setOverlayScreen(false, true, 1); //Already playing
                        else
                            setOverlayScreen(false, true, 0);

                        if (isFullScreen)
                            showNavigationAndStatusBar(true);
                    }
                    break;

                case R.id.full_screen_iv:

                    // Tablets keep their orientation, so the toggle state lives in
                    // full_screen_click_tab.
                    if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
                        if (!full_screen_click_tab)
                            VideoPlayerFragment.this.setFullScreenView();

                        else
                            VideoPlayerFragment.this.setNormalScreenView();
                    } else {
                        // On phones the current orientation is the state: landscape goes back to
                        // normal, portrait goes full-screen.
                        int orientation = getResources().getConfiguration().orientation;
                        switch (orientation) {
                            case Configuration.ORIENTATION_LANDSCAPE:
                                VideoPlayerFragment.this.setNormalScreenView();
                                break;
                            case Configuration.ORIENTATION_PORTRAIT:
                                VideoPlayerFragment.this.setFullScreenView();
                                break;
                        }
                    }


                    break;

                case R.id.vdo_player_btn_iv:

                    // The button only acts while the controls are showing.
                    if (videoView != null && videoOptionLayout.getVisibility() == View.VISIBLE) {
                        if (videoView.isPlaying()) {
                            setOverlayScreen(false, true, 0);
                            videoView.pause();
                        } else {

                            if (isPrepared) {
                                setOverlayScreen(false, true, 1);
                                videoView.start();
                                // The poller stopped re-posting when playback paused, so it is
                                // restarted; removing it first keeps a single chain running.
                                vdo_progress_sb.removeCallbacks(mSeekbarUpdateHandler);
                                vdo_progress_sb.postDelayed(mSeekbarUpdateHandler, 0);
                            } else {
                                // Nothing is prepared (first start, or after previous or next), so
                                // the stored path is loaded again.
                                playVideo(path, false);
                            }
                        }

                        // Restarts the auto-hide fade only when none is running.
                        if (videoOptionLayout.getAnimation() == null) {
                            videoOptionLayout.startAnimation(fadeAnimVC);
                        }
                    }
                    break;

                case R.id.video_vw_option_rl:
                    // A tap on the visible overlay hides it at once; clearAnimation stops the
                    // pending auto-hide.
                    if (videoOptionLayout.getVisibility() == View.VISIBLE) {

                        videoOptionLayout.clearAnimation();
                        setOverlayScreen(false, false, 0);

                        if (isFullScreen) {
                            // In full-screen the seek bar hides with the controls and the system
                            // bars are hidden too.
                            vdo_progress_sb.setVisibility(View.GONE);
                            showNavigationAndStatusBar(false);
                        }
                    } else {
                        videoOptionLayout.startAnimation(fadeAnimVC);
                        if (videoView.isPlaying())
                            setOverlayScreen(false, true, 1);
                        else
                            setOverlayScreen(false, true, 0);

                        if (isFullScreen)
                            showNavigationAndStatusBar(true);
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_player_fragment, container, false);

        // Created on the thread running onCreateView, so the delayed runnables run there as well.
        handler = new Handler();

        videoView = (VideoView) view.findViewById(R.id.video_vw);
        vdo_player_btn_iv = (ImageView) view.findViewById(R.id.vdo_player_btn_iv);

        videoOptionLayout = (RelativeLayout) view.findViewById(R.id.video_vw_option_rl);
        vdo_vw_rl = (RelativeLayout) view.findViewById(R.id.vdo_vw_rl);
        vdo_progress_sb = (SeekBar) view.findViewById(R.id.vdo_progress_sb);
        vdo_loading_ll = (LinearLayout) view.findViewById(R.id.vdo_loading_ll);
        vdo_load_pb = (ProgressBar) view.findViewById(R.id.vdo_load_pb);
        vdo_error_msg_tv = (TextView) view.findViewById(R.id.vdo_error_msg_tv);
        full_screen_iv = (ImageView) view.findViewById(R.id.full_screen_iv);

        leftView = (ConstraintLayout) view.findViewById(R.id.leftView);
        rightView = (ConstraintLayout) view.findViewById(R.id.rightView);

        replay10 = (LinearLayout) view.findViewById(R.id.replay10);
        forward10 = (LinearLayout) view.findViewById(R.id.forward10);

        replay10_txt = view.findViewById(R.id.replay10_txt);
        forward10_txt = view.findViewById(R.id.forward10_txt);

        vdo_total_time_tv = (TextView) view.findViewById(R.id.vdo_total_time_tv);
        vdo_time_tv = (TextView) view.findViewById(R.id.vdo_time_tv);

        r1 = view.findViewById(R.id.r1);
        r2 = view.findViewById(R.id.r2);
        r3 = view.findViewById(R.id.r3);

        f1 = view.findViewById(R.id.f1);
        f2 = view.findViewById(R.id.f2);
        f3 = view.findViewById(R.id.f3);

        btn_previous = (ImageView) view.findViewById(R.id.btn_previous);
        btn_next = (ImageView) view.findViewById(R.id.btn_next);

        // The left and right halves are skip areas that tell single taps from double taps.
        leftView.setOnClickListener(doubleClickListener);
        rightView.setOnClickListener(doubleClickListener);

        btn_previous.setOnClickListener(onNextPrevListener);
        btn_next.setOnClickListener(onNextPrevListener);

        vdo_progress_sb.setPadding(0, 0, 0, 0);
        mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);

        full_screen_iv.setOnClickListener(clickListener);
        videoView.setOnClickListener(clickListener);

        setVideoScreen();

        videoOptionLayout.setOnClickListener(clickListener);
        vdo_player_btn_iv.setOnClickListener(clickListener);

        setAnimation();

        // The duration becomes both the total-time label and the seek bar maximum, so the seek bar
        // progress is in milliseconds.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                isPrepared = true;

                showVideoTime(videoView.getDuration(), true);

                vdo_progress_sb.setMax(videoView.getDuration());
                // Removing before posting keeps one poller chain even if onPrepared runs again.
                vdo_progress_sb.removeCallbacks(mSeekbarUpdateHandler);

                vdo_progress_sb.postDelayed(mSeekbarUpdateHandler, 0);

                if(videoPlayerCallbacks != null)
                    videoPlayerCallbacks.videoDuration(videoView.getDuration());

                videoView.start();

                // Playback starts with the controls hidden; the loader stays visible until the
                // poller sees the position move.
                setOverlayScreen(false, false, 1);
                vdo_load_pb.setVisibility(View.VISIBLE);
                vdo_error_msg_tv.setVisibility(View.GONE);
            }
        });

        // At the end the controls show the play icon; videoEndCallback lets the host switch the
        // icon to replay.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                setOverlayScreen(false, true, 0);

                if (isFullScreen)
                    showNavigationAndStatusBar(true);

                if (videoPlayerCallbacks != null)
                    videoPlayerCallbacks.onVideoFinished(videoEndCallback);
            }
        });
        // Hides the seek bar and shows the controls with a toast; returning true marks the error
        // as handled, so MediaPlayer does not also call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                vdo_progress_sb.setVisibility(View.GONE);
                setOverlayScreen(false, true, 0);

                if (isFullScreen)
                    showNavigationAndStatusBar(true);

                Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                return true;
            }
        });


        // The seek bar changes both from drags and from the poller's setProgress; only fromUser
        // changes seek the video.
        vdo_progress_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                if (fromUser) {
                    videoView.seekTo(i);
                    if (videoView.isPlaying())
                        videoView.start();

                    vdo_progress_sb.removeCallbacks(mSeekbarUpdateHandler);
                    vdo_progress_sb.postDelayed(mSeekbarUpdateHandler, 0);
                }

                // The elapsed label follows every progress change, so it updates with the poller
                // as well.
                showVideoTime(i, false);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks again to the final drag position, but only while playing.
                if (videoView != null && videoView.isPlaying())
                    videoView.seekTo(seekBar.getProgress());
            }
        });

        // Forwards touches on the video to its click listener; returning false leaves the event
        // unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                videoView.performClick();
                return false;
            }
        });

        // Fires only if setVideoCallbacks ran before the view was created.
        if(videoPlayerCallbacks != null)
            videoPlayerCallbacks.onPlayerInitialized();

        return view;
    }

    /**
     * The same fade resources are loaded twice so the forward and rewind sets run separately; only
     * the last fade of each set and the controls fade get an end listener.
     */
    private void setAnimation(){

        fadeAnimVC = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_video_controls);
        fadeAnimF1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_1);
        fadeAnimF2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_2);
        fadeAnimF3 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_3);

        fadeAnimR1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_1);
        fadeAnimR2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_2);
        fadeAnimR3 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim_3);

        setAnimationCompleteListener(fadeAnimF3);
        setAnimationCompleteListener(fadeAnimR3);
        setAnimationCompleteListener(fadeAnimVC);
    }

    /**
     * Clears both sets first so a new skip restarts the fades from the beginning.
     */
    private void startRewindAnimation() {

        clearAllSkipAnimation();

        r1.startAnimation(fadeAnimR1);
        r2.startAnimation(fadeAnimR2);
        r3.startAnimation(fadeAnimR3);
    }

    private void startForwardAnimation() {

        clearAllSkipAnimation();

        f1.startAnimation(fadeAnimF1);
        f2.startAnimation(fadeAnimF2);
        f3.startAnimation(fadeAnimF3);

    }


    private void clearAllSkipAnimation() {
        f1.clearAnimation();
        f2.clearAnimation();
        f3.clearAnimation();

        r1.clearAnimation();
        r2.clearAnimation();
        r3.clearAnimation();
    }

    /**
     * One listener body serves all three animations and tells them apart by identity.
     */
    private void setAnimationCompleteListener(Animation animation) {

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the third fade in either set hides both skip indicators and ripples
                // and cancels any pending ripple.
                if (animation == fadeAnimR3 || animation == fadeAnimF3) {

                    replay10.setVisibility(View.INVISIBLE);
                    forward10.setVisibility(View.INVISIBLE);
                    replay10_txt.setVisibility(View.INVISIBLE);
                    forward10_txt.setVisibility(View.INVISIBLE);


                    leftView.setBackground(null);
                    rightView.setBackground(null);

                    handler.removeCallbacks(runnableRipple);
                }

                else if(animation == fadeAnimVC){
                    // End of the controls fade: hides the overlay and the seek bar thumb.
                    videoOptionLayout.setVisibility(View.GONE);
                    // Alpha 0 hides the thumb; on API 21 and later, turning off the split track
                    // stops the gap around the hidden thumb from being drawn.
                    vdo_progress_sb.getThumb().mutate().setAlpha(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        vdo_progress_sb.setSplitTrack(false);

                    if (isFullScreen) {
                        vdo_progress_sb.setVisibility(View.GONE);
                        showNavigationAndStatusBar(false);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * hideVideo true shows the loading state; otherwise showPlayButton shows or hides the
     * controls, and videoSource picks the icon: 0 play, 1 playing, 2 replay.
     */
    private void setOverlayScreen(boolean hideVideo, boolean showPlayButton, int videoSource) {

        // Loading state: stops playback and removes the click listener, so taps do nothing until
        // the next non-hidden call restores it.
        if (hideVideo) {
            if (videoView != null && videoView.isPlaying())
                videoView.stopPlayback();

            videoView.setOnClickListener(null);

            vdo_progress_sb.setVisibility(View.GONE);
            vdo_loading_ll.setVisibility(View.VISIBLE);

            videoOptionLayout.setVisibility(View.GONE);
        } else {
            videoView.setOnClickListener(clickListener);

            vdo_progress_sb.setVisibility(View.VISIBLE);
            vdo_loading_ll.setVisibility(View.GONE);

            if (showPlayButton){
                videoOptionLayout.setVisibility(View.VISIBLE);
                vdo_progress_sb.getThumb().mutate().setAlpha(255);
            }
            else {
                videoOptionLayout.setVisibility(View.GONE);
                vdo_progress_sb.getThumb().mutate().setAlpha(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    vdo_progress_sb.setSplitTrack(false);

            }

            //0: play, 1: playing, 2: replay
            if (videoSource == 0)
                vdo_player_btn_iv.setImageResource(R.drawable.ic_play_white);

            else if (videoSource == 1)
                vdo_player_btn_iv.setImageResource(R.drawable.ic_playing);

            else if (videoSource == 2)
                vdo_player_btn_iv.setImageResource(R.drawable.ic_replay);

        }
    }

    /**
     * Polls playback to move the seek bar and to show the loader while playback is stalled.
     */
    private Runnable mSeekbarUpdateHandler = new Runnable() {
        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            // The same position twice while isPlaying is true counts as buffering: for example
            // 5000 ms on two polls shows the loader, and 5050 ms on the next hides it.
            if(currentPosition != lastPosition){
                vdo_load_pb.setVisibility(View.GONE);
                vdo_loading_ll.setVisibility(View.GONE);
            }
            else{
                if(videoView.isPlaying()){
                    vdo_load_pb.setVisibility(View.VISIBLE);
                    vdo_loading_ll.setVisibility(View.VISIBLE);
                }
                else {
                    vdo_load_pb.setVisibility(View.GONE);
                    vdo_loading_ll.setVisibility(View.GONE);
                }
            }
            lastPosition = currentPosition;

            if (vdo_progress_sb != null)
                vdo_progress_sb.setProgress(videoView.getCurrentPosition());

            // Re-posts every 50 ms only while playing; after a pause the chain ends until a resume
            // posts it again.
            if (videoView.isPlaying()) {
                vdo_progress_sb.removeCallbacks(mSeekbarUpdateHandler);
                vdo_progress_sb.postDelayed(mSeekbarUpdateHandler, 50);
            }
        }
    };


    /*
    /   Handlers for single and double taps on the left and right skip areas.
    */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs 801 ms after a single tap unless a double tap cancels it, then acts as a tap on
            // the video to show the controls and clears the ripples.
            if (getActivity() != null) {
                videoView.performClick();

                leftView.setBackground(null);
                rightView.setBackground(null);

                handler.removeCallbacks(runnableRipple);
            }
        }
    };

    /**
     * Shows the ripple backgrounds on both skip areas 50 ms after a tap.
     */
    private Runnable runnableRipple = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                leftView.setBackgroundResource(R.drawable.video_skip_ripple);
                rightView.setBackgroundResource(R.drawable.video_skip_ripple);
            }
        }
    };

    /**
     * How single and double taps are told apart is inside DoubleClickListener; this code only
     * reacts to the two outcomes.
     */
    private DoubleClickListener doubleClickListener = new DoubleClickListener() {
        @Override
        public void onSingleClick(View view) {

            // Each single tap pushes the delayed action back; a double tap within 801 ms removes
            // it.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 801);

            handler.removeCallbacks(runnableRipple);
            handler.postDelayed(runnableRipple, 50);

        }

        @Override
        public void onDoubleClick(View view) {

            // Cancels the pending single-tap action so a double tap does not also show the
            // controls.
            handler.removeCallbacks(runnable);
            videoOptionLayout.clearAnimation();

            // Skipping hides the controls and, in full-screen, the system bars.
            setOverlayScreen(false, false, 0);
            if (isFullScreen)
                showNavigationAndStatusBar(false);

            int newPosition;

            switch (view.getId()) {

                case R.id.leftView:

                    // Rewind only when the result stays above 0: 25000 ms goes to 15000 ms, but
                    // 8000 ms gives -2000 and nothing happens.
                    newPosition = videoView.getCurrentPosition() - SKIP_DURATION;

                    if (videoView != null && newPosition > 0) {

                        videoView.seekTo(newPosition);

                        replay10_txt.setVisibility(View.VISIBLE);
                        replay10.setVisibility(View.VISIBLE);

                        startRewindAnimation();
                    }
                    break;

                case R.id.rightView:

                    // Forward only when the result stays before the end: with a 60000 ms video,
                    // 55000 ms gives 65000 and is ignored.
                    newPosition = videoView.getCurrentPosition() + SKIP_DURATION;

                    if (videoView != null && newPosition < videoView.getDuration()) {

                        videoView.seekTo(newPosition);

                        forward10_txt.setVisibility(View.VISIBLE);
                        forward10.setVisibility(View.VISIBLE);
                        startForwardAnimation();
                    }
                    break;
            }

        }
    };

    /**
     * With the controls showing, previous and next clear isPrepared and hand control to the host;
     * otherwise the tap just shows the controls.
     */
    private View.OnClickListener onNextPrevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_previous:
                    if (videoOptionLayout.getVisibility() == View.VISIBLE) {
                        isPrepared = false;
                        if (videoPlayerCallbacks != null)
                            videoPlayerCallbacks.onPrevClicked();
                    } else if (videoView != null)
                        videoView.performClick();
                    break;
                case R.id.btn_next:
                    if (videoOptionLayout.getVisibility() == View.VISIBLE) {
                        isPrepared = false;
                        if (videoPlayerCallbacks != null)
                            videoPlayerCallbacks.onNextClicked();
                    } else if (videoView != null)
                        videoView.performClick();
                    break;
            }
        }
    };

    /**
     * true shows the system bars (dimmed with low profile in full-screen); false hides both bars
     * in sticky immersive mode.
     */
    private void showNavigationAndStatusBar(boolean b) {

        if (b) {
            // Each setSystemUiVisibility replaces the whole flag set, so in full-screen the second
            // call overrides this one.
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (isFullScreen)
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        } else
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    }

    /**
     * Leaves full-screen: tells the host, shows the seek bar, and on phones forces portrait, which
     * can bring a configuration change.
     */
    private void setNormalScreenView() {

        if(videoPlayerCallbacks != null)
            videoPlayerCallbacks.onFullScreen(false);

        isFullScreen = false;

        if (videoOptionLayout.getVisibility() == View.VISIBLE)
            videoOptionLayout.clearAnimation();

        vdo_progress_sb.setVisibility(View.VISIBLE);

        if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
            full_screen_click_tab = false;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Enters full-screen: tells the host, hides the system bars and the seek bar, and on phones
     * forces landscape.
     */
    private void setFullScreenView() {

        if(videoPlayerCallbacks != null)
            videoPlayerCallbacks.onFullScreen(true);

        isFullScreen = true;

        showNavigationAndStatusBar(false);

        if (videoOptionLayout.getVisibility() == View.VISIBLE)
            videoOptionLayout.clearAnimation();

        vdo_progress_sb.setVisibility(View.GONE);

        if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
            full_screen_click_tab = true;
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Passed to the host in onVideoFinished so it can put the replay icon on the controls.
     */
    private VideoEndCallback videoEndCallback = new VideoEndCallback() {
        @Override
        public void end() {
            setOverlayScreen(false, true, 2); //Replay
        }
    };

    /**
     * Resets the seek bar padding and shows the seek bar, stopping any pending controls fade.
     */
    private void setVideoScreen() {
        vdo_progress_sb.setPadding(0, 0, 0, 0);
        mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        if (videoOptionLayout.getVisibility() == View.VISIBLE)
            videoOptionLayout.clearAnimation();

        vdo_progress_sb.setVisibility(View.VISIBLE);
    }

    /**
     * Loads and prepares path; playback itself starts in onPrepared.
     */
    public void playVideo(String path, boolean fullScreen) {

        // Goes through the full-screen button, so it acts as a toggle from the current state.
        if(fullScreen)
            full_screen_iv.performClick();

        if (videoOptionLayout.getVisibility() == View.VISIBLE)
            videoOptionLayout.clearAnimation();

        vdo_load_pb.setVisibility(View.VISIBLE);
        vdo_error_msg_tv.setVisibility(View.GONE);

        // Shows the loading state and stops any current playback before the new URI is set.
        setOverlayScreen(true, false, 0);
        this.path = path;
        Uri path_uri = null;
        if (!TextUtils.isEmpty(this.path) && (this.path.contains("http://") ||this.path.contains("https://") )) {
            path_uri = Uri.parse(this.path);
        }
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.setVideoURI(path_uri);

        if (videoView != null && videoView.isPlaying()) {
            setOverlayScreen(false, false, 0);
            videoView.pause();
        }


        // Analytics
        AppUtils.trackWebEngageEvent("pg_plus_Played a video");
        // Sends an internal tracking event for the video view, marked with a feature id.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO").setFeatureId("F6"));


    }

    /**
     * Call before the view is created if onPlayerInitialized should fire.
     */
    public void setVideoCallbacks(VideoPlayerCallbacks videoPlayerCallbacks) {
        this.videoPlayerCallbacks = videoPlayerCallbacks;
    }

    /**
     * Needs the views from onCreateView.
     */
    public void disableNextPrev() {
        btn_next.setVisibility(View.GONE);
        btn_previous.setVisibility(View.GONE);
    }

    /**
     * Rounds up to whole seconds and pads minutes only when hours are shown: 3725400 ms becomes
     * 3726 s and "1:02:06", 59500 ms becomes "1:00", and 65000 ms becomes "1:05".
     */
    private void showVideoTime(long millSec, boolean isTotalDuration) {

        // The float cast keeps the fraction so ceil can round up; integer division would drop it.
        int timeInSecond = (int) Math.ceil(((float) millSec)/ 1000);
        int min = 0, hr = 0;

        if(timeInSecond >= 60){
            min = timeInSecond / 60;
            timeInSecond %= 60;
        }

        if(min >= 60){
            hr = min/60;
            min = min%60;
        }

        // true writes the total-duration label, false the elapsed label, with the same format.
        if(isTotalDuration) {

            if (hr > 0) {
                if (timeInSecond < 10)
                    vdo_total_time_tv.setText(hr + ":" + (min < 10 ? "0" : "") + min + ":0" + timeInSecond);
                else
                    vdo_total_time_tv.setText(hr + ":" + (min < 10 ? "0" : "") + min + ":" + timeInSecond);

            } else {
                if (timeInSecond < 10)
                    vdo_total_time_tv.setText(min + ":0" + timeInSecond);
                else
                    vdo_total_time_tv.setText(min + ":" + timeInSecond);
            }

        }

        else{

            if (hr > 0) {
                if (timeInSecond < 10)
                    vdo_time_tv.setText(hr + ":" + (min < 10 ? "0" : "") + min + ":0" + timeInSecond);
                else
                    vdo_time_tv.setText(hr + ":" + (min < 10 ? "0" : "") + min + ":" + timeInSecond);

            } else {
                if (timeInSecond < 10)
                    vdo_time_tv.setText(min + ":0" + timeInSecond);
                else
                    vdo_time_tv.setText(min + ":" + timeInSecond);
            }
        }

    }

}
