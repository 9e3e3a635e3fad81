/*
 * Fetches and shows the topic-wise report of one attempt. onCreate reads the subject colour and
 * the attempt ids from the intent, paints the toolbar and sends one report request through
 * TestManager. The answer returns to this activity through the OnAPIResponseListener callbacks and
 * is matched by tag. On success the parsed map is kept in topicList, and the pager gets one page
 * per key present, in ascending key order. The page fragments call back into getTopicList and
 * getSubjectColorId, so both fields are shared state and must be set before any page is built.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.controller.fragments.TopicWisereportFragment;
import com.quavodor.modules.test.main_test.model.data.TopicWiseReportData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Topic-wise report of one attempt: a page of strong chapters (key 0) and a page of weak chapters
 * (key 1), each a TopicWisereportFragment that reads its rows from getTopicList(). A group the
 * report leaves empty gets no page.
 */
public class TopicWiseReportActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Sent with the request and compared in onAPIResponse, so a response under any other tag
     * leaves the pager untouched.
     */
    private static final String TOPIC_WISE_REPORT_TAG = "TOPIC_WISE_REPORT_TAG";

    private int subjectColorId;
    /**
     * Starts as an empty map rather than null, so getTopicList never returns null; a successful
     * response replaces it as a whole.
     */
    private HashMap<Integer, ArrayList<TopicWiseReportData>> topicList = new HashMap<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate already sees the value.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_wise_report);
        // A colour resource id, resolved by the toolbar here and by the report rows.
        subjectColorId = getIntent().getIntExtra("subjectColorId", R.color.color_primary);
        // Runs after subjectColorId is read because the toolbar resolves that id as a colour;
        // before the read the field is still 0, which is not a valid resource id.
        setupToolbar();
        viewPager = findViewById(R.id.viewPagerTopicReport);
        tabLayout = findViewById(R.id.tabLayoutTopicReport);
        tvNodata = findViewById(R.id.tvNodata);

        // The dialog stays up until one of the three listener callbacks hides it.
        showProgressDialog();
        // Ids absent from the intent are sent as -1; the request is still made.
        new TestManager(new TestParser(), this).doTopicWiseReport(TOPIC_WISE_REPORT_TAG,
                getIntent().getIntExtra("testId", -1), getIntent().getIntExtra("testUserId", -1));
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.topic_wise_report_title);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns the live map, not a copy, so the pages see whatever onAPIResponse stored before it
     * attached the adapter.
     */
    public HashMap<Integer, ArrayList<TopicWiseReportData>> getTopicList() {
        return topicList;
    }

    public int getSubjectColorId() {
        return subjectColorId;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        // A null result only closes the dialog; the screen stays blank with no message.
        if (appData == null) {
            return;
        }
        if (!appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        if (TOPIC_WISE_REPORT_TAG.equals(requestTag)) {
            // The parser keys the lists by Integer 0 (strong) and 1 (weak).
            HashMap<Integer, ArrayList<TopicWiseReportData>> report = (HashMap<Integer, ArrayList<TopicWiseReportData>>) appData.getData();
            // With no report the message replaces the tabs and the pager never gets an adapter.
            if (report == null || report.isEmpty()) {
                tvNodata.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                return;
            }
            // Stored before the adapter is made so the first fragments built by getItem already
            // find their lists.
            topicList = report;
            // HashMap order is not defined, so the keys are sorted: keys {1, 0} become pages [0,
            // 1], strong first, and a lone key {1} gives a single weak page.
            List<Integer> pageKeys = new ArrayList<>(topicList.keySet());
            Collections.sort(pageKeys);
            viewPager.setAdapter(new TopicReportPagerAdapter(getSupportFragmentManager(), pageKeys));
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onInternalServerError(String errorDescription, String requestTag) {
        hideProgressDialog();
        showLongToast(errorDescription);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        // A parse failure only closes the dialog; nothing is shown to the user.
        hideProgressDialog();
    }

    /**
     * Each page passes its report key, not its position, so a report with weak chapters only
     * shows them on the first page.
     */
    private class TopicReportPagerAdapter extends FragmentStatePagerAdapter {
        private List<Integer> pageKeys;

        TopicReportPagerAdapter(FragmentManager fm, List<Integer> pageKeys) {
            super(fm);
            this.pageKeys = pageKeys;
        }

        @Override
        public Fragment getItem(int position) {
            return TopicWisereportFragment.create(pageKeys.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every key other than 0 is titled as weak.
            return pageKeys.get(position) == 0 ? getString(R.string.topic_wise_report_strong)
                    : getString(R.string.topic_wise_report_weak);
        }

        @Override
        public int getCount() {
            return pageKeys.size();
        }
    }
}
