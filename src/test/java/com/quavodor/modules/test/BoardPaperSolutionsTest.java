/*
 * Walks from a subject's board-paper list to a paper's solutions and checks the solution page's
 * JavaScript bridge. The test opens SubjectFeaturesActivity with the card's extras and passes
 * through the launcher and the instructions to the question screen. It then reads the HTML loaded
 * into the solution WebView, pulls the video URL and an image source out with regular expressions,
 * and calls the bridge methods directly, as the page's onclick handlers would. It checks the
 * activities each call starts, then moves to the second and last question. find is the shared
 * regex helper.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.controller.VideoActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.test.main_test.controller.activities.ImageViewWebViewActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestInstructionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A subject's board-paper solutions, question by question; the solution's video thumbnail
 * and its images call the page's JavaScript bridge, which opens the video player and the image
 * viewer.
 */
@RunWith(AppTestRunner.class)
public class BoardPaperSolutionsTest {

    @Test
    public void solutionVideoAndImageOpenThroughTheBridge() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.signIn();
        // What the subject screen's board-paper card opens (SubjectDetailRecyclerAdapter).
        Intent card = new Intent(RuntimeEnvironment.getApplication(), SubjectFeaturesActivity.class)
                .putExtra("courseId", 501).putExtra("subjectId", 301).putExtra("testFeature", "4").putExtra("testCategory", 0);
        SubjectFeaturesActivity features = Robolectric.buildActivity(SubjectFeaturesActivity.class, card).setup().get();
        // The wait needs exactly two rows, so the list is complete before titles are read by
        // position.
        AppDriver.waitUntil("the board papers", () -> {
            RecyclerView list = features.findViewById(R.id.rcvTestList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = features.findViewById(R.id.rcvTestList);
        // The paper is located by title, so its position in the list does not matter.
        int paper = TestFlow.titles(list).indexOf("Anatomy Board Paper 2024");
        // The "VIEW SOLUTIONS" label shows the paper is offered as solutions rather than as a new
        // attempt.
        assertEquals("VIEW SOLUTIONS", TestFlow.text(TestFlow.row(list, paper), R.id.tvTakeTest));
        TestFlow.row(list, paper).findViewById(R.id.tvTakeTest).performClick();

        TestLauncherActivity launcher = AppDriver.next(features, TestLauncherActivity.class);
        // The instructions are captured as an intent, built here and then given back to the
        // launcher through returnResult, after which the launcher starts the question screen.
        Intent instructionsIntent = AppDriver.nextIntent(launcher, TestInstructionActivity.class);
        TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, instructionsIntent).setup().get();
        AppDriver.waitUntil("the instructions", () -> instructions.findViewById(R.id.btnNextQuestion) != null);
        instructions.findViewById(R.id.btnNextQuestion).performClick();
        AppDriver.returnResult(launcher, instructionsIntent, instructions);
        TestQuestionActivity solutions = AppDriver.next(launcher, TestQuestionActivity.class);

        // The solution of question 1, its video marker turned into a thumbnail that calls the bridge.
        WebView solutionView = solutions.findViewById(R.id.wvSolution);
        ShadowWebView page = Shadows.shadowOf(solutionView);
        // The solution is loaded with loadDataWithBaseURL, so the wait polls the last such call
        // until its HTML carries an Android.openVideo call in place of the video marker.
        AppDriver.waitUntil("the solution with its video", () -> page.getLastLoadDataWithBaseURL() != null
                && page.getLastLoadDataWithBaseURL().data.contains("Android.openVideo"));
        assertEquals("Question No. 1", TestFlow.text(solutions, R.id.tvQuestionNumber));
        assertEquals("ABCD", AppDriver.optionLetters(solutions.getWindow().getDecorView()));
        String html = page.getLastLoadDataWithBaseURL().data;
        // The page's scripts call the object registered under the name "Android"; Robolectric's
        // WebView runs no JavaScript, so the test calls that object itself.
        AndroidJavascriptBridge bridge = (AndroidJavascriptBridge) page.getJavascriptInterface("Android");

        // Group 1 is the single-quoted argument, which is the video URL the thumbnail passes.
        bridge.openVideo(find(html, "Android\\.openVideo\\('([^']+)'\\)"));   // the thumbnail's onclick
        Intent video = Shadows.shadowOf(solutions).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://srv1.media.example/videos/701.mp4", video.getStringExtra("passedVideoPath"));
        // Building the player from that intent checks that it accepts the extra and does not
        // finish at once.
        assertFalse(Robolectric.buildActivity(VideoActivity.class, video).setup().get().isFinishing());

        // The pattern matches an img tag whose onclick passes this.src; group 1 is the src value,
        // which is what the handler would send.
        String image = find(html, "<img src='([^']+)'[^>]*onclick=\"Android\\.imageClick\\(this\\.src\\)\"");
        bridge.imageClick(image);                                                  // the image's onclick
        Intent viewer = Shadows.shadowOf(solutions).getNextStartedActivity();
        assertEquals(ImageViewWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewWebViewActivity imageScreen = Robolectric.buildActivity(ImageViewWebViewActivity.class, viewer).setup().get();
        // The viewer loads the image URL it was given into its own WebView.
        assertEquals("https://srv1.media.example/img/solutions/71011.png",
                Shadows.shadowOf((WebView) imageScreen.findViewById(R.id.wvImage)).getLastLoadedUrl());

        // Next moves the same screen to question 2 rather than starting a new activity.
        solutions.findViewById(R.id.btnNextQuestion).performClick();
        AppDriver.waitUntil("question 2", () -> "Question No. 2".equals(TestFlow.text(solutions, R.id.tvQuestionNumber)));
        // The END label marks question 2 as the last question.
        assertTrue(TestFlow.text(solutions, R.id.btnNextQuestion).equalsIgnoreCase("END"));
        // Its solution has two video markers; both become thumbnails.
        AppDriver.waitUntil("both videos of question 2", () -> {
            // The WebView is looked up afresh on every poll rather than reusing the shadow of
            // question 1.
            ShadowWebView second = Shadows.shadowOf((WebView) solutions.findViewById(R.id.wvSolution));
            return second.getLastLoadDataWithBaseURL() != null && second.getLastLoadDataWithBaseURL().data.contains("/videos/702.mp4")
                    && second.getLastLoadDataWithBaseURL().data.contains("/videos/703.mp4");
        });
    }

    /**
     * Returns group 1 of the first match; a miss fails with the regex as the message.
     */
    private static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        // Asserting before group keeps a missing match a test failure rather than an
        // IllegalStateException.
        assertTrue(regex, m.find());
        return m.group(1);
    }
}
