package com.quavodor.application.fcm_push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.webengage.sdk.android.WebEngage;

import java.util.Map;

/**
 * Receives the app's FCM messages. Campaign pushes go to WebEngage, which shows them through the
 * app's push callbacks; every other data message is the app's own push, handled by
 * FCMNotificationHandling. A new token is given to WebEngage and registered with the notification
 * API.
 */
public class QuavodorFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (!WebEngage.get().receive(this, data)) {
            new FCMNotificationHandling(this).sendPushNotifications(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        WebEngage.get().setRegistrationID(token);
        new PushNotificationManager().sendFirebaseTokenToServer(this, token);
    }
}
