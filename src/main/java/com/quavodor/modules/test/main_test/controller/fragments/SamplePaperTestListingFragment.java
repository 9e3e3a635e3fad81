/*
 * Lists the sample-paper tests for the subject and course passed in the fragment arguments, and
 * can put a previous-year practice question card above them. The test list is fetched through
 * TestManager in onViewCreated; each result is tagged as a TEST_CARD, appended to
 * finalTestListData, and shown by a new SamplePaperTestListAdapter. The practice card comes from a
 * separate chain: fetchSloIds, then onSloDataFetch, then a TestManager request whose response
 * reaches onAPIResponse. If the SLO request hits a server error, onInternalServerError builds the
 * card from the chapter's questions instead. Returning from launched screens or resuming refreshes
 * one test row's attempt stats, or copies updated answer statuses into the practice card's
 * questions.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SamplePaperTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener,TestConstants.NeetDataCallbackListener,
        OnAPIResponseListener, ContentManager.ContentDataFetchListener {

    private RecyclerView rcvTestList;
    private ProgressBar progressBar;
    private TextView tvNodata;
    /**
     * Rows backing the adapter: when a practice card exists it sits at index 0, with the TEST_CARD
     * rows after it in fetch order.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Questions behind the practice card. The adapter reads this list through the Neet callbacks,
     * and refreshItem updates its elements in place.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();
    /**
     * Copied from the adapter in refreshTestCardUi; handleSingleTestStatsResponse notifies this
     * row when the stats arrive.
     */
    private int positionToRefresh;
    /**
     * Test id copied from the adapter in refreshTestCardUi and sent with the single-test stats
     * request.
     */
    private int testIdToRefresh;

    public static SamplePaperTestListingFragment newInstance(Bundle args) {
        SamplePaperTestListingFragment fragment = new SamplePaperTestListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        // The list is a field that lives as long as the fragment instance, so it is emptied before
        // refetching. Without this, a recreated view would append the same tests a second time.
        finalTestListData.clear();
        getSamplePapersTestList();
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
    }

    private void setClickListener() {
    }

    @Override
    public void onClick(View v) {
    }

    private void getNeetTestQuestions() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        fetchSloIds();
    }

    /**
     * Does nothing when there is no activity or no arguments, so the progress bar is never shown
     * in that case.
     */
    private void getSamplePapersTestList() {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        showProgressBar(progressBar);

        // Missing ids default to 0. They are sent as strings, so a subjectId of 12 goes out as
        // "12". The literal "3,5" is passed unchanged as the last argument.
        int subjectId = bundle.getInt("subjectId", 0);
        int courseId = bundle.getInt("courseId", 0);

        TestManager testManager = new TestManager();
        testManager.fetchSamplePapersTestListData(this, "get_test_list_tag",
                subjectId + "", courseId + "", "3,5");
    }

    /**
     * Each item is tagged as a TEST_CARD before it is appended. handleSingleTestStatsResponse
     * later updates only rows with this tag. The adapter is rebuilt even for a null or empty
     * result, so the list is then shown empty rather than left stale.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingDataList) {
        hideProgressBar(progressBar);
        if (testListingDataList != null && !testListingDataList.isEmpty()) {
            // card type 2: sample paper test card
            for (int i = 0; i < testListingDataList.size(); i++) {
                testListingDataList.get(i).setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }
            finalTestListData.addAll(testListingDataList);
        }
        setTestListAdapter();
    }

    /**
     * The SLO ids string from ContentManager becomes the argument of the previous-year request.
     * That response returns to onAPIResponse under the tag "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS".
     * The textbook id is stored as a long and narrowed to int for the parser.
     */
    @Override
    public void onSloDataFetch(List<SloData> mSloDataList, String mSloIds) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = bundle.getInt("subjectId", 0);
        long textbookId = bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager(new TestParser(subjectId, (int) textbookId, chapterId), this);
        testManager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS", mSloIds);
    }

    /**
     * Hides the list and shows the fixed message in its place. Nothing on this path puts the list
     * back.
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
    public void onFailureTestListingDataFetch(String errorMessage) {
        // The progress bar is hidden on this path too.
        hideProgressBar(progressBar);
        showShortToast(errorMessage);
    }

    /**
     * Error handling is left to the hosting activity, but only while arguments are still attached.
     */
    @Override
    public void onHandleCommonError(AppData appData) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * Builds a fresh adapter over the same finalTestListData list each time rows change. It
     * registers this fragment for both button actions and Neet data, which is how startTest, the
     * report and solution openers, and the getNeet methods get called.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        int subjectId = bundle.getInt("subjectId", 0);
        long textbookId = bundle.getLong("textbookID", 0);
        SamplePaperTestListAdapter adapter = new SamplePaperTestListAdapter(getBaseActivity(), finalTestListData, subjectId, (int) textbookId, getArguments());
        adapter.setCallbackListener(this);
        adapter.setDataCallbackListener(this);
        rcvTestList.setAdapter(adapter);
    }


    /**
     * The result comes back to onActivityResult under OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE,
     * which triggers refreshTestCardUi.
     */
    @Override
    public void startTest(TestListingData testListingData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        Bundle testLaunchBundle = new Bundle();
        testLaunchBundle.putString("passedTestName", testListingData.getTestDisplayName());
        testLaunchBundle.putString("testId", testListingData.getTestId());
        testLaunchBundle.putString("testType", testListingData.getTestType());
        testLaunchBundle.putString("testFeature", testListingData.getTestFeature());
        testLaunchBundle.putInt("IS_PAUSE", testListingData.getIsPause());
        testLaunchBundle.putString("testScreenNavigation", testScreenNavigation);
        testLaunchBundle.putInt("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);
        // The expiration id arrives as a string and is parsed with 0 as the fallback value.
        testLaunchBundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
        testLaunchBundle.putString("TEST_MARKS", testListingData.getTestmarks());
        testLaunchBundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(testLaunchBundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * The attempt-history map is dropped; only the list goes through the single-argument handler.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingDataList, HashMap<String, List<AttemptHistoryData>> testTestAttemptListMap) {
        onSuccessTestListingDataFetch(testListingDataList);
    }

    /**
     * The report screen receives the subject, textbook and chapter ids from this fragment's
     * arguments. It also receives a testUserId taken from the attempt history.
     */
    @Override
    public void openTestReportScreen(TestListingData
                                             testListingDataList, List<AttemptHistoryData> attemptHistoryList, String testScreenNavigation) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        // This writes into the fragment's own arguments bundle, not reportBundle, so the name
        // stays in this fragment's arguments after the call.
        bundle.putString("passedTestName", testListingDataList.getTestDisplayName());

        int subjectId = bundle.getInt("subjectId", 0);
        long textbookId = bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        Bundle reportBundle = new Bundle();
        reportBundle.putString("testScreenNavigation", testScreenNavigation);
        reportBundle.putString("testId", testListingDataList.getTestId());
        reportBundle.putString("testType", testListingDataList.getTestType());
        reportBundle.putString("testFeature", testListingDataList.getTestFeature());
        reportBundle.putInt("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);

        reportBundle.putInt("subjectId", subjectId);
        reportBundle.putLong("textbookID", textbookId);
        reportBundle.putInt("chapter1d", chapterId);

        reportBundle.putString("testFeature", testListingDataList.getTestFeature());
        reportBundle.putInt("testUserId", getTestUserId(attemptHistoryList));

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(reportBundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Opens solutions only while a network connection is reported; otherwise it shows a toast and
     * launches nothing.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingDataList, String
            testScreenNavigation) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        if (AppUtils.isInternetConnected(getActivity())) {
            Intent i = new Intent(getActivity(), TestLauncherActivity.class);
            Bundle testLaunchBundle = new Bundle();
            testLaunchBundle.putString("testId", testListingDataList.getTestId());
            testLaunchBundle.putBoolean("ViewSolutions", true);
            // The colour id is always the primary colour here and is not read from the arguments.
            testLaunchBundle.putInt("subjectColorId", R.color.color_primary);
            testLaunchBundle.putInt("subjectId", bundle.getInt("subjectId", 0));
            testLaunchBundle.putString("testFeature", testListingDataList.getTestFeature());
            testLaunchBundle.putInt("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);
            testLaunchBundle.putString("testScreenNavigation", testScreenNavigation);
            i.putExtras(testLaunchBundle);
            startActivityForResult(i, TestConstants.REQUEST_CODE.OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded asynchronously, so on the first resume refreshTestCardUi usually
        // finds no adapter yet and returns early.
        refreshTestCardUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }
        // The report request code is matched but does nothing. Unknown codes fall through
        // untouched.
        switch (requestCode) {
            case TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE:
                refreshTestCardUi();
                break;
            case TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE:
                break;
            case TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE:
                // Only a successful practice result that carries extras is applied. A cancelled
                // practice screen leaves the card as it was.
                if (Activity.RESULT_OK != resultCode || data == null || data.getExtras() == null) {
                    break;
                }
                AppData appData = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                if (appData == null) {
                    break;
                }
                // The payload is a map of question data keyed by Integer. refreshItem matches
                // entries by each value's question id and ignores the keys.
                HashMap<Integer, TestQuestionData> updatedQuestionsList = (HashMap<Integer, TestQuestionData>) appData.getData();
                if (updatedQuestionsList != null) {
                    refreshItem(updatedQuestionsList);
                }
                break;
        }
    }

    /**
     * The chapter id selects the SLOs. Success arrives in onSloDataFetch; a server error arrives
     * in onInternalServerError with the tag "fetch_slos".
     */
    private void fetchSloIds() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int chapterId = bundle.getInt("chapter1d", 0);
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getSloData(this, "fetch_slos", chapterId);
    }

    /**
     * Returns the field itself, not a copy, so the adapter and refreshItem work on the same
     * question objects.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    /**
     * Collects the ids of every loaded practice question and leaves the selection to TestManager,
     * scoped by subject, textbook and chapter. For questions with ids 4, 9 and 15, the list passed
     * is [4, 9, 15].
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        ArrayList<TestQuestionData> allAttemptedQuestionsList = new ArrayList<>();
        Bundle bundle = getArguments();
        ArrayList<Integer> questionIdList = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                questionIdList.add(testQuestionData.getQuestionId());
            }
        }
        int subjectId = bundle.getInt("subjectId", 0);
        int textbookId = (int) bundle.getLong("textbookID", 0);
        int chapter1d = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager();
        allAttemptedQuestionsList = testManager.getNeetAllAttemptedQuestionsList(questionIdList, subjectId, textbookId, chapter1d);
        return allAttemptedQuestionsList;
    }

    /**
     * Returns an empty list when there are no arguments. Otherwise it passes the ids of all loaded
     * questions, not only the correct ones; any narrowing is done by the TestManager call.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        ArrayList<TestQuestionData> allCorrectQuestionsList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return allCorrectQuestionsList;
        }
        ArrayList<Integer> correctQuestionIdList = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                correctQuestionIdList.add(testQuestionData.getQuestionId());
            }
        }
        int subjectId = bundle.getInt("subjectId", 0);
        int textbookId = (int) bundle.getLong("textbookID", 0);
        int chapter1d = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager();
        allCorrectQuestionsList = testManager.getNeetCorrectQuestionsList(correctQuestionIdList, subjectId, textbookId, chapter1d);

        return allCorrectQuestionsList;
    }

    /**
     * Builds the same id list as the attempted-question query; only the TestManager method
     * differs.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        ArrayList<TestQuestionData> allUnAttemptedQuestionsList = new ArrayList<>();
        Bundle bundle = getArguments();
        ArrayList<Integer> questionIdList = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData testQuestionData1 : questionDataArrayList) {
                questionIdList.add(testQuestionData1.getQuestionId());
            }
        }
        int subjectId = bundle.getInt("subjectId", 0);
        int textbookId = (int) bundle.getLong("textbookID", 0);
        int chapter1d = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager();
        allUnAttemptedQuestionsList = testManager.getAllUnAttemptedQuestionsList(questionIdList, subjectId, textbookId, chapter1d);

        return allUnAttemptedQuestionsList;
    }

    /**
     * The position string from the adapter is sent under the "questionId" key. The result returns
     * to onActivityResult, where updated statuses are merged back through refreshItem.
     */
    @Override
    public void openNeetTestPracticeActivity(String questionPosition) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        int subjectId = bundle.getInt("subjectId", 0);
        long textbookId = bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        Bundle testScreenBundle = new Bundle();
        testScreenBundle.putString("testScreenNavigation", "Neet Test Practice");
        testScreenBundle.putString("passedChapterName", "TODO");
        testScreenBundle.putString("questionId", questionPosition);

        testScreenBundle.putInt("subjectId", subjectId);
        testScreenBundle.putLong("textbookID", textbookId);
        testScreenBundle.putInt("chapter1d", chapterId);

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(testScreenBundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }


    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (getBaseActivity() == null) {
            return;
        }
        // The progress bar is hidden before the null check, so a null response still clears the
        // spinner.
        hideProgressBar(progressBar);
        if (appData == null) {
            return;
        }
        if (appData.isSucceeded()) {
            switch (requestTag) {
                case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                    // This replaces the question list with the response data even when that data
                    // is null or empty. In that case no card is added and refreshItem later
                    // returns early.
                    questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                    if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                        // card type 1: previous year questions card, shown first
                        TestListingData testListingData = new TestListingData();
                        testListingData.setData(questionDataArrayList);
                        testListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                        // Inserted at index 0 so the practice card comes before the tests.
                        // refreshItem depends on this position when it notifies row 0.
                        finalTestListData.add(0, testListingData);
                        setTestListAdapter();
                    }
                    break;
                case "request_tag_get_single_o_test_stats":
                    handleSingleTestStatsResponse(appData);
                    break;
                default:
                    break;
            }
        } else {
            // Failed responses, whatever their tag, go to the inherited common-error handler.
            handleCommonErrors(appData);
        }
    }

    /**
     * Only a failure of the SLO request is handled here. In that case the practice card is built
     * from every question TestManager returns for the chapter, with no SLO filter; other request
     * tags are ignored.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        if ("fetch_slos".equals(requestTag)) {
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null) {
                return;
            }
            int subjectId = bundle.getInt("subjectId", 0);
            long textbookId = bundle.getLong("textbookID", 0);
            int chapterId = bundle.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            ArrayList<TestQuestionData> allTestQuestionsList = new TestManager().getAllTestQuestionsListByChapter(subjectId, textbookId, chapterId);
            if (allTestQuestionsList != null && !allTestQuestionsList.isEmpty()) {
                questionDataArrayList = allTestQuestionsList;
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

    /**
     * A parsing failure only clears the spinner; no card or message is shown.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
    }

    /**
     * Copies user answer status and attempt status from each updated question onto the loaded
     * question with the same id. For example, an entry whose question id is 42 updates the list
     * element with id 42. This is a nested scan, so the cost is the map size times the list size.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> updatedQuestionsList) {
        RecyclerView.Adapter<?> chapterTestListAdapter = rcvTestList.getAdapter();
        if (rcvTestList == null || chapterTestListAdapter == null || questionDataArrayList == null || questionDataArrayList.isEmpty() || updatedQuestionsList == null || updatedQuestionsList.isEmpty()) {
            return;
        }
        Iterator iterator = updatedQuestionsList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) iterator.next();
            TestQuestionData value = (TestQuestionData) mapElement.getValue();
            for (int i = 0; i < questionDataArrayList.size(); i++) {
                if (value.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {
                    questionDataArrayList.get(i).setUserAnswerStatus(value.getUserAnswerStatus());
                    questionDataArrayList.get(i).setAttemptStatus(value.getAttemptStatus());
                }
            }
        }
        // Only row 0 is redrawn, because that is where onAPIResponse and onInternalServerError
        // insert the practice card.
        chapterTestListAdapter.notifyItemChanged(0);
    }


    /**
     * The response maps test ids to attempt lists. Only TEST_CARD rows whose id is present get new
     * attempts; other rows keep theirs.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || finalTestListData.isEmpty()) {
            return;
        }
        HashMap<String, List<AttemptHistoryData>> data = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        //updating test attempt counts.
        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData testListingData = finalTestListData.get(i);
            if (testListingData == null || testListingData.getMnCardType() != ChapterTestListingCardsType.TEST_CARD) {
                continue;
            }
            String testId = testListingData.getTestId();
            if (data.containsKey(testId)) {
                testListingData.setAttemptsList(data.get(testId));
            }
        }
        //updating test attempt adapter data
        SamplePaperTestListAdapter samplePaperTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        if (samplePaperTestListAdapter == null) {
            return;
        }
        // positionToRefresh was copied from the adapter when the request was sent, so the row that
        // started the refresh is the one redrawn.
        samplePaperTestListAdapter.notifyItemChanged(positionToRefresh);
    }

    /**
     * Runs only when the adapter has its refresh flag set and a user profile is available. It
     * copies the adapter's row position and test id into fields, then requests stats for that one
     * test for the current user.
     */
    private void refreshTestCardUi() {
        if (rcvTestList == null || rcvTestList.getAdapter() == null || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }
        SamplePaperTestListAdapter samplePaperTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();
        if (samplePaperTestListAdapter == null || userData == null || !samplePaperTestListAdapter.refresh) {
            return;
        }
        positionToRefresh = samplePaperTestListAdapter.positionToRefresh;
        testIdToRefresh = samplePaperTestListAdapter.testIdToRefresh;
        // The numeric user id is sent as a string, so a user id of 305 goes out as "305".
        String usersIds = userData.getUserId() + "";
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTestStatsforSingleTest(usersIds, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
    }

}
