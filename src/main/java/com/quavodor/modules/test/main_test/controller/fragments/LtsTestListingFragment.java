/*
 * Shows the live test series tests for one subject and course in a RecyclerView, with an optional
 * practice question card placed above them. On view creation it asks TestManager for the test
 * list; the results are tagged as test cards, replace any earlier test cards in finalTestListData,
 * and an LtsTestListAdapter is built over that shared list. The adapter calls back into this
 * fragment to start a test, open its report or open its solutions, and each opens another
 * activity. When the fragment resumes, or the test launcher returns, refreshTestCardUi requests
 * stats for the test the adapter flagged, and handleSingleTestStatsResponse attaches the returned
 * attempt histories to the matching cards. A second chain, fetchSloIds to onSloDataFetch to
 * onAPIResponse (or onInternalServerError as a fallback), fills questionDataArrayList and inserts
 * the practice card at index 0.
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

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.controller.adapters.ChapterTestListAdapter;
import com.quavodor.modules.test.main_test.controller.adapters.LtsTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the manager, adapter and API listener interfaces so that every asynchronous result
 * and card action comes back to this one fragment.
 */
public class LtsTestListingFragment extends TestBaseFragment implements View.OnClickListener, TestManager.TestDataFetchListener,
        TestConstants.TestBtnActionCallbackListener, TestConstants.NeetDataCallbackListener,
        OnAPIResponseListener, ContentManager.ContentDataFetchListener {
    /**
     * Backing list handed by reference to each new LtsTestListAdapter; it holds both TEST_CARD and
     * NEET_PRACTICE_QUESTION_CARD entries, told apart only by their card type.
     */
    private List<TestListingData> finalTestListData = new ArrayList<TestListingData>();
    /**
     * Questions behind the practice card; it is replaced by the API response or the local
     * fallback, and refreshItem updates its entries in place.
     */
    private ArrayList<TestQuestionData> questionDataArrayList =  new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * Copied from the adapter in refreshTestCardUi; the position tells
     * handleSingleTestStatsResponse which row to redraw once the stats arrive.
     */
    private int positionToRefresh;
    private int testIdToRefresh;

    /**
     * Callers pass the arguments this fragment reads later: subjectId, courseId, chapter1d (ints)
     * and textbookID (a long).
     */
    public static LtsTestListingFragment newInstance(Bundle args) {
        LtsTestListingFragment fragment = new LtsTestListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before the fetch starts, so the progress bar and list exist by the time
        // any callback arrives.
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        getLTSTestList();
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
     * Missing argument keys default to 0, and the ids travel as strings, so subjectId 12 is sent
     * as "12". The result comes back through onSuccessTestListingDataFetch, onDataNotFound or
     * onFailureTestListingDataFetch.
     */
    private void getLTSTestList() {
        Bundle bundle = getArguments();
        if(getBaseActivity()==null || bundle==null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = bundle.getInt("subjectId",0);
        int packageId = bundle.getInt("courseId",0);
        TestManager manager = new TestManager();
        manager.fetchLtsTestListData(this,"get_test_list_tag",subjectId+"",packageId+"","2");
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> dataList) {
        hideProgressBar(progressBar);
        if(dataList == null || dataList.isEmpty()) {

        }else {
            // fetched tests are shown as test cards
            for (int x = 0; x < dataList.size(); x++) {
                TestListingData data = dataList.get(x);
                data.setMnCardType(ChapterTestListingCardsType.TEST_CARD);
            }
            // Walks backwards so that removing an element does not shift the unvisited ones. For
            // [Q, T1, T2], index 2 and then index 1 are removed, leaving [Q], and the new tests
            // are appended to give [Q, N1, N2], so the practice card stays on top.
            for (int i = finalTestListData.size() - 1; i >= 0; i--) {
                TestListingData card = finalTestListData.get(i);
                if (card != null && card.getMnCardType() == ChapterTestListingCardsType.TEST_CARD) {
                    finalTestListData.remove(i);
                }
            }
            this.finalTestListData.addAll(dataList);
        }
        setTestListAdapter();
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> dataList, HashMap<String, List<AttemptHistoryData>> stringListHashMap) {
        onSuccessTestListingDataFetch(dataList);
    }

    @Override
    public void onSloDataFetch(List<SloData> sloData, String sloId) {
        Bundle bundle = getArguments();
        if(getBaseActivity()==null || bundle==null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = bundle.getInt("subjectId",0);
        long textbookId = bundle.getLong("textbookID",0);
        int chapter1d = bundle.getInt("chapter1d",0);
        TestParser parser = new TestParser(subjectId,(int)textbookId,chapter1d);
        TestManager manager = new TestManager(parser, this);
        manager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS",sloId);
    }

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
        hideProgressBar(progressBar);
        showShortToast(errorMessage);
    }

    @Override
    public void onHandleCommonError(AppData data) {
        Bundle bundle = getArguments();
        if(getBaseActivity()==null || bundle==null) {
            return;
        }
        getBaseActivity().handleCommonErrors(data);
    }

    /**
     * Creates a new adapter on every call, so the RecyclerView rebinds every row; the adapter also
     * receives the fragment's arguments directly.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if(getBaseActivity()==null || bundle==null) {
            return;
        }
        int subject_id = bundle.getInt("subjectId",0);
        long book_id = bundle.getLong("textbookID",0L);

        LtsTestListAdapter adapter = new LtsTestListAdapter(getBaseActivity(),
                finalTestListData,getArguments());
        // This fragment serves as both the button-action callback and the question-data callback
        // for the adapter.
        adapter.setCallbackListener(this);
        adapter.setDataCallbackListener(this);
        rcvTestList.setAdapter(adapter);
    }


    // TestConstants.TestBtnActionCallbackListener overridden Methods
    @Override
    public void startTest(TestListingData testListingData, String navigationType) {
        if (getBaseActivity() == null) {
            return;
        }
        // A duration that is empty, or is the literal text "null", blocks the launch with a toast.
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
        bundle.putString("testScreenNavigation", navigationType);
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.LIVE_TEST_SERIES);
        // A missing or unparseable expiration id becomes 0 through AppUtils.parseInt's default.
        bundle.putInt("TestExpirationId",AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
        bundle.putString("TEST_END_DATE", testListingData.getTestEndDate());
        bundle.putString("TEST_MARKS", testListingData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());
        Intent startTest = new Intent(getActivity(), TestLauncherActivity.class);
        startTest.putExtras(bundle);
        startActivityForResult(startTest, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right,
                R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptHistories, String navigationType) {
        if (TestUtils.canNavigateToReportScreen(testListingData.getTestEndDate(),
                testListingData.getTestFeature())) {
            Bundle args = getArguments();
            if (getBaseActivity() == null || args == null) {
                return;
            }
            // Writes the test name into the fragment's own arguments bundle, so it stays there for
            // later reads of getArguments().
            args.putString("passedTestName", testListingData.getTestDisplayName());
            int subject_id = args.getInt("subjectId",0);
            long book_id = args.getLong("textbookID",0L);
            int chapter1d = args.getInt("chapter1d",0);
            Bundle bundle = new Bundle();
            bundle.putString("testScreenNavigation", navigationType);
            bundle.putString("testId", testListingData.getTestId());
            bundle.putString("testType", testListingData.getTestType());
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.LIVE_TEST_SERIES);
            bundle.putInt("subjectId", subject_id);
            bundle.putLong("textbookID", book_id);
            bundle.putInt("chapter1d", chapter1d);
            bundle.putString("testFeature", testListingData.getTestFeature());
            // The attempt histories passed in by the adapter determine which user attempt the
            // report shows.
            int testUserId = getTestUserId(attemptHistories);
            bundle.putInt("testUserId", testUserId);
            Intent startReport = new Intent(getActivity(), TestLauncherActivity.class);
            startReport.putExtras(bundle);
            startActivityForResult(startReport, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right,
                    R.anim.activity_mn_slide_out_left);
        } else {
            if (getBaseActivity() == null) {
                return;
            }
            // No popup is shown when the end date is empty or the text "null". Otherwise the
            // message reads "Reports will be available after", then a new line, then the date in
            // "MMM dd yyyy" format, a comma, and the time in "hh:mm aa" format.
            String testEndDate = testListingData.getTestEndDate();
            if (!TextUtils.isEmpty(testEndDate) && !testEndDate.equalsIgnoreCase("null")) {
                long reportDate = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate);
                String formatReportDate = DateTimeUtils.getDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate), "MMM dd yyyy");
                String formatReportTime = DateTimeUtils.formatTimeInAmPm(reportDate, "hh:mm aa");
                String reportDateMessage = "Reports will be available after" + "\n" + formatReportDate + "," + formatReportTime;
                String title = "Info";
                String positiveBtnText = "OK";
                getBaseActivity().showPopupMessage(reportDateMessage, title, positiveBtnText);
            }
        }
    }


    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String navigationType) {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        if (AppUtils.isInternetConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);
            intent.putExtra("testId", testListingData.getTestId());
            String key= "ViewSolutions";
            intent.putExtra(key,true);
            intent.putExtra("subjectColorId",R.color.color_primary);
            intent.putExtra("testCategory",TestConstants.TEST_CATEGORY.LIVE_TEST_SERIES);
            intent.putExtra("subjectId",args.getInt("subjectId",0));
            intent.putExtra("testFeature",testListingData.getTestFeature());
            intent.putExtras(new Bundle());
            startActivity(intent);
        } else {
            String msg="No Internet Access! Please check your network settings and try again.";
            ((BaseActivity)getActivity()).showShortToast(msg);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshTestCardUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }
        switch (requestCode) {
            case TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE:
                refreshTestCardUi();
                break;
            case TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    if (null != data && null != data.getExtras()) {
                        // The practice screen returns an AppData whose data is a map of answered
                        // questions; refreshItem matches its values to the list by question id,
                        // not by the map key.
                        AppData appData= (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                        if (null != appData) {
                            HashMap<Integer, TestQuestionData> answeredMap =
                                    (HashMap<Integer, TestQuestionData>) appData.getData();
                            if(null!= answeredMap) {
                                refreshItem(answeredMap);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The response goes to onSloDataFetch; a server failure is reported to onInternalServerError
     * with the "fetch_slos" tag, which switches to locally stored questions.
     */
    private void fetchSloIds() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        showProgressBar(progressBar);
        int chapter1d = args.getInt("chapter1d",0);
        ContentManager manager = new ContentManager(new ContentParser(), this);
        manager.getSloData(this, "fetch_slos", chapter1d);
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    /******************************************Neet Helper Methods Start**********************************************/

    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        // Collects the ids of the current practice questions and asks TestManager for the
        // attempted ones among them, scoped by subject, textbook and chapter. An empty question
        // list sends an empty id list.
        ArrayList<TestQuestionData> attemptedQuestionSrc = new ArrayList<>();
        Bundle args = getArguments();
        ArrayList<Integer> questionIdList = new ArrayList<>();
        if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
            for (TestQuestionData data : questionDataArrayList) {
                questionIdList.add(data.getQuestionId());
            }
        }

        int subject_id = args.getInt("subjectId",0);
        long textBookId = args.getLong("textbookID",0);
        int chapterId = args.getInt("chapter1d",0);
        TestManager manager = new TestManager();
        attemptedQuestionSrc = manager.getNeetAllAttemptedQuestionsList(questionIdList, subject_id, (int)textBookId, chapterId);
        return attemptedQuestionSrc;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        // Returns an empty list when the fragment has no arguments; otherwise it filters the
        // current question ids for correct answers in the same way as the attempted list.
        ArrayList<TestQuestionData> attemptedQuestionSrc = new ArrayList<>();
        Bundle args = getArguments();
        if (args == null)
            return attemptedQuestionSrc;
        ArrayList<Integer> questionIdList = new ArrayList<>();
        if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
            for (TestQuestionData data : questionDataArrayList) {
                questionIdList.add(data.getQuestionId());
            }
        }
        int subject_id = args.getInt("subjectId",0);
        long textBookId = args.getLong("textbookID",0);
        int chapterId = args.getInt("chapter1d",0);
        TestManager manager = new TestManager();
        attemptedQuestionSrc = manager.getNeetCorrectQuestionsList(questionIdList, subject_id, (int)textBookId, chapterId);
        return attemptedQuestionSrc;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        // Same id collection as the attempted list, but asks TestManager for the questions not yet
        // attempted.
        ArrayList<TestQuestionData> attemptedQuestionSrc = new ArrayList<>();
        Bundle args = getArguments();
        ArrayList<Integer> questionIdList = new ArrayList<>();
        if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
            for (TestQuestionData data : questionDataArrayList) {
                questionIdList.add(data.getQuestionId());
            }
        }
        int subject_id = args.getInt("subjectId",0);
        long textBookId = args.getLong("textbookID",0);
        int chapterId = args.getInt("chapter1d",0);
        TestManager manager = new TestManager();
        attemptedQuestionSrc = manager.getAllUnAttemptedQuestionsList(questionIdList, subject_id, (int)textBookId, chapterId);
        return attemptedQuestionSrc;
    }

    @Override
    public void openNeetTestPracticeActivity(String questionId) {
        Bundle bundle = getArguments();
        if(getBaseActivity()==null || bundle==null) {
            return;
        }
        int subject_id = bundle.getInt("subjectId",0);
        long textbook_id = bundle.getLong("textbookID",0L);
        int chapter_id = bundle.getInt("chapter1d",0);

        Bundle passedBundle = new Bundle();
        passedBundle.putString("testScreenNavigation", "Neet Test Practice");
        passedBundle.putString("passedChapterName", "TODO");
        passedBundle.putString("questionId", questionId);
        passedBundle.putInt("subjectId", subject_id);
        passedBundle.putLong("textbookID", textbook_id);
        passedBundle.putInt("chapter1d", chapter_id);

        Intent startPractice = new Intent(getActivity(), TestLauncherActivity.class);
        startPractice.putExtras(passedBundle);
        startActivityForResult(startPractice, TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right,
                R.anim.activity_mn_slide_out_left);
    }

    /******************************************Neet Helper Methods End**********************************************/

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // The progress bar is hidden for every response once the activity exists. A null AppData
        // is ignored, an unsuccessful one goes to the common error handling, and only the two
        // known tags are acted on.
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        if(appData != null){
            if(appData.isSucceeded()){
                switch (requestTag){
                    case "request_tag_get_single_o_test_stats":
                        handleSingleTestStatsResponse(appData);
                        break;
                    case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                        // Replaces the practice question list outright; an empty or null result
                        // adds no card.
                        questionDataArrayList = (ArrayList<TestQuestionData>)appData.getData();
                        if(questionDataArrayList!=null && questionDataArrayList.size()>0){
                            // question card goes on top of the test cards
                            TestListingData question = new TestListingData();
                            question.setData(questionDataArrayList);
                            question.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                            // Inserting at index 0 is what lets refreshItem redraw the card with
                            // notifyItemChanged(0).
                            finalTestListData.add(0, question);
                            setTestListAdapter();
                        }
                        break;
                }
            }else{
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String error, String requestTag) {
        if("fetch_slos".equals(requestTag)){
            Bundle bundle = getArguments();
            if(getBaseActivity()==null || bundle==null) {
                return;
            }
            int subject_id = bundle.getInt("subjectId",0);
            long book_id = bundle.getLong("textbookID",0L);
            int chapter1d = bundle.getInt("chapter1d",0);
            hideProgressBar(progressBar);
            TestManager manager = new TestManager();
            ArrayList<TestQuestionData> allTestQuestionsListByChapter = manager.getAllTestQuestionsListByChapter(subject_id, book_id, chapter1d);
            // With no local questions, the practice card is simply not added.
            if(allTestQuestionsListByChapter==null||allTestQuestionsListByChapter.isEmpty()) {
                return;
            }
            questionDataArrayList = allTestQuestionsListByChapter;
            if(questionDataArrayList!=null && questionDataArrayList.size()>0){
                TestListingData question = new TestListingData();
                question.setData(questionDataArrayList);
                question.setMnCardType(ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD);
                finalTestListData.add(0, question);
                setTestListAdapter();
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exp, String tag) {
    }

    /**
     * For each answered question, scans the practice list and copies the answer and attempt status
     * onto every entry with the same id. For example, an answer for id 7 updates the list entry
     * whose id is 7, and the card at position 0 is then redrawn.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> answeredMap) {
        ChapterTestListAdapter adapter = (ChapterTestListAdapter) rcvTestList.getAdapter();
        // Stops when there is no adapter, no practice question list or no answers to merge.
        if(rcvTestList==null || adapter==null) {
            return;
        }
        if(questionDataArrayList==null || questionDataArrayList.isEmpty())
        {
            return;
        }
        if(answeredMap==null || answeredMap.isEmpty()) {
            return;
        }
        for(Map.Entry<Integer, TestQuestionData> entry : answeredMap.entrySet()){
            TestQuestionData data = entry.getValue();

            for(int y =0; y< questionDataArrayList.size(); y++){
                if(data.getQuestionId() == questionDataArrayList.get(y).getQuestionId()){
                    questionDataArrayList.get(y).setUserAnswerStatus(data.getUserAnswerStatus());
                    questionDataArrayList.get(y).setAttemptStatus(data.getAttemptStatus());
                }
            }
        }
        adapter.notifyItemChanged(0);
    }

    /**
     * The response data is a map from test id string to attempt histories.
     */
    private void handleSingleTestStatsResponse(AppData data) {
        progressBar.setVisibility(View.GONE);
        // Skips the update when there is no response data or the list is empty.
        if (data == null || finalTestListData.isEmpty()) {
            return;
        }

        HashMap<String, List<AttemptHistoryData>> map = (HashMap<String, List<AttemptHistoryData>>) data.getData();

        for (int x = 0; x < finalTestListData.size(); x++) {
            TestListingData tesListingData = finalTestListData.get(x);
            // Only test cards are matched, which skips the practice card. A test whose id is
            // missing from the map keeps its previous histories.
            if(tesListingData == null|| tesListingData.getMnCardType()!=ChapterTestListingCardsType.TEST_CARD){
                continue;
            }
            String testId = tesListingData.getTestId();
            if (map.containsKey(testId)) {
                List<AttemptHistoryData> tempAttemptHistories = map.get(testId);
                finalTestListData.get(x).setAttemptsList(tempAttemptHistories);
            }
        }
        LtsTestListAdapter adapter =
                (LtsTestListAdapter) rcvTestList.getAdapter();
        if (adapter!=null) {
            // Every matching card's data is updated, but only the row at positionToRefresh is
            // redrawn.
            adapter.notifyItemChanged(positionToRefresh);
        }
    }

    /**
     * Acts only when an adapter exists, the list is non-empty, a user profile is loaded and the
     * adapter has flagged a refresh. It copies the flagged position and test id, then requests
     * that test's stats for the user, with the user id sent as a string; the reply reaches
     * onAPIResponse under request_tag_get_single_o_test_stats.
     */
    private void refreshTestCardUi() {
        if (rcvTestList == null || rcvTestList.getAdapter() == null
                || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }
        LtsTestListAdapter adapter = (LtsTestListAdapter) rcvTestList.getAdapter();
        NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();
        if (adapter != null && userData != null && adapter.refresh) {
            positionToRefresh = adapter.positionToRefresh;
            testIdToRefresh = adapter.testIdToRefresh;
            String selectedIsbn = "";
            String userId = userData.getUserId() + "";
            new TestManager(new TestParser(), LtsTestListingFragment.this)
                    .getTestStatsforSingleTest(userId, testIdToRefresh,
                            "request_tag_get_single_o_test_stats", selectedIsbn);
        }
    }
}
