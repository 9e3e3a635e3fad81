/*
 * Receives app-internal broadcasts and fans them out by action. Chat-ended and finish-old-chat
 * events go to registered listeners, live-class card updates pass their extras to live-class
 * listeners, and a dismiss-call action cancels a notification and hands the extras to
 * NotificationIntentService. Listeners are kept in three static lists, so adding or removing
 * through any receiver instance changes what every instance dispatches to. Intents with no action,
 * or with an action matching none of the four cases, are ignored.
 */
package com.quavodor.modules.doc.controller;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.application.fcm_push.NotificationIntentService;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationBridgeBroadcastReceiver extends BroadcastReceiver {

    public static final String PERMISSION = "pgplus.aakash.digital.permission.NOTIFICATION_CALL_BACK";
    public static final String DISMISS_CALL_NOTIFICATION = "DISMISS_CALL_NOTIFICATION";

    /**
     * Static, so shared by all receiver instances; the add and remove methods return this so
     * registrations can be chained.
     */
    private static List<LiveClassNotificationListener> liveClassNotificationListeners = new ArrayList<>();

    public synchronized AppNotificationBridgeBroadcastReceiver addLiveClassNotificationListener(LiveClassNotificationListener listener) {
        liveClassNotificationListeners.add(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeLiveClassNotificationListener(LiveClassNotificationListener listener) {
        liveClassNotificationListeners.remove(listener);
        return this;
    }


    private static List<EndChatListener> endChatListeners = new ArrayList<>();

    public synchronized AppNotificationBridgeBroadcastReceiver addEndChatListener(EndChatListener listener) {
        endChatListeners.add(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeEndChatListener(EndChatListener listener) {
        endChatListeners.remove(listener);
        return this;
    }

    private static List<FinishOldChatActivityListener> finishOldChatActivityListeners = new ArrayList<>();

    public synchronized AppNotificationBridgeBroadcastReceiver addFinishOldChatActivityListener(FinishOldChatActivityListener listener) {
        finishOldChatActivityListeners.add(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeFinishOldChatActivityListener(FinishOldChatActivityListener listener) {
        finishOldChatActivityListeners.remove(listener);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from a listener or from reading the intent is printed and swallowed, so
        // one failure ends this dispatch without escaping onReceive.
        try {
            handleIntent(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntent(Context context, Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case EndChatListener.ACTION_CHAT_ENDED:
                    // Requires a data URI, and the four values come from its query string, so any
                    // missing parameter reaches the listener as null. A chat-ended intent without
                    // data notifies no one.
                    if (endChatListeners != null && intent.getData() != null) {
                        for (EndChatListener listener : endChatListeners) {
                            listener.onChatEnded(
                                    intent.getData().getQueryParameter("e_question_id"),
                                    intent.getData().getQueryParameter("e_user_id"),
                                    intent.getData().getQueryParameter("e_chat_user_id"),
                                    intent.getData().getQueryParameter("e_message")
                            );
                        }
                    }
                    break;
                case FinishOldChatActivityListener.ACTION_FINISH_OLD_CHAT:
                    if (finishOldChatActivityListeners != null) {
                        for (FinishOldChatActivityListener listener : finishOldChatActivityListeners) {
                            // A missing createdTimeStamp extra is delivered as 0.
                            listener.onFinishThisActivity(
                                    intent.getLongExtra("createdTimeStamp", 0)
                            );
                        }
                    }
                    break;
                case "study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD":
                    if (liveClassNotificationListeners != null) {
                        for (LiveClassNotificationListener listener : liveClassNotificationListeners) {
                            // The whole extras bundle is passed unchanged, so listeners read their
                            // own keys and may receive null when the intent carries no extras.
                            listener.onUpdateLiveClassCard(
                                    intent.getExtras()
                            );
                        }
                    }
                    break;
                case AppNotificationBridgeBroadcastReceiver.DISMISS_CALL_NOTIFICATION:
                    // An id of 0 is treated as absent, so nothing is cancelled and no work is
                    // enqueued. Otherwise the notification is cancelled first, then the same
                    // extras are handed to NotificationIntentService.
                    int notificationId = intent.getIntExtra("notificationId", 0);
                    if (notificationId != 0) {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            manager.cancel(notificationId);
                        }
                        NotificationIntentService.enqueueWork(context, intent.getExtras());
                    }
                    break;
            }
        }
    }

}
