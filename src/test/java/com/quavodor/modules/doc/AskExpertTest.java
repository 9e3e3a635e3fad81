package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ConnectingToExpertActivity;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.activities.DoubtsFilterActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 34: ask an expert. The doubts tab (DashboardActivity.setDoubtsFragment, as the bottom
 * navigation will call it) -> ask screen -> subject/chapter -> waiting for an expert -> chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AskExpertTest {

    @Test
    public void questionGoesToAnExpertWhoChatsWithTheUser() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                DocDriver.signInWithDoubtsOnChat()).setup().get();
        dashboard.setDoubtsFragment();
        ShadowLooper.idleMainLooper();
        AppDriver.click(dashboard, R.id.fab);
        DoubtQuestionScreen ask = AppDriver.next(dashboard, DoubtQuestionScreen.class);

        String question = "Which nerve supplies the deltoid " + System.nanoTime() + "?";
        AppDriver.type(ask, R.id.et_add_answer, question);
        AppDriver.click(ask, R.id.tv_submit);
        Intent filterIntent = AppDriver.nextIntent(ask, DoubtsFilterActivity.class);
        DoubtsFilterActivity filter = Robolectric.buildActivity(DoubtsFilterActivity.class, filterIntent).setup().get();
        Activity result = chooseAnatomyFirstChapter(filter);
        Shadows.shadowOf(ask).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(result).getResultIntent());

        ConnectingToExpertActivity connecting = AppDriver.next(ask, ConnectingToExpertActivity.class);
        String questionId = "" + connecting.getIntent().getIntExtra("questionId", 0);
        DocDriver.expertAccepts(questionId);
        ExpertChatActivity chat = AppDriver.next(connecting, ExpertChatActivity.class);

        AppDriver.type(chat, R.id.etMessage, "It is the axillary nerve, right?");
        AppDriver.click(chat, R.id.btnSend);
        AppDriver.waitUntil("the expert sees the message",
                () -> DocDriver.chatAsExpertSees(questionId).contains("It is the axillary nerve, right?"));
        DocDriver.expertSays(questionId, "Yes: C5 and C6 through the axillary nerve.");
        AppDriver.waitUntil("the reply shown", () -> DocDriver.showsText(chat, "C5 and C6 through the axillary nerve"));
        assertTrue(DocDriver.showsText(chat, "It is the axillary nerve, right?"));
    }

    /** Picks Anatomy and its first chapter and connects; returns the finished filter screen. */
    static Activity chooseAnatomyFirstChapter(DoubtsFilterActivity filter) {
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        AppDriver.waitUntil("subjects", () -> subjects.getCount() > 1);
        subjects.setSelection(1);
        ShadowLooper.idleMainLooper();
        Spinner chapters = filter.findViewById(R.id.spinnerChapter);
        // Row 1 is the textbook's header, row 2 its first chapter.
        AppDriver.waitUntil("chapters", () -> chapters.getCount() > 2);
        chapters.setSelection(2);
        ShadowLooper.idleMainLooper();
        AppDriver.click(filter, R.id.bt_connect);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        return filter;
    }
}
