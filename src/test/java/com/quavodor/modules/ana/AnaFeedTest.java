package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardTabFragment;
import com.quavodor.modules.ana.controller.fragments.PopularQuestionsFragment;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 29: the A&A tab's feeds (Latest, Popular, My Q&A) and the Latest filter. */
@RunWith(RobolectricTestRunner.class)
public class AnaFeedTest {

    private static final String LATEST = "2", MY_QNA = "1";

    @Test
    public void askedQuestionIsInTheFeedsAndAFilterOnAnotherSubjectHidesIt() {
        Intent dashboard = AppDriver.signIn();
        String text = "Which nerve supplies the deltoid " + AnaDriver.unique();
        AnaDriver.ask(text, 301, 601);
        DashboardActivity activity = AnaDriver.openAnaTab(dashboard);

        AppDriver.waitUntil("question in Latest", () -> page(activity, AnaDashboardTabFragment.class, LATEST, text));
        AppDriver.waitUntil("question in Popular", () -> page(activity, PopularQuestionsFragment.class, null, text));

        AnaDashboardTabFragment latest = AnaDriver.page(activity, AnaDashboardTabFragment.class, LATEST);
        latest.getView().findViewById(R.id.ivAnAFilter).performClick();
        Intent filterIntent = AppDriver.nextIntent(activity, AnAFilterActivity.class);
        AnAFilterActivity filter = Robolectric.buildActivity(AnAFilterActivity.class, filterIntent).setup().get();
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        Spinner chapters = filter.findViewById(R.id.spinnerChapter);
        // The subject list may load twice (grade chosen, then the grade list settling), each load
        // resetting the choice, so the subject is picked again until its chapters are in.
        AppDriver.waitUntil("Pharmacology and its chapters", () -> {
            for (int i = 0; i < subjects.getCount(); i++) {
                if (((SubjectData) subjects.getItemAtPosition(i)).getSubjectId() == 303 && subjects.getSelectedItemPosition() != i) {
                    subjects.setSelection(i);
                }
            }
            return ((SubjectData) subjects.getSelectedItem()).getSubjectId() == 303 && chapters.getCount() > 1;
        });
        ((androidx.appcompat.widget.Toolbar) filter.findViewById(R.id.anaFilterToolBar)).getMenu()
                .performIdentifierAction(R.id.applyFilter, 0);
        assertTrue(filter.isFinishing());
        Shadows.shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        AppDriver.waitUntil("filtered Latest is empty", () -> latest.getView().findViewById(R.id.empty_view).isShown());
        assertEquals(View.VISIBLE, latest.getView().findViewById(R.id.filterIndicator).getVisibility());

        ((ViewPager) activity.findViewById(R.id.anaViewPager)).setCurrentItem(3);
        AppDriver.waitUntil("question in My Q&A", () -> page(activity, AnaDashboardTabFragment.class, MY_QNA, text));
        TabLayout myTabs = AnaDriver.page(activity, AnaDashboardTabFragment.class, MY_QNA).getView().findViewById(R.id.myQnATabs);
        assertEquals(0, myTabs.getSelectedTabPosition());
    }

    private static boolean page(DashboardActivity activity, Class<? extends androidx.fragment.app.Fragment> cls, String type, String text) {
        androidx.fragment.app.Fragment page = AnaDriver.page(activity, cls, type);
        return page != null && AnaDriver.shownText(page.getView(), text) != null;
    }
}
