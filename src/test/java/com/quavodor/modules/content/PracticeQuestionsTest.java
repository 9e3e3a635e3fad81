/*
 * Starts a chapter's practice from the TESTS tab through the test launcher and answers the first
 * question with option A. It then checks the stored answer in the test database and asks for a
 * similar question.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavodor.AppTestRunner;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** A chapter's previous-year question is practised and answered, then a similar question follows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PracticeQuestionsTest {

    @Test
    public void practiseAQuestionThenItsSimilarQuestion() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", false);
        ContentDriver.selectTab(chapter, "TESTS");
        ContentDriver.clickText(chapter, "START");
        // The launcher is built from the intent the chapter screen started, and it hands on to the
        // practice screen.
        TestLauncherActivity launcher = Robolectric.buildActivity(TestLauncherActivity.class,
                AppDriver.nextIntent(chapter, TestLauncherActivity.class)).setup().get();
        TestPracticeActivity practice = AppDriver.next(launcher, TestPracticeActivity.class);

        // Newest exam year first: the 2021 question.
        ContentDriver.awaitHtml(practice, "The axillary artery begins at the outer border of which rib?");
        assertEquals("ABCD", ContentDriver.optionLetters(practice));
        // Option A is chosen first, then the fab submits it.
        ContentDriver.clickId(practice, R.id.rlOptionA);
        ContentDriver.clickId(practice, R.id.fab);
        // The stored row for question 9002 is read back through TestManager; the single-id list
        // returns just that question.
        TestQuestionData answered = new TestManager().getDbTestQuestionsList(new ArrayList<>(Collections.singletonList(9002))).get(0);
        // Attempt status 1 and a true answer status are what submitting option A leaves in the
        // database.
        assertEquals(1, answered.getAttemptStatus());
        assertTrue(answered.getUserAnswerStatus());

        // The similar question replaces the current one on the same screen.
        ContentDriver.clickId(practice, R.id.btnPracticeSimilarQuestion);
        ContentDriver.awaitHtml(practice, "The axillary artery becomes the brachial artery");
        assertEquals("ABCD", ContentDriver.optionLetters(practice));
    }
}
