/*
 * Checks two rules of live tests through the app's screens. The first test starts the first active
 * test with an answer given, pauses it from the question panel and returns to the dashboard. It
 * then resumes from the card and expects question 2, a clock under thirty minutes and btnOptionB
 * still checked on question 1. The second test opens start-test deep links for two tests and
 * returns the toast each start answers with. TestFlow supplies the tab, page, start and question
 * helpers.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestInstructionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules a live test runs by: a paused attempt resumes on the question the user left, with the
 * answers and the clock the server kept; an attempt starts only inside the test's window.
 */
@RunWith(AppTestRunner.class)
public class LiveTestRulesTest {

    @Test
    public void pausedTestResumesWhereTheUserLeft() {
        DashboardActivity dashboard = TestFlow.testTab(false);
        RecyclerView active = TestFlow.page(dashboard, "ACTIVE");
        TestFlow.Started test = TestFlow.startFirstAnswered(dashboard, active, R.id.rlOptionA);
        TestQuestionActivity q = test.questions;

        // Pause from the question panel.
        q.findViewById(R.id.fab).performClick();
        // A one-element array lets the polling lambda keep the fragment it finds.
        DialogFragment[] panel = new DialogFragment[1];
        // The panel is the fragment tagged bottomSheetDialog; the wait also needs its view and the
        // pause button, because the fragment can be found before its view exists.
        AppDriver.waitUntil("the question panel", () -> (panel[0] = (DialogFragment) q.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog")) != null
                && panel[0].getView() != null && panel[0].getView().findViewById(R.id.ivPause) != null);
        panel[0].getView().findViewById(R.id.ivPause).performClick();
        // In the confirmation that follows the pause tap, the negative button is the one that
        // pauses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // returnTo brings the flow back to the dashboard, whose card should now offer to resume.
        test.returnTo(dashboard);
        // The Resume label shows the attempt was kept as paused.
        AppDriver.waitUntil("the card's resume button", () -> "Resume".equals(TestFlow.text(TestFlow.row(active, 0), R.id.tvTakeTest)));

        TestFlow.row(active, 0).findViewById(R.id.tvTakeTest).performClick();
        TestQuestionActivity resumed = TestFlow.start(dashboard).questions;
        // The attempt reopens on question 2, where it was left.
        TestFlow.onQuestion(resumed, 2, R.id.rlOptionA);
        AppDriver.waitUntil("the clock", () -> TestFlow.text(resumed, R.id.tvTimer).startsWith("00:"));
        // Both strings have the HH:MM:SS form, so plain string order matches time order; anything
        // below 00:30:00 means the kept time left was used rather than a full thirty minutes.
        assertTrue(TestFlow.text(resumed, R.id.tvTimer).compareTo("00:30:00") < 0);
        resumed.findViewById(R.id.btnPreviousQuestion).performClick();
        TestFlow.onQuestion(resumed, 1, R.id.btnOptionB);
        assertTrue(((RadioButton) resumed.findViewById(R.id.btnOptionB)).isChecked());
    }

    @Test
    public void liveTestStartsOnlyInsideItsWindow() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.signIn();
        // Each call pairs a test id with its expiration id; the first test's window lies ahead and
        // the second's has passed.
        assertEquals("This test has not started yet", startFromLink("7003", "13022"));
        assertEquals("This test has ended", startFromLink("7004", "13019"));
    }

    /**
     * Opens the app's start-test link (as in its sticky campaign card), goes past the instructions
     * and returns the message the start is answered with.
     */
    private static String startFromLink(String testId, String expirationId) {
        // The link carries what the campaign card sends; only testId and testExpirationId change
        // between calls.
        Uri link = Uri.parse("pgp_web_engage://start_test?displayName=Live&testId=" + testId + "&testType=1&testFeature=2"
                + "&isPause=1&test_category=3&testScreenNavigation=TestInstruction&testExpirationId=" + expirationId);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        TestLauncherActivity launcher = AppDriver.next(deepLink, TestLauncherActivity.class);
        // The launcher goes on to start the instructions, which next builds from that started
        // intent.
        TestInstructionActivity instructions = AppDriver.next(launcher, TestInstructionActivity.class);
        AppDriver.waitUntil("the instructions", () -> instructions.findViewById(R.id.btnNextQuestion) != null);
        // Resetting clears toasts from earlier steps, so the wait below sees only the answer to
        // this start.
        ShadowToast.reset();
        instructions.findViewById(R.id.btnNextQuestion).performClick();
        // The start's answer comes back asynchronously, so the toast is awaited rather than read
        // at once.
        AppDriver.waitUntil("the answer to the start", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
