/*
 * Shows a chapter's test list: an optional practice-question card, then daily practice tests, then
 * chapter tests. When the view is created, two request chains start. In the first, slo data leads
 * to a request for previous-year question ids, and the returned questions become a card inserted
 * at index 0. In the second, exam types are fetched and then the test list. All cards live in
 * finalTestListData, which every response updates before a new ChapterTestListAdapter is bound
 * over it. Launches of TestLauncherActivity come back through onActivityResult and onResume, which
 * update one card in place.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.ChapterTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestExamTypeData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Receives callbacks from TestManager, ContentManager, the generic API listener and the adapter's
 * button and practice-data callbacks, so every request result and every card action flows back
 * through this one fragment.
 */
public class ChapterTestListingFragment extends TestBaseFragment implements View.OnClickListener, TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener, TestConstants.NeetDataCallbackListener, OnAPIResponseListener, ContentManager.ContentDataFetchListener {

    private RecyclerView rcvTestList;
    private TextView tvNodata;
    private ProgressBar progressBar;
    /**
     * Backing list of the adapter; the practice card is always inserted at index 0 and test
     * sections are appended, so the card stays first whichever chain answers first.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Tests whose exam type id is above zero, gathered by setTestData before they are copied into
     * finalTestListData under their caption.
     */
    private List<TestListingData> dptTestListData = new ArrayList<>();
    /**
     * Tests whose exam type id is exactly zero, listed after the daily practice section.
     */
    private List<TestListingData> chapterTestListData = new ArrayList<>();
    /**
     * Practice questions shown by the card at index 0; the card holds this same list, so status
     * updates made in refreshItem show up when that row is redrawn.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();
    /**
     * Copied from the adapter in refreshTestCardUi so the stats response knows which row to redraw
     * and which test it asked about.
     */
    private int positionToRefresh, testIdToRefresh;
    /**
     * Exam types from the last successful exam type response; only their ids are used, to build
     * the comma-joined filter for the test list request.
     */
    private ArrayList<TestExamTypeData> testExamTypeDataList = new ArrayList<>();

    /**
     * The bundle becomes the fragment arguments, which every request reads its subject, textbook
     * and chapter ids from and which the launch methods also write into.
     */
    public static ChapterTestListingFragment newInstance(Bundle bundle) {
        ChapterTestListingFragment testListingFragment = new ChapterTestListingFragment();
        testListingFragment.setArguments(bundle);
        return testListingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // UI lookups must happen before the requests below, because their callbacks touch
        // rcvTestList, tvNodata and progressBar.
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        // Clearing all three lists here means a recreated view rebuilds its sections from empty
        // lists rather than adding to entries from a previous view.
        finalTestListData.clear();
        dptTestListData.clear();
        chapterTestListData.clear();

        //get Neet NCERT Test Questions
        getNeetTestQuestions();

        //get test listing data
        getExamTypeIdsFromApi();
    }

    private void initUi(View v) {
        progressBar = v.findViewById(R.id.progressBar);
        rcvTestList = v.findViewById(R.id.rcvTestList);
        tvNodata = v.findViewById(R.id.tvNodata);
    }

    /**
     * Starts the practice-question chain; the slo fetch it triggers answers in onSloDataFetch, or
     * in onInternalServerError with the "fetch_slos" tag.
     */
    private void getNeetTestQuestions() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        fetchSloIds();
    }

    /**
     * examTypeIds is the comma-joined list built in onExamTypeApiResponse, or "0" after a parsing
     * failure. Ids missing from the arguments default to 0, and the textbook id goes out as a
     * decimal string.
     */
    private void getDptAndChapterTestList(String examTypeIds) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        showProgressBar(progressBar);
        int subjectID = bundle.getInt("subjectId", 0);
        long textbookID = bundle.getLong("textbookID", 0);
        int boardId = bundle.getInt("boardId", 0);
        int classId = bundle.getInt("gradeId", 0);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        int chapterId = bundle.getInt("chapter1d", 0);

        // The answer arrives in one of the onSuccessTestListingDataFetch overloads, onDataNotFound
        // or onFailureTestListingDataFetch.
        new TestManager().fetchChapterTestListData(this, "get_test_list_tag", String.valueOf(textbookID), "" + courseId, "1", "" + chapterId, examTypeIds);
    }

    /**
     * First step of the test list chain; its result comes back to onAPIResponse under
     * "request_tag_get_exam_type", or to onAPIParsingException, and both go on to request the test
     * list.
     */
    private void getExamTypeIdsFromApi() {
        if (getBaseActivity() == null) {
            return;
        }

        showProgressBar(progressBar);
        new TestManager(new TestParser(), this).getExamTypeFromApi("request_tag_get_exam_type");
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Both success overloads lead into setTestData, which does not use the attempt map passed to
     * it.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingData) {
        hideProgressBar(progressBar);
        setTestData(testListingData, null);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingData, HashMap<String, List<AttemptHistoryData>> testAttemptMap) {
        hideProgressBar(progressBar);
        setTestData(testListingData, testAttemptMap);
    }

    /**
     * Second step of the practice chain: the previous-year question ids from the slo fetch are
     * sent on, and the questions come back to onAPIResponse under
     * "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS". The textbook id is narrowed to int for the parser.
     */
    @Override
    public void onSloDataFetch(List<SloData> sloData, String previousySearQuestionIds) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;

        }
        showProgressBar(progressBar);

        int subjectId = bundle.getInt("subjectId", 0);
        long textbookID = bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        TestManager testManager = new TestManager(new TestParser(subjectId, (int) textbookID, chapterId), this);
        testManager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS", previousySearQuestionIds);
    }

    /**
     * Shared by both request chains, so the list is hidden and the empty message shown only when
     * nothing has been loaded into the list.
     */
    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) {
            return;
        }

        hideProgressBar(progressBar);
        if (!finalTestListData.isEmpty()) {
            return;
        }
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("There are no tests assigned to you yet! Please check again later");

    }

    /**
     * Passing nulls makes setTestData add nothing and just render the current list, so a practice
     * card that is already loaded stays visible; otherwise the empty message is shown.
     */
    @Override
    public void onFailureTestListingDataFetch(String message) {
        showShortToast(message);
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        setTestData(null, null);
        return;
    }

    /**
     * Server errors reported by TestManager are passed to the activity's common error handling;
     * nothing here changes the list.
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
     * Sorts each incoming test by exam type: 0 goes to chapter tests, above 0 goes to daily
     * practice, and negative ids are dropped. Each section that has entries gets a caption card
     * before its tests. Example: exam type ids [0, 3, 0] give caption, test(3), caption, test(0),
     * test(0), which is five items after any practice card at index 0.
     */
    private void setTestData(List<TestListingData> testListingData, HashMap<String, List<AttemptHistoryData>> testAttemptMap) {
        if (testListingData != null && !testListingData.isEmpty()) {
            for (int i = 0; i < testListingData.size(); i++) {
                TestListingData testListingTypeData = testListingData.get(i);
                // Every test entry is marked as a plain test card so the adapter and
                // handleSingleTestStatsResponse can tell it from caption and practice cards.
                testListingTypeData.setMnCardType(ChapterTestListingCardsType.TEST_CARD);
                if (testListingData.get(i).getExamTypeId() == 0) {
                    chapterTestListData.add(testListingTypeData);
                } else if (testListingData.get(i).getExamTypeId() > 0) {
                    dptTestListData.add(testListingTypeData);
                }
            }

            //we will add daily practice tests first,if they exists

            if (dptTestListData != null && !dptTestListData.isEmpty()) {
                // Caption rows are TestListingData objects carrying only a card type and a name;
                // the adapter decides how each card type is drawn.
                TestListingData testListingData1 = new TestListingData();
                testListingData1.setMnCardType(ChapterTestListingCardsType.TEST_LEVEL_CAPTION);
                testListingData1.setTestName("Daily Practice Tests");
                finalTestListData.add(testListingData1);

                finalTestListData.addAll(dptTestListData);
            }

            //second we will add chapter tests, if they exists

            if (chapterTestListData != null && !chapterTestListData.isEmpty()) {
                TestListingData testListingData1 = new TestListingData();
                testListingData1.setMnCardType(ChapterTestListingCardsType.TEST_LEVEL_CAPTION);
                testListingData1.setTestName("Chapter tests");
                finalTestListData.add(testListingData1);

                finalTestListData.addAll(chapterTestListData);
            }
        }

        // Reached both with new data and from the failure path, so the empty message appears only
        // when not even the practice card is in the list.
        if (finalTestListData == null || finalTestListData.isEmpty()) {
            rcvTestList.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("There are no tests assigned to you yet! Please check again later");
            return;
        }
        setTestListAdapter();
    }

    /**
     * Builds a new adapter over the shared finalTestListData each time a chain adds cards; the
     * fragment is registered as both the button callback and the practice-data callback.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        int subjectId = bundle.getInt("subjectId", 0);
        long textBookId = bundle.getLong("textbookID", 0);

        ChapterTestListAdapter chapterTestListAdapter = new ChapterTestListAdapter(getBaseActivity(),
                finalTestListData, subjectId, (int) textBookId, getArguments());
        chapterTestListAdapter.setCallbackListener(this);
        chapterTestListAdapter.setDataCallbackListener(this);

        rcvTestList.setVisibility(View.VISIBLE);
        tvNodata.setVisibility(View.GONE);
        rcvTestList.setAdapter(chapterTestListAdapter);
    }


    private void setClickListener() {
    }


    /**
     * Starts a test only when the duration is non-empty and not the literal text "null". The test
     * details are written into the fragment's own arguments bundle, so these keys stay there for
     * later launches.
     */
    @Override
    public void startTest(TestListingData testListingData, String screenNav) {
        if (getBaseActivity() == null) {
            return;
        }

        if (!TextUtils.isEmpty(testListingData.getDuration()) && !testListingData.getDuration().equalsIgnoreCase("null")) {

            Bundle bundle = getArguments();
            bundle.putString("passedTestName", testListingData.getTestDisplayName());
            bundle.putString("testId", testListingData.getTestId());
            bundle.putString("testType", testListingData.getTestType());
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CHAPTER_TEST);
            bundle.putInt("IS_PAUSE", testListingData.getIsPause());
            bundle.putString("testScreenNavigation", "TestInstruction");
            // A missing or non-numeric expiration id becomes 0 through AppUtils.parseInt.
            bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
            bundle.putString("TEST_MARKS", testListingData.getTestmarks());
            bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());
            bundle.putString("CHAPTER_NAME", bundle.getString("CHAPTER_NAME"));

            final Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            intent.putExtras(bundle);
            // The result for this request code is not handled in onActivityResult; the card is
            // refreshed through onResume and refreshTestCardUi, which depend on the adapter having
            // set its refresh flag.
            startActivityForResult(intent, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
        }

    }

    /**
     * Opens the report screen in TestLauncherActivity with the same test keys as startTest, plus
     * the user id that getTestUserId derives from the card's attempt history.
     */
    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptHistoryData, String viewReport) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CHAPTER_TEST);
        bundle.putString("testScreenNavigation", "View Report");
        bundle.putString("CHAPTER_NAME", bundle.getString("CHAPTER_NAME"));

        final Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        bundle.putInt("testUserId", getTestUserId(attemptHistoryData));
        intent.putExtras(bundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Uses the report request code as well, so this launch also gets no handling in
     * onActivityResult and relies on the onResume refresh.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String viewSolutions) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        // The test name is put here so a "passedTestName" left by an earlier start or report
        // launch does not go out with it.
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CHAPTER_TEST);
        bundle.putString("testScreenNavigation", "View Solution");

        final Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }


    @Override
    public void onResume() {
        super.onResume();

        //On resume, reload the stats of the test card the adapter marked for refresh.
        refreshTestCardUi();
    }

    /**
     * Only the practice screen's result is used. -1 is Activity.RESULT_OK, and the extras carry an
     * AppData whose data is a map of updated questions by id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (getBaseActivity() == null) {
            return;
        }
        if (requestCode == TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE) {
            //update question list
            if (-1 == resultCode && intent != null && intent.getExtras() != null) {
                AppData appData = (AppData) intent.getExtras().getSerializable("updatedQuestionsList");
                if (appData != null) {
                    HashMap<Integer, TestQuestionData> testQuestionData = (HashMap<Integer, TestQuestionData>) appData.getData();
                    if (testQuestionData != null) {
                        refreshItem(testQuestionData);
                    }
                }
            }
        }
    }

    /**
     * The chapter id is the only input to the slo request; the tag "fetch_slos" is what
     * onInternalServerError checks for to fall back to local questions.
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
     * Gives the adapter the same list object this fragment updates, not a copy.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    /**
     * Collects the ids of the loaded practice questions and asks TestManager which of them are
     * attempted for this subject, textbook and chapter. With no questions loaded, an empty id list
     * is sent.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        ArrayList<TestQuestionData> attemptedQuestionList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return attemptedQuestionList;
        }
        ArrayList<Integer> questionIds = new ArrayList();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData questionData : questionDataArrayList) {
                questionIds.add(questionData.getQuestionId());
            }
        }

        int subjectId = bundle.getInt("subjectId", 0);
        int textBookId = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        attemptedQuestionList = new TestManager().getNeetAllAttemptedQuestionsList(questionIds, subjectId, textBookId, chapterId);
        return attemptedQuestionList;
    }

    /**
     * Same id collection as the attempted list, but asks TestManager for the correctly answered
     * subset.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        ArrayList<TestQuestionData> correctQuestionsList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return correctQuestionsList;
        }
        ArrayList<Integer> questionIds = new ArrayList();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData questionData : questionDataArrayList) {
                questionIds.add(questionData.getQuestionId());
            }
        }

        int subjectId = bundle.getInt("subjectId", 0);
        int textBookId = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        correctQuestionsList = new TestManager().getNeetCorrectQuestionsList(questionIds, subjectId, textBookId, chapterId);
        return correctQuestionsList;
    }

    /**
     * Same id collection again, asking TestManager for the questions not yet attempted.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        ArrayList<TestQuestionData> unAttemptedQuestionsList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return unAttemptedQuestionsList;
        }
        ArrayList<Integer> questionIds = new ArrayList();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData questionData : questionDataArrayList) {
                questionIds.add(questionData.getQuestionId());
            }
        }

        int subjectId = bundle.getInt("subjectId", 0);
        int textBookId = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        unAttemptedQuestionsList = new TestManager().getAllUnAttemptedQuestionsList(questionIds, subjectId, textBookId, chapterId);
        return unAttemptedQuestionsList;
    }

    /**
     * Builds a fresh bundle rather than using the arguments, so test keys left by earlier launches
     * do not go along. The result returns to onActivityResult under the practice request code.
     */
    @Override
    public void openNeetTestPracticeActivity(String questionId) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        int subjectId = bundle.getInt("subjectId", 0);
        long textBookId = bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        final Bundle bundleData = new Bundle();
        bundleData.putString("testScreenNavigation", "Neet Test Practice");
        bundleData.putString("passedChapterName", "TODO");
        bundleData.putString("questionId", questionId);
        bundleData.putInt("subjectId", subjectId);
        bundleData.putLong("textbookID", textBookId);
        bundleData.putInt("chapter1d", chapterId);

        final Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundleData);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }


    /**
     * Handles three tags. The progress bar is hidden for every response before the tag is checked,
     * and a null AppData is ignored. A response that did not succeed goes to the common error
     * handler.
     */
    @Override
    public void onAPIResponse(AppData appData, String tagName) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);

        if (appData == null) {
            return;
        }
        if (appData.isSucceeded()) {

            switch (tagName) {
                case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                    // Replaces the question list with the server result. The new card wraps that
                    // same list and goes to index 0, ahead of any test sections already loaded.
                    questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();

                    if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                        TestListingData testListingData = new TestListingData();
                        testListingData.setData(questionDataArrayList);
                        testListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                        finalTestListData.add(0, testListingData);

                        setTestListAdapter();
                    }
                    break;

                case "request_tag_get_single_o_test_stats":
                    handleSingleTestStatsResponse(appData);
                    break;

                case "request_tag_get_exam_type":
                    onExamTypeApiResponse(appData);
                    break;

            }
        } else {
            handleCommonErrors(appData);

        }

    }

    /**
     * A parsing failure on the exam type request still loads the list, with "0" as the only exam
     * type, so chapter tests can appear but daily practice tests cannot.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tagName) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        if ("request_tag_get_exam_type".equals(tagName)) {
            getDptAndChapterTestList("0");
        }
    }

    /**
     * Only a "fetch_slos" failure is handled: questions for this chapter are read through
     * TestManager instead, and the card is added only when that list is non-empty.
     */
    @Override
    public void onInternalServerError(String error, String tag) {
        if ("fetch_slos".equals(tag)) {
            int subjectId = 0, chapterId = 0;
            long textBookId = 0;
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null) {
                return;
            }

            subjectId = bundle.getInt("subjectId", 0);
            textBookId = bundle.getLong("textbookID", 0);
            chapterId = bundle.getInt("chapter1d", 0);


            hideProgressBar(progressBar);
            // This local list shadows the field and is assigned to it only when non-empty, so an
            // empty result leaves the field unchanged.
            ArrayList<TestQuestionData> questionDataArrayList = new TestManager().getAllTestQuestionsListByChapter(subjectId, textBookId, chapterId);
            if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
                this.questionDataArrayList = questionDataArrayList;
                if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                    TestListingData testListingData = new TestListingData();
                    testListingData.setData(this.questionDataArrayList);
                    testListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                    finalTestListData.add(0, testListingData);

                    setTestListAdapter();
                }
            }
        }

    }

    /**
     * Copies the answer status and attempt status of each returned question onto the entry with
     * the same question id. Example: if the map holds question 42 as answered, the list entry with
     * id 42 takes those values. Row 0 is then redrawn because the practice card sits at index 0.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> userQuestionDataMap) {
        ChapterTestListAdapter adapter = ((ChapterTestListAdapter) rcvTestList.getAdapter());
        if (rcvTestList == null || adapter == null) {
            return;
        }

        if (questionDataArrayList != null && !questionDataArrayList.isEmpty() && userQuestionDataMap != null && !userQuestionDataMap.isEmpty()) {
            Iterator<Map.Entry<Integer, TestQuestionData>> iterator = userQuestionDataMap.entrySet().iterator();
            TestQuestionData testQuestionData;
            while (iterator.hasNext()) {
                Map.Entry<Integer, TestQuestionData> currentEntry = iterator.next();
                testQuestionData = currentEntry.getValue();


                for (int i = 0; i < questionDataArrayList.size(); i++) {
                    if (testQuestionData.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {

                        //Match found update it..
                        questionDataArrayList.get(i).setUserAnswerStatus(testQuestionData.getUserAnswerStatus());
                        questionDataArrayList.get(i).setAttemptStatus(testQuestionData.getAttemptStatus());
                    }
                }
            }
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Response to the single-test stats request sent from refreshTestCardUi. The map is keyed by
     * test id, and each test card whose id is a key gets its attempts list replaced.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || finalTestListData.isEmpty()) {
            return;
        }

        //update the attempt details for the particular test
        HashMap<String, List<AttemptHistoryData>> testAttemptMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData testListingData = finalTestListData.get(i);
            // Caption and practice cards are skipped because only test cards carry attempts.
            if (testListingData != null && testListingData.getMnCardType() == ChapterTestListingCardsType.TEST_CARD) {
                String testUserId = testListingData.getTestId();
                if (testAttemptMap.containsKey(testUserId)) {
                    testListingData.setAttemptsList(testAttemptMap.get(testUserId));
                }
            }
        }

        // Only the row recorded from the adapter is redrawn, although any matching card may have
        // had its data updated.
        ChapterTestListAdapter adapter = ((ChapterTestListAdapter) rcvTestList.getAdapter());
        if (adapter != null) {
            adapter.notifyItemChanged(positionToRefresh);
        }

    }

    /**
     * Runs on every resume but sends a request only when the adapter has raised its refresh flag
     * and a profile is loaded. The position and test id are copied from the adapter first so the
     * response handler can use them.
     */
    private void refreshTestCardUi() {
        if (rcvTestList == null || rcvTestList.getAdapter() == null) {
            return;
        }

        if (finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }

        ChapterTestListAdapter adapter = ((ChapterTestListAdapter) rcvTestList.getAdapter());
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();

        if (adapter == null || newProfileData == null || !adapter.refresh) {
            return;
        }

        positionToRefresh = adapter.positionToRefresh;
        testIdToRefresh = adapter.testIdToRefresh;
        // The user id is sent as a decimal string built from the profile.
        String userId = "" + newProfileData.getUserId();

        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTestStatsforSingleTest(userId, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
    }

    /**
     * On becoming visible, records the chapter as recently studied, defaulting to "Chapter" and
     * "Chapter Test" when the names are missing, and logs a "Chapter_Tests" screen event to
     * WebEngage.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        Bundle bundle = getArguments();
        if (isVisible) {
            // Analytics
            markAsRecentStudied(bundle.getString("CHAPTER_NAME", "Chapter"),
                    bundle.getString("subTitle", "Chapter Test"), bundle.getString("imageUrl", null));
            WebEngage.get().analytics().screenNavigated("Chapter_Tests");
        }
    }

    /**
     * Builds the exam type filter for the test list. 0 always comes first so chapter tests are
     * requested together with every daily practice type. Example: types with ids 5 and 7 give
     * "0,5,7", and a null or empty result gives "0".
     */
    private void onExamTypeApiResponse(AppData appData) {
        ArrayList examTypeIds = new ArrayList();
        examTypeIds.add(0);
        testExamTypeDataList = (ArrayList<TestExamTypeData>) appData.getData();
        if (testExamTypeDataList != null && !testExamTypeDataList.isEmpty()) {
            for (TestExamTypeData testExamTypeData : testExamTypeDataList) {
                examTypeIds.add(testExamTypeData.getExamNameTypeId());
            }
        }
        String examTypeString = TextUtils.join(",", examTypeIds);
        //now get the test list

        getDptAndChapterTestList(examTypeString);
    }
}
