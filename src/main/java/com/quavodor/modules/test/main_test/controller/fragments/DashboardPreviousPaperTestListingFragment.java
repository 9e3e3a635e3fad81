/*
 * Shows a dashboard list of past-year paper tests, topped by a practice-question card when
 * questions are available. Once the view exists, the fragment binds its views, sets the toolbar
 * and asks TestManager for the test list, passing itself as the listener. Every list result
 * replaces the test rows in finalTestListData and rebuilds the adapter. Adapter button callbacks
 * launch TestLauncherActivity. When the fragment resumes or a launched test returns, and the
 * adapter has flagged a row for refresh, stats for that one test are fetched and merged into the
 * matching rows by test id.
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
import com.quavodor.modules.test.main_test.controller.adapters.PastYearPapersTestListAdapter;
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

import org.json.JSONException;

/**
 * Acts as the callback for four roles: view clicks, test-list fetch results, adapter row buttons,
 * and generic API responses routed by request tag. Each callback first checks that the fragment is
 * still attached, except the list-result and failure callbacks.
 */
public class DashboardPreviousPaperTestListingFragment extends TestBaseFragment implements View.OnClickListener, TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener, OnAPIResponseListener {
    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * Backing list shared with the adapter. It holds at most the practice card, with card type
     * NEET_PRACTICE_QUESTION_CARD and inserted at index 0, followed by test rows with type
     * TEST_CARD. Code that changes it must then rebuild the adapter or notify it.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Copied from the adapter in refreshTestCardUi. handleSingleTestStatsResponse later uses
     * positionToRefresh to redraw that row.
     */
    private int positionToRefresh, testIdToRefresh;
    /**
     * Questions behind the practice card. refreshItem updates its entries in place, so the card
     * object sees the changes without being rebuilt.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();


    /**
     * The bundle becomes the fragment arguments. onHandleCommonError and the offline fallback in
     * onInternalServerError do nothing when the arguments are null.
     */
    public static DashboardPreviousPaperTestListingFragment newInstance(Bundle bundle) {
        DashboardPreviousPaperTestListingFragment fragment = new DashboardPreviousPaperTestListingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run before the fetch, because getPreviousYearQuestions passes the
        // progressBar field to showProgressBar and that field is only assigned in initUi.
        initUi(view);
        setUpToolBar(view);
        setClickListener();
        getPreviousYearQuestions();
    }

    private void setUpToolBar(View view) {
        // The cast requires a DashboardActivity host; any other host throws ClassCastException
        // here.
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.setTheme(0);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Past Year Papers");
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
        view.findViewById(R.id.app_bar_layout).setVisibility(View.VISIBLE);
    }

    private void setClickListener() {
    }


    private void getPreviousYearQuestions() {
        // Skips the request while the fragment is detached, so no spinner is shown and no callback
        // is expected.
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);

        // Results come back through the TestDataFetchListener callbacks implemented below, not
        // through a return value.
        new TestManager().fetchCourseLevelPreviousYearQuestions(this, "get_test_list_tag", "" + 315);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> oTestList) {
        hideProgressBar(progressBar);

        // Earlier test rows are removed first, so a repeated fetch replaces them; the question card
        // is kept. Only test rows get card type 2; handleSingleTestStatsResponse relies on that type
        // to find them.
        removeTestRows();
        // With a null or empty list, no test rows are added, but the adapter is still rebuilt so
        // the stale rows removed above disappear from the screen.
        if (oTestList != null && !oTestList.isEmpty()) {
            for (int i = 0; i < oTestList.size(); i++) {
                oTestList.get(i).setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }

            finalTestListData.addAll(oTestList);
        }

        setTestListAdapter();
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> oTestList, HashMap<String, List<AttemptHistoryData>> atempHistoryData) {
        hideProgressBar(progressBar);
        removeTestRows();
        if (oTestList != null && !oTestList.isEmpty()) {

            for (int i = 0; i < oTestList.size(); i++) {
                oTestList.get(i).setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }

            finalTestListData.addAll(oTestList);
        }
        setTestListAdapter();
    }

    @Override
    public void onDataNotFound() {
        // Only toggles visibility and text; finalTestListData and the current adapter are left
        // unchanged.
        if (getBaseActivity() == null) {
            return;
        }

        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Test Available Yet");
    }

    @Override
    public void onFailureTestListingDataFetch(String error) {
        hideProgressBar(progressBar);
        showShortToast(error);
    }

    private void removeTestRows() {
        // Walks from the end so a removal never shifts an index not yet visited. For example, with
        // [card, test, test], i=2 removes a test, i=1 removes a test, and i=0 keeps the card.
        for (int i = finalTestListData.size() - 1; i >= 0; i--) {
            if (finalTestListData.get(i).getMnCardType() == ChapterTestListingCardsType.TEST_CARD) {
                finalTestListData.remove(i);
            }
        }
    }

    @Override
    public void onHandleCommonError(AppData appData) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(appData);
    }


    /**
     * A fresh adapter is built over the shared list each time rather than notifying the old one.
     * Setting this fragment as its callback is what routes row buttons to startTest and the other
     * screen-opening methods.
     */
    private void setTestListAdapter() {
        if (getBaseActivity() == null) {
            return;
        }
        PastYearPapersTestListAdapter testListAdapter = new PastYearPapersTestListAdapter(getBaseActivity(), finalTestListData);
        testListAdapter.setCallbackListener(this);
        rcvTestList.setAdapter(testListAdapter);
    }


    @Override
    public void startTest(TestListingData oTestListingData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }

        // A duration that is empty or the literal text "null" counts as missing, and the test is
        // refused with a toast.
        if (!TextUtils.isEmpty(oTestListingData.getDuration()) && !oTestListingData.getDuration().equalsIgnoreCase("null")) {
            Bundle args = new Bundle();
            args.putString("passedTestName", oTestListingData.getTestDisplayName());
            args.putString("testId", oTestListingData.getTestId());
            args.putString("testType", oTestListingData.getTestType());
            args.putString("testFeature", oTestListingData.getTestFeature());
            args.putInt("IS_PAUSE", oTestListingData.getIsPause());
            args.putString("testScreenNavigation", testScreenNavigation);
            args.putInt("testCategory", TestConstants.TEST_CATEGORY.COURSE_LEVEL_PAST_YEAR_PAPERS);
            args.putInt("TestExpirationId", AppUtils.parseInt(oTestListingData.getTestExpirationId(), 0));
            args.putString("TEST_MARKS", oTestListingData.getTestmarks());
            args.putString("TOTAL_QUESTIONS", oTestListingData.getNoOfQuestions());
            Intent i = new Intent(getActivity(), TestLauncherActivity.class);
            i.putExtras(args);
            // This request code is what makes onActivityResult call refreshTestCardUi when the
            // launcher closes.
            startActivityForResult(i, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);

            // Called right after starting the activity so the slide animation applies to that
            // transition.
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
        }
    }

    @Override
    public void openTestReportScreen(TestListingData oTestListingData, List<AttemptHistoryData> oAttemptHistoryData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("passedTestName", oTestListingData.getTestDisplayName());
        args.putString("testScreenNavigation", testScreenNavigation);
        args.putString("testId", oTestListingData.getTestId());
        args.putString("testType", oTestListingData.getTestType());
        args.putString("testFeature", oTestListingData.getTestFeature());
        args.putInt("testCategory", TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES);
        args.putString("testFeature", oTestListingData.getTestFeature());
        // The test user id is derived from the attempt history by getTestUserId.
        args.putInt("testUserId", getTestUserId(oAttemptHistoryData));
        Intent i = new Intent(getActivity(), TestLauncherActivity.class);
        i.putExtras(args);
        startActivityForResult(i, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);

        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void openViewSolutionsScreen(TestListingData oTestListingData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }

        // With no connection, only a toast is shown and the solutions screen is not opened.
        if (!AppUtils.isInternetConnected(getActivity())) {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        } else {
            Intent i = new Intent(getActivity(), TestLauncherActivity.class);
            Bundle args = new Bundle();
            args.putString("testId", oTestListingData.getTestId());
            args.putBoolean("ViewSolutions", true);
            args.putInt("subjectColorId", R.color.color_primary);
            args.putString("testScreenNavigation", testScreenNavigation);
            args.putString("testId", oTestListingData.getTestId());
            args.putString("testType", oTestListingData.getTestType());
            args.putString("testFeature", oTestListingData.getTestFeature());
            args.putInt("testCategory", TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES);
            args.putString("testFeature", oTestListingData.getTestFeature());
            i.putExtras(args);
            startActivityForResult(i, TestConstants.REQUEST_CODE.OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE);

            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume; refreshTestCardUi returns early until an adapter is set
        // and the list is non-empty.
        refreshTestCardUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }
        // Only two request codes are handled; results for the report and solutions request codes
        // cause no change here.
        switch (requestCode) {
            case TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE: {
                refreshTestCardUi();
                break;
            }

            case TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE: {
                if (Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null) {
                    // Expects a serialized AppData under "updatedQuestionsList" whose data is a
                    // map of TestQuestionData. The cast is unchecked, so a different payload fails
                    // only when the map entries are read.
                    AppData oAppData = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                    if (oAppData != null) {
                        HashMap<Integer, TestQuestionData> oData = (HashMap<Integer, TestQuestionData>) oAppData.getData();
                        if (oData != null) {
                            refreshItem(oData);
                        }
                    }
                }
                break;
            }

        }
    }


    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (getBaseActivity() == null) {
            return;
        }

        // The spinner is hidden for every response, successful or not. A null appData does nothing
        // else.
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                        questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                        if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                            TestListingData testListingData = new TestListingData();
                            testListingData.setData(questionDataArrayList);
                            testListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                            // Inserting at index 0 puts the practice card above the test rows, and
                            // removeTestRows leaves it in place on later list fetches.
                            finalTestListData.add(0, testListingData);
                            setTestListAdapter();
                        }
                        break;
                    case "request_tag_get_single_o_test_stats":
                        handleSingleTestStatsResponse(appData);
                        break;
                }

            } else
                handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String str, String tag) {
        // Only the "fetch_slos" tag is handled. It falls back to questions stored on the device
        // for the subject, textbook and chapter ids in the arguments, each defaulting to 0 when
        // absent.
        if ("fetch_slos".equals(tag)) {
            Bundle args = getArguments();
            if (getBaseActivity() == null || args == null) {
                return;
            }
            int subjectId = args.getInt("subjectId", 0);
            long ntbid = args.getLong("textbookID", 0);
            int chapterId = args.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            TestManager oTestManager = new TestManager();
            ArrayList<TestQuestionData> oListingArray = oTestManager.getAllTestQuestionsListByChapter(subjectId, ntbid, chapterId);
            if (oListingArray != null && !oListingArray.isEmpty()) {
                questionDataArrayList = oListingArray;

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
    public void onAPIParsingException(JSONException occuredException, String requestTag) {
    }

    /**
     * For each returned question, scans questionDataArrayList for entries with the same question
     * id and copies the answer and attempt status onto them. It then notifies position 0, where
     * the practice card is inserted.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> oData) {
        PastYearPapersTestListAdapter adapter = (PastYearPapersTestListAdapter) rcvTestList.getAdapter();

        // The adapter is read before rcvTestList is null-checked, so the null check on rcvTestList
        // cannot prevent a failure on the line above.
        if (rcvTestList != null && adapter != null && questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            if (oData != null && !oData.isEmpty()) {
                int pos = 0;

                for (Map.Entry<Integer, TestQuestionData> q : oData.entrySet()) {
                    TestQuestionData question = q.getValue();

                    for (int l = 0; l < questionDataArrayList.size(); l++) {
                        if (question.getQuestionId() == questionDataArrayList.get(l).getQuestionId()) {
                            questionDataArrayList.get(l).setUserAnswerStatus(question.getUserAnswerStatus());
                            questionDataArrayList.get(l).setAttemptStatus(question.getAttemptStatus());
                        }
                    }
                }

                adapter.notifyItemChanged(pos);
            }
        }
    }

    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        // The response data is cast to a map from test id to attempt history. Only TEST_CARD rows
        // whose id is a key get a new attempts list; the other rows keep theirs.
        if (appData != null && !finalTestListData.isEmpty()) {
            HashMap<String, List<AttemptHistoryData>> oData = (HashMap<String, List<AttemptHistoryData>>) appData.getData();

            for (int j = 0; j < finalTestListData.size(); j++) {
                TestListingData oTestListingData = finalTestListData.get(j);

                if (oTestListingData != null && oTestListingData.getMnCardType() == ChapterTestListingCardsType.TEST_CARD) {
                    String testId = oTestListingData.getTestId();
                    if (oData.containsKey(testId)) {
                        oTestListingData.setAttemptsList(oData.get(testId));
                    }
                }
            }

            PastYearPapersTestListAdapter adapter = (PastYearPapersTestListAdapter) rcvTestList.getAdapter();
            if (adapter != null) {
                // Every matching row's data was updated, but only the row at positionToRefresh is
                // redrawn.
                adapter.notifyItemChanged(positionToRefresh);
            }
        }
    }

    private void refreshTestCardUi() {
        // Nothing to refresh before the first adapter is set or while the list is empty.
        if (rcvTestList == null || rcvTestList.getAdapter() == null || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }
        PastYearPapersTestListAdapter oTestListAdapter = (PastYearPapersTestListAdapter) rcvTestList.getAdapter();
        NewProfileData oUserProfileData = QuavodorApplication.getInstance().getNewProfileData();

        // Acts only when the adapter's refresh flag is set and a profile is loaded. The row
        // position and test id are copied from the adapter, and the response returns through
        // onAPIResponse under "request_tag_get_single_o_test_stats".
        if (oTestListAdapter != null && oUserProfileData != null && oTestListAdapter.refresh) {
            positionToRefresh = oTestListAdapter.positionToRefresh;
            testIdToRefresh = oTestListAdapter.testIdToRefresh;
            // The user id is appended to an empty string to pass it as a String.
            String mUserId = oUserProfileData.getUserId() + "";
            TestManager oTestManager = new TestManager(new TestParser(), this);
            oTestManager.getTestStatsforSingleTest(mUserId, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
        }
    }
}
