/*
 * Opens a chapter screen and checks the titles of its feature tabs, in order.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Subject -> textbook's chapter list -> chapter screen with one tab per feature. */
@RunWith(AppTestRunner.class)
public class ChapterListTest {

    @Test
    public void chapterOpensWithItsFeatureTabs() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", false);
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tab titles are joined with commas, so three tabs read A,B,C; the comparison checks
            // order and case as shown.
            titles.append(i > 0 ? "," : "").append(tabs.getTabAt(i).getText());
        }
        assertEquals("VIDEOS,TESTS,NOTES,Board Paper Questions", titles.toString());
    }
}
