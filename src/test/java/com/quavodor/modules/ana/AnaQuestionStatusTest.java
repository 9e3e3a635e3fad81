/*
 * Checks that the asker sees another user's answer under My Q&A, in the question's status sheet
 * and in the thread. The question and the answer are both sent straight through the API under
 * different sign-ins. The asker's dashboard is then opened on the A&A tab. The sheet's fields are
 * read through text, which returns an empty string until the sheet, its dialog and the view all
 * exist, so the waits can poll it safely.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardTabFragment;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.quavodor.AppTestRunner;

/** The asker sees another user's answer under My Q&A, in the thread, and in the question's status sheet. */
@RunWith(AppTestRunner.class)
public class AnaQuestionStatusTest {

    @Test
    public void askerSeesTheAnswerAndTheQuestionsJourney() {
        // A fresh mobile number gives the asker an account of its own. The answer is posted after
        // a plain signIn call.
        String asker = AppDriver.freshMobile();
        AppDriver.signIn(asker);
        String question = "Why is the radial nerve hurt in humerus fractures " + AnaDriver.unique();
        // The id that ask returns is the one the answer is attached to.
        int questionId = AnaDriver.ask(question, 301, 601);
        AppDriver.signIn();
        String answer = "It runs in the spiral groove " + AnaDriver.unique();
        // The answer goes through the manager directly, so no answer screen is involved.
        AppDriver.call(listener -> new AskAnswerManager(new AskAnswerParser(), listener)
                .addUserAnswer("ASKANSWER_ADD_USER_ANSWER_TAG", questionId, answer, null));

        // The asker signs back in before the dashboard opens, so My Q&A lists the asker's own
        // questions.
        DashboardActivity dashboard = AnaDriver.openAnaTab(AppDriver.signIn(asker));
        ((ViewPager) dashboard.findViewById(R.id.anaViewPager)).setCurrentItem(3);
        // Tab type "1" is the My Q&A page.
        AppDriver.waitUntil("question under My Questions", () -> AnaDriver.pageShows(dashboard, AnaDashboardTabFragment.class, "1", question));
        View myPage = AnaDriver.page(dashboard, AnaDashboardTabFragment.class, "1").getView();
        // The row shows the answer count, "1 Answer", once the other user's answer is in.
        assertTrue(AppDriver.shownText(myPage, "1 Answer") != null);

        // A free user's question has no "Check status" button; the sheet is opened the way it does.
        dashboard.showQuestionStatusBottomSheet(String.valueOf(questionId));
        // The journey is treated as loaded once the third date field has text.
        AppDriver.waitUntil("journey shown", () -> !text(dashboard, R.id.mSDate3).isEmpty());
        // The first step's time is filled in, but the second step's date stays empty for this
        // question.
        assertFalse(text(dashboard, R.id.mSTime1).isEmpty());
        assertTrue(text(dashboard, R.id.mSDate2).isEmpty());

        ((View) AppDriver.shownText(myPage, question).getParent()).performClick();
        // The thread opened from the My Q&A row should include the other user's answer.
        AnaQuestionDetailActivity thread = AppDriver.next(dashboard, AnaQuestionDetailActivity.class);
        AppDriver.waitUntil("the answer", () -> AppDriver.shownText(thread.findViewById(R.id.rcvQuestionDetail), answer) != null);
    }

    /**
     * Each step falls back to null, and the end result to an empty string, so reading the sheet
     * before it exists never throws.
     */
    private static String text(DashboardActivity dashboard, int id) {
        // The sheet is looked up by this tag in the activity's own fragment manager.
        DialogFragment sheet = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("QuestionStatusBottomSheetFragment");
        Dialog dialog = sheet == null ? null : sheet.getDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
