/*
 * Shows a test report as one tab per kept attempt, each page being an AttemptHistoryFragmentNew.
 * onCreate reads the test's identifiers from the intent extras and sets up the toolbar, then
 * loaddata shows a progress dialog and sends one of two requests: the test-generator report or the
 * attempt history. Both requests use the tag "get_attempt_history", so onAPIResponse handles their
 * results in the same way. That handler fills the totals, marks, percentile, ranks and filtered
 * attempt list, and only then calls setUpTabLayout, which builds the tabs and the pager adapter
 * from those fields.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.test.main_test.controller.fragments.AttemptHistoryFragmentNew;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestStatsData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AttemptHistoryActivity extends BaseActivity implements
        OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {

    /**
     * Filled from the first stats entry in onAPIResponse before setUpTabLayout runs. Their values
     * are handed to the adapter constructor at that moment.
     */
    private int testId, subjectId, textbookId, chapterId,
            testCategory, totalNoOfQues;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private float max_marks;
    private String percentile;
    private int navigationFrom, plannerTest_SubCat;
    private int subjectColorId = R.color.color_primary;
    /**
     * Collects the kept attempts. The adapter holds this same list, so pager position i reads
     * element i.
     */
    private List<AttemptHistoryData> attemptHistoryDatas = new ArrayList<AttemptHistoryData>();
    private String rank;
    private String refRank;
    /**
     * Replaced in onCreate whenever extras exist; it then becomes "" if the sender gave no
     * "testFeature".
     */
    private String testFeature = "1";
    /**
     * Set by getTestReportForTestGen before its request is sent, so the shared response handler
     * can tell the two request kinds apart.
     */
    boolean isThisTGReport = false;
    private int sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceSstate) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceSstate);
        setContentView(R.layout.test_attempt_history_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // testId comes in as a String extra and is parsed with 0 as the second argument. The
            // other ids are typed extras with -1 as their default, and the key spellings must
            // match what the sender used.
            testId = AppUtils.parseInt(bundle.getString("testId", ""), 0);
            subjectId = bundle.getInt("subjectId", -1);
            // textbookID is stored as a long extra and narrowed to int here.
            textbookId = (int) bundle.getLong("textbookID", -1);
            chapterId = bundle.getInt("chapter1d", -1);
            testFeature = bundle.getString("testFeature","");
            testCategory = bundle.getInt("testCategory",-1);
            subjectColorId = bundle.getInt("subjectColorId",R.color.color_primary);
        }


        // Runs after the extras are read because it colours the app bar from subjectColorId.
        setupToolbar();

        loaddata();
    }
@Override
    protected void onResume() {
    super.onResume();
}



    private void loaddata() {
        // The dialog shown here is dismissed by hideProgressDialog in every API callback below.
        showProgressDialog();
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR) {
            getTestReportForTestGen();
        } else{
            int testUserId = getIntent().getExtras().getInt(
                    "testUserId", 0);
            TestManager testManager = new TestManager(new TestParser(), this);
            // The tag "get_attempt_history" routes the reply to the matching branch of
            // onAPIResponse.
            testManager.getAtemptHistory("get_attempt_history", "" + testUserId);
        }



    }

    @Override
    protected void setupToolbar() {
        AppBarLayout app_bar_layout = (AppBarLayout) findViewById(
                R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Report");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The outer app bar takes the subject colour, while the toolbar inside it is always
        // painted color_primary.
        app_bar_layout.setBackgroundColor(getResources().getColor(subjectColorId));
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Tabs are labelled in descending order. With attempts = 3 the tabs read "Attempt 3", "Attempt
     * 2", "Attempt 1", so tab 0 carries the highest number but shows attemptHistoryDatas.get(0).
     * With 0 attempts no tabs are added and the adapter count is 0.
     */
    private void setUpTabLayout(int attempts) {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        for (int i = attempts; i >= 1; i--) {
            tabLayout.addTab(tabLayout.newTab().setText("Attempt " + i));

        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The tab count equals the number of kept attempts, so getCount matches the list size and
        // getItem stays inside it.
        final ReportActivityViewPagerAdapter viewpagerAdapter = new
                ReportActivityViewPagerAdapter(getSupportFragmentManager(), getIntent().getExtras(), tabLayout.getTabCount(), testId, testCategory, totalNoOfQues, max_marks, percentile, attemptHistoryDatas, navigationFrom, rank, refRank);
        viewPager.setAdapter(viewpagerAdapter);
        // The page listener moves the tab indicator when the user swipes, and the tab listener
        // below moves the pager when a tab is tapped; together they keep the two in step both
        // ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-static inner class, so getItem reads subjectId, textbookId, chapterId and testFeature
     * straight from the activity, while everything else comes from the values copied into its own
     * fields at construction.
     */
    public class ReportActivityViewPagerAdapter extends FragmentStatePagerAdapter {
        private Bundle bundle;
        int noofTabs, testId, totalNoOfQues, testCategory;
        private float max_marks;
        private String percentile;
        List<AttemptHistoryData> attemptHistoryDataList;
        private int navigationFrom;
        private String rank;
        private String refRank;

        public ReportActivityViewPagerAdapter(FragmentManager fm, Bundle bundle,
                                              int noofTabs, int testId, int testCategory, int totalNoOfQues, float max_marks, String percentile, List<AttemptHistoryData> attemptHistoryDataList, int navigationFrom, String rank, String refRank) {
            super(fm);
            this.noofTabs = noofTabs;
            this.testId = testId;
            this.totalNoOfQues = totalNoOfQues;
            this.max_marks = max_marks;
            this.percentile = percentile;
            this.testCategory = testCategory;
            this.attemptHistoryDataList = attemptHistoryDataList;
            this.navigationFrom = navigationFrom;
            this.bundle = bundle;
            this.rank = rank;
            this.refRank = refRank;
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps directly to the list index, so the tab labelled "Attempt N" at
            // position i shows element i.
            AttemptHistoryData attemptHistoryData = attemptHistoryDataList.get(position);
            // The bundle is the activity's intent extras, and it is passed whole to every page.
            int testUserId = bundle.getInt("testUserId", 0);
            String chapterName = bundle.getString("CHAPTER_NAME", "");
            String passedTestName = bundle.getString("passedTestName", "");
            AttemptHistoryFragmentNew attemptHistoryFragment = AttemptHistoryFragmentNew.create(bundle,subjectId, textbookId, chapterId, testFeature, testId, testUserId, testCategory, totalNoOfQues, max_marks, percentile, attemptHistoryData, navigationFrom, chapterName, passedTestName, rank, refRank);

            return attemptHistoryFragment;
        }


        @Override
        public int getCount() {
            return noofTabs;
        }
    }


    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null) {
            if (appData.isSucceeded()) {
                if (tag.equals("get_attempt_history")) {
                    // For this tag the payload is read through getData() as a list of stats, and
                    // only its first element is used.
                    ArrayList<TestStatsData> statsDataList = (ArrayList<TestStatsData>) appData.getData();
                    if (isThisTGReport) {
                        trackTGFinishOType(statsDataList);
                    }
                    totalNoOfQues = statsDataList.get(0).getTotalQuestions();
                    max_marks = statsDataList.get(0).getMaxMarks();
                    // Percentile is taken only when it is non-null, not the literal text "null"
                    // and not empty; otherwise the field keeps its previous value, which starts as
                    // null.
                    if(statsDataList.get(0).getPercentile() != null && !statsDataList.get(0).getPercentile().equals("null") && !statsDataList.get(0).getPercentile().equals("")) {
                        percentile = statsDataList.get(0).getPercentile();
                    }
                    rank = statsDataList.get(0).getRank();
                    refRank = statsDataList.get(0).getRefRank();
                    List<AttemptHistoryData> attemptHistoryDataList = statsDataList.get(0).getAttemptHistory();
                    // keep only attempts with status 0 or 2
                    for (int i = 0; i < attemptHistoryDataList.size(); i++) {
                        // For example, statuses [0, 1, 2] keep two attempts and give two tabs.
                        // Status 1, which TestInstructionActivity treats as a resumable attempt,
                        // is dropped.
                        if (attemptHistoryDataList.get(i).getStatus() == 0 || attemptHistoryDataList.get(i).getStatus() == 2) {
                            attemptHistoryDatas.add(attemptHistoryDataList.get(i));
                        }
                    }
                    int noOfAttemptHistory = attemptHistoryDatas.size();
                    // Built only here, after the list is filled, because the adapter captures the
                    // list and the count when it is created.
                    setUpTabLayout(noOfAttemptHistory);
                }
            }
            else {
                // Failed responses go to the base class handler, while a null appData only
                // dismisses the dialog.
                handleCommonErrors(appData);
            }
        }
    }


    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure dismisses the dialog without any message, and no tabs are built.
        hideProgressDialog();
    }


    private void getTestReportForTestGen() {
        isThisTGReport = true;
        TestManager testManager1 = new TestManager(new TestParser(), this);
        int testUserId = getIntent().getExtras().getInt("testUserId", 0);
        // The reply comes back with the same tag as the attempt-history call, so the same parsing
        // path reads it.
        testManager1.getTestReportForTestGen("" + testUserId,
                "" + QuavodorApplication.getInstance().getNewProfileData().getUserId(),
                "get_attempt_history");
    }

    private void sendConsumptionTracking(ArrayList<TestStatsData> statsDataList) {
    }

    private String getOfflineParamsQueryString() {
        return "";
    }

    @Override
    public void onBackPressed() {
        if (plannerTest_SubCat > 0) {
            notifyFinish(false);
        }
        super.onBackPressed();
    }

    private void trackTGFinishOType(ArrayList<TestStatsData> statsDataList) {
    }

    private void notifyFinish(boolean isShareClicked) {
    }





    @Override
    public void progressDialogDismissed() {

    }
}
