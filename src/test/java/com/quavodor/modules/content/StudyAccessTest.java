/*
 * Checks what a user with no free trial sees. A chapter video opens the purchase sheet and starts
 * nothing. The notes tab shows the paid text, and its chat button opens the store. A popular video
 * on the subject screen still reaches the player. The last test taps the CBSE filter and waits
 * until only that board's question stays listed.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.DialogFragment;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.product.controller.PurchaseBottomSheetWithChat;
import com.quavodor.modules.store.controller.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A user without access to the course gets the paid alert instead of a chapter video and the
 * upsell page instead of notes; popular videos still play. The board-paper filter.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class StudyAccessTest {

    /**
     * The sheet is looked up by its class's simple name, so the app must show it under that tag.
     */
    private static final String PAID_ALERT = PurchaseBottomSheetWithChat.class.getSimpleName();

    @Test
    public void withoutAccessChapterContentShowsTheUpsell() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", false);
        ContentDriver.clickText(chapter, "Brachial Plexus in Ten Minutes");
        AppDriver.waitUntil("paid alert", () -> chapter.getSupportFragmentManager().findFragmentByTag(PAID_ALERT) != null);
        // No activity was started, so the video player was not opened.
        assertNull(Shadows.shadowOf(chapter).getNextStartedActivity());
        ((DialogFragment) chapter.getSupportFragmentManager().findFragmentByTag(PAID_ALERT)).dismissAllowingStateLoss();

        ContentDriver.selectTab(chapter, "NOTES");
        // The expected text comes from SharedPrefUtils, so it follows whatever the app has stored
        // there.
        ContentDriver.awaitText(chapter, SharedPrefUtils.getUserPaidText());
        ContentDriver.clickId(chapter, R.id.bChat);
        // Tapping the chat button leads to the store.
        assertNotNull(AppDriver.nextIntent(chapter, StoreActivity.class));
    }

    @Test
    public void popularVideoPlaysWithoutAccess() {
        SubjectDetailActivity subject = ContentDriver.openSubject();
        ContentDriver.clickText(subject, "Brachial Plexus in Ten Minutes");
        SingleVideoPlayerActivity player = AppDriver.next(subject, SingleVideoPlayerActivity.class);
        JWPlayerView view = player.findViewById(R.id.mPlayerView);
        // The player's content description is waited for as the sign that the stream was set up
        // with that title.
        AppDriver.waitUntil("the stream set up in the player",
                () -> "Brachial Plexus in Ten Minutes".contentEquals(String.valueOf(view.getContentDescription())));
    }

    @Test
    public void boardPaperFilterKeepsOnlyCbseQuestions() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", false);
        ContentDriver.selectTab(chapter, "Board Paper Questions");
        // The wait makes sure the list has loaded, with the non-CBSE question shown, before
        // filtering.
        ContentDriver.awaitText(chapter, "List the walls of the axilla.");
        ContentDriver.clickId(chapter, R.id.cbseBoard);
        // Passes only when the CBSE question is shown and the other one is gone.
        AppDriver.waitUntil("CBSE only", () -> ContentDriver.showsText(chapter, "Name the cords of the brachial plexus.")
                && !ContentDriver.showsText(chapter, "List the walls of the axilla."));
    }
}
