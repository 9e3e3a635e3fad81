/*
 * Shows a full-screen, call-style screen for a live class: it wakes and unlocks the device, rings
 * the default ringtone, and plays a silent looping preview video over a blurred thumbnail.
 * onCreate sets up the views, registers a broadcast receiver, starts a three-minute ringtone
 * timer, starts a screen-off timer that runs until the class end time, and watches the Home key.
 * Accepting (from the bounce button or the "enterClass" extra), tapping mute or pressing Home each
 * do the same three things: post an ongoing notification through NotificationIntentService,
 * schedule HidePersistentNotificationJob to cancel it after the class ends, and close the screen.
 * Accepting also opens the class. The intent extras bundle is the shared input read by most
 * methods, and finish and onDestroy stop the ringtone and both timers.
 */
package com.quavodor.application.fcm_push;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.HomeWatcher;
import com.quavodor.application.controller.OnHomePressedListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.blurry.Blurry;
import com.quavodor.application.widgets.bounce_button.BounceButton;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;

import java.util.HashMap;
import java.util.Map;

public class FullScreenCallActivity extends BaseActivity implements BounceButton.ITouchCallbacks,
        LiveClassNotificationListener
{
    public static final int FULL_SCREEN_NOTIFICATION_ID = 10234;
    /**
     * Id of the ongoing notification that NotificationIntentService posts and
     * HidePersistentNotificationJob cancels; both sides use this same constant, so the cancel
     * reaches the right notification.
     */
    public static final int PERSISTENCE_NOTIFICATION_ID = 10235;

    private TextView tvTopHeader, tvTimer, tvClassTitle, tvSubjectName;
    private LinearLayout timerContainer;

    private BounceButton acceptButton;

    private RelativeLayout videoViewContainer;
    private VideoView videoView;
    private ImageView ivBackground;
    private NetworkImageView videoThumbnail;

    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    /**
     * Shows time elapsed since the class started; the screen-off timer starts it at most once.
     */
    private Chronometer chronometer;

    HomeWatcher mHomeWatcher;

    /**
     * Last ringtone started by playRingtone; it is replaced by a new instance each time the
     * previous one is found not playing.
     */
    private Ringtone currentRingtone;
    CountDownTimer ringToneCountDownTimer;
    /**
     * Closes the screen when the class end time is reached.
     */
    CountDownTimer screenOffCountDownTimer;

    /**
     * Defaults to true, so the elapsed-time chronometer shows unless the "showTimeElapsed" extra
     * turns it off.
     */
    private boolean shouldShowTimer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeScreenFullScreen();
        setContentView(R.layout.activity_live_class_call);
        // Lock-screen and wake behaviour is applied after the content view is set.
        makeFullscreenAndDrawOverLockScreen();

        initViews();
        registerReceiverForNotification();
        // 3 * 60 * 1000 = 180000 ms, so the ringtone is re-triggered for at most three minutes.
        startRingToneTimer(3 * 60 * 1000);
        startWatchingHomeButtonPress();
        AppUtils.trackWebEngageEvent("LIVE_CLASS_NOTIFICATION_FULL_SCREEN_OPEN");
        renderNotificationValues();
        // Runs after the extras are rendered; when "enterClass" is set this finishes the screen,
        // yet onCreate still goes on to the next line.
        autoEnterClass();
        // Cancels the notification that launched this screen, using the id from the
        // "notificationId" extra (0 when absent).
        removeNotifications();
    }

    private void autoEnterClass() {
        boolean enterClass = getIntent().getBooleanExtra("enterClass", false);
        // Takes the same path as a tap on the accept button: it stops the ringtone, posts the
        // ongoing notification, opens the class and finishes.
        if(enterClass) setResult(R.id.accept_button, true);
    }

    private void renderNotificationValues() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String topTitle = bundle.getString("NotificationTitle", "");
            tvTopHeader.setText(topTitle);

            String classTitle = bundle.getString("classTitle");
            if (!TextUtils.isEmpty(classTitle))
            {
                tvClassTitle.setText(classTitle);
            }

            String subjectText = bundle.getString("chapterName");
            // Example: chapter "Algebra" and subject "Maths" give "Algebra (Maths)"; with no
            // chapter the text is " (Maths)"; with neither extra the text is empty.
            if(TextUtils.isEmpty(subjectText)) subjectText = "";

            String subject = bundle.getString("subjectName");
            if(!TextUtils.isEmpty(subject))
            {
                subjectText = subjectText + " ("+subject + ")";
            }
            tvSubjectName.setText(subjectText);

            long classEndTime = bundle.getLong("endTimeInMillis", 0);
            long classStartTime = bundle.getLong("startTimeInMillis", 0);

            // Milliseconds until the class ends; a missing end time (0) or one already past gives
            // a negative value, replaced by 5000 ms so the screen closes shortly.
            long endTimer = classEndTime - System.currentTimeMillis();
            if(endTimer <= 0) endTimer = 5_000;

            // Milliseconds since the class started, clamped to 0 when the start is still ahead;
            // the chronometer is back-dated by this amount.
            long startTimer = System.currentTimeMillis() - classStartTime;
            if(startTimer < 0) startTimer = 0;
            startScreenOffTimer(endTimer, startTimer, classStartTime);

            String classThumb = bundle.getString("classThumbnailUrl");
            if (!TextUtils.isEmpty(classThumb)) {
                videoThumbnail.setImageUrl(classThumb, QuavodorApplication.getInstance().getImageLoader());
            }

            String classLiveVideoUrl = bundle.getString("classLiveVideoUrl");
            if (!TextUtils.isEmpty(classLiveVideoUrl)) {
                playVideo(classLiveVideoUrl);
            }

            String buttonText = bundle.getString("buttonText");
            if(!TextUtils.isEmpty(buttonText)) {
                acceptButton.setButtonText(buttonText);
            }
            // Only a parsed value of 1 keeps the elapsed-time chronometer enabled.
            shouldShowTimer = Utils.parseInt(bundle.getString("showTimeElapsed"), 1) == 1;
        }
    }

    private void removeNotifications() {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
        {
            int notificationId = getIntent().getIntExtra("notificationId", 0);
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Counts playback errors. Calls run while retry is 0 through 10, so there are at most eleven
     * attempts in all before playVideo gives up.
     */
    int retry;
    final int MAX_RETRY = 10;

    private void playVideo(final String videoUrl) {
        if(retry > MAX_RETRY) return;

        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);
        videoView.start();
        // Once prepared, the video loops with volume 0 and the thumbnail is hidden so the video
        // shows through.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                videoView.start();
                videoThumbnail.setVisibility(View.GONE);
            }
        });
        // Retries the same URL on every error; returning true tells the VideoView the error is
        // handled, so it shows no error dialog of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                retry++;
                playVideo(videoUrl);
                return true;
            }
        });
    }

    private void makeFullscreenAndDrawOverLockScreen() {
        // API 27 and above use the activity methods; older versions use window flags, and only
        // that branch also keeps the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Delay is the time until class end plus 3 s; a missing or past end time gives 1000 + 3000 =
     * 4000 ms, and no extras gives 1000 ms. Example: a class ending in 60 s gives 63000 ms, the
     * same timeout NotificationIntentService computes for the notification.
     */
    private void scheduleHidePersistenceNotification() {
        PersistableBundleCompat extras = new PersistableBundleCompat();

        long delay = 1000;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            long classEndTime = bundle.getLong("endTimeInMillis", 0);
            long timer;
            if (classEndTime > 0) {
                timer = classEndTime - System.currentTimeMillis();
            } else {
                timer = 1000;
            }
            if (timer <= 0) {
                timer = 1000;
            }
            delay = timer + 3 * 1000;
        }

        extras.putInt("notificationId", PERSISTENCE_NOTIFICATION_ID);
        // Exact one-shot job keyed by HidePersistentNotificationJob.TAG that carries
        // PERSISTENCE_NOTIFICATION_ID; when the job reports failure it is retried with exponential
        // backoff starting at 5 s.
        new JobRequest.Builder(HidePersistentNotificationJob.TAG)
                .setBackoffCriteria(5_000, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExtras(extras)
                .setExact(delay)
                .build()
                .schedule();
    }

    private void showPersistenceNotification() {
        Bundle args = getIntent().getExtras();
        // Hands the full intent extras to the service, which builds the ongoing notification whose
        // tap reopens the class.
        NotificationIntentService.enqueueWork(this, args);
    }

    private void initViews() {
        tvTopHeader = findViewById(R.id.tvTopHeader);
        tvClassTitle = findViewById(R.id.tvClassTitle);
        tvSubjectName = findViewById(R.id.tvSubjectName);
        tvTimer = findViewById(R.id.tvTimer);
        timerContainer = findViewById(R.id.timerContainer);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                FullScreenCallActivity.this.chronometer = chronometer;
            }
        });
        // INVISIBLE keeps the layout space until the screen-off timer reveals the chronometer
        // after the class start time.
        timerContainer.setVisibility(View.INVISIBLE);

        videoViewContainer = findViewById(R.id.videoViewContainer);
        videoView = findViewById(R.id.videoView);

        ((TextView) findViewById(R.id.tvMute)).setOnClickListener(onMuteClickListener);

        acceptButton = findViewById(R.id.accept_button);
        // BounceButton reports accepted touches through the ITouchCallbacks setResult callback
        // below.
        acceptButton.initAnimation(acceptButton, true);

        ivBackground = findViewById(R.id.ivBackground);
        videoThumbnail = findViewById(R.id.videoThumbnail);
        videoThumbnail.setResponseObserver(new NetworkImageView.ResponseObserver() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {

                // The thumbnail is blurred into the background only after it loads.
                blurBackground(videoThumbnail);
            }
        });

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Turned back off in onDestroy.
        mAudioManager.setSpeakerphoneOn(true);

        // The hardware volume keys adjust the ring stream that the ringtone plays on.
        setVolumeControlStream(AudioManager.STREAM_RING);

    }

    /**
     * Mute closes the screen without entering the class; finish stops the ringtone and timers.
     */
    private View.OnClickListener onMuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPersistenceNotification();
            scheduleHidePersistenceNotification();
            finish();
        }
    };

    @Override
    public void setResult(int id, boolean isDispatchedInstantly) {
        handleAction(id);
    }

    /**
     * isMutePressed stops playRingtone from starting again once any action is handled;
     * isChronometerRunning makes sure the chronometer is started only once.
     */
    boolean isMutePressed=false;
    boolean isChronometerRunning =false;

    private void handleAction(int id) {

        // Set before the switch, so any id, not only the accept button, silences further ticks.
        isMutePressed=true;

        switch (id) {
            case R.id.accept_button:

                // The ringtone stops first. The notification is posted and its removal scheduled
                // before the class is opened and the screen finishes.
                stopRingtone();

                showPersistenceNotification();
                scheduleHidePersistenceNotification();

                enterClass();

                actionButtonTrack();
                acceptButton.resetActionConsumed();

                finish();
                break;
        }
    }

    private void enterClass()
    {
        // Forwards every extra to RedirectToLiveClassActivity; nothing opens when there are no
        // extras.
        Bundle intent = getIntent().getExtras();
        if(intent != null) {
            openActivity(RedirectToLiveClassActivity.class, intent);
        }
    }

    private void blurBackground(View view)
    {
        try {
            // Blurs with radius 25 on a copy downscaled 5 times, tints it black at alpha 180 of
            // 255, and runs off the main thread. Any exception is printed, and the background is
            // left as it was.
            Blurry.with(this)
                    .radius(25)
                    .sampling(5)
                    .color(Color.argb(180, 0, 0, 0))
                    .async()
                    .capture(view)
                    .into(ivBackground);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startWatchingHomeButtonPress()
    {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            // Home leaves the screen through the same notification path as mute, and is tracked as
            // "home_key".
            @Override
            public void onHomePressed() {
                try
                {
                    stopRingToneTimer();
                    stopScreenOffTimer();
                    muteButtonTrack("home_key");


                    showPersistenceNotification();
                    scheduleHidePersistenceNotification();

                    finish();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
               // A long press only tracks "recent_key" and leaves the screen open.
               muteButtonTrack("recent_key");
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public void onBackPressed() {
        //Do not do anything
    }

    private void registerReceiverForNotification() {
        // The receiver forwards the live-class-started broadcast to this listener; the
        // registration is undone in onDestroy.
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addLiveClassNotificationListener(this);
        IntentFilter intentFilter = new IntentFilter("study.aakash.digital.LIVE_CLASS_STARTED");
        registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);


    }

    private void unRegisterReceiverForNotification() {
        if (appNotificationBridgeBroadcastReceiver != null) {
            // The listener is detached before the receiver is unregistered.
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting to the thumbnail view delays the blur by 500 ms, after the view has been laid
        // out on resume.
        videoThumbnail.postDelayed(new Runnable() {
            @Override
            public void run() {
                blurBackground(videoThumbnail);
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        if(videoView != null) {
            // When finishing, stopPlayback releases the player; otherwise the video is only
            // paused.
            if(isFinishing()) {
                if(videoView.isPlaying())
                    videoView.stopPlayback();
            } else {
                if(videoView.isPlaying())
                    videoView.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate set up: ringtone, receiver, both timers, the home watcher and the
     * speakerphone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRingtone();
        unRegisterReceiverForNotification();
        stopRingToneTimer();
        stopScreenOffTimer();
        if(mHomeWatcher!=null) mHomeWatcher.stopWatch();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        // Pairs with the open event sent from onCreate.
        AppUtils.trackWebEngageEvent("LIVE_CLASS_NOTIFICATION_FULL_SCREEN_CLOSE");
    }

    private void stopRingToneTimer()
    {
        // Cancelling the timer ends the once-a-second re-triggering, and stopRingtone silences
        // what is already playing.
        if(ringToneCountDownTimer !=null)ringToneCountDownTimer.cancel();

        stopRingtone();
    }


    private void stopScreenOffTimer()
    {
        if(screenOffCountDownTimer!=null) screenOffCountDownTimer.cancel();
    }


    private void playRingtone() {
        try {

            // Called on every tick. A short ringtone therefore restarts within about a second of
            // ending until the timer finishes or an action is handled. Any exception, such as a
            // null ringtone, is printed, and the next tick tries again.
            if ((currentRingtone == null || !currentRingtone.isPlaying()) && !isMutePressed) {
                currentRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
                currentRingtone.play();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopRingtone() {
        if (currentRingtone != null && currentRingtone.isPlaying()) {
            currentRingtone.stop();
        }
    }


    private void actionButtonTrack() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // ClassID is added only when it is non-empty; the event is sent only when
            // "isLiveClassCallNotification" is "1".
            Map<String,Object> map = new HashMap<>();

            String classID = bundle.getString("classId");

            if (!TextUtils.isEmpty(classID))
                map.put("ClassID", classID);

            map.put("CurrentTime",System.currentTimeMillis());
            map.put("UserID", QuavodorApplication.getInstance().getLoggedInUserId());

            String stringExtra = bundle.getString("isLiveClassCallNotification", null);
            if (!TextUtils.isEmpty(stringExtra) && stringExtra.equals("1")) {
                trackActionButtons("NOTIFICATION_FULL_SCREEN_ENTER_CLASS", map);
            }
        }
    }

    private void muteButtonTrack(String mute_type) {
        Map<String,Object> map = new HashMap<>();
        map.put("mute_type",mute_type);
        trackActionButtons("LIVE_CLASS_NOTIFICATION_MUTE", map);
    }

    private void trackActionButtons(String eventName,Map<String,Object> map )
    {
        try {
            // A null map becomes empty, and exceptions are printed so that tracking never
            // interrupts the action in progress.
            if(map == null)  map = new HashMap<>();
            AppUtils.trackWebEngageEvent(eventName, map);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void hideControlButtons() {
        acceptButton.setVisibility(View.GONE);
    }


    @Override
    public void onLiveClassStart(Bundle extras) {

    }

    @Override
    public void onUpdateLiveClassCard(Bundle extras) {

    }

    public void startRingToneTimer(long millis)
    {
        ringToneCountDownTimer = null;
        // Ticks every 1000 ms, and each tick calls playRingtone; CountDownTimer also ticks once as
        // soon as it starts, so ringing begins right away.
        ringToneCountDownTimer  = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                playRingtone();
            }

            @Override
            public void onFinish() {
                stopRingtone();
            }
        };
        ringToneCountDownTimer.start();
    }

    public void startScreenOffTimer(long millis, final long timeElapsed, final long classStartTime)
    {
        screenOffCountDownTimer = null;
        // Each tick does nothing until the class start time has passed. The first tick after that
        // shows the chronometer, if it is enabled and a start time is known.
        screenOffCountDownTimer  = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(classStartTime > System.currentTimeMillis()) return;

                if(!isChronometerRunning && shouldShowTimer && classStartTime > 0) {
                    isChronometerRunning = true;
                    timerContainer.setVisibility(View.VISIBLE);
                    // Back-dates the base by timeElapsed. Example: a class that started 90 s
                    // before the screen opened reads 01:30 plus the time since; for a class
                    // starting later, timeElapsed is 0 and the count begins near 00:00.
                    chronometer.setBase(SystemClock.elapsedRealtime() - timeElapsed);
                    chronometer.start();
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        screenOffCountDownTimer.start();
    }

    /**
     * Every exit path goes through here, so the ringtone and both timers stop before the activity
     * closes.
     */
    @Override
    public void finish() {
        stopRingtone();
        stopRingToneTimer();
        stopScreenOffTimer();
        super.finish();
    }
}
