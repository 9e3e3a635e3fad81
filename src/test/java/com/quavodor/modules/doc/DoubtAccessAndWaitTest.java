/*
 * Checks two rules around asking an expert, driving the app's screens under Robolectric against
 * the server. The first test walks a signed-in user from the doubts tab's button through the
 * question and filter screens to the connect button. There it expects the paid-access toast and a
 * filter screen that stays open, then sends a question straight through DocManager and expects the
 * server to refuse it. The second test lets the connecting screen's configured wait run out, has
 * the expert accept, and feeds the app a push whose link leads from the not-connected screen into
 * the expert chat.
 */
package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.fcm_push.FCMNotificationHandling;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ConnectingToExpertActivity;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.activities.DoubtsFilterActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.controller.activities.NotConnectedWithExpertActivity;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The rules asking an expert rests on: paid access, and an expert who comes after the wait ran out. */
@RunWith(AppTestRunner.class)
public class DoubtAccessAndWaitTest {

    @Test
    public void userWithoutAccessGetsThePaidAlertAndTheServerRefusesTheQuestion() {
        DashboardActivity dashboard = DocDriver.openDoubtsTab(AppDriver.signIn());
        AppDriver.click(dashboard, R.id.fab);
        DoubtQuestionScreen ask = AppDriver.next(dashboard, DoubtQuestionScreen.class);
        // The nanosecond suffix keeps the typed text distinct from questions left by earlier runs.
        AppDriver.type(ask, R.id.et_add_answer, "What is the carrying angle " + System.nanoTime());
        AppDriver.click(ask, R.id.tv_submit);
        DoubtsFilterActivity filter = AppDriver.next(ask, DoubtsFilterActivity.class);
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        // Selecting position 1 needs at least two entries, so the test waits for the subject list
        // to load past its first one.
        AppDriver.waitUntil("subjects", () -> subjects.getCount() > 1);
        subjects.setSelection(1);
        // Runs the main-thread work queued by the selection before the connect button is pressed.
        ShadowLooper.idleMainLooper();
        AppDriver.click(filter, R.id.bt_connect);
        assertEquals("showPaidAlert", ShadowToast.getTextOfLatestToast());
        // Without access the connect step does not move on, so the filter screen is still open.
        assertFalse(filter.isFinishing());

        // Bypasses the screens and calls askQuestionToExpert directly; the result comes back
        // through the listener AppDriver.call supplies and is cast to AddAsnwerData.
        AddAsnwerData answer = (AddAsnwerData) AppDriver.call(listener -> new DocManager(new DocParser(), listener)
                .askQuestionToExpert("ANA_ASK_QUESTION", "What is the carrying angle?", null, 45, 21,
                        DocDriver.SUBJECT_ID, 0, DocDriver.CHAPTER_ID, "forceAsk"));
        assertFalse(answer.isStatus());
        // The server's message doubles as the failure text, so a refusal for some other reason
        // shows what the server said.
        assertTrue(answer.getMessage(), answer.getMessage().contains("paid"));
    }

    @Test
    public void expertWhoAcceptsAfterTheWaitStillConnectsThroughThePush() {
        DocDriver.openDoubtsTab(DocDriver.signInWithDoubtsOnChat());
        // The clock is advanced below by exactly this value, so it must be loaded first; with zero
        // no time would pass.
        AppDriver.waitUntil("the wait time from the config", () -> SharedPrefUtils.getChatWaitingTime() > 0);
        String questionId = DocDriver.askViaApp("Where is the sinoatrial node " + System.nanoTime());
        new DocManager().enterQuesStatus(Integer.parseInt(questionId));
        ConnectingToExpertActivity connecting = Robolectric.buildActivity(ConnectingToExpertActivity.class,
                new Intent().putExtra("questionId", Integer.parseInt(questionId))).setup().get();
        // Moves the main looper's clock forward by the whole configured wait, so the connecting
        // screen gives up and starts the not-connected screen.
        ShadowLooper.idleMainLooper(SharedPrefUtils.getChatWaitingTime(), TimeUnit.MILLISECONDS);
        NotConnectedWithExpertActivity notConnected = AppDriver.next(connecting, NotConnectedWithExpertActivity.class);

        DocDriver.expertAccepts(questionId);
        Map<String, String> push = new HashMap<>();
        push.put("he", "3");
        push.put("messageId", "41");
        push.put("title", "Expert connected");
        push.put("message", "An expert accepted your question");
        // The link carries the expert id and this question's id, with a chat time of 0.
        push.put("androidURL", "mndoubts://expert_chat_confirmation?e_user_id=" + DocDriver.EXPERT_ID
                + "&e_question_id=" + questionId + "&e_chat_time=0");
        // Hands the map to the app's push handling as if it had arrived through Firebase
        // messaging.
        new FCMNotificationHandling(RuntimeEnvironment.getApplication()).sendPushNotifications(push);
        ExpertChatActivity chat = AppDriver.next(notConnected, ExpertChatActivity.class);
        // The chat receives the question id as a string extra, which must equal the id the ask
        // returned.
        assertEquals(questionId, chat.getIntent().getStringExtra("questionId"));
    }
}
