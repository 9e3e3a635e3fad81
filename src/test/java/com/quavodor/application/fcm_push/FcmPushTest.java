package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/**
 * FCM messages reach the app's messaging service; the app's own pushes become its
 * notifications, campaign pushes go to WebEngage, and a new token is registered with the server.
 */
@RunWith(AppTestRunner.class)
public class FcmPushTest {

    private QuavodorFirebaseMessagingService service;

    @Before
    public void signedIn() {
        AppDriver.signIn();
        service = Robolectric.buildService(QuavodorFirebaseMessagingService.class).create().get();
    }

    @Test
    public void appPushShowsAndItsLinkOpensTheDashboardTab() {
        Map<String, String> data = new HashMap<>();
        data.put("he", "3");
        data.put("messageId", "41");
        data.put("title", "New grand test");
        data.put("message", "Take it before Sunday");
        data.put("androidURL", "pgp_web_engage://dashboard?tabName=TEST");
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").setData(data).build());

        Notification shown = PushDriver.notification(41);
        assertEquals("New grand test", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull("posted on a channel the app created", PushDriver.manager().getNotificationChannel(shown.getChannelId()));
        Intent link = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        ResolveInfo handler = PushDriver.app().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent dashboard = AppDriver.nextIntent(deepLink, DashboardActivity.class);
        assertEquals("TEST", dashboard.getStringExtra(DashboardActivity.TABS.SELECTED_TAB));

        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .setData(PushDriver.campaign("Weekend offer", "20% off the test series")).build());
        assertNotNull(PushDriver.showing("Weekend offer"));
    }

    /** The server registers the new token for this device; only then does the app keep it. */
    @Test
    public void newTokenIsRegisteredWithTheServer() {
        // A phone has its Android id, which the registration names the device by.
        Settings.Secure.putString(PushDriver.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1c0a77d2b94f31");
        String token = "fcm-token-" + System.nanoTime();
        service.onNewToken(token);
        AppDriver.waitUntil("token registered", () -> !SharedPrefUtils.isFCMTokenValid(token));
        assertFalse(SharedPrefUtils.isFCMTokenValid(token));
    }
}
