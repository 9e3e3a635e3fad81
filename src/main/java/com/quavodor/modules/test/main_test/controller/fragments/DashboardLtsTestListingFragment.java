/*
 * Lists the tests for one tab, backed by local database data, and lets the user filter them, start
 * a test or open its report. The fragment's arguments choose the tab, a DbDataFetchTask loads the
 * tests a moment after the view is created, and onDataFetch fills the master list and the
 * LtsTestListAdapter. The filter bottom sheet calls applyFilters, which shows either the master
 * list or filtered copies of its items. After a test launched from here returns, or on resume, the
 * adapter's refresh flag triggers a single-test stats request. Its response updates attempts and
 * status on the shown items, on the master list and in the database.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.test.main_test.controller.DbDataFetchTask;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.LtsTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.quavodor.modules.test.main_test.utils.TestUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the callback target for the adapter's button actions, API responses, the filter sheet's
 * selection and the database fetch task, so all of these report back into the same list fields.
 */
public class DashboardLtsTestListingFragment extends TestBaseFragment implements View.OnClickListener, TestConstants.TestBtnActionCallbackListener,
        OnAPIResponseListener, TestFilterBottomSheet.TestFilterBottomSheetCallbackListener, DbDataFetchTask.DbDataFetchCallbackListener {
    /**
     * Tags sent with API requests and matched in the switch in onAPIResponse to pick the handler
     * for each response.
     */
    private static final String REQUEST_TAG_GET_PRE_YEAR_QUESTIONS = "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS";
    private static final String REQUEST_TAG_GET_SINGLE_O_TEST_STATS = "request_tag_get_single_o_test_stats";
    /**
     * Request codes for launching TestLauncherActivity; onActivityResult refreshes a card only for
     * REQUEST_CODE_TEST.
     */
    private static final int REQUEST_CODE_TEST = 1000;
    private static final int REQUEST_CODE_TEST_REPORT = 1001;
    /**
     * Master list: every test from the database, plus a practice-question card at index 0 when
     * such questions arrive; filteredTestListData holds clones of master items that match the
     * current filter.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    private List<TestListingData> filteredTestListData = new ArrayList<>();
    private TextView tvNodata;
    private RecyclerView rcvTestList;
    private ProgressBar progressBar;
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();
    /**
     * Exam name id mapped to exam name, collected in onDataFetch; insertion order keeps the
     * sheet's entries in the order first met, and a repeated id keeps one entry with the last name
     * seen.
     */
    private LinkedHashMap<Integer, String> filterDataMap = new LinkedHashMap<>();
    private FloatingActionButton fabTestFilter;
    /**
     * Copied from the adapter in refreshTestCardUi; positionToRefresh is the only row notified
     * once the stats response is handled.
     */
    private int testIdToRefresh;
    private int positionToRefresh;
    /**
     * Null until the sheet first calls applyFilters; handed back to the sheet on open so it can
     * show the current selection.
     */
    private ArrayList<Integer> appliedFilterList;

    /**
     * The tab is stored under the key "tab", which onViewCreated reads to decide what
     * DbDataFetchTask loads.
     */
    public static DashboardLtsTestListingFragment newInstance(String tab) {
        DashboardLtsTestListingFragment fragment = new DashboardLtsTestListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_lts_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        // Shown before the fetch starts and hidden in onDataFetch or in the API callbacks.
        showProgressBar(progressBar);
        // onDataFetch appends with addAll, so clearing here keeps a recreated view from holding
        // each test twice.
        finalTestListData.clear();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to "ACTIVE" when no tab was passed; without any arguments no fetch is
            // started.
            getTestListFromDb(bundle.getString("tab", "ACTIVE"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();

        // Each time the page becomes visible, a recent-studied entry is recorded and a
        // screen-navigation event is sent to WebEngage.
        if (isVisibleToUser) {
            markAsRecentStudied(bundle.getString("CHAPTER_NAME", "Chapter")
                    , bundle.getString("subTitle", "Revision Notes"), bundle.getString("imageUrl", null));
            WebEngage.get().analytics().screenNavigated("Chapter_Revision_Notes");
        }
    }

    private void getTestListFromDb(String tab) {
        // A Handler created on the main thread runs the task 100 ms later, and the task reports
        // back through onDataFetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new DbDataFetchTask(DashboardLtsTestListingFragment.this, tab).execute();
            }
        }, 100);

    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
        fabTestFilter = view.findViewById(R.id.fabTestFilter);
        fabTestFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is shown on the activity's fragment manager, so the click does nothing
                // while the fragment is detached.
                if (getActivity() != null) {
                    openTestFilterBottomSheet();
                }
            }
        });
    }

    private void openTestFilterBottomSheet() {
        Bundle args = new Bundle();
        // Both the map and the list are serializable, and a null applied list is passed through as
        // null.
        args.putSerializable("filterDataMap", filterDataMap);
        args.putSerializable("appliedFilterList", appliedFilterList);
        TestFilterBottomSheet testFilterBottomSheet = TestFilterBottomSheet.newInstance(args);
        testFilterBottomSheet.setCallbackListener(this);
        testFilterBottomSheet.show(getBaseActivity().getSupportFragmentManager(), "testFilterBottomSheet");
    }

    private void setFilteredList(ArrayList<Integer> appliedFilterList) {
        filteredTestListData.clear();
        // The adapter is removed first, so an empty result leaves no stale rows behind the no-data
        // message.
        rcvTestList.setAdapter(null);
        TestListingData testListDataCloneData;
        if (finalTestListData != null && !finalTestListData.isEmpty()) {
            for (int i = 0; i < finalTestListData.size(); i++) {
                testListDataCloneData = getClone(finalTestListData.get(i));
                testListDataCloneData.setMnCardType(ChapterTestListingCardsType.TEST_CARD);

                // Each clone is added once for every matching id in the selection, so with filter
                // [3, 5] a test with exam id 5 is added once.
                for (int examNameId : appliedFilterList) {
                    if (testListDataCloneData.getExamNameId() == examNameId) {
                        filteredTestListData.add(testListDataCloneData);
                    }
                }
            }

        }

        if (filteredTestListData != null && !filteredTestListData.isEmpty()) {
            // Orders by ascending test index, e.g. indexes 4, 1, 3 become 1, 3, 4, no matter the
            // master list order.
            Collections.sort(filteredTestListData, (testListingData1, t1) -> testListingData1.getTestIndex() - t1.getTestIndex());
            setTestListAdapter(filteredTestListData);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("No Test Available Yet");
        }
    }

    private void setTestListAdapter(List<TestListingData> testListingDataList) {
        // A new adapter is built on every call and given the fragment's arguments; setting it also
        // hides the no-data text.
        if (getBaseActivity() == null) {
            return;
        }
        LtsTestListAdapter testListAdapter = new LtsTestListAdapter(getBaseActivity(), testListingDataList, getArguments());
        testListAdapter.setCallbackListener(this);
        rcvTestList.setAdapter(testListAdapter);
        rcvTestList.setVisibility(View.VISIBLE);
        tvNodata.setVisibility(View.GONE);
    }

    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String screenNavigation) {
    }

    @Override
    public void startTest(TestListingData testListingData, String screenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        // A duration that is empty or the literal text "null" blocks the launch with a toast
        // instead.
        if (TextUtils.isEmpty(testListingData.getDuration()) || testListingData.getDuration().equalsIgnoreCase("null")) {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("IS_PAUSE", testListingData.getIsPause());
        bundle.putString("testScreenNavigation", screenNavigation);
        // A missing or non-numeric expiration id falls back to 0.
        bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES);
        bundle.putString("TEST_END_DATE", testListingData.getTestEndDate());
        bundle.putString("TEST_MARKS", testListingData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());

        Intent testLauncherIntent = new Intent(getActivity(), TestLauncherActivity.class);
        testLauncherIntent.putExtras(bundle);
        // The launched screen's result returns to onActivityResult with this code, which refreshes
        // the test's card.
        startActivityForResult(testLauncherIntent, REQUEST_CODE_TEST);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptHistoryDataList, String screenNavigation) {
        // TestUtils decides from the end date and feature whether the report may open; otherwise
        // the user is told when it will be available.
        if (TestUtils.canNavigateToReportScreen(testListingData.getTestEndDate(), testListingData.getTestFeature())) {
            if (getBaseActivity() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("passedTestName", testListingData.getTestDisplayName());
            bundle.putString("testScreenNavigation", screenNavigation);
            bundle.putString("testId", testListingData.getTestId());
            bundle.putString("testType", testListingData.getTestType());
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES);
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testUserId", testListingData.getTestUserId());

            Intent testReportsLauncherIntent = new Intent(getActivity(), TestLauncherActivity.class);
            testReportsLauncherIntent.putExtras(bundle);
            startActivityForResult(testReportsLauncherIntent, REQUEST_CODE_TEST_REPORT);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            if (getBaseActivity() == null) {
                return;
            }
            String testEndDate = testListingData.getTestEndDate();
            // When the end date is empty or "null", nothing is shown and the tap has no visible
            // effect.
            if (!TextUtils.isEmpty(testEndDate) && !testEndDate.equalsIgnoreCase("null")) {
                long testEndDateInMills = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate);
                // The message holds the end date formatted as "MMM dd yyyy", a comma and then the
                // time as "hh:mm aa", with no space after the comma.
                String msg = "Reports will be available after" + "\n"
                        + DateTimeUtils.getDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate), "MMM dd yyyy") + ","
                        + DateTimeUtils.formatTimeInAmPm(testEndDateInMills, "hh:mm aa");

                getBaseActivity().showPopupMessage(msg, "Info", "OK");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume; with no adapter set yet, refreshTestCardUi returns
        // without doing anything.
        refreshTestCardUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }

        // Results from the report screen (REQUEST_CODE_TEST_REPORT) trigger no refresh.
        if (requestCode == REQUEST_CODE_TEST) {
            refreshTestCardUi();
        }
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Callbacks arriving after the fragment has detached are dropped, since the views may no
        // longer be usable.
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {
                    case REQUEST_TAG_GET_PRE_YEAR_QUESTIONS:
                        // For this tag the response data is cast to a list of questions; a null or
                        // empty list adds no card.
                        questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                        if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                            // Previous-year questions are shown as a card at the top of the list
                            TestListingData mNCard = new TestListingData();
                            mNCard.setData(questionDataArrayList);
                            mNCard.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                            // Putting the card at index 0 and rebuilding with the master list
                            // shows all tests again, replacing any filtered view.
                            finalTestListData.add(0, mNCard);
                            setTestListAdapter(finalTestListData);
                        }
                        break;

                    case REQUEST_TAG_GET_SINGLE_O_TEST_STATS:
                        handleSingleTestStatsResponse(appData);
                        break;
                }
            } else {
                // A null AppData only hides the progress bar; a failed one goes to the base
                // fragment's common error handling.
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String tag, String message) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
    }

    private void handleSingleTestStatsResponse(AppData appData) {
        // Starts the refresh from a single stats response: attempts are set on the adapter's shown
        // items and on the master list, the derived status is saved to the database, and it is
        // then copied to shown items with the same test id. Only TEST_CARD items are touched, so
        // the practice-question card is skipped.
        progressBar.setVisibility(View.GONE);
        if (appData != null && rcvTestList != null && rcvTestList.getAdapter() != null) {
            LtsTestListAdapter testListAdapter = (LtsTestListAdapter) rcvTestList.getAdapter();
            List<TestListingData> testListingDataList = testListAdapter.getTestList();

            if (testListingDataList == null || testListingDataList.isEmpty()) {
                return;
            }
            // Keys are test id strings and values are that test's attempt history; a test with no
            // key keeps its current attempts.
            HashMap<String, List<AttemptHistoryData>> attemptsAndTestsMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
            List<AttemptHistoryData> attemptHistoryDataList = null;
            TestListingData testListingData = null;


            for (int i = 0; i < testListingDataList.size(); i++) {
                testListingData = testListingDataList.get(i);
                String testId = null;
                if (testListingData != null && testListingData.getMnCardType() == ChapterTestListingCardsType.TEST_CARD) {
                    testId = testListingData.getTestId();
                    if (attemptsAndTestsMap.containsKey(testId)) {
                        attemptHistoryDataList = attemptsAndTestsMap.get(testId);
                        testListingData.setAttemptsList(attemptHistoryDataList);
                    }
                }
            }
            TestListingData oTestListingData = null;
            for (int i = 0; i < finalTestListData.size(); i++) {
                oTestListingData = finalTestListData.get(i);
                String testId = null;
                if (oTestListingData != null && oTestListingData.getMnCardType() == ChapterTestListingCardsType.TEST_CARD) {
                    testId = oTestListingData.getTestId();
                    if (attemptsAndTestsMap.containsKey(testId)) {
                        attemptHistoryDataList = attemptsAndTestsMap.get(testId);
                        oTestListingData.setAttemptsList(attemptHistoryDataList);
                        // Computes status, percentage and test user id from the attempts and
                        // writes them to the database record and to this master item.
                        updateTestListDataInDb(oTestListingData, testId, oTestListingData.getAttemptsList(), oTestListingData.getTestCategory());
                        // When a filter is active, the shown items are clones, so the derived
                        // values are copied across by test id; with the master list shown,
                        // shownData is the same object and the copy changes nothing.
                        for (TestListingData shownData : testListingDataList) {
                            if (shownData != null && shownData.getMnCardType() == ChapterTestListingCardsType.TEST_CARD && TextUtils.equals(testId, shownData.getTestId())) {
                                shownData.setTestStateStatus(oTestListingData.getTestStateStatus());
                                shownData.setPercentage(oTestListingData.getPercentage());
                                shownData.setTestUserId(oTestListingData.getTestUserId());
                            }
                        }
                    }
                }
            }
            if (testListAdapter != null) {
                // Only the row recorded in refreshTestCardUi is redrawn, even if the map updated
                // other tests.
                testListAdapter.notifyItemChanged(positionToRefresh);
            }

        }

    }

    private void refreshTestCardUi() {
        // Returns early until an adapter with a non-empty list exists, such as on the first
        // onResume before the database fetch completes.
        if (rcvTestList == null || rcvTestList.getAdapter() == null || ((LtsTestListAdapter) rcvTestList.getAdapter()).getTestList() == null
                || ((LtsTestListAdapter) rcvTestList.getAdapter()).getTestList().isEmpty()) {
            return;
        }
        LtsTestListAdapter testListAdapter = (LtsTestListAdapter) rcvTestList.getAdapter();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Acts only when the adapter has set its refresh flag and a profile is loaded; the
        // response comes back through onAPIResponse under the single-test stats tag.
        if (testListAdapter != null && newProfileData != null && testListAdapter.refresh) {
            positionToRefresh = testListAdapter.positionToRefresh;
            testIdToRefresh = testListAdapter.testIdToRefresh;
            // The user id is turned into a String by concatenation before being sent.
            String userId = newProfileData.getUserId() + "";
            new TestManager(new TestParser(), this).getTestStatsforSingleTest(userId, testIdToRefresh, REQUEST_TAG_GET_SINGLE_O_TEST_STATS, "");
        }
    }

    /**
     * Field-by-field copy so the filtered list can set its own card type without touching the
     * master items. The attempts list is shared, not copied, and the card type is not carried
     * over.
     */
    private TestListingData getClone(TestListingData original) {
        TestListingData clone = new TestListingData();
        clone.setTestId(original.getTestId());
        clone.setNoOfQuestions(original.getNoOfQuestions());
        clone.setTestIndex(original.getTestIndex());
        clone.setTestStartDate(original.getTestStartDate());
        clone.setTestStartTimeInMillis(original.getTestStartTimeInMillis());
        clone.setTestEndDate(original.getTestEndDate());
        clone.setTestEndTimeInMillis(original.getTestEndTimeInMillis());
        clone.setTestName(original.getTestName());
        clone.setTestmarks(original.getTestmarks());
        clone.setDuration(original.getDuration());
        clone.setIsPaid(original.getIsPaid());
        clone.setIsPause(original.getIsPause());
        clone.setHasAccess(original.getHasAccess());
        clone.setTestmaxAttempts(original.getTestmaxAttempts());
        clone.setTestFeature(original.getTestFeature());
        clone.setTestType(original.getTestType());
        clone.setTestActualName(original.getTestActualName());
        clone.setTestDisplayName(original.getTestDisplayName());
        clone.setTestExpirationId(original.getTestExpirationId());
        clone.setTestGradeId(original.getTestGradeId());
        clone.setTestCanStart(original.getTestCanStart());
        clone.setLocation(original.getLocation());
        clone.setPreNotes(original.getPreNotes());
        clone.setPostNotes(original.getPostNotes());
        clone.setClassId(original.getClassId());
        clone.setCourseId(original.getCourseId());
        clone.setDifficultyLevel(original.getDifficultyLevel());
        clone.setTestCategory(original.getTestCategory());
        clone.setAttemptsList(original.getAttemptsList());
        clone.setExamName(original.getExamName());
        clone.setExamNameId(original.getExamNameId());
        clone.setExamTypeId(original.getExamTypeId());
        clone.setPercentage(original.getPercentage());
        clone.setTestStateStatus(original.getTestStateStatus());
        clone.setTestUserId(original.getTestUserId());

        return clone;
    }


    @Override
    public void applyFilters(ArrayList<Integer> selectedFilterId) {
        appliedFilterList = selectedFilterId;
        if (appliedFilterList != null && !appliedFilterList.isEmpty()) {
            // A selection of only the sheet's "all" id shows the master list; any other selection,
            // e.g. [all, 3], goes through setFilteredList and keeps only tests whose exam id is
            // one of the ids.
            if (appliedFilterList.size() == 1 && appliedFilterList.get(0).intValue() == TestFilterBottomSheet.allFilterItemId) {
                setTestListAdapter(finalTestListData);
            } else {
                setFilteredList(appliedFilterList);
            }

        }
    }

    private void updateTestListDataInDb(TestListingData testListingData, String testId, List<AttemptHistoryData> attemptsList, int testCategoryId) {
        // Status comes from the first attempt: status 1 gives RESUME, 2 gives VIEW_REPORT and
        // marks the stored test completed, and any other value keeps TAKE_TEST. An empty or null
        // attempts list changes nothing.
        if (attemptsList != null && !attemptsList.isEmpty()) {
            int testStatus = TestConstants.TEST_STATE_STATUS.TAKE_TEST;
            TestListingData testListData;
            TestManager testManager = new TestManager();
            // The stored record is read by test id and category, changed and written back through
            // the same TestManager.
            testListData = testManager.getTestData(testId, testCategoryId);
            if (attemptsList.get(0).getStatus() == 1) {
                testStatus = TestConstants.TEST_STATE_STATUS.RESUME;
            } else if (attemptsList.get(0).getStatus() == 2) {
                testStatus = TestConstants.TEST_STATE_STATUS.VIEW_REPORT;
                if (testListData != null) {
                    testListData.setIsTestCompleted(TestConstants.TEST_STATUS.COMPLETED);
                }
            }

            // Percentage and test user id are both derived from the attempts list and are applied
            // only when a stored record was found.
            float percentage = getUserPercentage(testListData, attemptsList);
            if (testListData != null) {
                testListData.setTestStateStatus(testStatus);
                testListData.setPercentage(percentage);

                int testuserId = getTestUserId(attemptsList);
                testListData.setTestUserId(testuserId);
                testManager.updateTestDataInDb(testListData);

                // The in-memory item receives the same values as the database, so the list matches
                // without a new fetch.
                testListingData.setTestStateStatus(testStatus);
                testListingData.setPercentage(percentage);
                testListingData.setTestUserId(testuserId);
            }

        }
    }

    @Override
    public void onDataFetch(List<TestListingData> testListingDataList) {
        // Each fetched item is marked as a test card and adds its exam to the filter map before
        // the whole list is appended to the master list.
        if (testListingDataList != null && !testListingDataList.isEmpty()) {
            TestListingData testListingData;
            for (int i = 0; i < testListingDataList.size(); i++) {
                testListingData = testListingDataList.get(i);
                testListingData.setMnCardType(ChapterTestListingCardsType.TEST_CARD);
                filterDataMap.put(testListingData.getExamNameId(), testListingData.getExamName());
            }

            finalTestListData.addAll(testListingDataList);
            setTestListAdapter(finalTestListData);

            // The filter button appears only when this Remote Config flag is true, and Remote
            // Config reads an unset key as false.
            if (FirebaseRemoteConfig.getInstance().getBoolean("is_call_exam_type_api_for_neet_pg_plus_app")) {
                fabTestFilter.setVisibility(View.VISIBLE);
            } else {
                fabTestFilter.setVisibility(View.GONE);
            }

        } else {
            // An empty or null result shows the no-data text and leaves the filter button as laid
            // out.
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("No Test Available Yet");
        }
        // Runs on both branches, so the progress bar shown in onViewCreated is always hidden once
        // the fetch reports back.
        hideProgressBar(progressBar);
    }
}
