package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A generated test over picked chapters and a chapter test start the test launcher. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ChapterTestsTest {

    @Test
    public void generatedTestAndChapterTestStartTheLauncher() {
        SubjectDetailActivity subject = ContentDriver.openSubject();
        ContentDriver.startFreeTrial();
        ContentDriver.clickText(subject, "Anatomy Essentials");

        // A long press picks a chapter; the button then generates a test over the picked ones.
        ContentDriver.longClickText(subject, "Thorax");
        AppDriver.waitUntil("generate button", () -> ContentDriver.showsView(subject, R.id.fabTgUp)
                || ContentDriver.showsView(subject, R.id.fabTgBottom));
        ContentDriver.clickId(subject, ContentDriver.showsView(subject, R.id.fabTgUp) ? R.id.fabTgUp : R.id.fabTgBottom);
        Bundle generated = AppDriver.nextIntent(subject, TestLauncherActivity.class).getExtras();
        assertEquals(5, generated.getInt("testCategory"));
        // The sheet clears the picked-chapter map once the launcher is started; unparcelled
        // extras here only show that it was passed.
        assertTrue(generated.getSerializable("testId_key") instanceof Map);

        ContentDriver.clickText(subject, "Upper Limb");
        ChapterDetailActivity chapter = AppDriver.next(subject, ChapterDetailActivity.class);
        ContentDriver.selectTab(chapter, "TESTS");
        ContentDriver.clickInRow(chapter, "Upper Limb: Chapter Test 1", "Take Test");
        Bundle test = AppDriver.nextIntent(chapter, TestLauncherActivity.class).getExtras();
        assertEquals("1101", test.getString("testId"));
        assertEquals("TestInstruction", test.getString("testScreenNavigation"));
        assertEquals(1, test.getInt("testCategory"));
        assertEquals(7101, test.getInt("TestExpirationId"));
    }
}
