package com.quavodor.modules.content;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.neet.controller.TestPracticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 23: a chapter's previous-year questions are practised, answers go to the server, similar questions follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PracticeQuestionsTest {

    @Test
    public void practiceQuestionThenItsSimilarQuestion() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Anatomy", "Anatomy Essentials", "Upper Limb");
        ContentDriver.selectTab(chapter, "TESTS");
        ContentDriver.clickText(chapter, "START");
        TestLauncherActivity launcher = Robolectric.buildActivity(TestLauncherActivity.class,
                AppDriver.nextIntent(chapter, TestLauncherActivity.class)).setup().get();
        TestPracticeActivity practice = AppDriver.next(launcher, TestPracticeActivity.class);

        WebView question = ContentDriver.shownView(practice, R.id.wvQuestion);
        AppDriver.waitUntil("first question", () -> Shadows.shadowOf(question).getLastLoadDataWithBaseURL() != null);
        boolean axilla = Shadows.shadowOf(question).getLastLoadDataWithBaseURL().data.contains("axillary artery begins");
        ContentDriver.clickId(practice, R.id.rlOptionA);
        ContentDriver.clickId(practice, R.id.fab);

        // The answer is stored as attempted and correct (option A is the key of both questions).
        int questionId = axilla ? 9002 : 9001;
        ArrayList<TestQuestionData> stored = new TestManager().getDbTestQuestionsList(new ArrayList<>(Arrays.asList(questionId)));
        assertTrue(stored.get(0).getAttemptStatus() == 1 && stored.get(0).getUserAnswerStatus());

        ContentDriver.clickId(practice, R.id.btnPracticeSimilarQuestion);
        String similar = axilla ? "becomes the brachial artery" : "Serratus anterior is supplied";
        AppDriver.waitUntil("similar question", () -> {
            for (android.view.View root : ContentDriver.roots(practice)) {
                for (WebView view : webViews(root)) {
                    if (Shadows.shadowOf(view).getLastLoadDataWithBaseURL() != null
                            && Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data.contains(similar)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static java.util.List<WebView> webViews(android.view.View view) {
        java.util.List<WebView> out = new ArrayList<>();
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(webViews(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
