// Stand-in for the WebEngage SDK (com.webengage.sdk.android.WebEngage): holds the user, the
// analytics recorder, the push token and the app's push/in-app callbacks, and shows campaign
// pushes handed to it by the app's FCM code. Nothing is sent to any server.
package com.webengage.sdk.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A campaign push is an FCM data map whose "source" is "webengage". Its "we_title", "we_text"
 * and "we_experiment_id" entries give the texts and the campaign; every other entry is the
 * push's custom data. Taps open the app's launcher screen, and WebEngageActivityLifeCycleCallbacks
 * then reports the tap to the push callbacks.
 */
public class WebEngage {

    public static final String KEY_SOURCE = "source";
    public static final String SOURCE_WEBENGAGE = "webengage";
    public static final String KEY_TITLE = "we_title";
    public static final String KEY_TEXT = "we_text";
    public static final String KEY_EXPERIMENT_ID = "we_experiment_id";

    /**
     * Extra put on the launch intent of a shown push: the id of its notification.
     */
    static final String EXTRA_NOTIFICATION_ID = "com.webengage.sdk.android.NOTIFICATION_ID";

    private static final String CHANNEL_ID = "webengage_campaigns";
    private static final String CHANNEL_NAME = "Campaigns";

    private static final WebEngage INSTANCE = new WebEngage();
    private static final List<PushNotificationCallbacks> pushNotificationCallbacks = new CopyOnWriteArrayList<>();
    private static final List<InAppNotificationCallbacks> inAppNotificationCallbacks = new CopyOnWriteArrayList<>();

    private final User user = new User();
    private final Analytics analytics = new Analytics();
    private final AtomicInteger nextNotificationId = new AtomicInteger(1);
    /**
     * Pushes on screen by notification id, until tapped.
     */
    private final Map<Integer, PushNotificationData> shownPushes = new ConcurrentHashMap<>();
    private volatile String registrationId;

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    /**
     * The FCM token pushes are addressed to.
     */
    public void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        pushNotificationCallbacks.add(callbacks);
    }

    public static void registerInAppNotificationCallback(InAppNotificationCallbacks callbacks) {
        inAppNotificationCallbacks.add(callbacks);
    }

    /**
     * Takes an FCM data message. Returns false, doing nothing, if it is not a campaign push.
     * Otherwise each push callback may change the push in turn, and the push is shown unless one
     * of them cleared shouldRender.
     */
    public boolean receive(Context context, Map<String, String> data) {
        if (!SOURCE_WEBENGAGE.equals(data.get(KEY_SOURCE))) {
            return false;
        }
        Bundle customData = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            if (!key.equals(KEY_SOURCE) && !key.equals(KEY_TITLE) && !key.equals(KEY_TEXT) && !key.equals(KEY_EXPERIMENT_ID)) {
                customData.putString(key, entry.getValue());
            }
        }
        PushNotificationData push = new PushNotificationData(data.get(KEY_TITLE), data.get(KEY_TEXT),
                data.get(KEY_EXPERIMENT_ID), customData);
        for (PushNotificationCallbacks callbacks : pushNotificationCallbacks) {
            push = callbacks.onPushNotificationReceived(context, push);
        }
        if (push.getShouldRender()) {
            show(context, push);
        }
        return true;
    }

    private void show(Context context, PushNotificationData push) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int notificationId = nextNotificationId.getAndIncrement();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(push.getSmallIcon() != 0 ? push.getSmallIcon() : context.getApplicationInfo().icon)
                .setContentTitle(push.getTitle())
                .setContentText(push.getContentText())
                .setAutoCancel(true);
        if (push.getLargerIcon() != null) {
            builder.setLargeIcon(push.getLargerIcon());
        }
        if (push.getAccentColor() != 0) {
            builder.setColor(push.getAccentColor());
        }
        if (push.getSound() != null) {
            builder.setSound(push.getSound());
        }
        if (push.getVibrateFlag()) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        shownPushes.put(notificationId, push);
        notificationManager.notify(notificationId, builder.build());
        for (PushNotificationCallbacks callbacks : pushNotificationCallbacks) {
            callbacks.onPushNotificationShown(context, push);
        }
    }

    /**
     * Called when the app was opened from the push with this notification id. Stops at the first
     * callback that handles the tap.
     */
    void onPushNotificationTapped(Context context, int notificationId) {
        PushNotificationData push = shownPushes.remove(notificationId);
        if (push == null) {
            return;
        }
        for (PushNotificationCallbacks callbacks : pushNotificationCallbacks) {
            if (callbacks.onPushNotificationClicked(context, push)) {
                return;
            }
        }
    }
}
