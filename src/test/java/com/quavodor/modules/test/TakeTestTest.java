package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A live test from the Test tab, one question of each kind the test screen has, answers
 * saved as the user moves on, the clock synced to the server, the question panel, and the finish:
 * the card then shows the score the server worked out from the answers.
 */
@RunWith(AppTestRunner.class)
public class TakeTestTest {

    @Test
    public void everyQuestionKindIsAnsweredTimedAndScored() {
        DashboardActivity dashboard = TestFlow.testTab(false);
        RecyclerView active = TestFlow.page(dashboard, "ACTIVE");
        TestFlow.row(active, 0).findViewById(R.id.tvTakeTest).performClick();
        TestFlow.Started test = TestFlow.start(dashboard);
        TestQuestionActivity q = test.questions;

        TestFlow.onQuestion(q, 1, R.id.rlOptionB);        // single choice: B, right
        q.findViewById(R.id.rlOptionB).performClick();
        next(q);
        TestFlow.onQuestion(q, 2, R.id.rlOptionC);        // multiple choice: A alone, wrong (A and C)
        q.findViewById(R.id.rlOptionA).performClick();
        next(q);
        TestFlow.onQuestion(q, 3, R.id.rv1stPlace);       // two digits: 35, right
        TestFlow.row(q.findViewById(R.id.rv10Place), 3).performClick();
        TestFlow.row(q.findViewById(R.id.rv1stPlace), 5).performClick();
        next(q);
        TestFlow.onQuestion(q, 4, R.id.llMatrixMatch);    // matrix: A-Q and B-P, right
        LinearLayout matrix = q.findViewById(R.id.llMatrixMatch);
        matrix.findViewWithTag("1#2").performClick();
        matrix.findViewWithTag("2#1").performClick();
        next(q);
        TestFlow.onQuestion(q, 5, R.id.rvQuestions);      // keypad: 12.6, right
        for (int key : new int[]{6, 7, 11, 5}) {          // keys "1", "2", ".", "6"
            TestFlow.row(q.findViewById(R.id.rvQuestions), key).performClick();
        }
        assertEquals("12.6", TestFlow.text(q, R.id.etdKeyBoard));
        next(q);
        TestFlow.onQuestion(q, 6, R.id.tvOptionsLabel);   // written: no answer in the app
        assertEquals("END", TestFlow.text(q, R.id.btnNextQuestion));

        // Half a minute on this question: the screen sends its clock to the server.
        int shown = seconds(TestFlow.text(q, R.id.tvTimer));
        AppDriver.waitUntil("31 s on question 6", () -> seconds(TestFlow.text(q, R.id.tvTimer)) <= shown - 31);
        AttemptHistoryData attempt = attempts().get(0);
        assertEquals(6, attempt.getCurrentQuestion());
        assertEquals(30, attempt.getCurrentQuestionTimeTaken());
        assertTrue(attempt.getTime_left() < 1800 - 30);

        // The question panel counts the answers and jumps back to question 3, its answer kept.
        q.findViewById(R.id.fab).performClick();
        DialogFragment[] sheet = new DialogFragment[1];
        AppDriver.waitUntil("the question panel", () -> (sheet[0] = (DialogFragment) q.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog")) != null
                && sheet[0].getView() != null && sheet[0].getView().findViewById(R.id.rvQuestions) != null);
        DialogFragment panel = sheet[0];
        assertEquals("5", TestFlow.text(panel.getView(), R.id.tvAttemptedQuestionCount));
        assertEquals("1", TestFlow.text(panel.getView(), R.id.tvNotAttemptedQuestionCount));
        RecyclerView grid = panel.getView().findViewById(R.id.rvQuestions);
        AppDriver.waitUntil("the question grid", () -> grid.getAdapter() != null);
        questionButton(grid, "3").performClick();
        TestFlow.onQuestion(q, 3, R.id.tvDigitText);
        assertEquals("Selected Digit: 35", TestFlow.text(q, R.id.tvDigitText));

        // Leaving ends the test: finished with the answers given so far.
        q.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ShadowAlertDialog.getShownDialogs().size() > 0 && leave.isShowing());
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        test.returnTo(dashboard);

        // 4 right x 4 marks - 1 wrong = 15 of 24.
        AppDriver.waitUntil("the card's result", () -> "View Report".equals(TestFlow.text(TestFlow.row(active, 0), R.id.tvTakeTest)));
        assertEquals("62.5%", TestFlow.text(TestFlow.row(active, 0), R.id.tv_percent));
        assertEquals(15f, attempts().get(0).getMarksSecured(), 0.001f);
        assertEquals(Collections.singletonList("Weekly Live Test 1"), TestFlow.titles(TestFlow.page(dashboard, "COMPLETED")));
    }

    /** A digit tapped again is taken back: the next pick of the other place does not bring it back. */
    @Test
    public void aDigitTappedAgainIsTakenBack() {
        DashboardActivity dashboard = TestFlow.testTab(false);
        TestFlow.Started test = TestFlow.startFirstAnswered(dashboard, TestFlow.page(dashboard, "ACTIVE"), R.id.rlOptionC);
        TestQuestionActivity q = test.questions;
        next(q);
        TestFlow.onQuestion(q, 3, R.id.rv1stPlace);
        TestFlow.row(q.findViewById(R.id.rv1stPlace), 5).performClick();
        TestFlow.row(q.findViewById(R.id.rv1stPlace), 5).performClick();
        TestFlow.row(q.findViewById(R.id.rv10Place), 4).performClick();
        assertEquals("Selected Digit: 4", TestFlow.text(q, R.id.tvDigitText));
    }

    private static void next(TestQuestionActivity q) {
        q.findViewById(R.id.btnNextQuestion).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int seconds(String clock) {
        String[] parts = clock.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * The user's attempts at test 7001 as the server reports them to the app, latest first.
     */
    @SuppressWarnings("unchecked")
    private static List<AttemptHistoryData> attempts() {
        String userId = "" + QuavodorApplication.getInstance().getLoggedInUserId();
        AppData stats = AppDriver.call(listener -> new TestManager(new TestParser(), listener)
                .getTestUserStats(userId, "7001", "get_test_stats_tag", ""));
        return ((Map<String, List<AttemptHistoryData>>) stats.getData()).get("7001");
    }

    private static View questionButton(RecyclerView grid, String number) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = TestFlow.row(grid, i);
            View button = row == null ? null : row.findViewById(R.id.btn);
            if (button != null && number.equals(TestFlow.text(row, R.id.btn))) {
                return button;
            }
        }
        throw new AssertionError("No question " + number + " in the panel");
    }
}
