/*
 * Checks that campaign pushes handed to WebEngage through PushDriver either post a notification
 * whose tap opens the right screen, or stay hidden and only change stored state. Each test signs
 * in first, then builds a campaign map and adds the keys the app reads (screen, isHidden, syncData
 * and others). It hands the map over and then inspects the shown notifications, the stored
 * preferences, or the activities started after a tap.
 */
package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.webengage.FunFactActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Map;

/** Campaign pushes through WebEngage, shown or kept hidden, and what a tap on one opens. */
@RunWith(AppTestRunner.class)
public class WebEngagePushTest {

    /**
     * Compared exactly with the data of the web view's last loadDataWithBaseURL call, so the HTML
     * must reach the screen unchanged.
     */
    private static final String FACT = "<p>The femur is the longest bone of the body.</p>";

    @Before
    public void signedIn() {
        AppDriver.signIn();
    }

    @Test
    public void funFactAndLinkPushesOpenTheirScreensOnTap() {
        Map<String, String> funFact = PushDriver.campaign("Did you know?", "A fact about bones");
        funFact.put("screen", "funFact");
        funFact.put("htmlString", FACT);
        PushDriver.receive(funFact);
        // The tap opens the launcher screen, which should then start the fun-fact screen.
        SplashActivity opened = tap(PushDriver.showing("Did you know?"));
        FunFactActivity fact = AppDriver.next(opened, FunFactActivity.class);
        WebView html = fact.findViewById(R.id.wvFunFactHtml);
        assertEquals(FACT, Shadows.shadowOf(html).getLastLoadDataWithBaseURL().data);

        Map<String, String> link = PushDriver.campaign("Exam dates", "See this year's schedule");
        link.put("screen", "custom_tab");
        link.put("hasCustomTabUrl", "1");
        link.put("customTabUrl", "https://www.learnhub.example/exams/2027");
        PushDriver.receive(link);
        SplashActivity again = tap(PushDriver.showing("Exam dates"));
        Intent view = Shadows.shadowOf(again).getNextStartedActivity();
        // The launcher screen may start other activities before the link's ACTION_VIEW intent, so
        // those are skipped until the view intent turns up.
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = Shadows.shadowOf(again).getNextStartedActivity();
        }
        assertEquals("https://www.learnhub.example/exams/2027", view.getDataString());
    }

    /** A hidden push shows nothing but still sets the doubts-on-chat state and asks for a new sync. */
    @Test
    public void hiddenPushUpdatesDoubtsConfigAndMakesTheNextStartSync() {
        Map<String, String> hidden = PushDriver.campaign("Config", "");
        hidden.put("isHidden", "1");
        // The userId is sent as a string made from the signed-in user's id, so the push is
        // addressed to this user.
        hidden.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        hidden.put("state", "0");
        hidden.put("message", "Doubts on chat is paused today");
        hidden.put("syncData", "1");
        PushDriver.receive(hidden);
        // A hidden push posts no notification, so none carries its title.
        assertNull(PushDriver.showing("Config"));
        assertEquals(0, SharedPrefUtils.getDoubtsOnChatConfigState());
        assertEquals("Doubts on chat is paused today", SharedPrefUtils.getDoubtsOnChatConfigMessage());

        // Because syncData was "1", a fresh start of the launcher screen should route to
        // PostAuthActivity to sync again.
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.nextIntent(start, PostAuthActivity.class);
    }

    /** The tap opens the launcher screen the notification holds; WebEngage reports the tap there. */
    private static SplashActivity tap(Notification notification) {
        assertNotNull(notification);
        // The saved intent is the one wrapped in the notification's content PendingIntent, so
        // launching it stands in for a tap.
        Intent launch = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }
}
