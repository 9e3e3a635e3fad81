/*
 * Shows a waiting screen with a radar animation, a countdown and a progress percentage while a
 * posted question waits for an expert to accept a chat. A connection can arrive in two ways. One
 * is a broadcast with ACTION_CONNECTED_WITH_EXPERT. The other is a delayed poll, started in
 * onStart, that asks the server for the assigned expert and is retried with a doubled delay after
 * a failed response. Either way the connection is tracked, the question is marked answered,
 * ExpertChatActivity is opened at most once and, if the countdown runs out first,
 * NotConnectedWithExpertActivity is opened instead.
 */
package com.quavodor.modules.doc.controller.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.HomeWatcher;
import com.quavodor.application.controller.OnHomePressedListener;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ConnectingToExpertActivity extends BaseActivity implements OnAPIResponseListener
{
    public final static String ACTION_CONNECTED_WITH_EXPERT = "action_connected_with_expert";
    /**
     * Listens for the connection broadcast; a new one is created in each onStart and unregistered
     * in onStop and onDestroy.
     */
    private BroadcastReceiver connectedReceiver;

    private CountDownTimer countDownTimer;
    TextView tvName;
    TextView tvDescription;
    private LottieAnimationView animationView;
    private ProgressBar progressBar;
    ProgressBar pw_three;
    /**
     * Milliseconds of waiting allowed, read from preferences when the activity is built; onCreate
     * may shrink it to what remains of the wait, and a config response reloads it.
     */
    private long chatWaitTime = SharedPrefUtils.getChatWaitingTime();
    DocManager askAnswerManager;
    CountDownTimer pullRequestTimer;
    /**
     * Delay before the next expert poll, starting at 2000 ms and doubled after each failed poll,
     * giving 2 s, 4 s, 8 s and so on; nothing sets it back down.
     */
    long pullRequestTime=2 * 1000;
    /**
     * Set by whichever connection path runs first, so the broadcast and the poll response cannot
     * both open the chat screen.
     */
    boolean expertChatOpened = false;
    HomeWatcher mHomeWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slot 15 is reported on each creation; slot 16 is reported on connection and slot 17 on
        // timeout.
        trackQuestionPostedEvent();
        setContentView(R.layout.connecting_to_expert);
        // These window flags turn the screen on and stop it from sleeping while this screen is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pw_three = findViewById(R.id.progressBarThree);

        pw_three.setProgress(0);
        tvName=(TextView) findViewById(R.id.name_tv);
        tvDescription=(TextView) findViewById(R.id.tvDescription);

        animationView = (LottieAnimationView)findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/big_radar.json");
        animationView.loop(true);
        animationView.playAnimation();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // When an earlier wait is resumed, the time already spent since posting sets the starting
        // progress. Example: a 120000 ms wait with 30000 ms spent gives 25 percent here and leaves
        // 90000 ms for the countdown.
        boolean calculatetimeleft=getIntent().getBooleanExtra("calculatetimeLeft",false);
        if(calculatetimeleft){
            long timeLeft = getTimeLeft();
            // getTimeLeft gives 0 when the question is accepted, unknown, posted now or later, or
            // 20 minutes old or more, and the screen then closes at once.
            if(timeLeft==0){     // time is up
               finish();
                return;
            }
            int percentage = (int) ((timeLeft / (float)chatWaitTime) * 100.0) ;
            progressBar.setProgress(percentage);
            pw_three.setProgress(percentage);
            setMessage(percentage);
            // What remains of the wait. Zero or less means the configured wait is used up, so a
            // fresh config is fetched and its response restarts the countdown.
            chatWaitTime = chatWaitTime-timeLeft;
            if(chatWaitTime<=0){
                getConfig();   // config accept wait time is over
            }else {
                setUpProgressBar();
            }
        }else {
            setUpProgressBar();
        }

        startWatchingHomeButtonPress();

    }

    /**
     * Reports the question id from the launch intent under slot 15; a missing id is sent as 0.
     */
    private void trackQuestionPostedEvent() {
        long userId = QuavodorApplication.getInstance().getLoggedInUserId();
        int questionId = getIntent().getIntExtra("questionId", 0);
        String slotid = "15";
        DocManager.trackANAEvents(userId + "", questionId + "", slotid);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The animation is stopped while paused and started again in onResume, so it only plays
        // while the screen is in front.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    /**
     * Pressing Home opens DashboardActivity through openActivityClearTask with empty extras; any
     * exception there is only printed. The watcher is stopped in onDestroy.
     */
    private void startWatchingHomeButtonPress(){
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                try{
                    Bundle extras =new Bundle();
                    openActivityClearTask(DashboardActivity.class,extras);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }
    private void registerReceiverAndStartTimer() {

        registerReceiver();
        startPullChatDataTimer();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Receiver and poll are started here and stopped in onStop, so they run only while the
        // screen is visible; coming back starts a fresh poll using the current, possibly doubled,
        // delay.
        registerReceiverAndStartTimer();
    }
    /**
     * Schedules a single poll after pullRequestTime; the one-second ticks do nothing. On finish
     * the new DocManager is kept in askAnswerManager so the receiver can cancel that request by
     * tag, and the reply arrives in onAPIResponse under GET_CHAT_EXPERT_DETAIL.
     */
    private void startPullChatDataTimer() {

        pullRequestTimer = null;
        pullRequestTimer = new CountDownTimer(pullRequestTime, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                askAnswerManager = new DocManager(new DocParser(), ConnectingToExpertActivity.this);
                int questionID=getIntent().getIntExtra("questionId",0);
                askAnswerManager.getCheckAssignedExpert("GET_CHAT_EXPERT_DETAIL",questionID);
            }
        };
        pullRequestTimer.start();
    }
    private void stopPullChatDataTimer() {
        if (pullRequestTimer != null) {
            pullRequestTimer.cancel();
        }
    }

    /**
     * Returns the milliseconds passed since the question was posted, read from the stored question
     * status. It returns 0 when no status exists, the chat was already accepted, the posted time
     * is now or later, or 1200000 ms (20 minutes) or more have passed.
     */
    private long getTimeLeft() {
        int questionId =getIntent().getIntExtra("questionId",0);
        DocManager manager = new DocManager();
        QuestionStatus questionStatus = manager.getQuesStatus(questionId);
        if (questionStatus != null && !questionStatus.isChatAcceptStatus()) {
            long timeToNow;
            if (System.currentTimeMillis() > questionStatus.getPostedTime()) {
                timeToNow = System.currentTimeMillis() - questionStatus.getPostedTime();
            } else {
                timeToNow = 0;
            }
            if (timeToNow > 0 && timeToNow < 1200000) {
                return timeToNow;
            } else {
                // exceeded 20 minutes
                return 0;
            }
        }
        return 0;
    }
    /**
     * Runs the visible countdown over chatWaitTime with one-second ticks. Each tick measures
     * progress against the full stored wait, so a countdown resumed with a shortened chatWaitTime
     * keeps rising from the progress it already had.
     */
    private void setUpProgressBar(){

        long time = chatWaitTime;
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {

                 // divide by 1000 to convert to seconds
                int progress = (int) (millisUntilFinished/1000) ;

                // Display the Hours, minutes and seconds left until the timer expires //
                int seconds = 0, minutes = 0, hours = 0;

                seconds = progress % 60;
                progress /= 60;

                minutes = progress % 60;
                progress /= 60;

                hours = progress;

                tvName.setText(getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds));

                // Example: a stored wait of 120000 ms with 90000 ms left gives 30000 ms elapsed
                // and 25 percent.
                long currentProgress = SharedPrefUtils.getChatWaitingTime() - millisUntilFinished;
                long totalDuration = SharedPrefUtils.getChatWaitingTime();
                int percentage = (int) (((float)currentProgress/totalDuration) * 100.0) ;

                progressBar.setProgress(percentage);
                pw_three.setProgress(percentage);
                setMessage(percentage);
            }

            public void onFinish() {
                // On timeout the same launch extras go to NotConnectedWithExpertActivity, slot 17
                // is reported and this screen closes.
                openActivity(NotConnectedWithExpertActivity.class, getIntent().getExtras());

                long userId = QuavodorApplication.getInstance().getLoggedInUserId();
                int questionId = getIntent().getIntExtra("questionId", 0);
                String slotid = "17";
                DocManager.trackANAEvents(userId + "", questionId + "", slotid);

                finish();
            }
        }.start();
    }

    /**
     * Picks the status text by band: below 5, below 35, below 75 and below 100 percent; at 100 or
     * more the text is left as it was.
     */
    private void setMessage(int progress) {
        if(progress<5){
            tvDescription.setText("Sending chat request to all our experts.");
        } else if(progress<35){
            tvDescription.setText("Looking for an expert to assist you.");
        } else if(progress<75){
            tvDescription.setText("Trying hard to connect you with an expert.");
        } else if(progress<100){
            tvDescription.setText("Don't worry, we are still trying to connect you with our expert");
        }
    }

    /**
     * Asks the server for fresh configuration; a successful response reloads chatWaitTime from
     * preferences and starts the countdown. When offline only a toast is shown and no countdown
     * starts.
     */
    public void getConfig() {
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog();
            DocManager askAndAnswerManager = new DocManager(new DocParser(), this);
            askAndAnswerManager.getConfig("req_tag_get_config");
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Two-digit padding for the clock: 7 gives 07, 12 stays 12.
     */
    private synchronized String getPaddedString(int i)
    {
        return ((i < 10) ? ("0" + i) : (i + ""));
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size holding a circle cut from the centre of the
     * input, with a diameter equal to the shorter side; the corners stay transparent. Example: a
     * 200 by 100 bitmap gives a circle of radius 50 centred at (100, 50). A null input returns
     * null.
     */
    public Bitmap cirCularBitMapWithoutBorer(Bitmap bitmap)
    {
        if(bitmap==null){
            return null;
        }
        int widthLight;

        if (bitmap.getHeight() > bitmap.getWidth()) {
            widthLight = bitmap.getWidth();
        } else {
            widthLight = bitmap.getHeight();
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint dstWithBorder = new Paint();
        dstWithBorder.setShader(bitmapShader);

        Paint dst = new Paint();
        dst.setColor(Color.WHITE);
        dst.setStyle(Paint.Style.STROKE);
        dst.setDither(true);
        dst.setAntiAlias(true);

        dstWithBorder.setDither(true);
        dstWithBorder.setAntiAlias(true);


        Canvas canvas = new Canvas(output);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, widthLight / 2, dstWithBorder);

        return output;
    }


    /**
     * The receiver is registered as not exported, so it hears this action only from broadcasts
     * sent by this app.
     */
    private void registerReceiver() {
        connectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismisses the notification that carried the connection when a non-zero id is
                // supplied.
                if(intent.getExtras().getInt("notificationId")!=0){
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getExtras().getInt("notificationId"));
                }


                // The pending expert poll is cancelled by tag, through the manager the poll
                // created if there is one, and the poll timer is stopped, so no further poll is
                // sent.
                if(askAnswerManager!=null){
                    askAnswerManager.cancelRequestByTag("GET_CHAT_EXPERT_DETAIL");
                }else{
                    DocManager docManager =new DocManager(new DocParser(), ConnectingToExpertActivity.this);
                    docManager.cancelRequestByTag("GET_CHAT_EXPERT_DETAIL");
                }
                stopPullChatDataTimer();

                String userId = intent.getStringExtra("userId");
                Map<String, Object> map = new HashMap<>();
                map.put("QuestionId", AppUtils.parseInt(intent.getStringExtra("questionId"), 0));
                // Expert ids may arrive as "<id>@quavodor.com", and the domain part is stripped
                // before parsing. An unparsable id becomes 0.
                if (userId.contains("@quavodor.com")){
                    map.put("ExpertId", AppUtils.parseInt(intent.getStringExtra("userId").split("@quavodor.com")[0], 0));
                }else {
                    map.put("ExpertId", AppUtils.parseInt(intent.getStringExtra("userId"), 0));
                }
                AppUtils.trackWebEngageEvent("pg_plus_DOC_Chat_Connected", map);

                // Slot 16 is reported for the connection.
                trackChatConnectedEvent();
                // update question answered in question table
                new DocManager().updateQuesStatus(Integer.parseInt(intent.getExtras().getString("questionId")));

                // The broadcast extras are forwarded to ExpertChatActivity; this screen finishes
                // even when the chat was already opened.
                if (!expertChatOpened) {
                    expertChatOpened = true;
                    openActivityClearTask(ExpertChatActivity.class, intent.getExtras());
                }

                finish();

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTED_WITH_EXPERT);
        ContextCompat.registerReceiver(this, connectedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }
    private void trackChatConnectedEvent(){
        long userId = QuavodorApplication.getInstance().getLoggedInUserId();
        int questionId = getIntent().getIntExtra("questionId",0);

        String slotid = "16";
        DocManager.trackANAEvents(userId + "", questionId + "", slotid);
    }

    /**
     * Android throws IllegalArgumentException when a receiver is unregistered twice, as when
     * onDestroy follows onStop; it is caught and printed here.
     */
    private void unregisterReceiver() {
        try{
            if (connectedReceiver != null) {
                unregisterReceiver(connectedReceiver);

            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPullChatDataTimer();
        unregisterReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled here so its onFinish cannot open the not-connected screen
        // after this activity is gone.
        stopPullChatDataTimer();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unregisterReceiver();
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    @Override

     public void onAPIResponse(AppData appData, String apiTag) {
        // The dialog is hidden for every tag, including poll replies that never showed one.
        hideProgressDialog();

        if (appData != null && appData.isSucceeded()) {
            switch (apiTag) {

                case "GET_CHAT_EXPERT_DETAIL":
                    // A successful poll carries a Bundle with the question and expert details and
                    // is handled like a connection broadcast.
                    Bundle bundle = (Bundle) appData.getData();
                    handleExpertResponse(bundle);
                    break;
                case "req_tag_get_config":
                    chatWaitTime= SharedPrefUtils.getChatWaitingTime();
                    setUpProgressBar();
                    break;

                default:
                    break;
            }
        } else  {
            // A failed poll is retried after twice the previous delay; a null response, or a
            // failure for any other tag, ends here with no retry.
            if(appData != null && "GET_CHAT_EXPERT_DETAIL".equals(apiTag)){  // API Error
                pullRequestTime = pullRequestTime * 2;
                startPullChatDataTimer();
            }

            return;
        }

    }

    /**
     * Follows the same steps as the broadcast path: tracks the connection with question and expert
     * ids, where unparsable ids become 0, marks the question answered, opens the chat at most once
     * with the bundle as extras and closes this screen.
     */
    private void handleExpertResponse(Bundle bundle)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("QuestionId", AppUtils.parseInt(bundle.getString("questionId"), 0));
        map.put("ExpertId", AppUtils.parseInt(bundle.getString("userId"), 0));
        AppUtils.trackWebEngageEvent("pg_plus_DOC_Chat_Connected", map);

        trackChatConnectedEvent();
        // update question answered in question table
        new DocManager().updateQuesStatus(Integer.parseInt(bundle.getString("questionId")));

        if (!expertChatOpened) {
            expertChatOpened = true;
            openActivityClearTask(ExpertChatActivity.class, bundle);
        }

        finish();

    }

    /**
     * Only hides the dialog; since retries are scheduled only from onAPIResponse, a poll that ends
     * here is not retried.
     */
    public void onInternalServerError(String apiTag, String failureLog)
    {
        hideProgressDialog();

    }

    public void onAPIParsingException(JSONException exc, String apiTag)
    {
        hideProgressDialog();

    }
}
