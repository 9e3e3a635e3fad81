/*
 * Covers a question's thread as another user sees it, and the case of a question that no longer
 * exists. The main test asks a question with a generated picture through the API, finds it in
 * Latest, and opens it from the row. It then checks the picture viewer, posts an answer through
 * the answer screen, likes that answer on the reopened thread, and flags the question. The cards
 * of the thread's RecyclerView are reached through cardView, which only works for positions that
 * are laid out, so each use comes after a scroll or a wait.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardTabFragment;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.quavodor.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Another user opens a question from the feed, answers it, likes the answer and flags the question. */
@RunWith(AppTestRunner.class)
public class AnaQuestionDetailTest {

    @Test
    public void secondUserAnswersLikesAndFlags() throws IOException {
        // The ask below is made under this sign-in. The feed is opened after a second signIn call.
        AppDriver.signIn();
        String question = "Which muscle flexes the elbow in this picture " + AnaDriver.unique();
        // A 30 by 30 PNG written into the cache directory serves as the question's picture. The
        // quality value of 100 has no effect on PNG output.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "arm.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is sent under image[0], as the ask screen sends it.
        AnaDriver.ask(question, 301, 601, photo);

        DashboardActivity dashboard = AnaDriver.openAnaTab(AppDriver.signIn());
        // Tab type "2" is the Latest page.
        AppDriver.waitUntil("question in Latest", () -> AnaDriver.pageShows(dashboard, AnaDashboardTabFragment.class, "2", question));
        ((View) AppDriver.shownText(AnaDriver.page(dashboard, AnaDashboardTabFragment.class, "2").getView(), question).getParent())
                .performClick();
        // The click goes to the parent of the matching text view, meaning the row itself, which
        // opens the thread.
        AnaQuestionDetailActivity detail = AppDriver.next(dashboard, AnaQuestionDetailActivity.class);
        AppDriver.waitUntil("thread shown", () -> AppDriver.shownText(detail.findViewById(R.id.rcvQuestionDetail), question) != null);

        // Card 0 is the question card, which holds the picture.
        cardView(detail, 0).findViewById(R.id.questionImage).performClick();
        ImageViewerActivity viewer = AppDriver.next(detail, ImageViewerActivity.class);
        // The first image URL is checked for the ask-answer images path, which shows that the
        // uploaded picture is served from the server.
        assertTrue(viewer.getIntent().getStringArrayListExtra("imageUrls").get(0).contains("/mn_ask_answer/images/"));

        AppDriver.click(detail, R.id.btnAnswerNow);
        Intent answerIntent = AppDriver.nextIntent(detail, AnAPostActivity.class);
        // The answer screen is built from the intent that Answer Now started, so it receives the
        // question it answers.
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class, answerIntent).setup().get();
        String answer = "The biceps brachii " + AnaDriver.unique();
        AppDriver.type(post, R.id.et_add_answer, answer);
        AppDriver.click(post, R.id.tv_submit);
        AppDriver.waitUntil("answer posted", post::isFinishing);
        // The exact thank-you toast confirms that the server accepted the answer.
        assertEquals("Thank You! Your answer has been submitted successfully", ShadowToast.getTextOfLatestToast());
        // Delivering the answer screen's result makes the detail screen start a fresh copy of
        // itself. That copy is picked up next.
        Shadows.shadowOf(detail).receiveResult(answerIntent, Activity.RESULT_OK, Shadows.shadowOf(post).getResultIntent());

        // The screen reopens itself and shows the new answer.
        AnaQuestionDetailActivity thread = AppDriver.next(detail, AnaQuestionDetailActivity.class);
        // A single reference to the list is kept, because the scroll and the text lookup below
        // both use it.
        RecyclerView cards = thread.findViewById(R.id.rcvQuestionDetail);
        AppDriver.waitUntil("answer shown", () -> {
            // The answer card comes after the question's picture: scroll to it.
            if (cards.getAdapter() != null) {
                // Position 1 is the first answer card, which comes after the question card, so
                // scrolling there lays out the card before the text is searched.
                cards.scrollToPosition(1);
            }
            return AppDriver.shownText(cards, answer) != null;
        });
        // Pressing the grey up-vote should swap in the green button once the like is counted.
        cardView(thread, 1).findViewById(R.id.btnUpVoteGrey).performClick();
        AppDriver.waitUntil("like counted", () -> cardView(thread, 1).findViewById(R.id.btnUpVoteGreen).isShown());

        // Scrolls back to the top and waits until the question card is laid out again, because
        // cardView fails on a position without a view holder.
        cards.scrollToPosition(0);
        AppDriver.waitUntil("question card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        // Picks the first reason in the flag dialog and submits. The server's reply then shows
        // FLAG_THANKS in a new alert dialog.
        cardView(thread, 0).findViewById(R.id.ivFlag).performClick();
        AlertDialog flag = (AlertDialog) ShadowDialog.getLatestDialog();
        flag.findViewById(R.id.radioOne).performClick();
        flag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("flag thanks", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && thread.getString(R.string.FLAG_THANKS).equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /**
     * A question id that is expected not to exist should bring back the server's message as a
     * toast.
     */
    @Test
    public void questionNoLongerAvailableShowsTheServersMessage() {
        AppDriver.signIn();
        // As a notification or deep link opens a question that has since gone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnaQuestionDetailActivity.class)
                .putExtra("questionId", "987654321");
        // The intent carries only questionId, which is how the screen is opened from outside the
        // feed.
        AnaQuestionDetailActivity detail = Robolectric.buildActivity(AnaQuestionDetailActivity.class, intent).setup().get();
        // The wait needs the exact message text, so any other toast keeps it polling.
        AppDriver.waitUntil("server's message", () -> "This question is not available".equals(ShadowToast.getTextOfLatestToast()));
        // No thread was loaded, so share does nothing.
        detail.findViewById(R.id.ivShare).performClick();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so calling
     * itemView on it throws. Callers scroll or wait first.
     */
    private static View cardView(AnaQuestionDetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.rcvQuestionDetail);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
