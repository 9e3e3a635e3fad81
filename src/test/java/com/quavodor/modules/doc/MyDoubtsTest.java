/*
 * Sets up doubts through the driver's expert-side calls and then checks how the doubts tab opens
 * them. In the closed case the expert accepts, answers and ends the chat; the question is then
 * picked from the second tab, and ClosedChatActivity must show both the answer and the question.
 * In the open case the expert sends a small PNG. Inside the chat the test taps the media size
 * label to download it, then taps the thumbnail to view it full screen.
 */
package com.quavodor.modules.doc;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ClosedChatActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.controller.activities.FullScreenImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;

/**
 * My doubts. The doubts tab lists the user's open and closed questions; a closed one opens
 * its chat read-only, an open one its chat, where a picture opens full screen.
 */
@RunWith(AppTestRunner.class)
public class MyDoubtsTest {

    @Test
    public void closedDoubtOpensItsChatReadOnly() {
        Intent home = DocDriver.signInWithDoubtsOnChat();
        // The nanosecond suffix makes the text unique, so finding the question by its text matches
        // this run's question.
        String question = "Name the rotator cuff muscles " + System.nanoTime();
        String questionId = DocDriver.askViaApp(question);
        DocDriver.expertAccepts(questionId);
        DocDriver.expertSays(questionId, "Supraspinatus, infraspinatus, teres minor and subscapularis.");
        DocDriver.expertEndsChat(questionId);

        DashboardActivity dashboard = DocDriver.openDoubtsTab(home);
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DocDriver.clickQuestion(dashboard, question);
        ClosedChatActivity closed = AppDriver.next(dashboard, ClosedChatActivity.class);
        AppDriver.waitUntil("the closed chat", () -> DocDriver.showsText(closed, "teres minor and subscapularis"));
        assertTrue(DocDriver.showsText(closed, question));
    }

    @Test
    public void expertsPictureInAnOpenChatOpensFullScreen() {
        Intent home = DocDriver.signInWithDoubtsOnChat();
        String question = "Draw the brachial plexus " + System.nanoTime();
        String questionId = DocDriver.askViaApp(question);
        DocDriver.expertAccepts(questionId);
        // A 4 by 4 bitmap compressed to PNG gives the expert a real, tiny image file to send.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        DocDriver.expertSendsPicture(questionId, "plexus.png", png.toByteArray());

        DashboardActivity dashboard = DocDriver.openDoubtsTab(home);
        DocDriver.clickQuestion(dashboard, question);
        ExpertChatActivity chat = AppDriver.next(dashboard, ExpertChatActivity.class);
        // Storage write access is granted before the download is started from the chat.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The size label appears first; tapping it downloads the picture, and the test waits for
        // the thumbnail before tapping it.
        AppDriver.waitUntil("the picture offered", () -> AppDriver.shown(chat, R.id.tvMedia_size));
        AppDriver.click(chat, R.id.tvMedia_size);
        AppDriver.waitUntil("the picture downloaded", () -> AppDriver.shown(chat, R.id.ivMediaThumb));
        AppDriver.click(chat, R.id.ivMediaThumb);
        FullScreenImageActivity image = AppDriver.next(chat, FullScreenImageActivity.class);
        assertTrue(!image.isFinishing());
    }
}
