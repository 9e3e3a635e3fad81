package com.quavodor.modules.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.longtailvideo.jwplayer.JWPlayerView;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * What a user without access to the course gets: the paid alert instead of a chapter video or test,
 * the upsell page instead of notes; the popular videos still play. And the board-paper filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class StudyAccessTest {

    @Test
    public void withoutAccessChapterContentShowsTheUpsell() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Anatomy", "Anatomy Essentials", "Upper Limb");

        ContentDriver.clickText(chapter, "Brachial Plexus in Ten Minutes");
        AppDriver.waitUntil("paid alert", () -> chapter.getSupportFragmentManager()
                .findFragmentByTag(PurchaseBottomSheetWithChat.class.getSimpleName()) != null);
        assertNull(Shadows.shadowOf(chapter).getNextStartedActivity());
        ((PurchaseBottomSheetWithChat) chapter.getSupportFragmentManager()
                .findFragmentByTag(PurchaseBottomSheetWithChat.class.getSimpleName())).dismissAllowingStateLoss();

        ContentDriver.selectTab(chapter, "NOTES");
        ContentDriver.await(chapter, "upsell text", () -> ContentDriver.showsText(chapter, SharedPrefUtils.getUserPaidText()));
        ContentDriver.clickId(chapter, R.id.bChat);
        assertNotNull(AppDriver.nextIntent(chapter, StoreActivity.class));
    }

    @Test
    public void popularVideoPlaysWithoutAccess() {
        SubjectDetailActivity subject = ContentDriver.openSubject("Anatomy");
        ContentDriver.clickText(subject, R.id.chapterNamePopularVideosTv, "Brachial Plexus in Ten Minutes");
        Intent start = AppDriver.nextIntent(subject, SingleVideoPlayerActivity.class);
        SingleVideoPlayerActivity player = org.robolectric.Robolectric.buildActivity(SingleVideoPlayerActivity.class, start).setup().get();
        JWPlayerView view = player.findViewById(R.id.mPlayerView);
        AppDriver.waitUntil("the stream set up in the player",
                () -> "Brachial Plexus in Ten Minutes".contentEquals(String.valueOf(view.getContentDescription())));
    }

    @Test
    public void boardPaperFilterKeepsOnlyCbseQuestions() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Anatomy", "Anatomy Essentials", "Upper Limb");
        ContentDriver.selectTab(chapter, "Board Paper Questions");
        AppDriver.waitUntil("all boards", () -> ContentDriver.showsText(chapter, "List the walls of the axilla."));
        ContentDriver.clickId(chapter, R.id.cbseBoard);
        AppDriver.waitUntil("CBSE only", () -> ContentDriver.showsText(chapter, "Name the cords of the brachial plexus.")
                && !ContentDriver.showsText(chapter, "List the walls of the axilla."));
        assertFalse(ContentDriver.showsText(chapter, "List the walls of the axilla."));
    }
}
