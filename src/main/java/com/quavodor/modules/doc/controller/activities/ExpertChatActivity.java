/*
 * Screen for one question's expert chat. onCreate reads the question and expert ids, closes older
 * chat screens, reads the chat group and asks the server for the remaining time. While the screen
 * is started, messages are read one at a time, with each read scheduled five seconds after the
 * previous answer, and saved messages are handed on whenever the network comes back. Sent messages
 * stay in pendingMessages and are merged after the server's messages until a later read holds
 * them. Ending from the menu and ending pushed through the notification bridge both lead to
 * openRateExpertScreen, which the chatEnded flag lets run once.
 */
package com.quavodor.modules.doc.controller.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.conversation.ApplozicConversation;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.MessageListHandler;
import com.applozic.mobicommons.people.channel.Channel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.model.data.AnAConfigData;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.doc.controller.EndChatListener;
import com.quavodor.modules.doc.controller.FinishOldChatActivityListener;
import com.quavodor.modules.doc.controller.RetryCountDownTimer;
import com.quavodor.modules.doc.controller.adapters.AttachmentAdapter;
import com.quavodor.modules.doc.controller.adapters.ChattingAdapter;
import com.quavodor.modules.doc.model.AttachmentAsyncTask;
import com.quavodor.modules.doc.model.MNStoragePermission;
import com.quavodor.modules.doc.model.MNStoragePermissionListener;
import com.quavodor.modules.doc.model.data.AttachmentOption;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.manager.GetChannelTask;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * The chat with the expert who accepted a question. The chat group's id is the question id: its
 * messages are read from the chat server and re-read while the screen is shown. The user's text
 * and pictures are posted as chat answers to the question (putChat); while offline they are saved
 * and SendMessageIntentService sends them once the network is back. The chat's remaining time is
 * counted down, and when the user or the expert ends the chat the rating screen opens.
 */
public class ExpertChatActivity extends BaseActivity implements OnAPIResponseListener, MNStoragePermissionListener,
        BaseActivity.PermissionListener, AttachmentAdapter.AttachmentListener, EndChatListener,
        FinishOldChatActivityListener {

    private static final String TAG = ExpertChatActivity.class.getSimpleName();

    /**
     * Pause between two reads of the conversation while the screen is started.
     */
    private static final long MESSAGE_REFRESH_INTERVAL_MS = 5 * 1000;
    private static final int REQUEST_CODE_FOR_CAMERA = 1;
    private static final int REQUEST_CODE_FOR_GALLERY = 2;
    private static final int MENU_END_CHAT = 1;
    private static final String ATTACHMENT_CAMERA = "Camera";
    private static final String ATTACHMENT_GALLERY = "Gallery";
    /**
     * Both markers are zero or negative so that showMessages, which drops only entries with a
     * positive hand-on time, never drops a message that has not been handed on yet.
     */
    private static final long SENDING = 0;
    private static final long QUEUED = -1;
    private static final String EXPERT_CHAT_DOMAIN = "@expert-chat.example";

    private Toolbar toolbar;
    private TextView tvTimeLeft;
    private RecyclerView chatRecyclerView;
    private LinearLayout llMessageInput;
    private EditText etMessage;
    private ChattingAdapter chattingAdapter;
    /**
     * What the list shows, date dividers included. The adapter holds this same list.
     */
    private final List<Message> messageList = new ArrayList<>();
    /**
     * This user's messages that the chat server may not have yet, shown after the server's
     * messages. The value is SENDING while the message is being posted, QUEUED while it waits in
     * the offline queue, then the time it was handed on; a read of the conversation started after
     * that time holds the server's copy, so the local one is dropped then.
     */
    private final Map<Message, Long> pendingMessages = new LinkedHashMap<>();
    private String questionId;
    /**
     * The expert's chat user id, from the extras or else from the expert's first message.
     */
    private String expertChatUserId;
    /**
     * A newer chat screen finishes this one (see FinishOldChatActivityListener).
     */
    private long createdTimeStamp;
    /**
     * Delivers the chat-ended and finish-old-chat events to this screen through the listeners
     * registered in onCreate and removed in onDestroy.
     */
    private final AppNotificationBridgeBroadcastReceiver notificationBridge = new AppNotificationBridgeBroadcastReceiver();
    private BroadcastReceiver connectivityReceiver;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onStart and onStop, or until the chat ends; a read answering while this is
     * false schedules no further read.
     */
    private boolean refreshActive;
    /**
     * Set while a conversation read is out, so a second call to refreshMessages cannot start a
     * parallel read.
     */
    private boolean refreshInProgress;
    private RetryCountDownTimer chatTimer;
    /**
     * Set once the countdown reaches zero or the server reports no time left; it blocks the
     * attachment picker, and the input row is hidden at the same time.
     */
    private boolean chatTimeOver;
    /**
     * Set only in openRateExpertScreen; it stops further reads and makes later end events no-ops.
     */
    private boolean chatEnded;
    private BottomSheetDialog attachmentDialog;
    /**
     * Kept in a field because the camera writes to this file and the result intent carries no
     * image, so onActivityResult reads it from here.
     */
    private File cameraImageFile;
    /**
     * Held from the storage request until the permission answer arrives; answerStoragePermission
     * clears it.
     */
    private MNStoragePermission storagePermissionCallback;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_chat_activity);
        // Without an expert id in the extras, the id is taken later from the expert's first
        // incoming message or from the chat-ended event.
        questionId = getIntent().getStringExtra("questionId");
        expertChatUserId = getIntent().getStringExtra("userId");
        // The assigned-expert answer names the expert by user id; the chat knows the expert by the
        // chat user id the expert-chat push also builds from it.
        if (!TextUtils.isEmpty(expertChatUserId) && !expertChatUserId.contains("@")) {
            expertChatUserId = expertChatUserId + EXPERT_CHAT_DOMAIN;
        }
        // The check comes before any listener is registered, so every later callback can rely on
        // questionId being non-empty.
        if (TextUtils.isEmpty(questionId)) {
            showShortToast("QuestionId is Empty");
            finish();
            return;
        }
        // Stamped before the broadcast below, so that older screens compare against it. The strict
        // comparison in onFinishThisActivity keeps this screen open when it receives its own
        // broadcast with an equal stamp.
        createdTimeStamp = System.currentTimeMillis();
        initViews();
        setUpToolbar();
        setUpRecyclerView();
        // Registered before the finish broadcast is sent.
        notificationBridge.addEndChatListener(this).addFinishOldChatActivityListener(this);
        finishOldChatScreens();
        loadChannel();
        // The answer arrives in onAPIResponse under the tag "REQ_TAG_GET_LEFT_TIME" and starts the
        // countdown.
        getLeftTime();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvTimeLeft = findViewById(R.id.tvTimeLeft);
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        llMessageInput = findViewById(R.id.llMessageInput);
        etMessage = findViewById(R.id.etMessage);
        Button btnSend = findViewById(R.id.btnSend);
        ImageView ivAttachment = findViewById(R.id.ivAttachment);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });
        ivAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentOptions();
            }
        });
    }

    private void setUpToolbar() {
        toolbar.setTitle("Expert");
        toolbar.setSubtitle("#" + questionId);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.argb(180, 255, 255, 255));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The item id is what the click listener below matches to open the end-chat confirmation.
        toolbar.getMenu().add(0, MENU_END_CHAT, 0, "End chat").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_END_CHAT) {
                    confirmEndChat();
                    return true;
                }
                return false;
            }
        });
    }

    private void setUpRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, in view.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        // The adapter reads messageList directly, so every change to the list below is followed by
        // notifyDataSetChanged.
        chattingAdapter = new ChattingAdapter(this, messageList, this);
        chatRecyclerView.setAdapter(chattingAdapter);
    }

    /**
     * Tells older chat screens that this one was opened; only those created earlier finish.
     */
    private void finishOldChatScreens() {
        Intent intent = new Intent(FinishOldChatActivityListener.ACTION_FINISH_OLD_CHAT);
        intent.setClass(this, AppNotificationBridgeBroadcastReceiver.class);
        intent.putExtra("createdTimeStamp", createdTimeStamp);
        sendBroadcast(intent, AppNotificationBridgeBroadcastReceiver.PERMISSION);
    }

    @Override
    public void onFinishThisActivity(long createdTimeStamp) {
        // Example: this screen was stamped 1000 and a newer one broadcasts 1500, so 1500 > 1000
        // and this screen finishes; its own broadcast of 1000 is not greater and leaves it open.
        if (createdTimeStamp > this.createdTimeStamp) {
            finish();
        }
    }

    /**
     * Reading the chat group stores its members as contacts, so the expert's name is known when
     * the chat ends.
     */
    private void loadChannel() {
        new GetChannelTask(ChannelService.getInstance(this), questionId, new GetChannelTask.GetChannelTaskListener() {
            @Override
            public void onChannelResult(Channel channel) {
                // A failed read is only logged; the chat still works, but the expert's display
                // name may be unknown when the chat ends.
                if (channel == null) {
                    MLog.e(TAG, "Chat group " + questionId + " could not be read");
                }
            }
        }).execute();
    }

    private void getLeftTime() {
        new DocManager(new DocParser(), this).getLeftTime("REQ_TAG_GET_LEFT_TIME", questionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading right away, rather than waiting one interval, shows new messages as soon as the
        // screen returns.
        refreshActive = true;
        refreshMessages();
        registerConnectivityReceiver();
        // Saved messages are handed on here because the connectivity receiver skips the state it
        // reports on registration.
        sendSavedMessages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshActive = false;
        // A read already out at this point completes but schedules no next read, because
        // refreshActive is now false.
        refreshHandler.removeCallbacks(refreshRunnable);
        unregisterConnectivityReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationBridge.removeEndChatListener(this).removeFinishOldChatActivityListener(this);
        // Cleared again here because an answer arriving between onStop and onDestroy could have
        // scheduled a read.
        refreshHandler.removeCallbacks(refreshRunnable);
        if (chatTimer != null) {
            chatTimer.cancel();
        }
        if (attachmentDialog != null && attachmentDialog.isShowing()) {
            attachmentDialog.dismiss();
        }
    }

    /**
     * One read at a time: the next one is scheduled when the answer of this one arrives.
     */
    private void refreshMessages() {
        // A direct call from onStart removes the read that was already scheduled, so only one read
        // sequence runs.
        refreshHandler.removeCallbacks(refreshRunnable);
        if (refreshInProgress || chatEnded) {
            return;
        }
        refreshInProgress = true;
        // Taken before the request goes out, so a message handed on while the read was in flight
        // counts as newer than the read and stays pending.
        final long startedAt = System.currentTimeMillis();
        ApplozicConversation.getMessageListForChannel(this, questionId, new MessageListHandler() {
            @Override
            public void onResult(List<Message> messages, ApplozicException e) {
                refreshInProgress = false;
                // The answer can arrive after the screen has started finishing; then nothing is
                // shown and nothing is rescheduled.
                if (isFinishing()) {
                    return;
                }
                if (e == null) {
                    showMessages(messages, startedAt);
                } else {
                    MLog.e(TAG, "Chat messages could not be read: " + e.getMessage());
                }
                // The next read is scheduled after both success and failure, so a failed read is
                // retried five seconds later.
                if (refreshActive) {
                    refreshHandler.postDelayed(refreshRunnable, MESSAGE_REFRESH_INTERVAL_MS);
                }
            }
        });
    }

    private void showMessages(List<Message> serverMessages, long readStartedAt) {
        Iterator<Map.Entry<Message, Long>> iterator = pendingMessages.entrySet().iterator();
        while (iterator.hasNext()) {
            long handedOnAt = iterator.next().getValue();
            // Example: a message handed on at 1000 is dropped by a read started at 1200, because
            // the server copy must be in it. A read started at 900 keeps it. SENDING (0) and
            // QUEUED (-1) fail the positive test and are always kept.
            if (handedOnAt > 0 && handedOnAt <= readStartedAt) {
                iterator.remove();
            }
        }
        List<Message> messages = new ArrayList<>();
        for (Message message : serverMessages) {
            // An attachment downloaded on this screen stays downloaded.
            int index = messageList.indexOf(message);
            // This matches the server copy to a message already shown, using Message.equals. Local
            // file paths are copied only when the server copy has none.
            if (index != -1 && message.getFilePaths() == null) {
                message.setFilePaths(messageList.get(index).getFilePaths());
            }
            // Only the first incoming message with contact ids is used; once the expert id is
            // known, it is not overwritten.
            if (expertChatUserId == null && !message.isTypeOutbox() && !TextUtils.isEmpty(message.getContactIds())) {
                expertChatUserId = message.getContactIds();
            }
            messages.add(message);
        }
        // Pending messages go after all server messages, in the order they were sent, because the
        // map keeps insertion order.
        messages.addAll(pendingMessages.keySet());

        int oldCount = messageList.size();
        // The whole list is rebuilt on every read, so date dividers are recreated and never
        // doubled.
        messageList.clear();
        for (Message message : messages) {
            addWithDateDivider(message);
        }
        chattingAdapter.notifyDataSetChanged();
        // The view scrolls down only when the list grew. A read with no new messages leaves the
        // user's scroll position alone.
        if (messageList.size() > oldCount) {
            chatRecyclerView.scrollToPosition(messageList.size() - 1);
        }
    }

    /**
     * Puts a date divider before the first message of each day.
     */
    private void addWithDateDivider(Message message) {
        Message last = messageList.isEmpty() ? null : messageList.get(messageList.size() - 1);
        // Days are compared by midnight in the device's default time zone. Example: a message at
        // 23:50 followed by one at 00:10 the next day gets a divider; two messages at 09:00 and
        // 18:00 on the same day do not.
        if (last == null || getStartOfDay(last.getCreatedAtTime()) != getStartOfDay(message.getCreatedAtTime())) {
            Message divider = new Message();
            divider.setContentType(Message.ContentType.DATE_TEMP.getValue());
            // The divider takes the time of the message it precedes, which lets the adapter show
            // that message's date.
            divider.setCreatedAtTime(message.getCreatedAtTime());
            messageList.add(divider);
        }
        messageList.add(message);
    }

    private long getStartOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void sendTextMessage() {
        String text = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            // Input that is empty after trimming is ignored and the field keeps its content.
            // Picture messages skip this check and are sent with empty text.
            return;
        }
        etMessage.setText("");
        sendChatMessage(text, null);
    }

    /**
     * Shows the message at once as this user's pending message and posts it as a chat answer.
     * Without a network, or when the post fails, it is saved for SendMessageIntentService.
     */
    private void sendChatMessage(final String text, final File imageFile) {
        final Message message = new Message();
        message.setType(Short.valueOf("5"));
        message.setMessage(text);
        message.setCreatedAtTime(System.currentTimeMillis());
        if (imageFile != null) {
            List<String> filePaths = new ArrayList<>();
            filePaths.add(imageFile.getAbsolutePath());
            message.setFilePaths(filePaths);
        }
        // The message is shown as pending before the network check, so it appears right away in
        // every case.
        pendingMessages.put(message, SENDING);
        addWithDateDivider(message);
        chattingAdapter.notifyDataSetChanged();
        chatRecyclerView.scrollToPosition(messageList.size() - 1);

        // Offline, nothing is posted; the message is only saved and marked QUEUED.
        if (!NetworkUtils.isConnected(this)) {
            saveForLater(message, text, imageFile);
            return;
        }
        HashMap<String, File> imagesMap = null;
        if (imageFile != null) {
            imagesMap = new HashMap<>();
            // The picture is uploaded under the part name "image"; a text-only message posts no
            // file map.
            imagesMap.put("image", imageFile);
        }
        new DocManager(new DocParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                // DocParser reads nothing for this tag, so a delivered message arrives as null.
                onMessageHandedOn(message);
            }

            @Override
            public void onInternalServerError(String errorMessage, String requestTag) {
                // A server error turns the message into a saved one, which
                // SendMessageIntentService sends later.
                saveForLater(message, text, imageFile);
            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {
                // A parse error still counts as delivered, the same as a normal answer.
                onMessageHandedOn(message);
            }
        }).putChat("req_tag_put_chat", questionId, text, imagesMap);
    }

    private void onMessageHandedOn(Message message) {
        // An entry is updated only while it is still pending; a put for a dropped message would
        // bring it back onto the list.
        if (pendingMessages.containsKey(message)) {
            pendingMessages.put(message, System.currentTimeMillis());
        }
    }

    /**
     * The message stays on the list as pending until the queue has been handed to
     * SendMessageIntentService.
     */
    private void saveForLater(Message message, String text, File imageFile) {
        if (pendingMessages.containsKey(message)) {
            pendingMessages.put(message, QUEUED);
        }
        // The last argument tells the saved row whether it carries a picture; for a text message
        // the path is null.
        new DocManager().enterChatMessage(questionId, text,
                imageFile != null ? imageFile.getAbsolutePath() : null, imageFile != null);
        showShortToast("Your message will be sent once you are back online.");
    }

    /**
     * Hands the saved messages to SendMessageIntentService when the network is up.
     */
    private void sendSavedMessages() {
        // Nothing is handed on while offline or when DocManager reports no saved chats.
        if (!NetworkUtils.isConnected(this) || new DocManager().getSavedChats() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(SendMessageIntentService.AL_SYNC_ON_CONNECTIVITY, true);
        SendMessageIntentService.enqueueWork(this, intent);
        long now = System.currentTimeMillis();
        // Queued entries get the hand-on time now, so the first read that starts after this moment
        // replaces them with the server's copies.
        for (Map.Entry<Message, Long> entry : pendingMessages.entrySet()) {
            if (entry.getValue() == QUEUED) {
                entry.setValue(now);
            }
        }
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state at registration is handled by onStart itself.
                if (!isInitialStickyBroadcast()) {
                    sendSavedMessages();
                }
            }
        };
        // Registered as not exported, so only the system's connectivity broadcast reaches it. The
        // receiver lives from onStart to onStop.
        ContextCompat.registerReceiver(this, connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterConnectivityReceiver() {
        try {
            if (connectivityReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // that is caught here and only printed.
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * secondsLeft is the chat's remaining time as the server counts it.
     */
    private void startChatTimer(int secondsLeft) {
        // A second time answer replaces the running countdown instead of adding a second one.
        if (chatTimer != null) {
            chatTimer.cancel();
        }
        tvTimeLeft.setVisibility(View.VISIBLE);
        // Zero or negative time ends the chat input at once, without starting a timer.
        if (secondsLeft <= 0) {
            onChatTimeOver();
            return;
        }
        // The multiplication is done in long, so a large second count cannot overflow int
        // milliseconds.
        chatTimer = new RetryCountDownTimer(secondsLeft * 1000L, 1000, new RetryCountDownTimer.OnFinishCallBack() {
            @Override
            public void onFinishRetryWaitTime() {
                onChatTimeOver();
            }

            @Override
            public void onTick(int secondsRemaining) {
                // Example: 125 seconds remaining is shown as "Time left 02:05".
                tvTimeLeft.setText(String.format(Locale.US, "Time left %02d:%02d", secondsRemaining / 60, secondsRemaining % 60));
            }
        });
        chatTimer.start();
    }

    /**
     * The conversation stays readable; nothing more can be sent.
     */
    private void onChatTimeOver() {
        chatTimeOver = true;
        tvTimeLeft.setText("Chat time is over");
        llMessageInput.setVisibility(View.GONE);
    }

    private void confirmEndChat() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to end this chat?")
                .setPositiveButton("End chat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endChat();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void endChat() {
        // Ending needs the server, so offline the chat stays open and only a toast is shown.
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        // The progress dialog is hidden in each of the three API callbacks, whatever the answer.
        showProgressDialog();
        new DocManager(new DocParser(), this).endChat("req_tag_end_chat", questionId,
                expertChatUserId != null ? expertChatUserId : "");
    }

    /**
     * The expert (or the server when the time is up) ended a chat; only this question's chat is
     * closed here.
     */
    @Override
    public void onChatEnded(String questionId, String userId, String chatUserId, String message) {
        // Events for other questions are ignored, and so is a second event once this chat has
        // ended.
        if (!this.questionId.equals(questionId) || chatEnded) {
            return;
        }
        // An id from the extras or from a message takes precedence; the event's user id fills it
        // in only when none is known.
        if (expertChatUserId == null && !TextUtils.isEmpty(userId)) {
            expertChatUserId = userId;
        }
        if (!TextUtils.isEmpty(message)) {
            showLongToast(message);
        }
        openRateExpertScreen();
    }

    /**
     * Keeps the chat to rate (DocManager's rate_expert table) and opens the rating screen for it.
     */
    private void openRateExpertScreen() {
        if (chatEnded) {
            return;
        }
        chatEnded = true;
        // Reads and the countdown stop before the rating screen opens, so no late callback touches
        // this screen.
        refreshActive = false;
        refreshHandler.removeCallbacks(refreshRunnable);
        if (chatTimer != null) {
            chatTimer.cancel();
        }
        DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "", questionId,
                DocManager.ANA_EVENTS.CHAT_ENDED);

        String expertId = getExpertId();
        // The display name comes from the contacts stored when the chat group was read in
        // loadChannel; with no expert id it is null.
        String displayName = expertChatUserId != null
                ? new AppContactService(this).getContactById(expertChatUserId).getDisplayName() : null;
        new DocManager().enterRateExpertData(new RateExpertTableData(questionId, null, expertId, displayName, null));

        Intent rateIntent = new Intent(this, RateExpertActivity.class);
        rateIntent.putExtra("questionId", questionId);
        rateIntent.putExtra("userId", expertId);
        rateIntent.putExtra("displayName", displayName);
        openActivity(rateIntent);
        // This screen finishes, so the back button from the rating screen does not return to an
        // ended chat.
        finish();
    }

    /**
     * The expert's user id: the chat user id without its "@domain" part, e.g. "42" for
     * "42@expert-chat.example".
     */
    private String getExpertId() {
        if (expertChatUserId == null) {
            return null;
        }
        int at = expertChatUserId.indexOf('@');
        return at == -1 ? expertChatUserId : expertChatUserId.substring(0, at);
    }

    private void showAttachmentOptions() {
        // No attachments are offered once the time is over or the chat has ended.
        if (chatTimeOver || chatEnded) {
            return;
        }
        List<AttachmentOption> options = new ArrayList<>();
        options.add(new AttachmentOption(ATTACHMENT_CAMERA, "\uD83D\uDCF7"));
        options.add(new AttachmentOption(ATTACHMENT_GALLERY, "\uD83D\uDDBC"));
        RecyclerView optionsList = new RecyclerView(this);
        optionsList.setLayoutManager(new LinearLayoutManager(this));
        optionsList.setAdapter(new AttachmentAdapter(this, options));
        attachmentDialog = new BottomSheetDialog(this);
        attachmentDialog.setContentView(optionsList);
        attachmentDialog.show();
    }

    @Override
    public void onAttachmentClicked(AttachmentOption attachmentOption) {
        if (attachmentDialog != null) {
            attachmentDialog.dismiss();
        }
        // The option is matched by its text, so these texts must stay the same as the ones used to
        // build the list.
        if (ATTACHMENT_CAMERA.equals(attachmentOption.getText())) {
            openCameraWithPermission();
        } else if (ATTACHMENT_GALLERY.equals(attachmentOption.getText())) {
            openGallery();
        }
    }

    private void openCameraWithPermission() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            // When granted, permissionGranted opens the camera, so the user does not tap again.
            requestPermission(this, Manifest.permission.CAMERA, PermissionRequestCode.CAMERA_PERMISSION_CODE,
                    PermissionRequestCode.CAMERA_PERMISSION_MESSAGE);
        }
    }

    private void openCamera() {
        // The file gets a new timestamped name for each picture, in the app's own external files
        // directory.
        cameraImageFile = new File(getExternalFilesDir(null), "chat_image_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take pictures, nothing is launched; the file was only named here
        // and is not created.
        if (intent.resolveActivity(getPackageManager()) == null) {
            showShortToast("No camera app found");
            return;
        }
        // The camera app gets a content URI for the file through the app's file provider, and the
        // flag below lets it write there.
        Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showShortToast("No application found to pick an image");
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_FOR_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_FOR_CAMERA:
                // A cancelled or failed capture can leave the file empty or missing; its length is
                // then zero and nothing is sent.
                if (cameraImageFile != null && cameraImageFile.length() > 0) {
                    sendChatMessage("", cameraImageFile);
                }
                break;
            case REQUEST_CODE_FOR_GALLERY:
                if (data != null && data.getData() != null) {
                    copyAndSendPickedImage(data.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The picked content is copied into a file of the app first, so it can be uploaded and kept
     * for a later resend.
     */
    private void copyAndSendPickedImage(Uri uri) {
        // A picked item whose MIME type gives no extension is saved as a .jpg file.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        File file = new File(getExternalFilesDir(null), "chat_image_" + System.currentTimeMillis() + "." + extension);
        new AttachmentAsyncTask(file, uri, this, new AttachmentAsyncTask.AttachmentFileCallback() {
            @Override
            public void onFileChosen(Uri fileUri) {
                File copied = new File(fileUri.getPath());
                // The copy finishes in the background, so the screen may be finishing by then; an
                // empty copy is not sent.
                if (!isFinishing() && copied.length() > 0) {
                    sendChatMessage("", copied);
                }
            }
        }).execute();
    }

    @Override
    public boolean isStoragePermissionGranted() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void checkStoragePermission(MNStoragePermission mnStoragePermission) {
        storagePermissionCallback = mnStoragePermission;
        requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE, PermissionRequestCode.STORAGE_PERMISSION_MESSAGE);
    }

    @Override
    public void permissionGranted(int requestCode) {
        if (requestCode == PermissionRequestCode.CAMERA_PERMISSION_CODE) {
            openCamera();
        } else if (requestCode == PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE) {
            answerStoragePermission(true);
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        if (requestCode == PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE) {
            answerStoragePermission(false);
        }
    }

    /**
     * For the camera, a permanent refusal only shows a toast. For storage, the waiting callback is
     * also answered with a refusal.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        if (requestCode == PermissionRequestCode.CAMERA_PERMISSION_CODE) {
            showShortToast("Allow the camera permission in the app settings to take a picture");
        } else if (requestCode == PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE) {
            showShortToast("Allow the storage permission in the app settings to open attachments");
            answerStoragePermission(false);
        }
    }

    private void answerStoragePermission(boolean isGranted) {
        if (storagePermissionCallback != null) {
            // The field is cleared before the callback runs, so each request is answered only
            // once. It also lets the callback request the permission again from inside onAction.
            MNStoragePermission callback = storagePermissionCallback;
            storagePermissionCallback = null;
            callback.onAction(isGranted);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String apiTag) {
        // The dialog is hidden before the finishing check, so it never outlives the screen.
        hideProgressDialog();
        if (isFinishing()) {
            return;
        }
        if (appData != null && appData.isSucceeded()) {
            switch (apiTag) {
                case "REQ_TAG_GET_LEFT_TIME":
                    // The server's answer for this tag is read as AnAConfigData, and its chat max
                    // time is taken as the seconds still left.
                    startChatTimer(((AnAConfigData) appData).getChatMaxTime());
                    break;
                case "req_tag_end_chat":
                    // Confirmation that the chat ended leads to the same path as an end pushed by
                    // the expert.
                    openRateExpertScreen();
                    break;
                default:
                    break;
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String apiTag) {
        hideProgressDialog();
        // Only a failed end request is shown to the user; a failed time read just starts no
        // countdown.
        if ("req_tag_end_chat".equals(apiTag)) {
            showLongToast(errorMessage);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String apiTag) {
        hideProgressDialog();
    }
}
