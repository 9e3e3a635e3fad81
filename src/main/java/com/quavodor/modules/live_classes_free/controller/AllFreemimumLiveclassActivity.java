/*
 * Shows free live classes in two tabs, upcoming and past, paged by a ViewPager. The tabs stay
 * hidden while the screen is built. onCreate must call intiUi first, because it sets the layout
 * and finds the views that the later steps use. setUpTabs then hides the progress bar, adds the
 * tabs and wires the tabs and pager so each follows the other. An analytics event is logged on
 * every creation.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.live_classes_free.controller.adapters.AllFreemiumLiveClassPagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class AllFreemimumLiveclassActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    /**
     * Integer view type codes, 0 to 12, that separate the kinds of card in freemium live class
     * lists. Each value must stay unique for the type switching that uses them.
     */
    public interface LiveClassFreemiumItemType {
        int LIVE_CLASS_CARD_DASHBOARD = 0;
        int TEACHER_PROFILE_DETAIL_CARD = 1;
        int TEACHER_PROFILE_TOP_CARD = 2;
        int LIVE_CLASS_QUIZ_RESULT = 3;
        int LIVE_CLASS_ATTEND = 4;
        int LIVE_CLASS_NOT_ATTEND = 5;
        int LIVE_CLASS_DESCRIPTION = 6;
        int LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD = 7;
        int LIVE_CLASS_CARD_HEADER = 8;
        int LIVE_CLASS_DOWNLOADS_NOTES = 9;
        int LIVE_CLASS_QUIZ_RESULT_HEADER = 10;
        int LIVE_CLASS_ENTER_CLASS_CARD = 11;
        int LIVE_CLASS_COURSE_ENROLMENT_CARD = 12;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intiUi();
        setUpToolbar();
        setUpTabs();
        trackFreemiumViewAllLiveClassWebEngageEvent();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Free Live Class");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void intiUi() {
        setContentView(R.layout.activity_all_freemium_live_classes);
        tabLayout = findViewById(R.id.tabs);
        // The tab row is hidden until setUpTabs has added the tabs and the adapter.
        tabLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(AllFreemimumLiveclassActivity.this, progressBar);
        viewPager = findViewById(R.id.viewPagerLiveClass);
    }

    private void setUpTabs() {

        hideProgressBar(progressBar);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText("UPCOMING CLASSES"));
        tabLayout.addTab(tabLayout.newTab().setText("PAST CLASSES"));


        // The adapter gets the tab count, which is 2 after the two addTab calls above, so pages
        // and tabs match one to one.
        final AllFreemiumLiveClassPagerAdapter adapter = new AllFreemiumLiveClassPagerAdapter
                (this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // The two listeners link both directions: swiping the pager selects the matching tab, and
        // tapping a tab moves the pager to its position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {

            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    protected void trackFreemiumViewAllLiveClassWebEngageEvent() {
        final Map<String, String> webEngageventData = new HashMap<>();
        // The event is sent with an empty attribute map, so only its name is recorded.
        AppUtils.trackWebEngageEvent("pg_plus_Freemium_View_All", webEngageventData);
    }

}
