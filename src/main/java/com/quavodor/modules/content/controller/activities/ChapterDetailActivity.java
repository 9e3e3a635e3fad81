/*
 * Shows the study features of one chapter as tabs over a pager. The launching intent's extras
 * carry the chapter title and the list of features to show. onCreate runs four steps in a fixed
 * order: load views and extras, set up the toolbar, build the tabs, then pick the first tab. Both
 * setUpTabs and selectTab read from the extras bundle that initViews stores. setUpTabs records
 * each feature's tab position in fetureIndex, and selectTab uses those positions to open a tab
 * chosen by a quick link.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.content.controller.adapter.ChapterFeaturePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterDetailActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Bundle bundle;
    private int index=0;
    /**
     * Maps a feature label to the tab position it was given in setUpTabs; features that are not
     * offered have no entry.
     */
    private HashMap<String,Integer> fetureIndex=new HashMap<>();
    /**
     * Deleted in onDestroy if another class has assigned a file here, so a downloaded PDF lasts
     * only as long as this screen.
     */
    public File downloadedPdfFile;

    /**
     * Order matters: initViews must run first because it sets bundle, and selectTab must run after
     * setUpTabs has filled fetureIndex.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar();
        setUpTabs();
        selectTab();
    }

    private void initViews(){
        setContentView(R.layout.activity_chapter_feature);
        viewPager=findViewById(R.id.view_pager_chapter_features);
        tabLayout=findViewById(R.id.tab_layout_chap_features);
        // Kept in a field so that setupToolbar, setUpTabs and selectTab can read the same extras.
        bundle=getIntent().getExtras();
    }

    @Override
    protected void setupToolbar() {
        Toolbar tlbSearch = findViewById(R.id.tlbSearch);
        tlbSearch.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(tlbSearch);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
             supportActionBar.setDisplayShowTitleEnabled(false);
             supportActionBar.setDisplayHomeAsUpEnabled(true);
             supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // The chapter name is set as the toolbar title only when the key exists and its value is
        // non-null.
        if(bundle.containsKey("CHAPTER_NAME") && bundle.getString("CHAPTER_NAME") != null)
            tlbSearch.setTitle(bundle.getString("CHAPTER_NAME"));
    }

    /**
     * Tabs are added in a fixed order (VIDEOS, LIVE CLASS, TESTS, NOTES, Board Paper Questions),
     * whatever order the extras list uses. Each feature that is present takes the next index. For
     * example, a list holding NOTES and TESTS gives TESTS 0 and NOTES 1.
     */
    private void setUpTabs() {
        ArrayList<String> relaxList=bundle.getStringArrayList("ChapterFeaturekey");
        // If there is no feature list, or it is empty, no tabs or adapter are created and a toast
        // is shown.
        if(relaxList == null || relaxList.isEmpty()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        List<String> tabNames=new ArrayList<>();
        if(relaxList.contains("VIDEOS")){
            tabLayout.addTab(tabLayout.newTab().setText("VIDEOS"));
            tabNames.add("VIDEOS");
            fetureIndex.put("VIDEOS",index);
            index++;
        }
        if(relaxList.contains("LIVE CLASS")){
            tabLayout.addTab(tabLayout.newTab().setText("LIVE CLASS"));
            tabNames.add("LIVE CLASS");
            fetureIndex.put("LIVE CLASS",index);
            index++;
        }
        if(relaxList.contains("TESTS")){
            tabNames.add("TESTS");
            tabLayout.addTab(tabLayout.newTab().setText("TESTS"));
            fetureIndex.put("TESTS",index);
            index++;
        }
        if(relaxList.contains("NOTES")){
            tabLayout.addTab(tabLayout.newTab().setText("NOTES"));
            tabNames.add("NOTES");
            fetureIndex.put("NOTES",index);
            index++;
        }
        if(relaxList.contains("Board Paper Questions")){
            tabNames.add("Board Paper Questions");
            tabLayout.addTab(tabLayout.newTab().setText("Board Paper Questions"));
            fetureIndex.put("Board Paper Questions",index);
            index++;
        }
        // tabNames follows the same order as fetureIndex, so each adapter page lines up with the
        // index stored for its feature.
        ChapterFeaturePagerAdapter chapterFeaturePagerAdapter=new ChapterFeaturePagerAdapter(
                getSupportFragmentManager(), getIntent().getExtras(),
                tabNames);
        viewPager.setAdapter(chapterFeaturePagerAdapter);
        // Links the tab strip to the pager so that selecting a tab changes the page.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void selectTab(){
        ArrayList<String> relaxList = bundle.getStringArrayList("ChapterFeaturekey");
        if(relaxList == null || relaxList.isEmpty()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        // An openFromQuickLink value of 0 (also the default when the extra is missing) means a
        // normal launch, and the first tab stays selected.
        if (getIntent().getIntExtra("openFromQuickLink", 0) != 0) {
            int concept_type = getIntent().getIntExtra("contentType", 0);
            TabLayout.Tab tab;
            Integer tabIndex;
            // Content type from the quick link decides which feature tab opens first
            switch (concept_type) {
                // Code 1 opens TESTS, 3 opens NOTES and 6 opens VIDEOS. Any other code, or a
                // feature this chapter lacks (a null index), leaves the selection unchanged.
                case 1:
                    tabIndex = fetureIndex.get("TESTS");
                    tab = tabIndex != null ? tabLayout.getTabAt(tabIndex) : null;
                    if (tab != null)
                        tab.select();
                    break;
                case 3:
                    tabIndex = fetureIndex.get("NOTES");
                    tab = tabIndex != null ? tabLayout.getTabAt(tabIndex) : null;
                    if (tab != null)
                        tab.select();
                    break;
                case 6:
                    tabIndex = fetureIndex.get("VIDEOS");
                    tab = tabIndex != null ? tabLayout.getTabAt(tabIndex) : null;
                    if (tab != null)
                        tab.select();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(downloadedPdfFile!=null)
            downloadedPdfFile.delete();
        super.onDestroy();
    }
}
