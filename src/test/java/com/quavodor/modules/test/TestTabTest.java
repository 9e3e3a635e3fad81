/*
 * Checks the dashboard's Test tab with the exam-type flag on. Cards are sorted into status pages
 * by their windows, and the first active card opens a syllabus sheet. The page's own filter button
 * narrows the active list to one exam. Each page is fetched through TestFlow.page, which switches
 * the pager and waits for that page's list, and the bottom sheets are found by fragment tag
 * through the helper at the end.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/**
 * The dashboard's Test tab sorts the live tests of the user's course into status pages by
 * their windows, shows a test's syllabus, and filters by exam.
 */
@RunWith(AppTestRunner.class)
public class TestTabTest {

    @Test
    public void liveTestsBySyllabusStatusAndExam() {
        // true turns on the remote flag, so the tab fetches exam types and the ACTIVE page shows
        // its filter button.
        DashboardActivity dashboard = TestFlow.testTab(true);
        TabLayout tabs = dashboard.findViewById(R.id.tab_layout_dashboard_test);
        // Tab order matches the status order TestFlow.page uses to pick a pager index.
        assertEquals("ACTIVE", tabs.getTabAt(0).getText().toString());
        assertEquals("COMPLETED", tabs.getTabAt(3).getText().toString());

        assertEquals(Collections.singletonList("Grand Live Test 2"), TestFlow.titles(TestFlow.page(dashboard, "UPCOMING")));
        assertEquals(Collections.singletonList("Weekly Live Test 0"), TestFlow.titles(TestFlow.page(dashboard, "MISSED")));
        RecyclerView active = TestFlow.page(dashboard, "ACTIVE");
        // Cards keep the order the list adapter gives them, read top to bottom.
        assertEquals(Arrays.asList("Weekly Live Test 1", "FMGE Live Test 1", "Anatomy Grand Test 1"), TestFlow.titles(active));
        assertEquals("Take Test", TestFlow.text(TestFlow.row(active, 0), R.id.tvTakeTest));

        // Syllabus: the chapters the test's questions come from.
        TestFlow.row(active, 0).findViewById(R.id.btn_view_report).performClick();
        DialogFragment syllabus = sheet(dashboard, "SyllabusPopUpBottomSheet");
        assertEquals("Upper Limb, Cardiovascular Physiology", TestFlow.text(syllabus.getView(), R.id.edit_chaptername));
        assertEquals("30min", TestFlow.text(syllabus.getView(), R.id.edit_duration));
        syllabus.dismiss();

        // Exam filter: the exams of the listed tests, FMGE only.
        // The page's own button: the list sits in a frame of the page's layout.
        View filter = ((View) active.getParent().getParent()).findViewById(R.id.fabTestFilter);
        // Only shown because the exam-type flag is on.
        assertTrue(filter.isShown());
        filter.performClick();
        DialogFragment filterSheet = sheet(dashboard, "testFilterBottomSheet");
        // The chip's label is checked before it is selected, so a change in chip order fails here
        // instead of filtering on the wrong exam.
        Chip fmge = filterSheet.getView().findViewById(9);
        assertEquals("FMGE", fmge.getText().toString());
        fmge.setChecked(true);
        filterSheet.getView().findViewById(R.id.tvApplyFilter).performClick();
        // Lets the applied filter reach the active list before its titles are read again.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("FMGE Live Test 1"), TestFlow.titles(active));
    }

    /**
     * Waits until a sheet with this tag is in the dashboard's fragment manager and has a view; the
     * one-slot array carries the found sheet out of the lambda.
     */
    private static DialogFragment sheet(DashboardActivity dashboard, String tag) {
        DialogFragment[] sheet = new DialogFragment[1];
        AppDriver.waitUntil(tag, () -> (sheet[0] = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && sheet[0].getView() != null);
        return sheet[0];
    }
}
