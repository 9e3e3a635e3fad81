/*
 * Walks the whole ask flow through the UI and then checks what the server stored through the app's
 * own search call. The chooser step is skipped by the app because the unique text matches no
 * earlier question, so the submit leads straight to AnaSubjectChapterActivity. Each following
 * screen is built here from the captured intent, and its result is handed back to the post screen
 * with receiveResult.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaSubjectChapterActivity;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.quavodor.AppTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Ask a question from the A&A tab: similar-question check, subject and chapter, post. */
@RunWith(AppTestRunner.class)
public class AnaAskTest {

    @Test
    public void newQuestionIsPostedInTheChosenSubjectAndChapter() {
        // A unique suffix keeps this run's question apart from every stored one, so the later
        // search can match it exactly.
        DashboardActivity dashboard = AnaDriver.openAnaTab(AppDriver.signIn());
        AppDriver.click(dashboard, R.id.tvAskQuestion);
        AnAPostActivity post = AppDriver.next(dashboard, AnAPostActivity.class);
        String text = "What causes wrist drop " + AnaDriver.unique();
        AppDriver.type(post, R.id.et_add_answer, text);
        AppDriver.click(post, R.id.tv_submit);

        // Nothing like it was asked before, so the app goes straight to subject and chapter.
        Intent choose = AppDriver.nextIntent(post, AnaSubjectChapterActivity.class);
        // The chooser is built from the intent the post screen produced, so it gets whatever
        // extras the post screen passed along.
        AnaSubjectChapterActivity chooser = Robolectric.buildActivity(AnaSubjectChapterActivity.class, choose).setup().get();
        AnaDriver.chooseSubjectAndChapter(chooser, 301, 601);
        AppDriver.waitUntil("chooser done", chooser::isFinishing);
        // The chooser's result intent is delivered by hand. The post screen only sends the
        // question and finishes after receiving it.
        Shadows.shadowOf(post).receiveResult(choose, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
        AppDriver.waitUntil("question posted", post::isFinishing);
        // Only the start of the toast is fixed, so any text after it does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your question has been posted"));

        // The server stored it where it was asked: a search finds it in Anatomy, chapter Upper Limb.
        AddAsnwerData found = (AddAsnwerData) AppDriver.call(listener -> new AskAnswerManager(new AskAnswerParser(), listener)
                .searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5, text, null, "SEARCH"));
        // The first search hit is taken as this question, which relies on the unique text. Chapter
        // 601 is expected to come back named "Upper Limb".
        assertEquals(text, found.getAskandAnswerInitData().getQuestionList().get(0).getQuestion().getHtml());
        assertEquals("Upper Limb", found.getAskandAnswerInitData().getQuestionList().get(0).getQuestion().getChapterName());
    }
}
