/*
 * Exercises the end of a chat from both sides and the rating that follows it. In the first test
 * the user ends the chat from the toolbar menu and confirms the dialog. The user then picks five
 * stars and the first reason offered, adds a comment and sends, and the rating is looked for in
 * the stub server's log file. In the second test the expert ends the chat, and a push carrying an
 * end link is handed to the app, which should open the rating screen with the expert as its user.
 * Both tests reach the rating intent through rateScreen, which skips rating intents for other
 * questions.
 */
package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.fcm_push.FCMNotificationHandling;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.controller.activities.RateExpertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The user ends the chat and rates the expert with stars and a reason. */
@RunWith(AppTestRunner.class)
public class RateExpertTest {

    @Test
    public void endingTheChatLeadsToARatingTheServerKeeps() throws Exception {
        Intent home = DocDriver.signInWithDoubtsOnChat();
        // A unique question text, so clickQuestion picks this run's question out of the list.
        String question = "Why does the second heart sound split " + System.nanoTime();
        String questionId = DocDriver.askViaApp(question);
        DocDriver.expertAccepts(questionId);
        DocDriver.expertSays(questionId, "The aortic valve closes before the pulmonary valve.");
        DashboardActivity dashboard = DocDriver.openDoubtsTab(home);
        DocDriver.clickQuestion(dashboard, question);
        ExpertChatActivity chat = AppDriver.next(dashboard, ExpertChatActivity.class);
        // Waits for the expert's message so the chat has loaded before it is ended.
        AppDriver.waitUntil("the expert's message", () -> DocDriver.showsText(chat, "aortic valve closes"));

        // Fires the toolbar menu item with id 1 directly; a confirm dialog is expected to follow.
        chat.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(1, 0);
        // Lets the dialog appear so that it is the latest one when its positive button is pressed.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RateExpertActivity rate = rateScreen(chat, questionId);

        RatingBar stars = rate.findViewById(R.id.ratingBar);
        RecyclerView reasons = rate.findViewById(R.id.horizontalRV);
        // Each poll sets 4 and then 5, so every try is a real change of rating; the wait ends once
        // the reasons list has an adapter and at least one row.
        AppDriver.waitUntil("the reasons for five stars", () -> {
            stars.setRating(4);
            stars.setRating(5);
            ShadowLooper.idleMainLooper();
            return reasons.getAdapter() != null && reasons.getChildCount() > 0;
        });
        // Chooses the first reason offered for five stars.
        reasons.getChildAt(0).findViewById(R.id.tvRateId).performClick();
        AppDriver.type(rate, R.id.etComment, "Clear and quick");
        // The answer id comes with the rating screen's first answer; until then sending is refused.
        AppDriver.waitUntil("the rating sent", () -> {
            // Clearing toasts first means any toast seen afterwards came from this click; no toast
            // means the send was accepted.
            ShadowToast.reset();
            AppDriver.click(rate, R.id.btnSend);
            return ShadowToast.getLatestToast() == null;
        });
        // A successful send returns the user to the dashboard.
        AppDriver.next(rate, DashboardActivity.class);
        // The stub server writes its log under target/stub-server in the working directory.
        File log = new File(System.getProperty("user.dir"), "target/stub-server/server.log");
        // The (?s) flag lets the dot match line breaks, so the rating line can sit anywhere in the
        // log.
        AppDriver.waitUntil("the server keeps the rating", () -> read(log).matches("(?s).*Answer \\d+ rated 5 stars.*"));
    }

    @Test
    public void expertEndingTheChatOpensTheRatingThroughThePush() {
        Intent home = DocDriver.signInWithDoubtsOnChat();
        String question = "What causes a third heart sound " + System.nanoTime();
        String questionId = DocDriver.askViaApp(question);
        DocDriver.expertAccepts(questionId);
        DashboardActivity dashboard = DocDriver.openDoubtsTab(home);
        DocDriver.clickQuestion(dashboard, question);
        ExpertChatActivity chat = AppDriver.next(dashboard, ExpertChatActivity.class);

        DocDriver.expertEndsChat(questionId);
        Map<String, String> push = new HashMap<>();
        push.put("he", "3");
        push.put("message", "Your chat has ended");
        // The end link carries the question id, the expert's user and chat ids, and a closing
        // message.
        push.put("androidURL", "mndoubts://expert_chat_end?e_question_id=" + questionId + "&e_user_id="
                + DocDriver.EXPERT_ID + "&e_chat_user_id=" + DocDriver.EXPERT_CHAT_ID + "&e_message=Thanks+for+asking");
        new FCMNotificationHandling(RuntimeEnvironment.getApplication()).sendPushNotifications(push);
        RateExpertActivity rate = rateScreen(chat, questionId);
        // The rating screen gets the expert id as its userId extra, in string form.
        assertEquals("" + DocDriver.EXPERT_ID, rate.getIntent().getStringExtra("userId"));
    }

    /** The rating screen the chat opens for its question (a screen left by an earlier chat is passed over). */
    private static RateExpertActivity rateScreen(ExpertChatActivity chat, String questionId) {
        // Takes intents for RateExpertActivity one at a time until one carries this question id,
        // then builds and sets up the screen from that intent.
        Intent rating;
        do {
            rating = AppDriver.nextIntent(chat, RateExpertActivity.class);
        } while (!questionId.equals(rating.getStringExtra("questionId")));
        return Robolectric.buildActivity(RateExpertActivity.class, rating).setup().get();
    }

    /**
     * Returns an empty string when the file is missing or unreadable, so a wait on the log keeps
     * polling instead of failing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
