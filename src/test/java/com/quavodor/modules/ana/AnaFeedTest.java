/*
 * Checks that a question asked through the API shows up in the Latest, Popular and My Q&A pages of
 * the A&A pager, and that a Latest filter on another subject hides it. Pages are found through
 * AnaDriver.page by class and by tab type. The filter screen is built from the intent the filter
 * icon started, and its result is fed back to the dashboard by hand. At the end, a detach and
 * reattach of the Popular page checks that it lists the question again.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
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
import com.quavodor.AppTestRunner;
import org.robolectric.Shadows;

/** The A&A tab's feeds (Latest, Popular, My Q&A) and the Latest filter. */
@RunWith(AppTestRunner.class)
public class AnaFeedTest {

    /**
     * Tab types as the pages carry them in the AnATabType argument, kept as strings because
     * AnaDriver.page compares them through String.valueOf.
     */
    private static final String LATEST = "2", MY_QNA = "1";

    @Test
    public void askedQuestionIsInTheFeedsAndAFilterOnAnotherSubjectHidesIt() {
        Intent dashboard = AppDriver.signIn();
        String text = "Which nerve supplies the deltoid " + AnaDriver.unique();
        // Asked before the tab opens, so the question can appear in the pages' first loads.
        AnaDriver.ask(text, 301, 601);
        DashboardActivity activity = AnaDriver.openAnaTab(dashboard);

        AppDriver.waitUntil("question in Latest", () -> AnaDriver.pageShows(activity, AnaDashboardTabFragment.class, LATEST, text));
        AppDriver.waitUntil("question in Popular", () -> AnaDriver.pageShows(activity, PopularQuestionsFragment.class, null, text));

        // The filter icon belongs to the Latest page, so the filter result is expected to change
        // that page only.
        AnaDashboardTabFragment latest = AnaDriver.page(activity, AnaDashboardTabFragment.class, LATEST);
        latest.getView().findViewById(R.id.ivAnAFilter).performClick();
        Intent filterIntent = AppDriver.nextIntent(activity, AnAFilterActivity.class);
        AnAFilterActivity filter = Robolectric.buildActivity(AnAFilterActivity.class, filterIntent).setup().get();
        // Subject 303 differs from the question's subject 301, so applying this filter should drop
        // the question from Latest.
        AnaDriver.pick("subject", filter.findViewById(R.id.spinnerSubject), item -> ((SubjectData) item).getSubjectId(), 303);
        // Applies the filter only after the chapter list for subject 303 has loaded, meaning more
        // than one entry.
        AppDriver.waitUntil("Pharmacology's chapters", () -> ((Spinner) filter.findViewById(R.id.spinnerChapter)).getCount() > 1);
        ((Toolbar) filter.findViewById(R.id.anaFilterToolBar)).getMenu()
                .performIdentifierAction(R.id.applyFilter, 0);
        // The apply action finishes the filter screen at once, with no wait.
        assertTrue(filter.isFinishing());
        // Hands the filter's result to the dashboard, which passes it on to the Latest page.
        Shadows.shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        // The indicator shows that a filter is active on the page.
        assertEquals(View.VISIBLE, latest.getView().findViewById(R.id.filterIndicator).getVisibility());
        // Polls until the reloaded Latest list no longer shows the question.
        AppDriver.waitUntil("Latest without the Anatomy question", () -> !AnaDriver.pageShows(activity, AnaDashboardTabFragment.class, LATEST, text));

        ((ViewPager) activity.findViewById(R.id.anaViewPager)).setCurrentItem(3);
        // Pager index 3 is expected to hold the My Q&A page.
        AppDriver.waitUntil("question in My Q&A", () -> AnaDriver.pageShows(activity, AnaDashboardTabFragment.class, MY_QNA, text));
        TabLayout myTabs = AnaDriver.page(activity, AnaDashboardTabFragment.class, MY_QNA).getView().findViewById(R.id.myQnATabs);
        // The My Q&A page's inner tabs start on their first tab.
        assertEquals(0, myTabs.getSelectedTabPosition());

        // A page the pager lets go while the user is two tabs away, and shows again on return
        // (FragmentPagerAdapter detaches and attaches it), lists the question again.
        PopularQuestionsFragment popular = AnaDriver.page(activity, PopularQuestionsFragment.class, null);
        // commitNow runs each transaction at once, so the page's view is torn down and built again
        // before the wait begins.
        popular.getParentFragmentManager().beginTransaction().detach(popular).commitNow();
        popular.getParentFragmentManager().beginTransaction().attach(popular).commitNow();
        AppDriver.waitUntil("question in Popular again", () -> AnaDriver.pageShows(activity, PopularQuestionsFragment.class, null, text));
    }
}
