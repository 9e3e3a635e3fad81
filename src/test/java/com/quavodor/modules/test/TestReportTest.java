/*
 * Drives one live test from its first answer to its report, reading each report screen in turn.
 * TestFlow opens the Test tab, starts the first ACTIVE test and answers two questions, and the
 * results are handed back up the activity chain so the card turns into a report button. The test
 * then taps that button twice: before the window ends it expects a notice, and after the device
 * clock moves on it expects the attempt history. From there the time-wise, topic-wise and
 * solutions screens are each opened from the same history screen, so their assertions all depend
 * on this one attempt.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.AttemptHistoryActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TimeTakenReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.TimeTakenReportDetailsActivity;
import com.quavodor.modules.test.main_test.controller.activities.TopicWiseReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The report of a finished live test opens once the test's window has closed: score, rank,
 * the time-wise report and its question lists, the topic-wise report and the solutions with the
 * user's answers.
 */
@RunWith(AppTestRunner.class)
public class TestReportTest {

    @Test
    public void reportOfAFinishedLiveTestOpensAfterItsWindow() {
        // false keeps the exam-type filter off, so only the status pages and their cards matter
        // here.
        DashboardActivity dashboard = TestFlow.testTab(false);
        RecyclerView active = TestFlow.page(dashboard, "ACTIVE");
        // Question 1 gets B and the screen waits on question 2 until its option C view exists, so
        // the taps below have a target.
        TestFlow.Started test = TestFlow.startFirstAnswered(dashboard, active, R.id.rlOptionC);
        TestQuestionActivity q = test.questions;
        // Tapping A then C leaves C as the choice. The report later counts two correct, no
        // incorrect, so both answers given are right.
        q.findViewById(R.id.rlOptionA).performClick();
        q.findViewById(R.id.rlOptionC).performClick();
        q.onBackPressed();
        // The dialog raised by the back press is confirmed with its positive button, which ends
        // the attempt before any result is returned.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The question screen's result reaches the launcher and the launcher's reaches the
        // dashboard, in that order, so the card can refresh.
        test.returnTo(dashboard);
        AppDriver.waitUntil("the card's report button", () -> "View Report".equals(TestFlow.text(TestFlow.row(active, 0), R.id.tvTakeTest)));

        // While the test is live its report is held back.
        TestFlow.row(active, 0).findViewById(R.id.tvTakeTest).performClick();
        // The dialog's message is read through its shadow; only its opening words are fixed, as
        // the rest names a time.
        String held = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(held, held.startsWith("Reports will be available after"));

        // Three days later (on the app's clock, which runs from the server's) the window has closed.
        ShadowSystemClock.advanceBy(Duration.ofHours(73));
        // Runs what the clock change made due on the main thread before the card is tapped again.
        ShadowLooper.idleMainLooper();
        TestFlow.row(active, 0).findViewById(R.id.tvTakeTest).performClick();
        // The same card button now leads through the launcher to the attempt history instead of a
        // dialog.
        TestLauncherActivity launcher = AppDriver.next(dashboard, TestLauncherActivity.class);
        AttemptHistoryActivity report = AppDriver.next(launcher, AttemptHistoryActivity.class);
        AppDriver.waitUntil("the attempt's result", () -> report.findViewById(R.id.tvScore) != null);
        // 2 right x 4 marks of 24, first among the test takers.
        assertEquals("Attempt 1", ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
        assertEquals("8", TestFlow.text(report, R.id.tvScore));
        assertEquals("2", TestFlow.text(report, R.id.tvCorrect));
        assertEquals("0", TestFlow.text(report, R.id.tvIncorrect));
        // 8 of 24 marks is 0.333..., shown with one decimal as 33.3%.
        assertEquals("33.3%", TestFlow.text(report, R.id.tvPercentage));
        assertEquals("1", TestFlow.text(report, R.id.tvRank));

        report.findViewById(R.id.tvTimeTaken).performClick();
        TimeTakenReportActivity timeReport = AppDriver.next(report, TimeTakenReportActivity.class);
        AppDriver.waitUntil("the time-wise report", () -> TestFlow.text(timeReport, R.id.tv_progress_bar_text).endsWith("Attempts"));
        // Two attempted out of the six questions the solutions pager later counts.
        assertEquals("2/6 Attempts", TestFlow.text(timeReport, R.id.tv_progress_bar_text));
        assertEquals("2", TestFlow.text(timeReport, R.id.tvCorrectFast));
        timeReport.findViewById(R.id.cvCorrectFast).performClick();
        TimeTakenReportDetailsActivity details = AppDriver.next(timeReport, TimeTakenReportDetailsActivity.class);
        RecyclerView detailRows = details.findViewById(R.id.rv_questionDetails);
        // Both answered questions fall in the correct-and-fast group; row 1 is question 2 because
        // rows follow question order.
        assertEquals(2, detailRows.getAdapter().getItemCount());
        assertEquals("Question No. 2", TestFlow.text(TestFlow.row(detailRows, 1), R.id.tv_question_number));

        report.findViewById(R.id.tvTopicWiseReport).performClick();
        TopicWiseReportActivity topics = AppDriver.next(report, TopicWiseReportActivity.class);
        ViewPager topicPages = topics.findViewById(R.id.viewPagerTopicReport);
        // Both the pager's adapter and a chapter list must exist before the first row is laid out
        // and read.
        AppDriver.waitUntil("the topic-wise report", () -> topicPages.getAdapter() != null && topics.findViewById(R.id.rv) != null);
        assertEquals("Strong Chapters", topicPages.getAdapter().getPageTitle(0).toString());
        assertEquals("Weak Chapters", topicPages.getAdapter().getPageTitle(1).toString());
        View strong = TestFlow.row(topics.findViewById(R.id.rv), 0);
        assertEquals("Upper Limb", TestFlow.text(strong, R.id.heading));
        // The strong chapter counts both correct answers, so both answered questions come from
        // Upper Limb.
        assertEquals("Correct:2", TestFlow.text(strong, R.id.tv_correct_ques));

        report.findViewById(R.id.tvViewSolutions).performClick();
        ViewSolutionsReportActivityNew solutions = AppDriver.next(report, ViewSolutionsReportActivityNew.class);
        ViewPager solutionPages = solutions.findViewById(R.id.viewPagerSolutions);
        AppDriver.waitUntil("the solutions", () -> solutionPages.getAdapter() != null && solutions.findViewById(R.id.rlOptionB) != null);
        // One page per question of the test, answered or not.
        assertEquals(6, solutionPages.getAdapter().getCount());
        assertEquals("Question No. 1", TestFlow.text(solutions, R.id.tvQuestionNumber));
        // The first page's options read A to D in order.
        assertEquals("ABCD", AppDriver.optionLetters(solutionPages.getChildAt(0)));
        // The user's choice (B) is outlined on the first question.
        assertEquals(R.drawable.blackborderrectangleshape,
                Shadows.shadowOf(solutions.findViewById(R.id.rlOptionB).getBackground()).getCreatedFromResId());
    }
}
