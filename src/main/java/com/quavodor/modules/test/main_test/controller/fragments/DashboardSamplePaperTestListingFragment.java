/*
 * Lists the current course's sample-paper tests inside the dashboard and opens
 * TestLauncherActivity to start a test, see its report or view solutions. When the view is
 * created, the shared finalTestListData is cleared and a TestManager fetch is started. The fetch
 * callbacks mark each item as a test card, append it to that list and rebuild the
 * SamplePaperTestListAdapter over it. Row actions come back through the adapter's callback
 * interface. On resume, and when the launcher returns, a refresh flagged by the adapter
 * re-requests one test's stats and writes the attempts into the matching cards.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.ChapterTestListAdapter;
import com.quavodor.modules.test.main_test.controller.adapters.SamplePaperTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class DashboardSamplePaperTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener, OnAPIResponseListener {

    private RecyclerView rcvTestList;
    private TextView tvNodata;
    private int testIdToRefresh;
    /**
     * Adapter row copied in refreshTestCardUi before the stats request;
     * handleSingleTestStatsResponse redraws only this row when the response arrives.
     */
    private int positionToRefresh;
    /**
     * Backing list for every adapter built here. It is cleared each time the view is created, and
     * successful fetches then append with addAll.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Questions behind the practice-question card kept at index 0; refreshItem updates their
     * answer and attempt status in place, matched by question id.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();


    /**
     * The bundle becomes the fragment's arguments, and it should not be null. onHandleCommonError
     * drops errors when arguments are null, and onInternalServerError reads subjectId, textbookID
     * and chapter1d from them.
     */
    public static DashboardSamplePaperTestListingFragment newInstance(Bundle bundle) {
        DashboardSamplePaperTestListingFragment fragment = new DashboardSamplePaperTestListingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_listing, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setUpToolBar(view);
        setClickListener();
        // The fetch callbacks append instead of replacing, so without this clear a recreated view
        // would show the earlier items again, followed by the new ones.
        finalTestListData.clear();
        getSamplePapersTestList();

    }

    private void setUpToolBar(View view) {
        // The cast means the host must be DashboardActivity; any other host throws
        // ClassCastException here.
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.setTheme(0);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Sample Papers");
        }
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
        View app_bar_layout = view.findViewById(R.id.app_bar_layout);
        app_bar_layout.setVisibility(View.VISIBLE);
    }

    private void getSamplePapersTestList() {
        // With no host activity, neither the spinner nor the request is started.
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // The course id is sent as a string; the result comes back on this fragment through the
        // TestDataFetchListener methods.
        new TestManager().fetchDashboardSamplePapersTestListData(this, "get_test_list_tag", "" + courseId);
    }


    /**
     * Each item is marked as a test card, because handleSingleTestStatsResponse only attaches
     * attempts to that card type. With a null or empty result nothing is appended, but the adapter
     * is still rebuilt over the current list, so an empty list shows no rows rather than the
     * no-data text.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListData) {
        hideProgressBar(progressBar);
        if (testListData != null && !testListData.isEmpty()) {
            for (int pos = 0; pos < testListData.size(); pos++) {
                testListData.get(pos).setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }
            finalTestListData.addAll(testListData);
        }
        setTestListAdapter();

    }

    /**
     * Handled exactly like the single-argument overload; the attempt-history map is not read, so
     * cards get attempts only through the single-test stats refresh.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListData, HashMap<String, List<AttemptHistoryData>> map) {
        hideProgressBar(progressBar);
        if (testListData != null && !testListData.isEmpty()) {
            for (int pos = 0; pos < testListData.size(); pos++) {
                testListData.get(pos).setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }
            finalTestListData.addAll(testListData);
        }
        setTestListAdapter();

    }

    /**
     * Hides the list and shows the no-data text; any adapter already set stays attached.
     */
    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Test Available Yet");
    }

    @Override
    public void onFailureTestListingDataFetch(String message) {
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    /**
     * Errors are passed to the host activity only when the fragment has both a host and arguments;
     * otherwise they are dropped.
     */
    @Override
    public void onHandleCommonError(AppData data) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(data);

    }

    private void setClickListener() {

    }

    /**
     * A new adapter is built on every call over the same finalTestListData, so whatever the list
     * holds at that moment becomes the visible rows.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null) {
            return;
        }
        SamplePaperTestListAdapter samplePaperTestListAdapter = new SamplePaperTestListAdapter(getBaseActivity(), finalTestListData);
        samplePaperTestListAdapter.setCallbackListener(this);
        rcvTestList.setAdapter(samplePaperTestListAdapter);
    }

    /**
     * A test starts only when its duration is non-empty and is not the text "null" in any letter
     * case. For example, "60" opens the launcher, while "" or "NULL" shows a toast instead. The
     * expiration id falls back to 0 when AppUtils.parseInt cannot parse it. The category sent here
     * is COURSE_LEVEL_SAMPLE_PAPERS, while the report and solutions paths send SAMPLE_PAPERS.
     */
    @Override
    public void startTest(TestListingData testListingDataa, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(testListingDataa.getDuration()) && !testListingDataa.getDuration().equalsIgnoreCase("null")) {
            bundle.putString("passedTestName", testListingDataa.getTestDisplayName());
            bundle.putString("testId", testListingDataa.getTestId());
            bundle.putString("testType", testListingDataa.getTestType());
            bundle.putString("testFeature", testListingDataa.getTestFeature());
            bundle.putInt("IS_PAUSE", testListingDataa.getIsPause());
            bundle.putString("testScreenNavigation", testScreenNavigation);
            bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.COURSE_LEVEL_SAMPLE_PAPERS);
            bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingDataa.getTestExpirationId(), 0));
            bundle.putString("TEST_MARKS", testListingDataa.getTestmarks());
            bundle.putString("TOTAL_QUESTIONS", testListingDataa.getNoOfQuestions());
            Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            intent.putExtras(bundle);
            // This request code is what makes onActivityResult call refreshTestCardUi when the
            // launcher closes.
            startActivityForResult(intent, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
        }
    }

    /**
     * Opens the launcher in report mode for the chosen test; the testUserId extra is derived from
     * the test's attempt history by getTestUserId.
     */
    @Override
    public void openTestReportScreen(TestListingData testListingDatam, List<AttemptHistoryData> attemptHistoryData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putString("testId", testListingDatam.getTestId());
        bundle.putString("testType", testListingDatam.getTestType());
        bundle.putString("testFeature", testListingDatam.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);
        bundle.putString("testFeature", testListingDatam.getTestFeature());
        bundle.putInt("testUserId", getTestUserId(attemptHistoryData));
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);

    }

    /**
     * A network connection is checked first; when offline, a toast is shown and no screen is
     * opened.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingDatam, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        if (AppUtils.isInternetConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("testId", testListingDatam.getTestId());
            bundle.putBoolean("ViewSolutions", true);
            bundle.putInt("subjectColorId", R.color.color_primary);
            bundle.putString("testFeature", testListingDatam.getTestFeature());
            bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);
            bundle.putString("testScreenNavigation", testScreenNavigation);
            intent.putExtras(bundle);
            startActivityForResult(intent, TestConstants.REQUEST_CODE.OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }

    }

    /**
     * Runs on every resume, but refreshTestCardUi only sends a request when the adapter has
     * flagged a pending refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTestCardUi();

    }

    /**
     * Only the launcher and practice-question request codes do any work here; report and solution
     * returns fall through with nothing done. Practice-question updates are applied only on
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }
        switch (requestCode) {
            case TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE: {
                refreshTestCardUi();
            }
            break;
            case TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE:
                break;
            case TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE: {
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        AppData appData = (AppData) extras.getSerializable("updatedQuestionsList");
                        if (appData != null) {
                            // The serialized AppData is expected to carry a map of updated
                            // questions keyed by Integer; refreshItem uses only the map's values.
                            HashMap<Integer, TestQuestionData> updatedQuestionsList = (HashMap<Integer, TestQuestionData>) appData.getData();
                            if (updatedQuestionsList != null)
                                refreshItem(updatedQuestionsList);
                        }
                    }
                }
                break;
            }
            case TestConstants.REQUEST_CODE.OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE:
                break;
        }
    }

    /**
     * Once a host exists, the spinner is hidden for every response, a null AppData is ignored and
     * failed responses go to handleCommonErrors. A previous-year question list becomes one
     * practice-question card, and a single-test stats response is applied by
     * handleSingleTestStatsResponse.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {
                    case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                        questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                        if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                            TestListingData testListingData = new TestListingData();
                            testListingData.setData(questionDataArrayList);
                            testListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                            // Inserting at index 0 puts the practice card ahead of the test cards,
                            // and refreshItem relies on this when it redraws row 0. Each further
                            // response adds another card at the top.
                            finalTestListData.add(0, testListingData);
                            setTestListAdapter();
                        }
                        break;
                    case "request_tag_get_single_o_test_stats":
                        handleSingleTestStatsResponse(appData);
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * Work is done only when the second argument equals "fetch_slos". In that case the practice
     * card is built from questions stored for the subject, textbook and chapter ids in the
     * arguments, each of which defaults to 0. For any other value, even the spinner is left as it
     * is.
     */
    @Override
    public void onInternalServerError(String tag, String errorMessage) {
        if ("fetch_slos".equals(errorMessage)) {
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null) {
                return;
            }
            int subjectId = bundle.getInt("subjectId", 0);
            long conceptID = bundle.getLong("textbookID", 0);
            int chapter1d = bundle.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            ArrayList<TestQuestionData> allTestQuestionsListByChapter = new TestManager().getAllTestQuestionsListByChapter(subjectId, conceptID, chapter1d);
            if (allTestQuestionsListByChapter != null && !allTestQuestionsListByChapter.isEmpty()) {
                questionDataArrayList = allTestQuestionsListByChapter;
                if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                    TestListingData testListingData = new TestListingData();
                    testListingData.setData(questionDataArrayList);
                    testListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                    finalTestListData.add(0, testListingData);
                    setTestListAdapter();
                }
            }
        }
    }


    @Override
    public void onAPIParsingException(JSONException jsonException, String errorMessage) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Copies the answer status and attempt status from each updated question onto every list entry
     * with the same question id, then redraws row 0, where the practice card sits. The nested
     * loops cost the number of updates times the list size. Nothing happens when no adapter is
     * attached or either collection is empty.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> updatedQuestionsList) {
        ChapterTestListAdapter chapterTestListAdapter = (ChapterTestListAdapter) rcvTestList.getAdapter();
        if (rcvTestList == null || chapterTestListAdapter == null) {
            return;
        }
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty() && updatedQuestionsList != null && !updatedQuestionsList.isEmpty()) {
            Set<Map.Entry<Integer, TestQuestionData>> entries = updatedQuestionsList.entrySet();
            for (Map.Entry<Integer, TestQuestionData> integerTestListingDataEntry : entries) {
                TestQuestionData value = integerTestListingDataEntry.getValue();
                for (int i = 0; i < questionDataArrayList.size(); i++) {
                    if (value.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {
                        questionDataArrayList.get(i).setUserAnswerStatus(value.getUserAnswerStatus());
                        questionDataArrayList.get(i).setAttemptStatus(value.getAttemptStatus());
                    }

                }
            }
            chapterTestListAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Sets the attempt list on each test card whose test id is a key in the stats map, skipping
     * null entries and practice cards; cards without a key keep their current attempts. For
     * example, with the map {"12": attempts} and cards for tests 12 and 15, only card 12 changes.
     * Only positionToRefresh is redrawn, so that row must still be the card that asked for the
     * refresh.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || finalTestListData.isEmpty()) {
            return;
        }
        HashMap<String, List<AttemptHistoryData>> attemptHistoryDataHashMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData testListingDataa = finalTestListData.get(i);
            if (testListingDataa == null || testListingDataa.getMnCardType() != ChapterTestListingCardsType.TEST_CARD) {
                continue;
            }
            String testId = testListingDataa.getTestId();
            if (attemptHistoryDataHashMap.containsKey(testId)) {
                List<AttemptHistoryData> attemptHistoryData = attemptHistoryDataHashMap.get(testId);
                testListingDataa.setAttemptsList(attemptHistoryData);

            }

        }
        SamplePaperTestListAdapter samplePaperTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        if (samplePaperTestListAdapter != null) {
            samplePaperTestListAdapter.notifyItemChanged(positionToRefresh);
        }
    }

    /**
     * Requires an attached adapter, a non-empty list and a loaded profile. The adapter's refresh
     * flag decides whether a request is made, and its saved row and test id decide which test's
     * stats are fetched for the user. The row is stored before the request, so the response
     * arriving under request_tag_get_single_o_test_stats knows which row to redraw.
     */
    private void refreshTestCardUi() {
        if (rcvTestList == null || rcvTestList.getAdapter() == null || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }
        SamplePaperTestListAdapter testListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (testListAdapter == null || newProfileData == null) return;
        if (testListAdapter.refresh) {
            positionToRefresh = testListAdapter.positionToRefresh;
            testIdToRefresh = testListAdapter.testIdToRefresh;
            String userId="" + newProfileData.getUserId();
            TestManager testManager = new TestManager(new TestParser(), this);
            testManager.getTestStatsforSingleTest(userId, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
        }
    }


}
