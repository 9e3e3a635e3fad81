/*
 * Opens a chapter without access, picks the board-paper tab and taps one question. It then checks
 * that the detail screen names the exam, loads the solution HTML and offers four options.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A chapter's board-paper question opens with its exam and solution. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class BoardPaperQuestionsTest {

    @Test
    public void boardPaperQuestionOpensWithItsExam() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", false);
        ContentDriver.selectTab(chapter, "Board Paper Questions");
        ContentDriver.clickText(chapter, "Name the cords of the brachial plexus.");
        ChapterQuestionDetailScreenActivity question = AppDriver.next(chapter, ChapterQuestionDetailScreenActivity.class);
        // The exam label is read from the view with id tvTimer, and its text must match exactly.
        assertEquals("CBSE Delhi 2018", ((TextView) question.findViewById(R.id.tvTimer)).getText().toString());
        ContentDriver.awaitHtml(question, "named after their relation to the axillary artery");
        // Four options, A to D, read from the topmost window that shows an option A button.
        assertEquals("ABCD", ContentDriver.optionLetters(question));
    }
}
