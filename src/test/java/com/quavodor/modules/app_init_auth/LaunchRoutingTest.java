/*
 * Checks where the splash screen sends the app. A stored signed-in user goes to the dashboard and
 * starts the asset download service, while a remote-config blocker stage of one or more stops at
 * the blocker screen. Each test runs in a fresh process with the blocker stage reset to zero, so
 * stage values set inside a test don't carry over. Activity results are passed back to the splash
 * by hand through receiveResult.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.QuavodorAssetDownloadService;
import com.quavodor.application.upgrade.controller.AppBlockerActivity;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The splash screen routes by the stored user and the remote config's app blocker. */
@RunWith(AppTestRunner.class)
public class LaunchRoutingTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
        // Stage 0 lets the splash route past the blocker, which the first test relies on.
        AppDriver.remoteConfigDefault(ConfigManager.APP_BLOCKER_STAGE, 0);
    }

    @Test
    public void signedInUserIsRoutedToTheDashboardAndTheServerConfigIsDownloaded() {
        AppDriver.signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.nextIntent(splash, DashboardActivity.class);

        // Services the libraries start by action alone (Play services) have no component.
        Intent service;
        // Takes started services in order until one has a component. If none has one, the queue
        // runs dry and the null service throws on getComponent.
        do {
            service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service.getComponent() == null);
        assertEquals(QuavodorAssetDownloadService.class.getName(), service.getComponent().getClassName());
        // A recorded start request does not run the service, so it is created here and given one
        // start command with the captured intent.
        Robolectric.buildService(QuavodorAssetDownloadService.class, service).create().startCommand(0, 1);
        // seed/config.json: doubts on chat for grade 21 costs 499.
        AppDriver.waitUntil("config stored", () -> "499".equals(QuavodorApplication.getInstance().getGradeIdDoubtsOnChatMap().get("21")));
    }

    @Test
    public void appBlockerStageOneCanBeSkippedAndAHigherStageClosesTheApp() {
        AppDriver.remoteConfigDefault(ConfigManager.APP_BLOCKER_STAGE, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent blockerIntent = AppDriver.nextIntent(splash, AppBlockerActivity.class);
        AppBlockerActivity blocker = Robolectric.buildActivity(AppBlockerActivity.class, blockerIntent).setup().get();
        // Stage one shows a skip button, and skipping leaves RESULT_OK, which the splash treats as
        // leave to go on to sign-in.
        AppDriver.click(blocker, R.id.btnSkip);
        ShadowActivity shadowBlocker = Shadows.shadowOf(blocker);
        assertEquals(Activity.RESULT_OK, shadowBlocker.getResultCode());
        Shadows.shadowOf(splash).receiveResult(blockerIntent, shadowBlocker.getResultCode(), null);
        AppDriver.nextIntent(splash, AuthenticationActivity.class);

        // Stage two hides skip, so back is the only way out, and the result it leaves makes the
        // splash finish.
        AppDriver.remoteConfigDefault(ConfigManager.APP_BLOCKER_STAGE, 2);
        SplashActivity blocked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent stageTwo = AppDriver.nextIntent(blocked, AppBlockerActivity.class);
        AppBlockerActivity noSkip = Robolectric.buildActivity(AppBlockerActivity.class, stageTwo).setup().get();
        assertFalse(AppDriver.shown(noSkip, R.id.btnSkip));
        noSkip.onBackPressed();
        Shadows.shadowOf(blocked).receiveResult(stageTwo, Shadows.shadowOf(noSkip).getResultCode(), null);
        assertTrue("the splash closes when the blocker is left", blocked.isFinishing());
    }
}
