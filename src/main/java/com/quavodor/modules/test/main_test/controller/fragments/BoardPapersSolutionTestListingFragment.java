/*
 * Shows the board paper solution tests for the subject and course in the fragment arguments, and
 * can put a practice-question card at the top of the same list. When the view is created, the
 * fragment clears the shared list and asks TestManager for the tests. The success callback marks
 * each item as a test card, appends it and rebuilds the adapter. A separate path fetches SLO data
 * through ContentManager, then previous-year questions, and inserts a question card at index 0; if
 * the SLO request fails, it uses questions stored for the chapter instead. The adapter calls back
 * here to launch tests, reports and solutions, and to derive attempted, correct and unattempted
 * question lists from the question ids held in questionDataArrayList.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.controller.adapters.BoardPaperSolutionTestListAdapter;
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

import org.json.JSONException;

/**
 * Acts as the listener for TestManager, ContentManager and the raw API responses, and as both
 * adapter callbacks, so each asynchronous result arrives as one of the methods below.
 */
public class BoardPapersSolutionTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestManager.TestDataFetchListener,
        TestConstants.TestBtnActionCallbackListener, TestConstants.NeetDataCallbackListener, OnAPIResponseListener , ContentManager.ContentDataFetchListener{
    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * The adapter is always given this same list instance. Test cards are appended to it and
     * question cards are inserted at its head, so its order is what the list shows.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Starts empty and is replaced, not merged, by the API result or the stored chapter questions.
     * Until then the Neet getters send an empty id list to TestManager.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();

    /**
     * The bundle supplies "subjectId" and "courseId" as ints, "textbookID" as a long and
     * "chapter1d" as an int. Every method below reads these exact keys, and a missing key falls
     * back to 0.
     */
    public static BoardPapersSolutionTestListingFragment newInstance(Bundle bundle) {
        BoardPapersSolutionTestListingFragment fragment = new BoardPapersSolutionTestListingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        // The fields outlive a destroyed view, so without this clear a recreated view would append
        // the fetched tests to the previous copy of them.
        finalTestListData.clear();
        getBoardPaperSolutionsTestList();
    }

    @SuppressLint("ResourceType")
    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rcvTestList = (RecyclerView) view.findViewById(R.id.rcvTestList);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
    }

    @SuppressLint("ResourceType")
    private void setClickListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only starts the SLO chain. fetchSloIds shows the progress bar again, which is harmless
     * because both calls show the same bar.
     */
    @SuppressLint("RestrictedApi")
    private void getNeetTestQuestions() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        fetchSloIds();
    }

    private void getBoardPaperSolutionsTestList() {
        Bundle bundle = getArguments();
        // With no activity or no arguments, nothing is requested and the progress bar is never
        // shown.
        if (getBaseActivity() != null && bundle != null) {
            showProgressBar(progressBar);
            int subjectId = bundle.getInt("subjectId", 0);
            int courseId = bundle.getInt("courseId", 0);
            TestManager testManager = new TestManager();
            // The ids are sent as strings, so a missing subject gives "0". The last argument is
            // passed to TestManager unchanged.
            testManager.fetchBoardPaperSolutionsTestListData(this, "get_test_list_tag",subjectId + "",courseId + "","4");
        }
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingData) {
        hideProgressBar(progressBar);
        if (testListingData != null && !testListingData.isEmpty()) {
            for (int i = 0; i < testListingData.size(); i++) {
                testListingData.get(i).setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }
            // Tests are appended to the list cleared when the view was created. A question card
            // inserted at index 0 stays ahead of them.
            finalTestListData.addAll(testListingData);
        }
        setTestListAdapter();
    }

    @Override
    public void onSloDataFetch(List<SloData> tempSloList, String tag) {
        Bundle data = getArguments();
        if (getBaseActivity() != null && data != null) {
            showProgressBar(progressBar);
            int mSubjectId = data.getInt("subjectId", 0);
            long mTextBookId = data.getLong("textbookID", 0);
            int mChapterId = data.getInt("chapter1d", 0);
            TestManager mTestManager = new TestManager(new TestParser(mSubjectId,(int) mTextBookId,mChapterId), this);
            mTestManager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS",tag);
        }
    }


    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailureTestListingDataFetch(String responseMsg) {
        hideProgressBar(progressBar);
        showShortToast(responseMsg);
    }

    @Override
    public void onHandleCommonError(AppData data) {
        Bundle bundle = getArguments();
        if (getBaseActivity() != null && bundle != null) {
            getBaseActivity().handleCommonErrors(data);
        }
    }

    /**
     * A new adapter is built on every call instead of notifying the old one. This is how both the
     * appended test cards and the inserted question card reach the screen. The adapter also
     * receives the whole arguments bundle.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if (getBaseActivity() != null && bundle != null) {
            int mSubjectId = bundle.getInt("subjectId", 0);
            long mTextBookId = bundle.getLong("textbookID", 0);

            BoardPaperSolutionTestListAdapter boardPaperSolutionTestListAdapter = new BoardPaperSolutionTestListAdapter(getBaseActivity(), finalTestListData, mSubjectId, (int) mTextBookId, getArguments());
            boardPaperSolutionTestListAdapter.setCallbackListener(this);
            boardPaperSolutionTestListAdapter.setDataCallbackListener(this);
            rcvTestList.setAdapter(boardPaperSolutionTestListAdapter);
        }
    }

    @Override
    public void startTest(TestListingData currentTest, String navigationScreen) {
        if (getBaseActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", currentTest.getTestName());
        bundle.putString("testId", currentTest.getTestId());
        bundle.putString("testType", currentTest.getTestType());
        bundle.putString("testFeature", currentTest.getTestFeature());
        bundle.putInt("IS_PAUSE", currentTest.getIsPause());
        bundle.putString("testScreenNavigation", navigationScreen);
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CONST_BOARD_PAPER_SOLUTION);
        bundle.putInt("TestExpirationId", AppUtils.parseInt(currentTest.getTestExpirationId(), 0));
        bundle.putString("TEST_MARKS", currentTest.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", currentTest.getNoOfQuestions());

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        // The result comes back to onActivityResult, which does not reload the list.
        startActivityForResult(intent, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> data, HashMap<String, List<AttemptHistoryData>> hashMapData) {
        onSuccessTestListingDataFetch(data);
    }

    @Override
    public void openTestReportScreen(TestListingData currentTest, List<AttemptHistoryData> currentTestHistory, String navigationScreen) {
        Bundle bundle = getArguments();
        if (getBaseActivity() != null && bundle != null) {
            bundle.putString("passedTestName", currentTest.getTestDisplayName());
            int mSubjectId = bundle.getInt("subjectId", 0);
            long mTextBookId = bundle.getLong("textbookID", 0);
            int mChapterId = bundle.getInt("chapter1d", 0);
            Bundle data = new Bundle();
            data.putString("testScreenNavigation", navigationScreen);
            data.putString("testId", currentTest.getTestId());
            data.putString("testType", currentTest.getTestType());
            data.putString("testFeature", currentTest.getTestFeature());
            data.putInt("subjectId", mSubjectId);
            data.putLong("textbookId", mTextBookId);
            data.putInt("chapterId", mChapterId);
            // getTestUserId is inherited from TestBaseFragment and chooses the user id from this
            // test's attempt history.
            data.putInt("testUserId", getTestUserId(currentTestHistory));

            Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        }
    }

    @Override
    public void openViewSolutionsScreen(TestListingData currentTest, String navigationScreen) {
        Bundle data = getArguments();
        if (getBaseActivity() != null && data!= null) {
            if (AppUtils.isInternetConnected(getActivity())) {
                Intent intent = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);
                intent.putExtra("testId", currentTest.getTestId());
                intent.putExtra("ViewSolutions", true);
                intent.putExtra("subjectColorId", R.color.color_primary);
                intent.putExtra("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);
                intent.putExtra("subjectId", data.getInt("subjectId", 0));
                intent.putExtra("testFeature", currentTest.getTestFeature());
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }
    }

    /**
     * Its tag "fetch_slos" is what onInternalServerError checks to choose the fallback. The SLO
     * result arrives in onSloDataFetch, which then requests the previous-year questions.
     */
    private void fetchSloIds() {
        Bundle data = getArguments();
        if (data == null)
            return;
        showProgressBar(progressBar);
        int mChapterId = data.getInt("chapter1d", 0);
        new ContentManager(new ContentParser(), this).getSloData(this, "fetch_slos", mChapterId);
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        // Collects the question ids in list order and lets TestManager select the attempted ones
        // for this subject, textbook and chapter. Arguments must be present, because the bundle is
        // read without a null check.
        ArrayList<TestQuestionData> attemptedQuestionList = new ArrayList<>();
        Bundle bundle = getArguments();
        ArrayList<Integer> questionIds = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData data : questionDataArrayList) {
                questionIds.add(data.getQuestionId());
            }
        }
        int mSubjectId = bundle.getInt("subjectId", 0);
        int mTextBookId = (int) bundle.getLong("textbookID", 0);
        int mChapterId = bundle.getInt("chapter1d", 0);
        TestManager mTestManager = new TestManager();

        attemptedQuestionList = mTestManager.getNeetAllAttemptedQuestionsList(questionIds, mSubjectId, mTextBookId, mChapterId);
        return attemptedQuestionList;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        ArrayList<TestQuestionData> attemptedQuestionList = new ArrayList<>();
        Bundle bundle = getArguments();

        if (bundle != null) {
            ArrayList<Integer> questionIds = new ArrayList<>();
            if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
                for (TestQuestionData data : questionDataArrayList) {
                    questionIds.add(data.getQuestionId());
                }
            }
            int mSubjectId = bundle.getInt("subjectId", 0);
            int mTextBookId = (int) bundle.getLong("textbookID", 0);
            int mChapterId = bundle.getInt("chapter1d", 0);
            TestManager mTestManager = new TestManager();
            attemptedQuestionList = mTestManager.getNeetCorrectQuestionsList(questionIds, mSubjectId, mTextBookId, mChapterId);
        }
        return attemptedQuestionList;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        ArrayList<TestQuestionData> attemptedQuestionList = new ArrayList<>();
        Bundle bundle = getArguments();
        ArrayList<Integer> questionIds = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData data : questionDataArrayList) {
                questionIds.add(data.getQuestionId());
            }
        }
        int mSubjectId = bundle.getInt("subjectId", 0);
        int mTextBookId = (int) bundle.getLong("textbookID", 0);
        int mChapterId = bundle.getInt("chapter1d", 0);
        TestManager mTestManager = new TestManager();
        attemptedQuestionList = mTestManager.getAllUnAttemptedQuestionsList(questionIds, mSubjectId, mTextBookId, mChapterId);
        return attemptedQuestionList;
    }

    @Override
    public void openNeetTestPracticeActivity(String topicName) {
        Bundle bundle = getArguments();
        if (getBaseActivity() != null && bundle != null) {
            int mSubjectId = bundle.getInt("subjectId", 0);
            long mTextBookId = bundle.getLong("textbookID", 0);
            int mChapterId = bundle.getInt("chapter1d", 0);
            Bundle data = new Bundle();
            data.putString("testScreenNavigation", "Neet Test Practice");
            data.putString("passedChapterName", "TODO");
            data.putString("questionId", topicName);
            data.putInt("subjectId", mSubjectId);
            data.putLong("textbookID", mTextBookId);
            data.putInt("chapter1d", mChapterId);

            Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        }
    }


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
                        // This is an unchecked cast. The payload for this tag is expected to be a
                        // list of questions, and a null payload simply leaves no card.
                        questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                        if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                            TestListingData tempTestListingData = new TestListingData();
                            tempTestListingData.setData(questionDataArrayList);
                            tempTestListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                            // Inserting at index 0 keeps the card ahead of the tests, whether they
                            // arrived before or after it. Each successful response inserts another
                            // card, and no existing card is removed.
                            finalTestListData.add(0, tempTestListingData);
                            setTestListAdapter();
                        }
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }


    @Override
    public void onAPIParsingException(JSONException exception, String tag) {

    }

    @Override
    public void onInternalServerError(String userMsg, String tag) {

        // On failure to fetch SLOs, fall back to the questions stored for the chapter
        if ("fetch_slos".equals(tag)) {
            Bundle data = getArguments();
            if (getBaseActivity() != null && data != null) {
                int mSubjectId = data.getInt("subjectId", 0);
                long mTextBookId = data.getLong("textbookID", 0);
                int mChapterId = data.getInt("chapter1d", 0);
                hideProgressBar(progressBar);
                TestManager mTestManager = new TestManager();
                // The stored lookup takes the textbook id as a long, so no narrowing happens on
                // this path. Nothing is added when no stored questions exist for the chapter.
                ArrayList<TestQuestionData> attemptedQuestionList = mTestManager.getAllTestQuestionsListByChapter(mSubjectId, mTextBookId, mChapterId);
                if (attemptedQuestionList != null && !attemptedQuestionList.isEmpty()) {
                    questionDataArrayList = attemptedQuestionList;
                    if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                        TestListingData tempTestListingData = new TestListingData();
                        tempTestListingData.setData(questionDataArrayList);
                        tempTestListingData.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                        // Same card construction as the online path, so either source yields one
                        // question card at the top of the list.
                        finalTestListData.add(0, tempTestListingData);
                        setTestListAdapter();
                    }
                }
            }
        }
    }
}
