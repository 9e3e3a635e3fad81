/*
 * Checks the session check the dashboard runs on start. With a live session the user stays signed
 * in and the dashboard stays open. After a server-side logout a new dashboard logs the user out
 * locally and returns to the splash. The same launch intent serves both dashboards, so only the
 * session state differs.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The dashboard checks the session; an ended one logs the user out locally. */
@RunWith(AppTestRunner.class)
public class SessionCheckTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    @Test
    public void anEndedSessionLogsTheUserOutAndBackToTheSplash() {
        Intent dashboardIntent = AppDriver.signIn();
        DashboardActivity valid = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        // No signal marks the end of the check, so the test simply waits two seconds for its
        // answer before asserting that nothing changed.
        long answered = System.currentTimeMillis() + 2_000;
        AppDriver.waitUntil("the session check's answer", () -> System.currentTimeMillis() > answered);
        assertTrue(new AuthManager().isUserLoggedIn());
        assertFalse(valid.isFinishing());

        // The session ends on the server (signed out there).
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).logoutUser("LOGOUT_USER"));
        DashboardActivity ended = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        Intent splash = AppDriver.nextIntent(ended, SplashActivity.class);
        // The splash is started with the task cleared, so no earlier screen stays beneath it.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The toast is matched case-insensitively and only by its start.
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().startsWith("session expired"));
        assertFalse(new AuthManager().isUserLoggedIn());
        assertTrue(ended.isFinishing());
    }
}
