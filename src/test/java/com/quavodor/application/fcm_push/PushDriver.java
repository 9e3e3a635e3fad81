package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavodor.application.webengage.PushNotificationCallbacksImpl;
import com.webengage.sdk.android.WebEngage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Campaign pushes handed to WebEngage, and the notifications the device then shows. */
public final class PushDriver {

    private static boolean pushCallbacksRegistered;

    private PushDriver() {
    }

    public static Map<String, String> campaign(String title, String text) {
        Map<String, String> data = new HashMap<>();
        data.put(WebEngage.KEY_SOURCE, WebEngage.SOURCE_WEBENGAGE);
        data.put(WebEngage.KEY_TITLE, title);
        data.put(WebEngage.KEY_TEXT, text);
        return data;
    }

    /**
     * Hands the push to WebEngage with the app's push callbacks registered, as the app registers
     * them once its FCM token has come (none is issued under Robolectric). WebEngage keeps them
     * for the JVM's sandbox, so they are registered once.
     */
    public static void receive(Map<String, String> data) {
        if (!pushCallbacksRegistered) {
            WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
            pushCallbacksRegistered = true;
        }
        assertTrue(WebEngage.get().receive(app(), data));
    }

    public static Notification notification(int id) {
        return Shadows.shadowOf(manager()).getNotification(id);
    }

    /** The notification showing this title, or null. */
    public static Notification showing(String title) {
        List<Notification> all = Shadows.shadowOf(manager()).getAllNotifications();
        for (Notification notification : all) {
            CharSequence shown = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (shown != null && title.equals(shown.toString())) {
                return notification;
            }
        }
        return null;
    }

    public static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
