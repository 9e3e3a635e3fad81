/*
 * Drives DeepLinkActivity with pgp_web_engage view intents and checks which screen it starts next
 * and with which extras. Every link goes through open, which builds the link intent, runs the
 * deep-link activity through setup, takes the next started intent for the expected screen, and
 * asserts that the deep-link screen finished itself. The signed-in test first lets the dashboard
 * load the user's subjects before any subject link is sent. The signed-out test calls no sign-in,
 * so its study links are expected to route to SplashActivity.
 */
package com.quavodor.application.webengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Each pgp_web_engage link host opens its screen with the link's parameters. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    @Test
    public void eachHostOpensItsScreenWithItsParameters() {
        // The dashboard has loaded the user's subjects once, as on any start before the link.
        Robolectric.buildActivity(DashboardActivity.class, AppDriver.signIn()).setup();
        // The empty-string concatenation turns the numeric course id into the string form that the
        // link and the extras are compared in.
        String course = "" + QuavodorApplication.getInstance().getCourseId();
        // Polls until ContentManager holds subject 301 for this course, so the subject link is
        // resolved against data that is already stored.
        AppDriver.waitUntil("subjects loaded", () -> new ContentManager().getSubjectByCourseAndSubjectId(course, "301") != null);
        // The feature parameter arrives under the extra key passedCurrentFeature, while courseId
        // and subjectId keep their names.
        Intent subject = open("subject_detail_l2_screen?courseId=" + course + "&subjectId=301&feature=SM", SubjectDetailActivity.class);
        assertEquals(course, subject.getStringExtra("courseId"));
        assertEquals("301", subject.getStringExtra("subjectId"));
        assertEquals("SM", subject.getStringExtra("passedCurrentFeature"));
        // Building the opened intent shows that its extras alone are enough for the subject screen
        // to load and show its textbook title.
        SubjectDetailActivity anatomy = Robolectric.buildActivity(SubjectDetailActivity.class, subject).setup().get();
        AppDriver.waitUntil("the subject's textbook", () -> AppDriver.withText(anatomy.getWindow().getDecorView(), "Anatomy Essentials") != null);

        // questionId passes through under the same name, but tabName arrives as selected_tab.
        assertEquals("7001", open("question_detail?questionId=7001", AnaQuestionDetailActivity.class).getStringExtra("questionId"));
        assertEquals("ANA", open("dashboard?tabName=ANA", DashboardActivity.class).getStringExtra("selected_tab"));

        // The %20 in displayName is decoded by Uri parsing, so passedTestName reads "Grand Test 1"
        // with real spaces.
        Bundle test = open("start_test?testId=88&displayName=Grand%20Test%201&testType=2&testFeature=GT&isPause=1"
                + "&test_category=3&testScreenNavigation=TestInstruction&testExpirationId=12", TestLauncherActivity.class).getExtras();
        assertEquals("88", test.getString("testId"));
        assertEquals("Grand Test 1", test.getString("passedTestName"));
        assertEquals("TestInstruction", test.getString("testScreenNavigation"));
        // isPause, test_category and testExpirationId are read as ints under renamed keys, while
        // testId stays a string, so each getter has to match the type the extra was put with.
        assertEquals(1, test.getInt("IS_PAUSE"));
        assertEquals(3, test.getInt("testCategory"));
        assertEquals(12, test.getInt("TestExpirationId"));
    }

    /** Signed out, study links go to the start screen; a question still opens, marked for it. */
    @Test
    public void signedOutLinksGoToTheSplash() {
        // Subject, test and dashboard links each land on SplashActivity. The dashboard link
        // carries no query at all.
        open("subject_detail_l2_screen?courseId=501&subjectId=301", SplashActivity.class);
        open("start_test?testId=88", SplashActivity.class);
        open("dashboard", SplashActivity.class);
        // A question link still opens the question screen directly. The false default makes a
        // missing IS_DEEP_LINK_BUNDLE_SPLASH extra fail the assertion.
        Intent question = open("question_detail?questionId=7001", AnaQuestionDetailActivity.class);
        assertTrue(question.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, false));
    }

    /**
     * asSubclass throws if the given screen is not an Activity. The two assertions require both
     * that the expected screen was started and that the deep-link activity closed itself after
     * routing.
     */
    private static Intent open(String link, Class<?> screen) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("pgp_web_engage://" + link));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        Intent opened = AppDriver.nextIntent(deepLink, screen.asSubclass(android.app.Activity.class));
        assertNotNull(opened);
        assertTrue(deepLink.isFinishing());
        return opened;
    }
}
