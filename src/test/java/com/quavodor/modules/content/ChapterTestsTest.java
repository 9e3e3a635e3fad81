package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Job 21: a chapter test and a generated test over chosen chapters start the test launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ChapterTestsTest {

    @Test
    public void chapterTestAndGeneratedTestStartTheLauncher() {
        SubjectDetailActivity subject = ContentDriver.openSubject("Anatomy");
        ContentDriver.startFreeTrial();
        ContentDriver.clickText(subject, "Anatomy Essentials");

        // Test generator: a long press picks a chapter, the button starts a test over the picked ones.
        ContentDriver.longClickText(subject, "Thorax");
        AppDriver.waitUntil("generate-test button", () -> ContentDriver.showsView(subject, R.id.fabTgUp)
                || ContentDriver.showsView(subject, R.id.fabTgBottom));
        ContentDriver.clickId(subject, ContentDriver.showsView(subject, R.id.fabTgUp) ? R.id.fabTgUp : R.id.fabTgBottom);
        Bundle generated = AppDriver.nextIntent(subject, TestLauncherActivity.class).getExtras();
        assertEquals(5, generated.getInt("testCategory"));
        assertEquals("TestInstruction", generated.getString("testScreenNavigation"));
        // The picked chapters travel as a map; the sheet clears the same map once the screen has
        // started, so under Robolectric (no parcelling of extras) only its presence can be seen.
        assertTrue(generated.getSerializable("testId_key") instanceof Map);

        ContentDriver.clickText(subject, "Upper Limb");
        ChapterDetailActivity chapter = AppDriver.next(subject, ChapterDetailActivity.class);
        ContentDriver.selectTab(chapter, "TESTS");
        ContentDriver.clickInRow(chapter, "Upper Limb: Chapter Test 1", "Take Test");
        Intent launch = AppDriver.nextIntent(chapter, TestLauncherActivity.class);
        Bundle extras = launch.getExtras();
        assertEquals("1101", extras.getString("testId"));
        assertEquals("TestInstruction", extras.getString("testScreenNavigation"));
        assertEquals(1, extras.getInt("testCategory"));
        assertEquals(7101, extras.getInt("TestExpirationId"));
        assertEquals("5", extras.getString("TOTAL_QUESTIONS"));
        assertTrue(extras.getInt("hasAccess") != 0);
    }
}
