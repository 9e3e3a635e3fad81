/*
 * Stores a recent chapter-videos quick link and opens the dashboard. It taps that chapter's card
 * under Recently Studied and checks that the ChapterDetailActivity intent carries the chapter id
 * and content type. It then builds that activity and checks that its VIDEOS tab is the one
 * selected.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A chapter studied earlier is on the dashboard and reopens at the part last studied. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RecentlyStudiedTest {

    @Test
    public void recentlyStudiedChapterReopensAtItsVideos() {
        Intent intent = AppDriver.signIn();
        // What the chapter's videos page records when it is shown (VideosFragment.markAsRecentStudied).
        new QuickLinkManager().addRecentQuickLinkData(QuickLinkData.getChapterVideosLink(QuickLinkData.getRecentTypeInstance(),
                "Upper Limb", "VIDEOS", null, "Upper Limb", 1, 1, 0, 301, 401, 601, 0, 1, 1));
        DashboardActivity dashboard = Home.open(intent);

        // The section title is awaited so the chapter's card is searched for only once the section
        // has been drawn.
        Home.text(dashboard, "Recently Studied");
        // clickCardOf climbs from the title text to the first ancestor that has a click listener,
        // which is the card itself.
        Home.clickCardOf(Home.text(dashboard, "Upper Limb"));
        Intent chapter = AppDriver.nextIntent(dashboard, ChapterDetailActivity.class);
        // 601 is the chapter id given to getChapterVideosLink above, and the extra's key must
        // match the key the app reads exactly.
        assertEquals(601, chapter.getIntExtra("chapter1d", 0));
        assertEquals(QuickLinkData.CONTENT_TYPE.CHAPTER_VIDEOS, chapter.getIntExtra("contentType", 0));
        // The recorded intent is never launched by Robolectric, so the activity is built from it
        // to see which tab opens.
        ChapterDetailActivity screen = Robolectric.buildActivity(ChapterDetailActivity.class, chapter).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout_chap_features);
        assertEquals("VIDEOS", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}
