/*
 * Builds request URLs and form bodies for test listings, questions, attempts, timers and reports,
 * and keeps test questions and test listings in the local ORMLite database. A listing fetch stores
 * the caller's listener on this instance, then sends the GET through a second instance built with
 * a TestParser and this instance as its response callback. When the listing succeeds under the tag
 * "get_test_list_tag", the ids of tests of type "1" or "2" are joined with commas and a stats
 * request follows through a third instance. The stats reply is merged into the stored listing
 * before the listener hears of it. A static list of user events is shared by every instance and
 * attached to several posts while the remote config flag "test_event_logging" is on.
 */
package com.quavodor.modules.test.main_test.model.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestQuestionFragment;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response callback for the inner instances it creates, so replies to listing and
 * stats requests come back to the outer instance that holds the listener and the listing.
 */
public class TestManager extends Manager implements OnAPIResponseListener {

    /**
     * Receiver of listing-chain results. Each fetch method overwrites it, so one instance reports
     * only to the listener of its latest fetch.
     */
    private TestDataFetchListener testDataFetchListener;
    /**
     * Listing parsed from the last "get_test_list_tag" reply. The stats reply is merged into it,
     * so it must be set before stats arrive; the listing-then-stats chain guarantees that order.
     */
    private ArrayList<TestListingData> testsList;
    /**
     * Tag used for the follow-up stats request. Only the seven-argument dashboard fetch sets it;
     * while it is empty, "get_test_stats_tag" is used instead.
     */
    private String ltsTestStatsRequestTag;
    /**
     * Category handed to each TestParser built for the follow-up stats request. It stays zero
     * unless the seven-argument dashboard fetch has set it.
     */
    private int testCategory;

    /**
     * Network-facing instance: requests sent through it are parsed by the given parser and
     * reported to the given callback.
     */
    public TestManager(ApiParser aApiParser, OnAPIResponseListener aUseCaseCallback) {
        super(aApiParser, aUseCaseCallback);
    }

    /**
     * Instance used for local database work and static event handling, with no parser or callback.
     */
    public TestManager(){
    }



    /**
     * Passes the DAO to the base class. The database methods here still obtain their DAOs through
     * getHelper.
     */
    public TestManager(Dao testQuestionDaocall){
        super(testQuestionDaocall);
    }


    /**************      fetch Mcq chapter test list data       ******************/
    public void fetchChapterTestListData(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String textbookId, String courseId, String feature, String ChapterId, String examTypeId){
        // The listener is kept on this outer instance because the reply reaches this instance's
        // onAPIResponse, not the inner instance that sends the request.
        this.testDataFetchListener=testDataFetchListener;
        // The inner instance parses with a fresh TestParser and reports back to this instance,
        // which starts the listing-then-stats chain when the tag is "get_test_list_tag".
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getChapterTestList( mnCardRequestTag, textbookId, courseId, feature, ChapterId, examTypeId);
    }

    private void getChapterTestList(String requestTag , String textbookId, String courseId, String feature, String ChapterId, String examTypeId) {
        String url;
        // Values are appended to the query as given, without encoding, in the order chapter,
        // textbook, course, feature and exam type.
        url = "https://app.portal.example/contentapi/v2/tests?filters[chapterId]="+ChapterId+"&filters[textbookId]="+textbookId+"&filters[courseId]="+courseId+"&filters[feature]="+feature+"&mn=1&filters[examTypeId]="+examTypeId;
        getData(url,null,requestTag);
    }


    /**************      fetch Sample Papers list data       ******************/
    public void fetchSamplePapersTestListData(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String subjectId, String courseId, String feature){
        // Follows the same listener-then-inner-instance pattern as the chapter list.
        this.testDataFetchListener=testDataFetchListener;
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getSamplePapersTestList(mnCardRequestTag, subjectId, courseId, feature);
    }


    private void getSamplePapersTestList(String requestTag , String subjectId, String courseId, String feature) {
        String url;
        // Filters on unassigned, active tests for one subject and course. The board paper
        // solutions request below builds the same URL; only the feature value the caller passes
        // tells the two apart.
        url = "https://app.portal.example/contentapi/v2/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]="+feature+"&filters[subjectId]="+subjectId+"&mn=1&filters[courseId]="+courseId;
        getData(url,null,requestTag);
    }

    /**************      fetch Board Paper Solutions list data       ******************/
    public void fetchBoardPaperSolutionsTestListData(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String subjectId, String courseId, String feature){
        this.testDataFetchListener=testDataFetchListener;
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getBoardPaperSolutionsTestList(mnCardRequestTag,  subjectId, courseId,  feature);
    }

    private void getBoardPaperSolutionsTestList(String requestTag , String subjectId, String courseId, String feature) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]="+feature+"&filters[subjectId]="+subjectId+"&mn=1&filters[courseId]="+courseId;
        getData(url,null,requestTag);
    }

    /**************      fetch LTS test list data       ******************/
    public void fetchLtsTestListData(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String subjectId, String courseId, String feature){
        // Same pattern: the listener is stored here and the inner instance computes the exam-year
        // filter.
        this.testDataFetchListener=testDataFetchListener;
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getLtsTestList(mnCardRequestTag,  subjectId, courseId,  feature);
    }

    /**************     Dashboard test section      ******************/
    public void fetchDashboardLtsTestListData(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String courseId,String feature, String examTypeId){
        // Five-argument dashboard fetch: the stats step uses the default stats tag and category
        // zero, because neither field is set here.
        this.testDataFetchListener=testDataFetchListener;
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getDashboardLtsTestList(mnCardRequestTag,courseId, feature,examTypeId);
    }

    /**
     * Unlike the five-argument version, this remembers a separate tag for the stats step and a
     * test category. The category goes to the parser of the listing request as well.
     */
    public void fetchDashboardLtsTestListData(TestDataFetchListener testDataFetchListener,
                                              String insightsTabRequestTag, String mockTestTabRequestTag,
                                              String courseId,String feature,
                                              int testCategory, String examTypeId){
        this.testDataFetchListener=testDataFetchListener;
        this.ltsTestStatsRequestTag = mockTestTabRequestTag;
        this.testCategory = testCategory;
        TestParser testParser = new TestParser();
        // The listing parser needs the category too, not only the later stats parser.
        testParser.setTestCategory(testCategory);
        TestManager testManager=new TestManager(testParser, this);
        testManager.getDashboardLtsTestList(insightsTabRequestTag,courseId, feature,examTypeId);
    }

    public void fetchDashboardSamplePapersTestListData(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String courseId){
        this.testDataFetchListener=testDataFetchListener;
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getCourseLevelSamplePapersTestList(mnCardRequestTag, courseId);
    }

    /**
     * Course-wide list with the feature filter fixed at 5 and no active or assignment filter.
     */
    private void getCourseLevelSamplePapersTestList(String requestTag , String courseId) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?filters[courseId]="+courseId+"&filters[feature]=5";
        getData(url,null,requestTag);
    }

    private void getLtsTestList(String requestTag , String subjectId, String courseId, String feature) {
        String url;
        Calendar c;
        int year;
        c=Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so from June (MONTH 5) onward the exam year moves to next
        // year. For example, in July of year Y (MONTH 6) the filter sends Y+1, and in March (MONTH
        // 2) it sends Y.
        if(month>=5 && month<=12)
            year=year+1;
        url = "https://app.portal.example/contentapi/v2/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]="+feature+"&filters[subjectId]="+subjectId+"&mn=1&filters[courseId]="+courseId+"&filters[ltsExamYear]="+year ;
        getData(url,null,requestTag);
    }

    private void getDashboardLtsTestList(String requestTag , String courseId,String feature, String examTypeId) {
        String url;
        // The remote config flag decides whether the exam type filter is appended. When the flag
        // is off, examTypeId is ignored.
        if(FirebaseRemoteConfig.getInstance().getBoolean("is_call_exam_type_api_for_neet_pg_plus_app")){
            url = "https://app.portal.example/contentapi/v2/tests?filters[courseId]=" + courseId
                    + "&filters[feature]=" + feature + "&filters[isActive]=1&mn=1"+"&filters[examTypeId]="+examTypeId;
        }else{
            url = "https://app.portal.example/contentapi/v2/tests?filters[courseId]=" + courseId
                    + "&filters[feature]=" + feature + "&filters[isActive]=1&mn=1" ;
        }
        getData(url,null,requestTag);
    }

    private void getTopicTestList(String requestTag){}

    /**
     * Sends through a new instance whose parser carries testCategory, so the stats reply returns
     * to this instance's onAPIResponse under requestTag. The params string is appended unchanged
     * after the id filter.
     */
    private void getTestStats(String userId, String testStcMapId, String requestTag, String params) {
        TestParser testParser = new TestParser();
        testParser.setTestCategory(testCategory);
        TestManager testManager = new TestManager(testParser, this);
        String url= "https://app.portal.example/contentapi/v2/tests?stats=true&user_id="
                + userId + "&filters[testStcMapId]=" + testStcMapId;
        url+=params;
        testManager.getData(url,null,requestTag);
    }

    /**
     * Sends on this instance, so the reply goes to whatever callback this instance was built with,
     * not into the listing chain.
     */
    public void getTestStatsforSingleTest(String userId, int testStcId, String requestTag, String params) {
        String url= "https://app.portal.example/contentapi/v2/tests?stats=true&user_id="
                + userId + "&filters[testStcMapId]=" + testStcId;
        url+=params;
        getData(url,null,requestTag);
    }


    /**
     * Asks for tests of the course that are currently active, with the isActive filter as well.
     */
    public void getActiveTestForCourse(String requestTag, int courseId, String feature) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?&filters[isActive]=1&filters[feature]="+feature+"&filters[courseId]="+courseId+"&filters[currentlyActive]=1";
        getData(url,null,requestTag);
    }

    /**
     * Same as the course-level query, narrowed to one subject.
     */
    public void getActiveTestForSubject(String requestTag, int subjectId, int courseId, String feature) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?&filters[isActive]=1&filters[feature]="+feature+"&filters[courseId]="+courseId+"&filters[subjectId]="+subjectId+"&filters[currentlyActive]=1";
        getData(url,null,requestTag);
    }


    /**
     * The user id comes from the stored profile, not from the caller.
     */
    public void getAtemptHistory(String requestTag, String testUserId) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?stats=true&filters[testUserId]="+testUserId+"&filters[user_id]="+QuavodorApplication.getInstance().getNewProfileData().getUserId();
        getData(url,null,requestTag);
    }

    /**
     * Report for a generated test; both ids are passed in by the caller.
     */
    public void getTestReportForTestGen(String testUserId, String userId, String requestTag) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?stats=true&filters[hasTg]=true&filters[test_user_id]="+testUserId+"&filters[user_id]="+userId;
        getData(url,null,requestTag);
    }

    /**
     * The report request carries only the two ids as form fields, with no headers.
     */
    public void doTimewiseReport(String requestTag, int tGTestId, int tGTestUserId) {
        String url;
        url = "https://app.portal.example/time_wise_report/";
        Map<String, String> header=null;
        Map<String, String> paramMap=new HashMap<>();
        paramMap.put("testId", ""+tGTestId);
        paramMap.put("testUserId", ""+tGTestUserId);


        postData(url,header,paramMap,requestTag);
    }

   /**
    * Fetches the same projection as getInstructions below, which builds an identical URL.
    */
   public void getTestInstructions( String requestTag, int testId){
       String url="https://app.portal.example/contentapi/v2/tests/?projection=id,name,instructions,duration,noOfQuestions,marks&filters[testStcMapId]="+testId;
       getData(url,null,requestTag);
   }

    public void getTestQuestions(  String requestTag, String testId ) {
        String url="https://app.portal.example/contentapi/v2/questions?filters[testStcMapId]="+testId;
        getData(url,null,requestTag);
    }

    /**
     * Generated-test questions are looked up by test-user id under the hasTg filter.
     */
    public void getTGTestQuestions(  String requestTag, int testId ) {
        String url="https://app.portal.example/contentapi/v2/questions?filters[hasTg]=true&filters[test_user_id]="+testId;
        getData(url,null,requestTag);
    }

    /**
     * The SLO id is used as the STC map filter, with mn=1 added.
     */
    public void getBoardPaperTestQuestions( String requestTag, String sloId) {
        String url="https://app.portal.example/contentapi/v2/questions?filters[testStcMapId]="+sloId+"&mn=1";
        getData(url,null,requestTag);
    }





    public void fetchCourseLevelPreviousYearQuestions(TestDataFetchListener testDataFetchListener, String mnCardRequestTag, String courseId){
        this.testDataFetchListener=testDataFetchListener;
        TestManager testManager=new TestManager(new TestParser(), this);
        testManager.getCourseLevelPreviousYearQuestions(mnCardRequestTag, courseId);
    }

    /**
     * Course-wide previous-year list with the feature filter fixed at 3.
     */
    public void getCourseLevelPreviousYearQuestions(String requestTag , String courseId) {
        String url;
        url = "https://app.portal.example/contentapi/v2/tests?filters[courseId]="+courseId+"&filters[feature]=3";
        getData(url,null,requestTag);
    }


    public void getPreviousyearQuestions(String requestTag, String tag){
        // The course id comes from the application. The tag is trimmed before it becomes the SLO
        // filter.
        String courseId=""+ QuavodorApplication.getInstance().getCourseId();
        String url="https://app.portal.example/contentapi/v2/questions?filters[courseId]="+courseId+"&filters[sourceId]=2&filters[sloId]="+tag.trim()+"&filters[examNameId]=2,4,10&filters[testFeature]=3&projection=id,question,testQuestionFlow,examYear,examName,examType,sloId";
        getData(url,null,requestTag);
    }

    public void getSimilarQuestionsDetail(String requestTag, String questionId){
        // Detail for one question id, limited to source 2.
        String url="https://app.portal.example/contentapi/v2/questions/"+questionId+"?filters[sourceId]=2";
        getData(url,null,requestTag);
    }



    public void postSaveQuestionResponse(String requestTag, int testType, TestQuestionData questionData, int testUserId, String testId, int testExpirationId) {
        // Test type 5 goes to the generated-test save endpoint with a nested JSON payload. Every
        // other type is sent as flat form fields.
        if(testType==5){
            postTgQuestionResponse(requestTag, questionData, testUserId,testId,testExpirationId);
        }else
            postTestQuestionResponse(requestTag, questionData, testUserId,testId,testExpirationId);
    }

    /**
     * Saves one answer as form fields. The answer text is normalized the same way here, in
     * postTgQuestionResponse and in finishMcqTest.
     */
    public void postTestQuestionResponse(String requestTag, TestQuestionData questionData, int testUserId, String testId, int testExpirationId) {
        String url="https://app.portal.example/contentapi/v2/tests?stats=true&entity=question_response";

        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();

        mParams.put("testUserId",""+testUserId);
        mParams.put("testStcMapId",""+testId);
        mParams.put("testExpirationId",""+testExpirationId);
        mParams.put("questionResponse[TestQuestionId]",""+questionData.getQuestionId());
        // Null and empty selections both become an empty answer string.
        String userAnswer= TextUtils.isEmpty(questionData.getUserSelectedOptions())?"":questionData.getUserSelectedOptions();
        if (!TextUtils.isEmpty(userAnswer)){
            // Matrix-match answers are taken from the separate matrix-match field instead of the
            // selected options. For the two single-digit choice types the commas are removed, so
            // "4,2" is sent as "42".
            if(questionData.getType() == TestConstants.QUESTION_TYPE.MATRIX_MATCH){
                userAnswer=questionData.getMatrixMatchChoosenOption();
            }else if(questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE ||
                    questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE){
                userAnswer=userAnswer.replaceAll(",", "");
            }
        }

        mParams.put("questionResponse[TestQuestionAnswer]",userAnswer);
        mParams.put("questionResponse[TestQuestionTimeTaken]",""+questionData.getTimeTaken());
        // A question counts as skipped ("1") only when nothing is selected and it is not marked
        // for review. Marking it alone sends "0".
        mParams.put("questionResponse[TestQuestionisSkipped]",
                (!TextUtils.isEmpty(questionData.getUserSelectedOptions()) || questionData.isMarkQuestionStatus())?"0":"1"
        );

        mParams.put("currentQuestion",""+questionData.getQuestionFlow());
        mParams.put("timeLeft",""+questionData.getTimeLeft());
        // Review state is sent as "1" or "0" from the mark flag.
        mParams.put("isReview",""+(questionData.isMarkQuestionStatus()?"1":"0"));
        // Events are read but not cleared here, so the same events go out with every later post
        // until clearUserLogEvent runs.
        if(FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging"))
        mParams.put("userEvent", this.getUserEvent());
        postData(url, mHeader, mParams, requestTag);
    }

    public void postTgQuestionResponse(String requestTag, TestQuestionData questionData, int testUserId, String testId, int testExpirationId) {
        String url="https://app.portal.example/contentapi/v2/tests?stats=true&entity=save_test_gen_question";

        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();
        // Both testUserId and testId carry the test-user id in this request, matching what
        // finishMcqTest sends for type 5.
        mParams.put("testUserId",""+testUserId);
        try {
            mParams.put("testId",""+testUserId);
            // the response object is nested twice under the key "0"

            JSONObject json1=new JSONObject();
            json1.put("TestQuestionId", ""+questionData.getQuestionId());
            json1.put("TestQuestionTimeTaken", ""+questionData.getTimeTaken());

            String userAnswer= TextUtils.isEmpty(questionData.getUserSelectedOptions())?"":questionData.getUserSelectedOptions();
            if (!TextUtils.isEmpty(userAnswer)){
                if(questionData.getType() == TestConstants.QUESTION_TYPE.MATRIX_MATCH){
                    userAnswer=questionData.getMatrixMatchChoosenOption();
                }else if(questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE ||
                        questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE){
                    userAnswer=userAnswer.replaceAll(",", "");
                }
            }
            json1.put("TestQuestionAnswer", userAnswer);

            // Skipped follows the same rule as in the flat request: only unselected and unmarked
            // questions send "1".
            json1.put("TestQuestionisSkipped", (!TextUtils.isEmpty(questionData.getUserSelectedOptions()) || questionData.isMarkQuestionStatus())?"0":"1");

            JSONObject json2=new JSONObject();
            json2.put("0", json1);

            JSONObject json3=new JSONObject();
            json3.put("0", json2);

            // The whole response is sent as one JSON string, for example
            // {"0":{"0":{"TestQuestionId":"101","TestQuestionAnswer":"42",...}}}.
            mParams.put("questionResponse", json3.toString());

        } catch (Exception e) {
        }
        // These fields are added after the try block, so the post still goes out if building the
        // JSON threw; in that case it has no questionResponse.
        mParams.put("currentQuestion",""+questionData.getQuestionFlow());
        mParams.put("timeLeft",""+questionData.getTimeLeft());
        mParams.put("isReview",""+( questionData.isMarkQuestionStatus()?"1":"0"));
        if(FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging"))
            mParams.put("userEvent", this.getUserEvent());
        postData(url, mHeader, mParams, requestTag);
    }



    public void getInstructions(String requestTag, int testId) {
        String url="https://app.portal.example/contentapi/v2/tests/?projection=id,name,instructions,duration,noOfQuestions,marks&filters[testStcMapId]="+testId;
        getData(url,null,requestTag);
    }


    /**
     * Asks the server to create a generated test. Board and grade come from the stored profile,
     * chapter ids are flattened by ContentManager from the selected-chapter map, and the question
     * count is fixed at 15.
     */
    public void getTGInstructions(String sloId, int textbookId, int subjectId, HashMap<String, Integer> mSelectedChaptersMap, String mnCardRequestTag) {
        ContentManager contentManager=new ContentManager();
        String chapterIds=contentManager.getChapterIdsFromChapterMap(mSelectedChaptersMap);
        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();
        mParams.put("curriculumId",""+ QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        mParams.put("textbookId",""+textbookId);
        mParams.put("gradeId",""+QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        mParams.put("subjectId",""+subjectId);
        mParams.put("chapterId",chapterIds);
        mParams.put("sloId",sloId);
        mParams.put("number_of_question",""+15);
        String url="https://app.portal.example/contentapi/v2/tests?entity=create_tg";

        postData(url, mHeader, mParams, mnCardRequestTag);
    }


    /**
     * Starts an attempt. The expiration id is sent as given, and testSource is always "0".
     */
    public void startTest(String requestTag, String testId, String testExpirationId) {
        String url="https://app.portal.example/contentapi/v2/tests?stats=true&entity=start_test";

        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();
        mParams.put("testStcMapId",""+testId);
        mParams.put("testExpirationId",testExpirationId);
        mParams.put("testSource","0");

        postData(url, mHeader, mParams, requestTag);
    }


    /**
     * Finishes an MCQ attempt, either with every seen answer bundled or, for test type 5, with ids
     * only. The optional event list is attached in both cases.
     */
    public void finishMcqTest(String requestTag, List<TestQuestionData> allQuestionsList, int testUserId, String testStcMapId, int testExpirationId, int testType, String testId) {
        String url="https://app.portal.example/contentapi/v2/tests?stats=true&entity=finish_mcq_test_response";
        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();
        // testId starts as the STC map id and is replaced by the test-user id for type 5.
        mParams.put("testId",""+testStcMapId);
        mParams.put("testExpirationId",""+testExpirationId);
        mParams.put("default_curriculmnId", "1");
        // Type 5 sends only the ids; per-question answers are not bundled, and the request goes to
        // the generated-test finish entity further down.
        if(testType==5){
            mParams.put("testUserId",""+testUserId);
            mParams.put("testId",""+testUserId);
        }else {
            mParams.put("testUserId", "" + testUserId);

            // one entry per attempted question, keyed by question id
            JSONObject obj1 = new JSONObject();
            for (int i = 0; i < allQuestionsList.size(); i++) {

                TestQuestionData questionData = allQuestionsList.get(i);
                try {
                    // Questions still NOT_SEEN are left out. A JSON error on one question drops
                    // only that question and the loop continues.
                    if (questionData.getAttemptStatus()!= TestConstants.QUESTION_ATTEMPT_STATUS.NOT_SEEN) {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonObj = new JSONObject();
                        jsonObject.put("testId", "" + testStcMapId);
                        jsonObject.put("testExpirationId", "" + testExpirationId);
                        jsonObject.put("testUserId", "" + testUserId);

                        jsonObject.put("currentQuestion", questionData.getQuestionFlow());
                        jsonObject.put("timeLeft", questionData.getTimeLeft());
                        jsonObject.put("isReview", questionData.isMarkQuestionStatus() ? "1" : "0");
                        jsonObj.put("TestQuestionId", "" + questionData.getQuestionId());
                        String userAnswer = TextUtils.isEmpty(questionData.getUserSelectedOptions()) ? "" : questionData.getUserSelectedOptions();
                        if (!TextUtils.isEmpty(userAnswer)){
                            if(questionData.getType() == TestConstants.QUESTION_TYPE.MATRIX_MATCH){
                                userAnswer=questionData.getMatrixMatchChoosenOption();
                            }else if(questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE ||
                                    questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE){
                                userAnswer=userAnswer.replaceAll(",", "");
                            }
                        }
                        jsonObj.put("TestQuestionAnswer", userAnswer);
                        // Unlike the form requests, time taken, current question and time left go
                        // in as JSON values rather than strings.
                        jsonObj.put("TestQuestionTimeTaken", questionData.getTimeTaken());
                        jsonObj.put("TestQuestionisSkipped", (!TextUtils.isEmpty(questionData.getUserSelectedOptions()) || questionData.isMarkQuestionStatus())?"0":"1");



                        jsonObject.put("questionResponse", jsonObj);

                        // Keying by question id means a repeated id keeps only its last entry. For
                        // example, question 101 answered "2" and question 102 unseen give
                        // {"101":{"testId":...,"questionResponse":{"TestQuestionId":"101","TestQuestionAnswer":"2",...}}}.
                        obj1.put("" + questionData.getQuestionId(), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The whole map is sent as one string field named "full_qestion_resp".
            mParams.put("full_qestion_resp", obj1.toString());

            MLog.e("Params", mParams.toString());

        }

        if(FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging"))
        mParams.put("userEvent", this.getUserEvent());

        // The generated-test path reuses the same URL with only the entity name swapped.
        if(testType==5)
            postData(url.replace("finish_mcq_test_response","finish_test_gen_question"), mHeader, mParams, requestTag);
        else
             postData(url, mHeader, mParams, requestTag);
    }

/**
 * Descriptive tests are finished with the test id alone, plus events when the remote flag is on.
 */
public void finishDescriptiveTest(String requestTag, String testStcMapId) {
    String url="https://app.portal.example/contentapi/v2/tests?stats=true&entity=finish_descriptive_test_response";

    Map<String, String> mHeader = null;
    Map<String, String> mParams = new HashMap<>();
    mParams.put("testId",""+testStcMapId);
    if(FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging"))
        mParams.put("userEvent", this.getUserEvent());
    postData(url, mHeader, mParams, requestTag);
}
    public void fetchStudyContentVideos(String videoId, String requestTag) {

        // Looks up one study video by id.
        String url="https://app.portal.example/contentapi/v2/study_material?entity=fat_video&filters[video_id]="+videoId;
        getData(url,null,requestTag);
    }



    /**
     * Upserts downloaded questions in one ORMLite batch. Each item is matched on user, test, SLO
     * and question id; a new row is created when nothing matches, and otherwise the stored row's
     * content is refreshed while its attempt state stays. A null or empty list does nothing, and
     * an exception on one item is logged before the loop moves to the next.
     */
    public void persistTestQuestions(ArrayList<TestQuestionData> testQuestionsList){

        if(testQuestionsList!=null && !testQuestionsList.isEmpty()) {
            try {
                final Dao testQuestionDataDao = getHelper().getTestQuestionDao();

                // callBatchTasks runs all the creates and updates inside one ORMLite batch call.
                testQuestionDataDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (TestQuestionData testDataItem : testQuestionsList) {
                            try {
                                TestQuestionData testDataFromDb = getExistingTestQuestion(testQuestionDataDao, testDataItem);
                                if (testDataFromDb == null) {
                                    testQuestionDataDao.create(testDataItem);
                                } else {
                                    updateTestQuestion(testQuestionDataDao, testDataItem, testDataFromDb);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });

            } catch (SQLException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns the first row for the logged-in user with the same test, SLO and question id. It
     * returns null when nothing matches or when the query throws.
     */
    private TestQuestionData getExistingTestQuestion(final Dao<TestQuestionData, Integer> testQuestionDataDao, TestQuestionData testQuestionData) {
        TestQuestionData dataItem = null;
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            queryBuilder.where().eq("userId", getUSerId())
                    .and().eq("testId",testQuestionData.getTestId())
                    .and().eq("sloId", testQuestionData.getSloId())
                    .and().eq("questionId",testQuestionData.getQuestionId());
            testQuestionDataDao.queryForAll();
            final List<TestQuestionData> list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                dataItem = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItem;
    }

    /**
     * Refreshes only the question content, answer key and question meta (concept, reference,
     * option reasons, similar question ids) on the stored row. Attempt state, selected options and
     * marks are kept from the database.
     */
    private void updateTestQuestion(final Dao<TestQuestionData, Integer> testQuestionDataDao,TestQuestionData testQuestionData,TestQuestionData dbquestionData) {

        try {
            // The owner is reset to the logged-in user, not copied from the incoming item.
            dbquestionData.setUserId(getUSerId());
            dbquestionData.setSloId(testQuestionData.getSloId());
            dbquestionData.setQuestionId(testQuestionData.getQuestionId());
            dbquestionData.setQuestion(testQuestionData.getQuestion());
            dbquestionData.setSolution(testQuestionData.getSolution());
            dbquestionData.setOption1(testQuestionData.getOption1());
            dbquestionData.setOption2(testQuestionData.getOption2());
            dbquestionData.setOption3(testQuestionData.getOption3());
            dbquestionData.setOption4(testQuestionData.getOption4());
            dbquestionData.setOption5(testQuestionData.getOption5());
            dbquestionData.setAnswer(testQuestionData.getAnswer());
            dbquestionData.setUnderlyingConcept(testQuestionData.getUnderlyingConcept());
            dbquestionData.setNcertReference(testQuestionData.getNcertReference());
            dbquestionData.setPossibleCases(testQuestionData.getPossibleCases());
            dbquestionData.setdR1(testQuestionData.getdR1());
            dbquestionData.setdR2(testQuestionData.getdR2());
            dbquestionData.setdR3(testQuestionData.getdR3());
            dbquestionData.setdR4(testQuestionData.getdR4());
            dbquestionData.setSimilarQuestionIds(testQuestionData.getSimilarQuestionIds());
            // The update is keyed by the stored row's id, so the row found by the lookup is the
            // one rewritten.
            int out = testQuestionDataDao.update(dbquestionData);
            MLog.d("DBOPERATION", "updateTestQuestion"+ out);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows for the given question ids owned by the logged-in user. A failed query leaves the empty
     * list created at the start.
     */
    public ArrayList<TestQuestionData> getDbTestQuestionsList(ArrayList<Integer> questionIds) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().in("questionId", questionIds)
                    .and().eq("userId", getUSerId());
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItemList;
    }

    /**
     * Same lookup narrowed to course, subject, textbook and chapter. Here the user id comes from
     * the profile and the course id is compared as a string.
     */
    public ArrayList<TestQuestionData> getDbTestQuestionsList(ArrayList<Integer> questionIds, int subjectId, long textbookId, int chapterId) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().in("questionId", questionIds)
                    .and().eq("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId())
            .and().eq("courseId", ""+QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId", subjectId)
            .and().eq("textbookId", textbookId)
            .and().eq("chapterId", chapterId);
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItemList;
    }

    /**
     * Single-row upsert that keeps the incoming attempt state. A new row is inserted; otherwise
     * the stored row takes the item's ids, flow and attempt fields through the two-argument
     * updateTestQuestion.
     */
    public void saveTestQuestion(TestQuestionData testQuestionData){
        TestQuestionData dbtestQuestionData = getTestQuestion(testQuestionData);
        if (dbtestQuestionData == null) {
            insertTestQuestion(testQuestionData);
        } else {
            updateTestQuestion(testQuestionData, dbtestQuestionData);
        }
    }

    /**
     * Id of the logged-in user from the application; most queries here use it as the owner key.
     */
    public long getUSerId(){
        return QuavodorApplication.getInstance().getLoggedInUserId();
    }

    /**
     * Same four-key lookup as getExistingTestQuestion, but it gets its own DAO from the helper.
     */
    private TestQuestionData getTestQuestion(TestQuestionData testQuestionData) {
        TestQuestionData dataItem = null;
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().eq("userId", getUSerId())
                    .and().eq("testId",testQuestionData.getTestId())
                    .and().eq("sloId", testQuestionData.getSloId())
                    .and().eq("questionId",testQuestionData.getQuestionId());
                    final List<TestQuestionData> list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                dataItem = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItem;
    }

    /**
     * Inserts one row. Failures are only logged and the caller is not told.
     */
    private void insertTestQuestion(TestQuestionData testQuestionData){

        try {
            final Dao testQuestionDao = getHelper().getTestQuestionDao();

            try {
                int out =testQuestionDao.create(testQuestionData);
                MLog.d("DBOPERATION", "insertTestQuestion"+ out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies identity, course placement, flow and attempt state from the incoming item. Question
     * text, options and answer on the stored row are left as they are.
     */
    private void updateTestQuestion(TestQuestionData testDataItem,TestQuestionData dbquestionData){

        try {

            dbquestionData.setUserId(testDataItem.getUserId());
            dbquestionData.setCourseId(testDataItem.getCourseId());
            dbquestionData.setSubjectId(testDataItem.getSubjectId());
            dbquestionData.setTextbookId(testDataItem.getTextbookId());
            dbquestionData.setChapterId(testDataItem.getChapterId());
            dbquestionData.setSloId(testDataItem.getSloId());
            dbquestionData.setQuestionId(testDataItem.getQuestionId());
            // Exam name, type and year are replaced only when the incoming value is non-empty;
            // otherwise the stored value is kept.
            if (!TextUtils.isEmpty(testDataItem.getExamName())) {
                dbquestionData.setExamName(testDataItem.getExamName());
            }else {
                dbquestionData.setExamName(dbquestionData.getExamName());
            }
            if (!TextUtils.isEmpty(testDataItem.getExamType())){
                dbquestionData.setExamType(testDataItem.getExamType());
            }else {
                dbquestionData.setExamType(dbquestionData.getExamType());
            }
            if (!TextUtils.isEmpty(testDataItem.getExamYear())) {
                dbquestionData.setExamYear(testDataItem.getExamYear());
            }else{
                dbquestionData.setExamYear(dbquestionData.getExamYear());
            }
            dbquestionData.setQuestionFlow(testDataItem.getQuestionFlow());
            dbquestionData.setAttemptStatus(testDataItem.getAttemptStatus());
            dbquestionData.setUserAnswerStatus(testDataItem.getUserAnswerStatus());
            dbquestionData.setMarkQuestionStatus(testDataItem.isMarkQuestionStatus());
            dbquestionData.setUserSelectedOptions(testDataItem.getUserSelectedOptions());
            int out = getHelper().getTestQuestionDao().update(dbquestionData);
            MLog.d("DBOPERATION", "updateTestQuestion"+ out);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts by loading every matching row of the logged-in user. It returns 0 when nothing
     * matches or the query fails.
     */
    public int getFilteredQuestionsCountFromDb(int questionStatus) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        int attemptCount= 0;
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().eq("attemptStatus", questionStatus)
            .and().eq("userId", getUSerId());
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                 attemptCount= dataItemList.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return attemptCount;
    }



    /**
     * Only parts whose card type is 3 and whose status matches are counted. Null or empty input
     * gives 0.
     */
    public int getFilteredQuestionsPartCount(List<QuestionPartData> juniorQuestionsList, int questionStatus) {
        if(juniorQuestionsList!=null&&!juniorQuestionsList.isEmpty()) {
            int count = 0;
            for (int i = 0; i < juniorQuestionsList.size(); i++) {
                QuestionPartData questionPartData = juniorQuestionsList.get(i);
                if (questionPartData.getMnCardType() == 3) {
                    if(questionPartData.getAttemptStatus()==questionStatus) {
                        count++;
                    }
                }
            }
            return count;
        }else{
            return 0;
        }
    }



    /**
     * Plain count of in-memory questions with the given status; null or empty input gives 0.
     */
    public int getFilteredQuestionsCount(List<TestQuestionData> questionsList, int questionStatus) {
        if(questionsList!=null&&!questionsList.isEmpty()) {
            int count = 0;
            for (int i = 0; i < questionsList.size(); i++) {
                TestQuestionData testQuestionData = questionsList.get(i);
                if(testQuestionData.getAttemptStatus()==questionStatus) {
                    count++;
                }
            }
            return count;
        }else{
            return 0;
        }
    }

    /**
     * Returns list positions, not question ids. For example, statuses [1,0,1] with questionStatus
     * 1 give [0,2]. The list must not be null.
     */
    public ArrayList<Integer> getFilteredQuestionsList(List<TestQuestionData> questionsList, int questionStatus) {
            ArrayList<Integer> filteredQuestionsList = new ArrayList<>();
            for (int i = 0; i < questionsList.size(); i++) {
                TestQuestionData testQuestionData = questionsList.get(i);
                if(testQuestionData.getAttemptStatus()==questionStatus) {
                    filteredQuestionsList.add(i);
                }
            }
        return filteredQuestionsList;
    }



    /**
     * Unlike the other list queries, this returns null rather than an empty list when nothing
     * matches or the query fails.
     */
    public ArrayList<TestQuestionData> getFilteredQuestionsListFromDb(int questionStatus) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().eq("attemptStatus", questionStatus)
            .and().eq("userId", getUSerId());
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
               return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * A null AppData is ignored. A failed reply goes to onHandleCommonError whatever its tag. A
     * successful reply is acted on only for the listing tag and the two stats tags, so any other
     * tag is dropped silently here.
     */
    @Override
    public void onAPIResponse(AppData aAppData, String aRequestTag) {
        if (aAppData != null){
            if (aAppData.isSucceeded()) {
                switch (aRequestTag) {
                    case "get_test_list_tag":
                        handleTestListingResponse(aAppData);
                        break;
                    case "get_test_stats_tag":
                    case "get_test_stats_lts_tag":
                        handleTestStatsResponse(aAppData);
                        break;
                }
            }else {
                if (testDataFetchListener!=null)
                    testDataFetchListener.onHandleCommonError(aAppData);
            }
        }

    }

    /**
     * Server errors and parsing errors both reach the listener as listing failures carrying the
     * message text.
     */
    @Override
    public void onInternalServerError(String errorMsg, String aRequestTag) {
        handleErrorCases(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException aJsonException, String aRequestTag) {
        handleErrorCases(aJsonException.getMessage());
    }


    /**
     * Only the first item's error message is checked. If it has one, the whole listing is reported
     * as failed with a fixed message and no stats are requested.
     */
    private void handleTestListingResponse(AppData aAppData) {
        testsList = (ArrayList<TestListingData>) aAppData.getData();
        if (testsList != null && !testsList.isEmpty()) {
            if(testsList.get(0).getErrorMessage()==null)
                getTestUserStats();
            else
                handleErrorCases("Test is currently not available");
        }else {
            if (testDataFetchListener!=null)
                testDataFetchListener.onDataNotFound();
        }

    }

    /**
     * Attaches to each test the attempts stored under its test id in the reply map. Tests missing
     * from the map keep their current attempts list, and the listener gets both the list and the
     * raw map.
     */
    private void handleTestStatsResponse(AppData aAppData){
        if(aAppData==null){
            return;
        }
        HashMap<String, List<AttemptHistoryData>> data = (HashMap<String, List<AttemptHistoryData>>) aAppData.getData();
        for (int i=0;i<testsList.size();i++){
            String testId = testsList.get(i).getTestId();
            if(data.containsKey(testId)){
                testsList.get(i).setAttemptsList(data.get(testId));
            }
        }
        if (testDataFetchListener!=null)
            testDataFetchListener.onSuccessTestListingDataFetch(testsList, data);


    }

    private void handleErrorCases(String aErrorMsg) {
        if (testDataFetchListener!=null)
            testDataFetchListener.onFailureTestListingDataFetch(aErrorMsg);
    }


    /**
     * Only tests of type "1" or "2" need stats. With none of them, the listener gets the listing
     * alone and no stats request is sent.
     */
    private void getTestUserStats() {
        ArrayList<String> testIdList = new ArrayList<>();
        for(int i=0; i<testsList.size(); i++){
            if (testsList.get(i).getTestType().equals("1") || testsList.get(i).getTestType().equals("2")) {
                testIdList.add(testsList.get(i).getTestId());
            }
        }
        String testIds= extractTestIds(testIdList);
        if (testIds.equals("")){
            if (testDataFetchListener!=null)
                testDataFetchListener.onSuccessTestListingDataFetch(testsList);
        }
        else{
            String userId=QuavodorApplication.getInstance().getNewProfileData().getUserId()+"";
            String requestTag = TextUtils.isEmpty(ltsTestStatsRequestTag) ?
                    "get_test_stats_tag" :
                    ltsTestStatsRequestTag;
            // The stats request adds no extra params; its reply is handled only if the chosen tag
            // is one of the two stats cases in onAPIResponse.
            getTestStats(userId, testIds, requestTag, "");
        }
    }


    /**
     * Public variant that sends on this instance, so the reply goes to this instance's own
     * callback. The params string is appended to the URL unchanged.
     */
    public void getTestUserStats(String userId, String testIds, String mnCardRequestTad, String params) {
        String url= "https://app.portal.example/contentapi/v2/tests?stats=true&user_id="
                + userId + "&filters[testStcMapId]=" + testIds;
        getData(url + params, null, mnCardRequestTad);
    }


    /**
     * Joins ids with commas and no trailing comma: ["11","12","13"] gives "11,12,13", and an empty
     * list gives "".
     */
    private String extractTestIds(ArrayList<String> testIdList) {
        int listSize=testIdList.size();
        String testIds="";
        if (listSize>0){
            for (int i=0;i<listSize;i++){
                testIds=testIds+testIdList.get(i);
                if (i!=(listSize-1)){
                    testIds=testIds+",";
                }
            }
        }
        return testIds;
    }


    /**
     * Rows with attemptStatus 1 for the given ids and chapter. getAllUnAttemptedQuestionsList
     * returns the complement under the same filters.
     */
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList(ArrayList<Integer> sloQuestionIDs, int subjectId, int textbookId, int chapterId) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().in("questionId", sloQuestionIDs)
                    .and().eq("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId", ""+QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId", subjectId)
                    .and().eq("textbookId", textbookId)
                    .and().eq("chapterId", chapterId)
                    .and().eq("attemptStatus", 1);
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItemList;
    }
    /**
     * Every row whose attemptStatus is not 1 under the same question, user, course and chapter
     * filters. Here the course id is compared as a number.
     */
    public ArrayList<TestQuestionData> getAllUnAttemptedQuestionsList(ArrayList<Integer> questionIds, int subjectId, int textbookId, int chapterId) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().in("questionId", questionIds)
                    .and().eq("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId", QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId", subjectId)
                    .and().eq("textbookId", textbookId)
                    .and().eq("chapterId", chapterId)
                    .and().ne("attemptStatus", 1);
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItemList;
    }


    /**
     * Attempted rows with attemptStatus 1 whose userAnswerStatus is true.
     */
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList(ArrayList<Integer> sloQuestionIDs, int subjectId, int textbookId, int chapterId) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().in("questionId", sloQuestionIDs)
                    .and().eq("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId())
            .and().eq("courseId", ""+QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId", subjectId)
            .and().eq("textbookId", textbookId)
            .and().eq("chapterId", chapterId)
            .and().eq("attemptStatus", 1)
                    .and().eq("userAnswerStatus", true);
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItemList;
    }

    /**
     * Marks every row whose question id is listed as synced, for all users and tests, in a single
     * UPDATE.
     */
    public void markQuestionSynced(ArrayList<Integer> questionIds) {
        try {
            UpdateBuilder<TestQuestionData, Integer> builder = getHelper().getTestQuestionDao().updateBuilder();

            builder.where().in("questionId", questionIds);
            builder.updateColumnValue("syncStatus", TestConstants.QuestionSyncStatus.SYNCED);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is {"question_responses":[...]}. With a null or empty list, the body passed on is
     * null.
     */
    public void postQuestionDataToServer(String reqTag, ArrayList<TestQuestionSyncData> testQuestionSyncDataList) {
        String url = "https://app.portal.example/contentapi/v2/questions/_save_entrance_user_response";
        JSONObject params = getDataToSync(testQuestionSyncDataList);
        postJSONRequest(url, null, params, reqTag);
    }

    /**
     * userId and courseId in each entry come from the application at send time, not from the sync
     * item. All values are sent as strings, for example "isCorrect":"1".
     */
    private JSONObject getDataToSync(ArrayList<TestQuestionSyncData> testQuestionSyncDataList) {
        if (testQuestionSyncDataList != null && !testQuestionSyncDataList.isEmpty()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < testQuestionSyncDataList.size(); i++) {
                JSONObject questionObj = new JSONObject();
                TestQuestionSyncData questionData = testQuestionSyncDataList.get(i);
                putStringInJSONObject(questionObj, "userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
                putStringInJSONObject(questionObj, "courseId", "" + QuavodorApplication.getInstance().getCourseId());
                putStringInJSONObject(questionObj, "subjectId", "" + questionData.getSubjectId());
                putStringInJSONObject(questionObj, "textbookId", "" + questionData.getTextBookId());
                putStringInJSONObject(questionObj, "chapterId", "" + questionData.getChapterId());
                putStringInJSONObject(questionObj, "questionId", "" + questionData.getQuestionId());
                putStringInJSONObject(questionObj, "isCorrect", "" + questionData.getIsCorrect());
                putStringInJSONObject(questionObj, "isNPQ", "" + questionData.getIsNPQ());
                array.put(questionObj);
            }
            JSONObject jsonBody = new JSONObject();
            putObjectInJSONObject(jsonBody, "question_responses", array);
            return jsonBody;
        } else {
            return null;
        }
    }

    /**
     * Builds a one-element list from the arguments plus the current user and course; it does not
     * read the database.
     */
    public ArrayList<TestQuestionSyncData> getUnSyncedTestQuestionsDataList(String subjectId, String textBookId, String chapterId, String questionId, int isCorrect, int isNpq) {
        ArrayList<TestQuestionSyncData> dataList = new ArrayList<>();
        TestQuestionSyncData questionData = new TestQuestionSyncData();
        questionData.setUserId("" + QuavodorApplication.getInstance().getLoggedInUserId());
        questionData.setCourseId("" + QuavodorApplication.getInstance().getCourseId());
        questionData.setQuestionId(questionId);
        questionData.setSubjectId(subjectId);
        questionData.setTextBookId(textBookId);
        questionData.setChapterId(chapterId);
        questionData.setIsCorrect("" + isCorrect);
        questionData.setIsNPQ("" + isNpq);
        dataList.add(questionData);
        return dataList;

    }

    public void getQuestionDetail(String reqTag,String itemId) {
        // Detail for one question with meta info, limited to source 2.
        String url="https://app.portal.example/contentapi/v2/questions/"+itemId+"?filters[metaInfo]=1&filters[sourceId]=2";
        getData(url,null,reqTag);
    }



    /**
     * Topic-wise report request with the test and test-user ids as form fields.
     */
    public void doTopicWiseReport(String reqTag, int testId, int testUserId){
        String url = "https://app.portal.example/topic_wise_report/";
        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();
        mParams.put("testId",""+testId);
        mParams.put("testUserId",""+testUserId);
        postData(url,mHeader,mParams,reqTag);
    }


    /**
     * Every stored question of the profile's user in one course, subject, textbook and chapter,
     * whatever its attempt state.
     */
    public ArrayList<TestQuestionData> getAllTestQuestionsListByChapter(int subjectId, long textbookId, int chapterId) {
        ArrayList<TestQuestionData> dataItemList = new ArrayList<>();
        try{
            final QueryBuilder<TestQuestionData, Integer> queryBuilder = getHelper().getTestQuestionDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId", QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId", subjectId)
                    .and().eq("textbookId", textbookId)
                    .and().eq("chapterId", chapterId);
            dataItemList =(ArrayList<TestQuestionData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataItemList;
    }


    public void getTestSyllabus(String sloId, String mnCardRequestTag) {
        String url;
        // Syllabus for one test, selected through the STC map filter.
        url = "https://app.portal.example/contentapi/v2/tests?types=syllabus&filters[testStcMapId]="+sloId;
        getData(url,null,mnCardRequestTag);
    }



    public void getTestList(String reqTag,String slo) {
        String url;
        url = "https://srv1.portal.example/contentapi/v2/tests?filters[testStcMapId]="+slo ;
        getData(url,null,reqTag);
    }



    public void getAllBoardPaperQuestions(String reqTag, String itemId) {
        String url;
        // Board-paper questions for one trimmed SLO id with the question feature filter fixed at
        // 4.
        url = "https://srv1.portal.example/contentapi/v2/questions/?filters[sloId]="+itemId.trim()+"&filters[questionFeatureId]=4";
        getData(url,null,reqTag);
    }

    public void getCbseBoardPaperQuestions(String reqTag, String itemId) {
        String url;
        // Same query with the exam name filter fixed at 2 added.
        url = "https://srv1.portal.example/contentapi/v2/questions/?filters[sloId]="+itemId.trim()+"&filters[questionFeatureId]=4&filters[examNameId]=2";
        getData(url,null,reqTag);
    }


    /**
     * Results of the listing chain. The one-argument success comes when no test needs stats, and
     * the two-argument one carries the attempts map after stats. onDataNotFound means an empty
     * listing, onHandleCommonError a failed reply, and onFailureTestListingDataFetch a server,
     * parsing or listing error.
     */
    public interface TestDataFetchListener{
        void onSuccessTestListingDataFetch(List<TestListingData> testDetailsList);
        void onSuccessTestListingDataFetch(List<TestListingData> testDetailsList, HashMap<String, List<AttemptHistoryData>> attempstMap);
        void onFailureTestListingDataFetch(String errMsg);
        void onDataNotFound();
        void onHandleCommonError(AppData appData);
    }

    /**
     * Batch-upserts listings keyed by test id and test category. An existing row keeps its stored
     * fields, with only its category set from the incoming item before the update. After the
     * batch, all listing rows are read back only to be logged.
     */
    public void saveTestListInDB(final List<TestListingData> testDetailsList) {

        if(testDetailsList !=null && !testDetailsList.isEmpty()){
            try {
                final Dao testQuestionDataDao = getHelper().getTestListingDataDao();
                testQuestionDataDao.callBatchTasks(() -> {

                    for (TestListingData testDataItem : testDetailsList) {
                        try {
                            TestListingData dbTest = getTestData(testDataItem.getTestId(), testDataItem.getTestCategory());
                            if (dbTest == null) {
                                testQuestionDataDao.create(testDataItem);
                            } else {
                                dbTest.setTestCategory(testDataItem.getTestCategory());
                                updateTestDataInDb(dbTest);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<TestListingData> list = null;
            try {
                list = getHelper().getTestListingDataDao().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            MLog.d("testQuestionListQuerys", "" + list);
        }
    }

    /**
     * First listing row with this test id and category, or null when none matches or the query
     * fails.
     */
    public TestListingData getTestData(String testId, int testCategory) {
        ArrayList<TestListingData> dataItemList = new ArrayList<>();
        try {
            final QueryBuilder<TestListingData, String> queryBuilder = getHelper().getTestListingDataDao().queryBuilder();
            queryBuilder.where().eq("testId", testId).and().eq("testCategory", testCategory);
            dataItemList =(ArrayList<TestListingData>)queryBuilder.query();
            if(dataItemList!=null&&dataItemList.size()>0){
                return dataItemList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the row back by its id; the changed-row count is only logged.
     */
    public void updateTestDataInDb(TestListingData testListingData) {
        try {
            int i = getHelper().getTestListingDataDao().update(testListingData);
            MLog.d("DBOPERATION", "updateTestQuestion" + i);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Completed live test series rows, sorted by testIndex ascending. The result is null, not
     * empty, when none exist or the query fails.
     */
    public List<TestListingData> getCompletedLtsTests() {
        ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            final QueryBuilder<TestListingData, String> queryBuilder = getHelper().getTestListingDataDao().queryBuilder();
            queryBuilder.where().eq("isTestCompleted", TestConstants.TEST_STATUS.COMPLETED)
                    .and().eq("testCategory",TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES);
            queryBuilder.orderBy("testIndex",true);
            ArrayList<TestListingData> completedList =(ArrayList<TestListingData>)queryBuilder.query();
            if(completedList !=null&&completedList.size()>0){
                return completedList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Live test series rows whose end time is before the server-based current time and that are
     * not completed, sorted by testIndex. The result is null when empty.
     */
    public List<TestListingData> getMissedLtsTests() {
        long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            final QueryBuilder<TestListingData, String> queryBuilder = getHelper().getTestListingDataDao().queryBuilder();
            queryBuilder.where().eq("testCategory",TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES)
                    .and().lt("testEndTimeInMillis",currentTime)
                    .and().ne("isTestCompleted",TestConstants.TEST_STATUS.COMPLETED);
            queryBuilder.orderBy("testIndex",true);
            ArrayList<TestListingData> missedList =(ArrayList<TestListingData>)queryBuilder.query();
            if(missedList !=null&&missedList.size()>0){
                return missedList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rows not yet completed whose start time is strictly after now, sorted by testIndex. The
     * result is null when empty.
     */
    public List<TestListingData> getUpcomingLtsTests() {
        long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            final QueryBuilder<TestListingData, String> queryBuilder = getHelper().getTestListingDataDao().queryBuilder();
            queryBuilder.where().not().eq("isTestCompleted",TestConstants.TEST_STATUS.COMPLETED)
                    .and().eq("testCategory",TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES)
                    .and().gt("testStartTimeInMillis",currentTime);
            queryBuilder.orderBy("testIndex",true);
            ArrayList<TestListingData> upcomingList = (ArrayList<TestListingData>) queryBuilder.query();
            if(upcomingList !=null&&upcomingList.size()>0){
                return upcomingList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rows not yet completed with start at or before now and end after now. For example, with now
     * 1000, a test running 900 to 1100 is active, one starting at 1200 is upcoming, and one that
     * ended at 950 is missed.
     */
    public List<TestListingData> getActiveLtsTests() {
        long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            final QueryBuilder<TestListingData, String> queryBuilder = getHelper().getTestListingDataDao().queryBuilder();
            queryBuilder.where().not().eq("isTestCompleted",TestConstants.TEST_STATUS.COMPLETED)
                    .and().eq("testCategory",TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES)
                    .and().le("testStartTimeInMillis",currentTime)
                    .and().gt("testEndTimeInMillis",currentTime);
            queryBuilder.orderBy("testIndex",true);
            ArrayList<TestListingData> activeList = (ArrayList<TestListingData>) queryBuilder.query();
            if(activeList !=null&&activeList.size()>0){
                return activeList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Timer update. The question data only supplies the current question flow; the time values
     * come from the arguments.
     */
    public void syncQuestionTimeTaken(String requestTag, TestQuestionData testQuestionData,int testUserId, String testId, int testExpirationId, int timeTaken, int timeLeft) {
        String url="https://app.portal.example/contentapi/v2/tests?stats=true&entity=timer_update";
        Map<String, String> mHeader = null;
        Map<String, String> mParams = new HashMap<>();
        mParams.put("timeLeft",""+timeLeft);
        mParams.put("testId",""+testId);
        mParams.put("testExpirationId",""+testExpirationId);
        mParams.put("testUserId",""+testUserId);
        mParams.put("currentQuestion",""+testQuestionData.getQuestionFlow());
        mParams.put("questTimeTaken",""+timeTaken);
        if(FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging"))
        mParams.put("userEvent", this.getUserEvent());

        postData(url, mHeader, mParams, requestTag);
    }


   /**
    * Static, so events added through one instance are sent by the posts of any other instance
    * until they are cleared.
    */
   private static ArrayList<JSONObject> userLogEventsList;


    /**
     * Returns the events as one JSON array string, or "" when there are none.
     */
    public String getUserEvent(){

        if(userLogEventsList==null ||userLogEventsList.isEmpty()){
            return "";
        }else{
            JSONArray mJSONArray = new JSONArray();
            for (JSONObject item : userLogEventsList) {
               mJSONArray.put(item);
            }

            return mJSONArray.toString();
        }
    }

    /**
     * Creates the list on first use and appends one entry with string fields. For example,
     * addUserEvent(3, "x") adds {"event_id":"3","event_value":"x","time":"<seconds since epoch>"}.
     */
    public void addUserEvent(int eventId, String eventValue) {

        if (userLogEventsList == null)
            userLogEventsList = new ArrayList<>();
        JSONObject dataObj = new JSONObject();
        putStringInJSONObject(dataObj, "event_id", eventId+"");
        putStringInJSONObject(dataObj, "event_value", eventValue+"");
        putStringInJSONObject(dataObj, "time", (System.currentTimeMillis() / 1000)+"");
        userLogEventsList.add(dataObj);
        MLog.d("userLogEventsList ", "userLogEventsList added" + ".size " + userLogEventsList.size()+" "+eventId);
    }

    /**
     * Empties the shared list without discarding it; this is the only method that removes events.
     */
    public void clearUserLogEvent() {

        if (userLogEventsList != null) {
            userLogEventsList.clear();
            MLog.d("userLogEventsList ", "userLogEventsList cleared" + ".size " + userLogEventsList.size());
        }
    }

    /**
     * Fetches exam types for the profile's user, filtered on user_status 1 and is_active 1.
     */
    public void getExamTypeFromApi(String requestTag) {

        String url = "https://app.portal.example/testengineapi/v1/examtype?user_id="+QuavodorApplication.getInstance().getNewProfileData().getUserId()+
                "&filters[user_status]=1&filters[is_active]=1"  ;
        getData(url, null, requestTag);
    }
    /**
     * Maps a tab name to the matching live test series query, each run on a fresh no-argument
     * instance. An unknown tab falls back to the active tests.
     */
    public List<TestListingData> getTestListFromDb(String tab){
        switch (tab){
            case "ACTIVE":
                return new TestManager().getActiveLtsTests();
            case "UPCOMING":
                return new TestManager().getUpcomingLtsTests();
            case "MISSED":
                return new TestManager().getMissedLtsTests();
            case "COMPLETED":
                return new TestManager().getCompletedLtsTests();
            default:
                return new TestManager().getActiveLtsTests();
        }
    }

    /**
     * Reads ten string keys from the bundle, and any missing key becomes null. The question id is
     * parsed through Utils.parseInt with 0 as its second argument.
     */
    public void saveQuestionOfTheDayDataToCache(Bundle bundle) {
        String questionId =
                bundle.getString("questionId", null);
        String question =
                bundle.getString("question", null);
        String option1 =
                bundle.getString("option1", null);
        String option2 =
                bundle.getString("option2", null);
        String option3 =
                bundle.getString("option3", null);
        String option4 =
                bundle.getString("option4", null);
        String solution =
                bundle.getString("solution", null);
        String answer =
                bundle.getString("answer", null);
        String startDate =
                bundle.getString("startDate", null);
        String endDate =
                bundle.getString("endDate", null);

        TestQuestionData questionData = new TestQuestionData();
        questionData.setQuestionId(Utils.parseInt(questionId, 0));
        questionData.setQuestion(question);
        questionData.setOption1(option1);
        questionData.setOption2(option2);
        questionData.setOption3(option3);
        questionData.setOption4(option4);
        questionData.setSolution(solution);
        questionData.setAnswer(answer);
        questionData.setStartDate(startDate);
        questionData.setEndDate(endDate);

        this.cacheQuestionOfTheDay(questionData);
    }

    /**
     * Serializes the question into the dashboard fragment's cache file through the inherited
     * saveSerializedBeanObject. Any exception is logged and not passed to the caller.
     */
    public void cacheQuestionOfTheDay(TestQuestionData questionData) {
        try {
            saveSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(),
                    DashboardTestQuestionFragment.DASHBOARD_TEST_QUESTION_CACHE_FILE,
                    questionData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
