/*
 * Screen for a question whose id comes in the "questionId" int extra, offering two actions: retry
 * notifying an expert, or turn the chat question into a normally posted question. Each button
 * shows a progress dialog, starts a DocManager request tagged with a string, and logs two
 * analytics events; the listener callbacks hide the dialog and onAPIResponse routes the result by
 * that tag. A receiver registered in onCreate and removed in onDestroy waits for
 * "action_connected_with_expert" and, when it arrives, opens ExpertChatActivity and closes this
 * screen.
 */
package com.quavodor.modules.doc.controller.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Indicates that expert is not connected.
 */
public class NotConnectedWithExpertActivity extends BaseActivity implements OnAPIResponseListener {

    Button btnPost, btnRetry;
    /**
     * Built in registerReceiver and stays null until then, which is why unregisterReceiver checks
     * for null.
     */
    private BroadcastReceiver connectedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.not_connected_with_expert);
        // Registered at creation and unregistered only in onDestroy, so a connection broadcast is
        // handled while the activity is paused as well as while it is visible.
        registerReceiver();
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setTitle("Re Ask");
        btnPost = (Button) findViewById(R.id.btnPost);
        btnRetry = (Button) findViewById(R.id.btnRetry);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotConnectedWithExpertActivity.this.showProgressDialog();
                // A missing extra makes the question id 0. The request tag must match a case in
                // onAPIResponse, or a successful result is ignored.
                new DocManager(new DocParser(), NotConnectedWithExpertActivity.this).sendQuestionNotification("req_tag_send_notification",
                        NotConnectedWithExpertActivity.this.getIntent().getIntExtra("questionId", 0));
                Map<String, Object> params = new HashMap<>();
                params.put("QuestionId", NotConnectedWithExpertActivity.this.getIntent().getIntExtra("questionId", 0));
                AppUtils.trackWebEngageEvent("pg_plus_DOC_Retry_On_Chat", params);
                // User id and question id are turned into strings by concatenating with the empty
                // string. The last argument is "19" for retry, against "18" for the post action
                // below.
                DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "", NotConnectedWithExpertActivity.this.getIntent().getIntExtra("questionId", 0) + "", "19");
            }
        });
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotConnectedWithExpertActivity.this.showProgressDialog();
                new DocManager(new DocParser(), NotConnectedWithExpertActivity.this).chatToNormalQuestion("req_tag_move_ques_to_normal",
                        NotConnectedWithExpertActivity.this.getIntent().getIntExtra("questionId", 0));
                Map<String, Object> params = new HashMap<>();
                params.put("QuestionId", NotConnectedWithExpertActivity.this.getIntent().getIntExtra("questionId", 0));
                AppUtils.trackWebEngageEvent("pg_plus_DOC_Post_Ask_Answer", params);
                DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "", NotConnectedWithExpertActivity.this.getIntent().getIntExtra("questionId", 0) + "", "18");
            }
        });
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        hideProgressDialog();
        // A null result does nothing beyond hiding the dialog.
        if (data != null) {
            if (data.isSucceeded()) {
                switch (requestTag) {
                    case "req_tag_send_notification":
                        // The same extras are passed on, so the next screen also receives
                        // questionId. Finishing keeps Back from returning here.
                        new DocManager().enterQuesStatus(this.getIntent().getIntExtra("questionId", 0));
                        this.openActivity(ConnectingToExpertActivity.class, getIntent().getExtras());
                        this.finish();
                        break;
                    case "req_tag_move_ques_to_normal":
                        // The local broadcast tells other components in the app that the question
                        // is now posted, and then this screen closes.
                        this.notifyQuestionPosted();
                        this.finish();
                        break;
                    default:
                        break;
                }
            } else {
                // Only failures of the move-to-normal request are shown to the user. A failed
                // notification request just leaves the screen open.
                switch (requestTag) {
                    case "req_tag_move_ques_to_normal":
                        handleCommonErrors(data);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        this.hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String type) {
        // The type argument is not used. The exception message is shown as it stands.
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    private void notifyQuestionPosted() {
        Intent intent = new Intent();
        intent.setAction("action_question_posted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void registerReceiver() {

        this.connectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Bundle.getInt returns 0 for a missing key, so 0 means there is no notification
                // to cancel.
                if (intent.getExtras().getInt("notificationId") != 0) {
                    NotificationManager notificationManager = (NotificationManager) NotConnectedWithExpertActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getExtras().getInt("notificationId"));
                }
                // Here questionId arrives as a String extra and is parsed. Integer.parseInt throws
                // NumberFormatException for text that is not an integer.
                new DocManager().updateQuesStatus(Integer.parseInt(intent.getExtras().getString("questionId")));
                // The broadcast's extras, not this activity's, are handed to the chat screen.
                NotConnectedWithExpertActivity.this.openActivityClearTask(ExpertChatActivity.class, intent.getExtras());
                NotConnectedWithExpertActivity.this.finish();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_connected_with_expert");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        ContextCompat.registerReceiver(this, connectedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void unregisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is caught so that onDestroy can finish.
        try {
            if (this.connectedReceiver != null) {
                unregisterReceiver(this.connectedReceiver);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }
}
