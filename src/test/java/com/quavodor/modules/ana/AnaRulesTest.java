/*
 * Tests the server-side rules that the ask and detail screens rely on: the daily ask warning, the
 * similar-questions list for a repeated question, and a single flag per user. Each test sets up
 * its data through AnaDriver.ask, then drives one screen built directly with Robolectric. Dialog
 * messages are read from the latest alert dialog. The repeat test also recreates the
 * similar-questions screen and expects the same list size before and after.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnASimilarQuestionsActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.controller.activities.AnaSubjectChapterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.quavodor.AppTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the ask and detail screens rest on: the daily ask limit, repeated questions, one flag a user. */
@RunWith(AppTestRunner.class)
public class AnaRulesTest {

    @Test
    public void theFourthQuestionOfTheDayIsWarnedAboutButAllowed() {
        AppDriver.signIn();
        // Built with no intent. Choosing a subject and chapter here finishes the chooser at once,
        // which shows the limit has not been reached before these asks.
        AnaSubjectChapterActivity first = Robolectric.buildActivity(AnaSubjectChapterActivity.class).setup().get();
        AnaDriver.chooseSubjectAndChapter(first, 302, 603);
        AppDriver.waitUntil("no warning before the limit", first::isFinishing);

        // Three more asks through the API bring the day's count to the limit that the warning
        // names.
        for (int i = 0; i < 3; i++) {
            AnaDriver.ask("Question " + i + " on renal clearance " + AnaDriver.unique(), 302, 604);
        }
        // A new chooser for the next question now shows the warning instead of finishing.
        AnaSubjectChapterActivity fourth = Robolectric.buildActivity(AnaSubjectChapterActivity.class).setup().get();
        AnaDriver.chooseSubjectAndChapter(fourth, 302, 603);
        AppDriver.waitUntil("limit warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("3 questions today"));
        assertFalse(fourth.isFinishing());
        // The positive button lets the user go on, so the chooser then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("Continue goes on to ask", fourth::isFinishing);
    }

    @Test
    public void askingAnExistingQuestionAgainShowsItWithoutAskAnyway() {
        AppDriver.signIn();
        String text = "What is the nerve supply of the diaphragm " + AnaDriver.unique();
        // The same text is asked first through the API, so the submit below is expected to find it
        // as a similar question.
        AnaDriver.ask(text, 301, 602);
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class).setup().get();
        AppDriver.type(post, R.id.et_add_answer, text);
        AppDriver.click(post, R.id.tv_submit);
        Intent similar = AppDriver.nextIntent(post, AnASimilarQuestionsActivity.class);
        // hideAskAnyWay is true because the text matches an existing question. The false default
        // makes a missing extra fail.
        assertTrue(similar.getBooleanExtra("hideAskAnyWay", false));

        // Turning the device recreates the screen; it still lists the same questions.
        ActivityController<AnASimilarQuestionsActivity> shown = Robolectric.buildActivity(AnASimilarQuestionsActivity.class, similar).setup();
        // The count is read before recreate. Asserting more than one keeps the comparison from
        // passing on a near-empty list.
        int listed = similarQuestions(shown).getItemCount();
        shown.recreate();
        assertTrue(listed > 1);
        assertEquals(listed, similarQuestions(shown).getItemCount());
    }

    @Test
    public void aUserFlagsAQuestionOnlyOnce() {
        AppDriver.signIn();
        // The question is asked under this sign-in. The flag is sent after a second signIn call.
        int questionId = AnaDriver.ask("Is this a spam question " + AnaDriver.unique(), 303, 605);
        AppDriver.signIn();
        AnaQuestionDetailActivity detail = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", String.valueOf(questionId))).setup().get();
        // Waits for the adapter, meaning the thread has loaded, before flagging.
        AppDriver.waitUntil("thread shown", () -> ((androidx.recyclerview.widget.RecyclerView)
                detail.findViewById(R.id.rcvQuestionDetail)).getAdapter() != null);
        // What the flag dialog's Submit calls for its first reason.
        detail.postFlag(1, "", String.valueOf(questionId), "1", 0);
        // The first flag with reason 1 is thanked.
        AppDriver.waitUntil("flag thanks", () -> hasMessage(detail, R.string.FLAG_THANKS));
        // A second flag with reason 2 on the same question is refused with FLAG_ERROR_MESSAGE.
        detail.postFlag(2, "", String.valueOf(questionId), "1", 0);
        AppDriver.waitUntil("second flag refused", () -> hasMessage(detail, R.string.FLAG_ERROR_MESSAGE));
    }

    private static RecyclerView.Adapter<?> similarQuestions(ActivityController<AnASimilarQuestionsActivity> shown) {
        // Reads the adapter afresh from the current activity, which after recreate is a new
        // instance.
        return ((RecyclerView) shown.get().findViewById(R.id.rcvSimilarQuestions)).getAdapter();
    }

    private static boolean hasMessage(AnaQuestionDetailActivity detail, int message) {
        // String.valueOf turns a null message into "null", so the comparison is false instead of
        // throwing while the dialog is still missing.
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && detail.getString(message).equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
