/*
 * Turns JSON replies from the test module's server calls into AppData results, picking a parser by
 * the request tag given to parseApiResponse. Each parser reads "status" or "error", builds model
 * objects such as questions, test listings, attempt histories, time and topic reports or videos,
 * and stores them with setData, or stores an error code and message instead. Some paths also write
 * through TestManager: neet and previous-year questions are saved and read back, course-level live
 * test lists are saved, stats replies update saved tests, and posted questions are marked synced.
 * Context the JSON lacks comes from fields set by the constructor or setTestCategory, so those
 * must be set before parsing.
 */
package com.quavodor.modules.test.main_test.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionData;
import com.quavodor.modules.test.main_test.model.data.QuestionHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestExamTypeData;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;
import com.quavodor.modules.test.main_test.model.data.TestStatsData;
import com.quavodor.modules.test.main_test.model.data.TestSyllabusData;
import com.quavodor.modules.test.main_test.model.data.TestTimeReportData;
import com.quavodor.modules.test.main_test.model.data.TopicWiseReportData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry request context in fields rather than in arguments, because parseApiResponse
 * only receives the URL, the body and the tag; which fields matter depends on the tag being
 * parsed.
 */
public class TestParser implements ApiParser {

    /**
     * Copied onto every syllabus entry in parseTestSyllabus; only the single-int constructor sets
     * it, so it is 0 for the other constructors.
     */
    private int position;
    /**
     * Together with textBookId and chapterId, this is stamped onto neet and previous-year
     * questions and is used as a lookup key when those questions are read back from the database;
     * all three stay 0 unless the three-int constructor is used.
     */
    private int subjectId;
    private int textBookId;
    private int chapterId;
    private String TAG = getClass().getName();
    /**
     * The questions that were posted in a sync request; parseSyncedQuestionResponse marks their
     * ids synced when the reply has status 1. It stays null unless the list constructor is used,
     * and a null or empty list skips the marking.
     */
    private ArrayList<TestQuestionSyncData> unSyncedTestQuestionsList;
    /**
     * Controls the date filter and the database save in parseTestListApiResponse, is copied onto
     * every listing, and selects which saved test updateTestStatus loads; it is 0 until
     * setTestCategory is called.
     */
    private int testCategory;


    /**
     * No constructor sets the category, so this call must come before parsing a test list or an
     * lts stats reply whenever category-specific filtering, saving or lookup is wanted.
     */
    public void setTestCategory(int testCategory) {
        this.testCategory = testCategory;
    }

    public TestParser() {
    }

    /**
     * Used for syllabus requests, where each parsed chapter is tagged with this position.
     */
    public TestParser(int position) {
        this.position = position;
    }

    /**
     * Used for neet and previous-year question requests; these ids are both written onto each
     * question and used to query the saved rows back.
     */
    public TestParser(int subjectId, int textBookId, int chapterId) {
        this.subjectId = subjectId;
        this.textBookId = textBookId;
        this.chapterId = chapterId;
    }

    /**
     * Used for question sync requests; the list should be the same one that was posted, because
     * its ids are the ones that get marked synced, not ids read from the reply.
     */
    public TestParser(ArrayList<TestQuestionSyncData> unSyncedTestQuestionsList) {
        this.unSyncedTestQuestionsList = unSyncedTestQuestionsList;
    }

    /**
     * Matches TAG exactly and case-sensitively; the parameter shadows the field of the same name.
     * Several tags share one parser, and the stats tags pass TAG along so that only the lts
     * variant updates saved tests. An unknown tag falls to default and returns null, as does a
     * test list reply that has no data array.
     */
    @Override
    public AppData parseApiResponse(String url, String responseData, String TAG)
            throws JSONException {
        AppData appData = null;
        switch (TAG) {

            case "get_test_list_tag":
            case "get_active_test_list_tag":
                appData = parseTestListApiResponse(responseData);
                break;
            case "get_test_stats_tag":
            case "get_test_stats_lts_tag":
                appData = parseTestStatsListApiResponse(TAG, responseData);
                break;

            case "request_tag_get_single_o_test_stats":
                appData = parseTestStatsListApiResponse(TAG, responseData);
                break;

            case "request_tag_get_test_instructions":
                appData = parseTestInstructionApiResponse(responseData);
                break;

            case "request_tag_get_tg_test_instructions":
                appData = parseTgTestInstructionApiResponse(responseData);
                break;

            case "request_tag_start_test":
                appData = parseStartTestRespone(responseData);
                break;

            case "request_tag_get_questions":
            case "board_paper_data":
                appData = parseTestQuestions(responseData);
                break;

            case "request_tag_get_neet_questions":
            case "request_tag_get_similar_questions":
                appData = parseNeetPracticeTestQuestions(responseData, TAG);
                break;

            case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                appData = parsePreYearsQuestions(responseData, TAG);
                break;

            case "request_tag_post_test_questions_status_to_server":
            case "request_tag_pause_test":
            case "request_tag_end_test":
            case "request_tag_finish_descriptive_test":
            case "request_tag_finish_mcq_test":
            case "SYNC_QUESTION_TIME_TAKEN":
                // These tags need no parsing: the raw reply string becomes the data and no error
                // fields are set, so callers have to read the string themselves.
                AppData appData1 = new AppData();
                appData1.setData(responseData);
                appData = appData1;
                break;

            case "REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER":
                appData = parseSyncedQuestionResponse(responseData);
                break;

            case "get_attempt_history":
                appData = parseAttemptHistoryData(responseData);
                break;

            case "REQUEST_TAG_GET_TIMEREPORT":
                appData = parseTimeReportDate(responseData);
                break;

            case "TOPIC_WISE_REPORT_TAG":
                appData = parseTopicReport(responseData);
                break;

            case "get_videos_req_tag":
                appData = parseVideosResponse(responseData);
                break;

            case "get_test_syllabus_tag":
                appData = parseTestSyllabus(responseData);
                break;

            case "get_questions_for_BOARD_PAPER":
                // Goes to the three-argument overload, which builds QuestionData objects, sorts
                // them by flow and catches every exception; "board_paper_data" above uses the
                // one-argument overload, which builds TestQuestionData instead.
                appData = parseTestQuestions(url, responseData, TAG);
                break;

            case "request_tag_get_exam_type":
                appData = parseExamTypeApiResponse(url, responseData, TAG);
                break;


            default:
                break;
        }
        return appData;
    }


    /**
     * Fills the result only when "data" is a non-empty array, and then reads just its first
     * element; an object or an empty array returns a TestInstructionsData with nothing set and no
     * error code. A status other than 1 requires both response_code and message, or JSONException
     * is thrown.
     */
    private AppData parseTestInstructionApiResponse(String responseData) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseData);
        TestInstructionsData testInstructionsData = new TestInstructionsData();
        if (jsonObject.getInt("status") == 1) {

            Object dataObj = jsonObject.get("data");

            if (!(dataObj instanceof JSONObject) && dataObj instanceof JSONArray) {
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                if (!(dataJsonArray == null) && dataJsonArray.length() > 0) {
                    JSONObject dataObjcet = dataJsonArray.getJSONObject(0);

                    testInstructionsData.setTestName(dataObjcet.optString("name"));
                    testInstructionsData.setOrgTestId(dataObjcet.optString("id"));
                    // duration and noOfQuestions arrive as strings and go through
                    // Integer.parseInt, so a missing or non-numeric value throws
                    // NumberFormatException, which the declared JSONException does not cover.
                    testInstructionsData.setDuration(Integer.parseInt(dataObjcet.getString("duration")));
                    testInstructionsData.setInstructions(dataObjcet.getString("instructions"));
                    testInstructionsData.setNoOfQuestions(Integer.parseInt(dataObjcet.getString("noOfQuestions")));
                }
            }

        } else {

            testInstructionsData.setErrorCode(jsonObject.getInt("response_code"));
            testInstructionsData.setErrorMessage(jsonObject.getString("message"));

        }
        return testInstructionsData;

    }

    /**
     * Unlike the plain instruction parser, "data" here is a single object and the field names
     * differ (testDuration, instruction); it also reads testUserId, which is parsed with
     * Integer.parseInt and throws NumberFormatException on non-numeric text.
     */
    private AppData parseTgTestInstructionApiResponse(String responseData) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseData);
        TestInstructionsData testInstructionsData = new TestInstructionsData();
        if (jsonObject.getInt("status") == 1) {

            JSONObject jsonData = jsonObject.optJSONObject("data");

            testInstructionsData.setOrgTestId(jsonData.optString("id"));
            testInstructionsData.setFeature(jsonData.optString("feature"));
            testInstructionsData.setDuration(Integer.parseInt(jsonData.getString("testDuration")));
            testInstructionsData.setInstructions(jsonData.getString("instruction"));
            testInstructionsData.setTestUserId(Integer.parseInt(jsonData.getString("testUserId")));

            // The question count is not taken from the reply; this path always reports 15.
            testInstructionsData.setNoOfQuestions(15);

        } else {

            testInstructionsData.setErrorCode(jsonObject.getInt("response_code"));
            testInstructionsData.setErrorMessage(jsonObject.getString("message"));

        }
        return testInstructionsData;

    }


    /**
     * Reads data.TestUser; the numbers arrive as strings and fall back when unparseable: id and
     * timeLeft to 0, currentQuestion to 1. For example a currentQuestion of "abc" gives 1. The
     * success path uses getString and getJSONObject, so a missing key throws JSONException to the
     * caller.
     */
    private TestStartInfoData parseStartTestRespone(String responseData) throws JSONException {
        JSONObject jsonObject;
        TestStartInfoData testStartData = new TestStartInfoData();
        jsonObject = new JSONObject(responseData);
        if (jsonObject.getInt("status") == 1) {
            JSONObject jsonData = jsonObject.getJSONObject("data").getJSONObject("TestUser");

            int tUid = AppUtils.parseInt(jsonData.getString("id"), 0);
            int tLeft = AppUtils.parseInt(jsonData.getString("timeLeft"), 0);
            int cQ = AppUtils.parseInt(jsonData.getString("currentQuestion"), 1);

            testStartData.setTestUserId(tUid);
            testStartData.setTimeLeft(tLeft);
            testStartData.setCurrentQuestion(cQ);

        } else {
            // When the error object is missing or not an object, or its reading throws, the fixed
            // code 1001 with "Api not working" is stored instead.
            try {

                testStartData.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                testStartData.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));

            } catch (Exception e) {

                testStartData.setErrorCode(1001);
                testStartData.setErrorMessage("Api not working");

            }
        }

        return testStartData;
    }

    /**
     * Builds one TestQuestionData per element of "data". Numeric ids parse from strings with -1
     * for missing or unparseable values, while sloId uses optInt and so gives 0 when absent. The
     * user id comes from the logged-in user, not from the reply.
     */
    private AppData parseTestQuestions(String responseData) throws JSONException {
        AppData data = new AppData();

        JSONObject jsonObject = new JSONObject(responseData);
        if (jsonObject.getInt("status") == 1) {

            ArrayList<TestQuestionData> arrayList = new ArrayList<TestQuestionData>();
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject dataObjcet = dataJsonArray.getJSONObject(i);
                TestQuestionData testQuestionData = new TestQuestionData();

                testQuestionData.setQuestionId(AppUtils.parseInt(dataObjcet.optString("testQuestionId"), -1));
                // The rcHtml text, passed through AppUtils.parseString, is put in front of the
                // question so both are stored as one HTML string.
                testQuestionData.setQuestion(AppUtils.parseString(dataObjcet.optString("rcHtml")) + dataObjcet.optString("question"));
                testQuestionData.setTestId(AppUtils.parseInt(dataObjcet.optString("testId"), -1));
                testQuestionData.setQuestionFlow(AppUtils.parseInt(dataObjcet.optString("testQuestionFlow"), -1));
                testQuestionData.setSolution(dataObjcet.optString("solution"));
                testQuestionData.setVideoIds(dataObjcet.optString("videoId"));
                testQuestionData.setOption1(dataObjcet.optString("option1"));
                testQuestionData.setOption2(dataObjcet.optString("option2"));
                testQuestionData.setOption3(dataObjcet.optString("option3"));
                testQuestionData.setOption4(dataObjcet.optString("option4"));
                testQuestionData.setOption5(dataObjcet.optString("option5"));
                testQuestionData.setAnswer(dataObjcet.optString("answer"));
                testQuestionData.setType(AppUtils.parseInt(dataObjcet.optString("type"), -1));
                testQuestionData.setFeature(dataObjcet.optString("feature"));
                testQuestionData.setSloId(dataObjcet.optInt("sloId"));
                testQuestionData.setTestPartId(AppUtils.parseInt(dataObjcet.optString("testPartId"), -1));
                testQuestionData.setTestPartName(AppUtils.parseString(dataObjcet.optString("testPartName"), ""));
                testQuestionData.setTestSectionId(AppUtils.parseInt(dataObjcet.optString("testSectionId"), -1));
                testQuestionData.setColumn1(dataObjcet.optString("column1"));
                testQuestionData.setColumn2(dataObjcet.optString("column2"));
                testQuestionData.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
                arrayList.add(testQuestionData);
            }
            // An empty data array leaves the data unset and sets no error code, so callers must
            // treat null data as an empty result.
            if (!arrayList.isEmpty()) {
                data.setData(arrayList);
            }
        } else {
            try {

                // Any failure here, such as a missing error object, code or message, falls to the
                // catch below and becomes code 1001.
                JSONObject errorObj = jsonObject.getJSONObject("error");
                int errorCode = errorObj.getInt("code");
                // Only these known error codes are passed on; any other code is reported as 0
                if (errorCode == 3
                        || errorCode == 1475
                        || errorCode == 1527
                        || errorCode == 2007
                        || errorCode == 10002
                        || errorCode == 140011)
                    data.setErrorCode(errorCode);
                else
                    data.setErrorCode(0);
                data.setErrorMessage(errorObj.getString("message"));

            } catch (Exception e) {

                data.setErrorCode(1001);
                data.setErrorMessage("Api not working");

            }
        }

        return data;
    }

    /**
     * Serves both the neet tag and the similar-question tag; the tag decides whether ids are
     * stamped on each question and whether the list is saved to the database and read back.
     */
    private AppData parseNeetPracticeTestQuestions(String responseData, String TAG) throws JSONException {
        AppData data = new AppData();

        // Every failure, including malformed JSON, is caught here, so this method never throws.
        // The caller then gets an AppData with no data and error code 1001.
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getInt("status") == 1) {

                ArrayList<TestQuestionData> arrayList = new ArrayList<TestQuestionData>();
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataObjcet = dataJsonArray.getJSONObject(i);
                    TestQuestionData testQuestionData = new TestQuestionData();

                    // Only neet results get owner ids: user id from the profile data, course id
                    // from the application and the parser's subject, textbook and chapter ids.
                    // Similar-question results carry none of these, which matches that only neet
                    // results are saved below.
                    if ("request_tag_get_neet_questions".equals(TAG)) {
                        testQuestionData.setUserId(QuavodorApplication.getInstance().getNewProfileData().getUserId());
                        testQuestionData.setCourseId(QuavodorApplication.getInstance().getCourseId());
                        testQuestionData.setSubjectId(subjectId);
                        testQuestionData.setTextbookId(textBookId);
                        testQuestionData.setChapterId(chapterId);
                    }

                    // Here the question id comes from "id", whereas the test-question parser reads
                    // "testQuestionId"; both use -1 when the value is missing or unparseable.
                    testQuestionData.setQuestionId(AppUtils.parseInt(dataObjcet.optString("id"), -1));
                    testQuestionData.setQuestion(AppUtils.parseString(dataObjcet.optString("rcHtml")) + dataObjcet.optString("question"));
                    testQuestionData.setSolution(dataObjcet.optString("solution"));
                    testQuestionData.setOption1(dataObjcet.optString("option1"));
                    testQuestionData.setOption2(dataObjcet.optString("option2"));
                    testQuestionData.setOption3(dataObjcet.optString("option3"));
                    testQuestionData.setOption4(dataObjcet.optString("option4"));
                    testQuestionData.setOption5(dataObjcet.optString("option5"));
                    testQuestionData.setAnswer(dataObjcet.optString("answer"));
                    testQuestionData.setSloId(AppUtils.parseInt(dataObjcet.optString("sloId"), -1));

                    // The meta block is optional; when it is absent, the concept, reference,
                    // possible-cases, DR and similar-question fields are left unset. The NPQ value
                    // is kept as the raw string of similar question ids.
                    JSONObject metaObj = dataObjcet.optJSONObject("meta");

                    if (metaObj != null) {
                        String uc = metaObj.optString("UC");
                        String NR = metaObj.optString("NR");
                        String NPC = metaObj.optString("NPC");
                        String DR1 = metaObj.optString("DR1");
                        String DR2 = metaObj.optString("DR2");
                        String DR3 = metaObj.optString("DR3");
                        String DR4 = metaObj.optString("DR4");
                        String similarQuestions = metaObj.optString("NPQ");

                        testQuestionData.setUnderlyingConcept(uc);
                        testQuestionData.setNcertReference(NR);
                        testQuestionData.setPossibleCases(NPC);
                        testQuestionData.setdR1(DR1);
                        testQuestionData.setdR2(DR2);
                        testQuestionData.setdR3(DR3);
                        testQuestionData.setdR4(DR4);
                        testQuestionData.setSimilarQuestionIds(similarQuestions);
                    }

                    arrayList.add(testQuestionData);
                }

                if (!arrayList.isEmpty()) {

                    // Orders larger exam years first by subtracting the first year from the
                    // second; a year that does not parse counts as 0 and sorts after real years.
                    // Collections.sort is stable, so questions with equal years keep the order the
                    // server sent.
                    Collections.sort(arrayList, new Comparator<TestQuestionData>() {
                        @Override
                        public int compare(final TestQuestionData object1, final TestQuestionData object2) {
                            return (AppUtils.parseInt(object2.getExamYear(), 0) - AppUtils.parseInt(object1.getExamYear(), 0));
                        }
                    });

                    // After sorting, each question's flow is rewritten to its index, so flows run
                    // 0, 1, 2 and so on in sorted order whatever the server sent; ids are
                    // collected in that same order for the database query.
                    ArrayList<Integer> qIds = new ArrayList<>();
                    for (int j = 0; j < arrayList.size(); j++) {
                        arrayList.get(j).setQuestionFlow(j);
                        qIds.add(arrayList.get(j).getQuestionId());
                    }

                    // Neet results are saved and then queried back by id and chapter context, so
                    // the caller receives the rows as stored; if the query returns null or
                    // nothing, the freshly parsed list is returned instead.
                    if ("request_tag_get_neet_questions".equals(TAG)) {
                        TestManager managerTest = new TestManager();
                        managerTest.persistTestQuestions(arrayList);
                        List<TestQuestionData> questionList = managerTest.getDbTestQuestionsList(qIds, subjectId, textBookId, chapterId);

                        if (questionList != null && !questionList.isEmpty()) {
                            data.setData(questionList);
                        } else {
                            data.setData(arrayList);
                        }
                    } else {
                        data.setData(arrayList);
                    }


                }
            } else {
                try {
                    data.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    data.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));

                } catch (Exception e) {
                    data.setErrorCode(1001);
                    data.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.setErrorCode(1001);
            data.setErrorMessage("Api not working");
        }

        return data;
    }

    /**
     * Builds the test list for both list tags: invalid bodies get the generic error, an error
     * object becomes a one-item list, and otherwise every object in data becomes a
     * TestListingData, filtered by category, sorted by flow and, for live test series, saved.
     */
    private AppData parseTestListApiResponse(String responseData) throws JSONException {
        // A null body, an empty string or the literal text "null" gets an AppData holding only a
        // generic message, with no data.
        if (!isValidResponse(responseData)) {
            return getAppData();
        }
        AppData data = new AppData();
        ArrayList<TestListingData> testListingDataArrayList = new ArrayList<TestListingData>();
        TestListingData testData;
        JSONObject jsonObject = new JSONObject(responseData);

        JSONObject errorJsonObject;
        int errorCode;

        // An "error" key takes priority over data: the result is a one-element list holding only
        // the error code and message, so callers find list errors inside the list rather than on
        // the AppData itself.
        if (jsonObject.has("error")) {
            errorJsonObject = jsonObject.getJSONObject("error");
            errorCode = errorJsonObject.optInt("code");

            testData = new TestListingData();
            testData.setErrorMessage(errorJsonObject.optString("message"));
            testData.setErrorCode(errorCode);
            testListingDataArrayList.add(testData);
            data.setData(testListingDataArrayList);
            return data;

        } else {
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            // A missing or non-array data field makes this method return null rather than an
            // AppData, and parseApiResponse passes that null on to its caller.
            if (jsonArray == null)
                return null;

            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                // optJSONObject returns null for an element that is not an object, and such
                // elements are skipped without error.
                JSONObject jsonData = jsonArray.optJSONObject(i);
                if (jsonData != null) {
                    testData = new TestListingData();

                    testData.setTestId(jsonData.optString("testStcMapId"));
                    testData.setNoOfQuestions(jsonData.optString("noOfQuestions"));
                    // flow decides the order of the returned list; a missing or unparseable flow
                    // becomes 0, which places the test first.
                    testData.setTestIndex(Utils.parseInt(jsonData.optString("flow"), 0));
                    testData.setTestStartDate(jsonData.optString("startDate"));
                    // The millisecond values are derived from the date strings just stored,
                    // through getTimeInMillis, so a blank or "null" date gives 0.
                    testData.setTestStartTimeInMillis(getTimeInMillis(testData.getTestStartDate()));
                    testData.setTestEndDate(jsonData.optString("endDate"));
                    testData.setTestEndTimeInMillis(getTimeInMillis(testData.getTestEndDate()));
                    testData.setTestName(jsonData.optString("displayName"));
                    testData.setTestmarks(jsonData.optString("marks"));
                    testData.setDuration(jsonData.optString("duration"));
                    testData.setIsPaid(jsonData.optString("isPaid"));
                    testData.setIsPause(jsonData.optInt("isPause"));
                    testData.setHasAccess(jsonData.optString("hasAccess"));
                    testData.setTestmaxAttempts(jsonData.optString("maxAttempt"));


                    // Only the first stcMapData element supplies the feature; a missing or empty
                    // array leaves the feature unset.
                    JSONArray stcMapJsonArray = jsonData.optJSONArray("stcMapData");
                    if (stcMapJsonArray != null && stcMapJsonArray.length() > 0) {
                        JSONObject stcMapJsonObject = stcMapJsonArray.getJSONObject(0);
                        testData.setTestFeature(stcMapJsonObject.optString("feature"));
                    }

                    testData.setTestType(jsonData.optString("type"));
                    testData.setTestActualName(jsonData.optString("name"));
                    testData.setTestDisplayName(jsonData.optString("displayName"));

                    testData.setTestExpirationId(jsonData.optString("expirationId"));
                    testData.setTestGradeId(jsonData.optString("gradeId"));
                    // The start flag compares the start date against the server-based clock at
                    // parse time, so it reflects the moment the list was parsed, not the moment it
                    // is shown.
                    testData.setTestCanStart(getTestCanStartFlag(jsonData));

                    testData.setLocation(jsonData.optString("testLocationName"));
                    testData.setPreNotes(jsonData.optString("preNotes"));
                    testData.setPostNotes(jsonData.optString("postNotes"));

                    testData.setClassId(jsonData.optString("classId"));
                    testData.setCourseId(jsonData.optString("courseId"));
                    testData.setDifficultyLevel(jsonData.optInt("difficultyLevel"));
                    testData.setExamName(jsonData.optString("examName"));
                    testData.setExamNameId(Utils.parseInt(jsonData.optString("examNameId"), -1));
                    testData.setExamTypeId(Utils.parseInt(jsonData.optString("examTypeId"), 0));

                    testData.setTestCategory(testCategory);

                    // For course-level live test series, a test is kept only when both start and
                    // end dates are present; an empty, whitespace-only or literal "null" value in
                    // either drops it through the empty branch. Every other category keeps every
                    // parsed test.
                    if (testCategory == TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES) {
                        String startDate = testData.getTestStartDate();
                        String endDate = testData.getTestEndDate();

                        if (TextUtils.isEmpty(startDate)
                                || startDate.equalsIgnoreCase("null")
                                || startDate.trim().equals("")
                                || TextUtils.isEmpty(endDate)
                                || endDate.equalsIgnoreCase("null")
                                || endDate.trim().equals("")) {

                        } else {
                            testListingDataArrayList.add(testData);
                        }

                    } else {
                        testListingDataArrayList.add(testData);
                    }

                }
            }

            // Sorting comes after filtering, so both the returned list and the saved list follow
            // ascending flow.
            sortTestList(testListingDataArrayList);
            data.setData(testListingDataArrayList);

            // Only a non-empty live test series list is passed to saveTestListInDB; an empty
            // result, or any other category, skips the save entirely.
            if (testListingDataArrayList.size() > 0) {
                if (testCategory == TestConstants.TEST_CATEGORY.COURSE_LEVEL_LIVE_TEST_SERIES) {
                    TestManager managerTest = new TestManager();
                    managerTest.saveTestListInDB(testListingDataArrayList);
                }
            }


            return data;
        }


    }

    /**
     * Used for both start and end dates despite the parameter name; blank, whitespace-only or
     * "null" text gives 0, and anything else goes to AppUtils for conversion.
     */
    private long getTimeInMillis(String testStartDate) {
        if (TextUtils.isEmpty(testStartDate)
                || testStartDate.equalsIgnoreCase("null")
                || testStartDate.trim().equals("")) {
            return 0;
        } else {
            return AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testStartDate);
        }
    }

    /**
     * Returns the string "1" once the current time from ServerTimerHelper has reached the start
     * time, otherwise "0"; a blank or "null" start date always gives "0". The comparison is
     * inclusive: a start converting to 5000 ms with a current time of 5000 ms gives "1".
     */
    public static String getTestCanStartFlag(JSONObject jsonData) {
        String testStartDate = jsonData.optString("startDate");
        if (TextUtils.isEmpty(testStartDate)
                || testStartDate.equalsIgnoreCase("null")
                || testStartDate.trim().equals("")) {
            return "0";
        }

        long startDate = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testStartDate);
        long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();

        if (currentTimeInMillis >= startDate) {
            return "1";
        } else {
            return "0";
        }
    }

    private boolean isValidResponse(String responseData) {
        return !(responseData == null || responseData.equals("") || responseData.equals("null"));
    }

    /**
     * Fallback for unusable bodies: only the message is set, so the error code keeps its default
     * and there is no data.
     */
    private AppData getAppData() {
        AppData data = new AppData();
        data.setErrorMessage("Something went wrong");
        return data;
    }


    /**
     * Orders by ascending test index; flows 3, 1, 2 become 1, 2, 3, and because Collections.sort
     * is stable, tests with equal indexes keep their parsed order.
     */
    private void sortTestList(ArrayList<TestListingData> testListingDataArrayList) {
        Collections.sort(testListingDataArrayList, new Comparator<TestListingData>() {
            @Override
            public int compare(TestListingData o1, TestListingData o2) {
                return (o1.getTestIndex() - o2.getTestIndex());
            }

        });
    }

    /**
     * Builds a map from testStcMapId to attempt records for all three stats tags; only the lts tag
     * also pushes each test's attempts into the saved test data through updateTestStatus.
     */
    private AppData parseTestStatsListApiResponse(String TAG, String responseData) throws JSONException {
        if (!isValidResponse(responseData)) {
            return getAppData();
        }
        AppData data = new AppData();
        ArrayList<TestListingData> arrayList = new ArrayList<TestListingData>();
        TestListingData testData;
        JSONObject jsonObject = new JSONObject(responseData);
        // As in the list parser, an error becomes a one-element TestListingData list, so for this
        // tag the data type is a list on failure and a map on success.
        if (jsonObject.has("error")) {

            JSONObject errorJsonObject = jsonObject.getJSONObject("error");
            int errorCode = errorJsonObject.optInt("code");

            testData = new TestListingData();
            testData.setErrorMessage(errorJsonObject.optString("message"));
            testData.setErrorCode(errorCode);
            arrayList.add(testData);
            data.setData(arrayList);
            return data;

        } else {
            // A test without attempt_history gets no entry, and a repeated testStcMapId keeps the
            // last one parsed. HashMap iteration order does not follow the reply order.
            Map<String, List<AttemptHistoryData>> resultList = new HashMap<>();

            // Only the first element of data is read; getJSONArray throws JSONException when data
            // is missing, and an empty array yields an empty map.
            if (jsonObject.getJSONArray("data").length() > 0) {
                if (jsonObject.getJSONArray("data").getJSONObject(0).has("test_stats")) {

                    JSONArray userInfoList = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("test_stats");

                    for (int i = 0; i < userInfoList.length(); i++) {
                        JSONObject testListObj = userInfoList.getJSONObject(i);
                        String testId = testListObj.getString("testStcMapId");

                        if (testListObj.has("attempt_history")) {
                            String per= testListObj.optString("percentile");
                            JSONArray arrHistoryJson = testListObj.getJSONArray("attempt_history");
                            List<AttemptHistoryData> lstHistory = new ArrayList<AttemptHistoryData>();
                            for (int j = 0; j < arrHistoryJson.length(); j++) {
                                JSONObject objHistoryJson = arrHistoryJson.getJSONObject(j);
                                AttemptHistoryData historyData = new AttemptHistoryData();
                                // testId and testUserId strings fall back to 0 when unparseable,
                                // and the numeric attempt fields use 0 as well, so 0 also stands
                                // for absent values.
                                historyData.setTestId(AppUtils.parseInt(testId, 0));
                                historyData.setStatus(AppUtils.parseInt(objHistoryJson.optString("status"), 0));

                                historyData.setMarksSecured(AppUtils.parseFloat(objHistoryJson.optString("marks_secured"), 0));

                                historyData.setAttempt(AppUtils.parseInt(objHistoryJson.optString("attempt"), 0));

                                historyData.setCurrentQuestion(AppUtils.parseInt(objHistoryJson.optString("current_question"), 0));

                                historyData.setTotalQuesAttempt(objHistoryJson.optInt("TotalQuesAttempt"));

                                historyData.setTestUserId(AppUtils.parseInt(objHistoryJson.optString("testUserId"), 0));

                                historyData.setCorrectTime(AppUtils.parseInt(objHistoryJson.optString("correct_time"), 0));

                                historyData.setInCorrectTime(AppUtils.parseInt(objHistoryJson.optString("inCorrect_time"), 0));

                                historyData.setSkippedTime(AppUtils.parseInt(objHistoryJson.optString("skipped_time"), 0));

                                historyData.setTime_left(AppUtils.parseInt(objHistoryJson.optString("time_left"), 0));

                                historyData.setIncorrectQues(AppUtils.parseInt(objHistoryJson.optString("incorrect_ques"), 0));
                                historyData.setSkippedQues(AppUtils.parseInt(objHistoryJson.optString("skipped_ques"), 0));
                                // order records the attempt's position in attempt_history, 0 for
                                // the first, so the reply order can be recovered later.
                                historyData.setOrder(j);
                                // Dates use the "yyyy-MM-dd HH:mm:ss" pattern in the device's
                                // default time zone. A JSON null reads back from getString as the
                                // text "null" and stores 0. A missing key or text that fails to
                                // parse throws inside the try, and the empty catch skips the
                                // setter, leaving the value at its initial state.
                                try {
                                    final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
                                    SimpleDateFormat formation = new SimpleDateFormat(DATE_FORMAT);
                                    Date dateFormat = null;
                                    if (!objHistoryJson.getString("attemp_date").equals("null")) {
                                        dateFormat = formation.parse(objHistoryJson.getString("attemp_date"));
                                    } else {
                                        dateFormat = null;
                                    }


                                    if (dateFormat != null) {
                                        long attemptDateMills = dateFormat.getTime();
                                        historyData.setAttempDate(attemptDateMills);
                                    } else {
                                        historyData.setAttempDate(0);
                                    }

                                } catch (Exception e) {

                                }

                                // modified_date follows the same rules as attemp_date: "null"
                                // stores 0, and a missing or unparseable value leaves the field
                                // unset.
                                try {
                                    final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
                                    SimpleDateFormat formation = new SimpleDateFormat(DATE_FORMAT);
                                    Date dateFormat = null;
                                    if (!objHistoryJson.getString("modified_date").equals("null")) {
                                        dateFormat = formation.parse(objHistoryJson.getString("modified_date"));
                                    } else {
                                        dateFormat = null;
                                    }
                                    if (dateFormat != null) {
                                        long attemptDateMills = dateFormat.getTime();
                                        historyData.setModifiedDate(attemptDateMills);
                                    } else {
                                        historyData.setModifiedDate(0);
                                    }

                                } catch (Exception e) {

                                }

                                historyData.setCurrentQuestionTimeTaken(objHistoryJson.optInt("current_question_timetaken"));


                                // Question history is parsed with this attempt's testUserId and
                                // the numeric test id, so every answer row points back to its
                                // attempt.
                                if (objHistoryJson.has("question_history")) {
                                    JSONObject attemptObjJson = arrHistoryJson.getJSONObject(j);
                                    historyData.setQuestionHistory(parseQuestionHistoryData(attemptObjJson, historyData.getTestUserId(), AppUtils.parseInt(testId, 0)));
                                }

                                lstHistory.add(historyData);

                            }

                            resultList.put(testId, lstHistory);
                            // equalsIgnoreCase is used here, unlike the exact match in
                            // parseApiResponse, so only the lts tag reaches this saved-test
                            // update.
                            if (TAG.equalsIgnoreCase("get_test_stats_lts_tag")) {
                                updateTestStatus(testId, lstHistory);
                            }
                        }
                    }

                }
            }
            data.setData(resultList);
        }
        return data;
    }

    /**
     * Maps each element of question_history to a QuestionHistoryData tied to the given testUserId;
     * getJSONArray throws if the array is missing, which parseApiResponse's callers receive as
     * JSONException.
     */
    private List<QuestionHistoryData> parseQuestionHistoryData(JSONObject attemptJsonObj, int testUserId, int tId) throws JSONException {


        List<QuestionHistoryData> questionHistoryList = new ArrayList<QuestionHistoryData>();
        JSONArray questionHistoryJSONArray = attemptJsonObj.getJSONArray("question_history");

        for (int i = 0; i < questionHistoryJSONArray.length(); i++) {

            QuestionHistoryData questionHistoryData = new QuestionHistoryData();

            JSONObject questionHistoryJSONObject = questionHistoryJSONArray.getJSONObject(i);

            questionHistoryData.setTestUserId(testUserId);
            questionHistoryData.setTestUserResponseId(AppUtils.parseInt(questionHistoryJSONObject.optString("testUserResponseId"), -1));
            // JSON nulls for choosenOption, isCorrect and isSkipped skip their setters, leaving
            // initial values; otherwise isCorrect and isSkipped are true only for the exact string
            // "1", so "0", "true" or "" all give false.
            if (!questionHistoryJSONObject.isNull("choosenOption")) {
                questionHistoryData.setChoosenOption(AppUtils.parseString(questionHistoryJSONObject.optString("choosenOption"), ""));
            }
            if (!questionHistoryJSONObject.isNull("isCorrect")) {
                questionHistoryData.setIsCorrect(questionHistoryJSONObject.optString("isCorrect").equals("1"));
            }
            if (!questionHistoryJSONObject.isNull("isSkipped")) {
                questionHistoryData.setIsSkipped(questionHistoryJSONObject.optString("isSkipped").equals("1"));
            }
            // marksObtained, testQuestionId and timeTaken fall back to -1 when unparseable, while
            // negativeMarks falls back to 0.
            questionHistoryData.setMarksObtained(AppUtils.parseInt(questionHistoryJSONObject.optString("marksObtained"), -1));

            // The modified time follows the same rules as attempt dates: "null" stores 0, and a
            // missing or unparseable value leaves the field at its initial value.
            final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formation = new SimpleDateFormat(DATE_FORMAT);


            try {
                Date dateFormat = null;
                if (!questionHistoryJSONObject.getString("modified").equals("null")) {
                    dateFormat = formation.parse(questionHistoryJSONObject.getString("modified"));
                } else {
                    dateFormat = null;
                }

                if (dateFormat != null) {
                    long attemptDateMills = dateFormat.getTime();
                    questionHistoryData.setModified(attemptDateMills);
                } else {
                    questionHistoryData.setModified(0);
                }


            } catch (Exception e) {

            }


            questionHistoryData.setFile(questionHistoryJSONObject.optString("file"));
            questionHistoryData.setNegativeMarks(AppUtils.parseFloat(questionHistoryJSONObject.optString("negativeMarks"), 0));
            // review has no null check: a JSON null or a missing key gives a value other than "1",
            // so isReview becomes false.
            questionHistoryData.setIsReview(questionHistoryJSONObject.optString("review").equals("1"));
            questionHistoryData.setTestQuestionId(AppUtils.parseInt(questionHistoryJSONObject.optString("testQuestionId"), -1));
            questionHistoryData.setTimeTaken(AppUtils.parseInt(questionHistoryJSONObject.optString("timeTaken"), -1));
            questionHistoryList.add(questionHistoryData);
        }
        return questionHistoryList;
    }


    /**
     * Like the neet path, this always stamps owner ids, sorts by exam year, renumbers flows and
     * saves then reads the questions back. Any exception is printed and the AppData is returned
     * with no data and no error code, unlike parseNeetPracticeTestQuestions, which reports 1001.
     */
    private AppData parsePreYearsQuestions(String responseData, String TAG) {
        AppData data = new AppData();

        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getInt("status") == 1) {

                ArrayList<TestQuestionData> arrayList = new ArrayList<TestQuestionData>();
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataObjcet = dataJsonArray.getJSONObject(i);
                    TestQuestionData testQuestionData = new TestQuestionData();

                    testQuestionData.setUserId(QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    testQuestionData.setCourseId(QuavodorApplication.getInstance().getCourseId());
                    testQuestionData.setSubjectId(subjectId);
                    testQuestionData.setTextbookId(textBookId);
                    testQuestionData.setChapterId(chapterId);

                    // sloId uses optInt here, so an absent value becomes 0, whereas the neet
                    // parser gives -1 through AppUtils.parseInt.
                    testQuestionData.setSloId(dataObjcet.optInt("sloId"));
                    testQuestionData.setQuestionId(AppUtils.parseInt(dataObjcet.optString("id"), -1));
                    testQuestionData.setQuestion(AppUtils.parseString(dataObjcet.optString("rcHtml")) + dataObjcet.optString("question"));
                    testQuestionData.setExamName(AppUtils.parseString(dataObjcet.optString("examName"), ""));
                    testQuestionData.setExamType(AppUtils.parseString(dataObjcet.optString("examType")));
                    testQuestionData.setExamYear(AppUtils.parseString(dataObjcet.optString("examYear")));
                    // This server flow is replaced after sorting by the question's index in the
                    // sorted list.
                    testQuestionData.setQuestionFlow(AppUtils.parseInt(dataObjcet.optString("testQuestionFlow"), -1));
                    arrayList.add(testQuestionData);
                }

                if (!arrayList.isEmpty()) {

                    // examYear is filled in this parser, so the sort orders larger years first; an
                    // unparseable year counts as 0 and goes last.
                    Collections.sort(arrayList, new Comparator<TestQuestionData>() {
                        @Override
                        public int compare(final TestQuestionData object1, final TestQuestionData object2) {
                            return (AppUtils.parseInt(object2.getExamYear(), 0) - AppUtils.parseInt(object1.getExamYear(), 0));
                        }
                    });

                    ArrayList<Integer> qIds = new ArrayList<>();
                    for (int j = 0; j < arrayList.size(); j++) {
                        arrayList.get(j).setQuestionFlow(j);
                        qIds.add(arrayList.get(j).getQuestionId());
                    }


                    // The saved rows are queried back with the same ids and chapter context; a
                    // null or empty result falls back to the parsed list.
                    TestManager managerTest = new TestManager();
                    managerTest.persistTestQuestions(arrayList);
                    List<TestQuestionData> questionList = managerTest.getDbTestQuestionsList(qIds, subjectId, textBookId, chapterId);

                    if (questionList != null && !questionList.isEmpty()) {
                        data.setData(questionList);
                    } else {
                        data.setData(arrayList);
                    }
                }
            } else {
                try {
                    data.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    data.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));

                } catch (Exception e) {
                    data.setErrorCode(1001);
                    data.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * A success reply carries nothing to read: status 1 is enough to mark the questions from the
     * constructor's list as synced.
     */
    private AppData parseSyncedQuestionResponse(String responseData) throws JSONException {
        AppData data = new AppData();

        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getInt("status") == 1) {

                if (unSyncedTestQuestionsList != null && !unSyncedTestQuestionsList.isEmpty()) {
                    ArrayList<Integer> testQuestionResponseIds = new ArrayList<Integer>();
                    for (int i = 0; i < unSyncedTestQuestionsList.size(); i++) {
                        // Question ids are held as strings and parsed with a fallback of 0, so an
                        // unparseable id is marked as id 0.
                        testQuestionResponseIds.add(AppUtils.parseInt(unSyncedTestQuestionsList.get(i).getQuestionId(), 0));
                    }

                    TestManager managerTest = new TestManager();
                    managerTest.markQuestionSynced(testQuestionResponseIds);
                }
            } else {
                try {
                    data.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    data.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));

                } catch (Exception e) {
                    data.setErrorCode(1001);
                    data.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Builds a flat list of TestStatsData from every test_stats array across all elements of data,
     * each with its attempt history when present. A missing test_stats in any element throws
     * JSONException out of this method.
     */
    private AppData parseAttemptHistoryData(String responseData) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseData);

        AppData data = new AppData();

        if (jsonObject.getInt("status") == 1) {
            ArrayList<TestStatsData> attemptList = new ArrayList<TestStatsData>();
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject dataJSONObject = dataJsonArray.getJSONObject(i);
                JSONArray testStatusJSONArray = dataJSONObject.getJSONArray("test_stats");

                for (int j = 0; j < testStatusJSONArray.length(); j++) {
                    TestStatsData statusData = new TestStatsData();
                    JSONObject testStatusObj = testStatusJSONArray.getJSONObject(j);
                    // test_id and testStcMapId are both kept; numeric fields parse from strings
                    // and fall back to 0, while max_time and is_attempted use optInt, which also
                    // gives 0 when absent.
                    statusData.setTestId(AppUtils.parseInt(testStatusObj.optString("test_id"), 0));
                    statusData.setTestStcMapId(AppUtils.parseInt(testStatusObj.optString("testStcMapId"), 0));
                    statusData.setTestName(testStatusObj.optString("test_name"));
                    statusData.setMaxMarks(AppUtils.parseFloat(testStatusObj.optString("max_marks"), 0));
                    statusData.setTotalQuestions(AppUtils.parseInt(testStatusObj.optString("total_questions"), 0));
                    statusData.setMaxTime(testStatusObj.optInt("max_time"));
                    statusData.setMaxAttempt(AppUtils.parseInt(testStatusObj.optString("maxAttempt"), 0));
                    statusData.setIsAttempted(testStatusObj.optInt("is_attempted"));
                    // Percentiles are kept as strings, with an empty string when
                    // AppUtils.parseString treats the value as absent.
                    statusData.setPercentile(AppUtils.parseString(testStatusObj.optString("percentile"), ""));
                    statusData.setTest_group_percentile(AppUtils.parseString(testStatusObj.optString("test_group_percentile"), ""));
                    statusData.setRank(testStatusObj.optString("rank"));
                    statusData.setRefRank(testStatusObj.optString("refRank"));
                    if (testStatusObj.has("attempt_history")) {
                        // Attempts are tagged with test_id here, whereas the stats parser tags
                        // them with testStcMapId.
                        statusData.setAttemptHistory(parseAttemptHistory(testStatusObj, statusData.getTestId()));
                    }
                    attemptList.add(statusData);
                }
            }
            data.setData(attemptList);
        } else {
            JSONObject jsonObject1;
            // On failure the stored code is always 5, the server's message is kept, and the whole
            // reply object becomes the data; without an "error" key the AppData has no data,
            // message or code.
            if (jsonObject.has("error")) {
                jsonObject1 = jsonObject.getJSONObject("error");

                int errorCode = jsonObject1.optInt("code");
                data.setErrorMessage(jsonObject1.optString("message"));
                data.setErrorCode(5);
                data.setData(jsonObject);
            }
        }

        return data;
    }

    /**
     * Uses the same field mapping as the inline attempt loop in parseTestStatsListApiResponse,
     * except that modified_date and current_question_timetaken are not read; tId is applied to
     * every attempt and to its question history.
     */
    private List<AttemptHistoryData> parseAttemptHistory(JSONObject attemptJsonObj, int tId) throws JSONException {


        List<AttemptHistoryData> lstHistory = new ArrayList<AttemptHistoryData>();
        JSONArray arrHistoryJson = attemptJsonObj.getJSONArray("attempt_history");
        for (int i = 0; i < arrHistoryJson.length(); i++) {
            JSONObject objHistoryJson = arrHistoryJson.getJSONObject(i);
            AttemptHistoryData historyData = new AttemptHistoryData();

            historyData.setTestId(tId);
            historyData.setStatus(AppUtils.parseInt(objHistoryJson.optString("status"), 0));

            historyData.setMarksSecured(AppUtils.parseFloat(objHistoryJson.optString("marks_secured"), 0));

            historyData.setAttempt(AppUtils.parseInt(objHistoryJson.optString("attempt"), 0));

            historyData.setCurrentQuestion(AppUtils.parseInt(objHistoryJson.optString("current_question"), 0));

            historyData.setTotalQuesAttempt(objHistoryJson.optInt("TotalQuesAttempt"));

            historyData.setTestUserId(AppUtils.parseInt(objHistoryJson.optString("testUserId"), 0));

            historyData.setCorrectTime(AppUtils.parseInt(objHistoryJson.optString("correct_time"), 0));

            historyData.setInCorrectTime(AppUtils.parseInt(objHistoryJson.optString("inCorrect_time"), 0));

            historyData.setSkippedTime(AppUtils.parseInt(objHistoryJson.optString("skipped_time"), 0));

            historyData.setTime_left(AppUtils.parseInt(objHistoryJson.optString("time_left"), 0));

            historyData.setIncorrectQues(AppUtils.parseInt(objHistoryJson.optString("incorrect_ques"), 0));
            historyData.setSkippedQues(AppUtils.parseInt(objHistoryJson.optString("skipped_ques"), 0));
            // order is the index within attempt_history, starting at 0.
            historyData.setOrder(i);
            // attemp_date uses the same pattern and default time zone; "null" stores 0, while a
            // missing or unparseable value leaves the date at its initial value.
            try {
                final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat formation = new SimpleDateFormat(DATE_FORMAT);
                Date dateFormat = null;
                if (!objHistoryJson.getString("attemp_date").equals("null")) {
                    dateFormat = formation.parse(objHistoryJson.getString("attemp_date"));
                } else {
                    dateFormat = null;
                }
                if (dateFormat != null) {
                    long attemptDateMills = dateFormat.getTime();
                    historyData.setAttempDate(attemptDateMills);
                } else {
                    historyData.setAttempDate(0);
                }

            } catch (Exception e) {

            }

            if (objHistoryJson.has("question_history")) {
                historyData.setQuestionHistory(parseQuestionHistoryData(objHistoryJson, historyData.getTestUserId(), tId));
            }
            lstHistory.add(historyData);
        }
        return lstHistory;
    }


    /**
     * Splits the report into five lists keyed 0 to 4: correct and less time, correct and more
     * time, wrong and less time, wrong and more time, skipped. Every one of the five arrays must
     * be present; if one is missing, optJSONArray returns null, its length() call throws, and the
     * catch reports 1001 and drops any lists already built.
     */
    private AppData parseTimeReportDate(String responseData) {
        AppData data = new AppData();

        try {

            Map<Integer, List<TestTimeReportData>> reportDataList = new HashMap<Integer, List<TestTimeReportData>>();

            JSONObject jsonObject = new JSONObject(responseData);


            ArrayList<TestTimeReportData> correctLessTimeTakenList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> correctMoreTimeTakenList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> wrongLessTimeTakenList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> wrongMoreTimeTakenList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> skippedQuestionList = new ArrayList<TestTimeReportData>();

            JSONArray correctLessTimeTakenJSONArray = jsonObject.optJSONArray("correctLessTimeTaken");
            JSONArray correctMoreTimeTakenJSONArray = jsonObject.optJSONArray("correctMoreTimeTaken");
            JSONArray wrongLessTimeTakenJSONArray = jsonObject.optJSONArray("wrongLessTimeTaken");
            JSONArray wrongMoreTimeTakenJSONArray = jsonObject.optJSONArray("wrongMoreTimeTaken");
            JSONArray skippedQuestionJSONArray = jsonObject.optJSONArray("skippedQuestion");

            // Each entry stores flow, average time, chapter name, time taken and question HTML;
            // absent numbers become 0 through optInt and absent text becomes an empty string.
            for (int i = 0; i < correctLessTimeTakenJSONArray.length(); i++) {
                TestTimeReportData reportData = new TestTimeReportData();
                JSONObject questionDataObj = correctLessTimeTakenJSONArray.getJSONObject(i);
                reportData.setFlow(questionDataObj.optInt("flow"));
                reportData.setAvgTimeTaken(questionDataObj.optInt("avgTimeTaken"));
                reportData.setChapterName(questionDataObj.optString("chapterName"));
                reportData.setTimeTaken(questionDataObj.optInt("timeTaken"));
                reportData.setQueHtml(questionDataObj.optString("queHtml"));

                correctLessTimeTakenList.add(reportData);
            }

            for (int i = 0; i < correctMoreTimeTakenJSONArray.length(); i++) {
                TestTimeReportData reportData = new TestTimeReportData();
                JSONObject questionDataObj = correctMoreTimeTakenJSONArray.getJSONObject(i);
                reportData.setFlow(questionDataObj.optInt("flow"));
                reportData.setAvgTimeTaken(questionDataObj.optInt("avgTimeTaken"));
                reportData.setChapterName(questionDataObj.optString("chapterName"));
                reportData.setTimeTaken(questionDataObj.optInt("timeTaken"));
                reportData.setQueHtml(questionDataObj.optString("queHtml"));

                correctMoreTimeTakenList.add(reportData);
            }

            for (int i = 0; i < wrongLessTimeTakenJSONArray.length(); i++) {
                TestTimeReportData reportData = new TestTimeReportData();
                JSONObject questionDataObj = wrongLessTimeTakenJSONArray.getJSONObject(i);
                reportData.setFlow(questionDataObj.optInt("flow"));
                reportData.setAvgTimeTaken(questionDataObj.optInt("avgTimeTaken"));
                reportData.setChapterName(questionDataObj.optString("chapterName"));
                reportData.setTimeTaken(questionDataObj.optInt("timeTaken"));
                reportData.setQueHtml(questionDataObj.optString("queHtml"));

                wrongLessTimeTakenList.add(reportData);
            }

            for (int i = 0; i < wrongMoreTimeTakenJSONArray.length(); i++) {
                TestTimeReportData reportData = new TestTimeReportData();
                JSONObject questionDataObj = wrongMoreTimeTakenJSONArray.getJSONObject(i);
                reportData.setFlow(questionDataObj.optInt("flow"));
                reportData.setAvgTimeTaken(questionDataObj.optInt("avgTimeTaken"));
                reportData.setChapterName(questionDataObj.optString("chapterName"));
                reportData.setTimeTaken(questionDataObj.optInt("timeTaken"));
                reportData.setQueHtml(questionDataObj.optString("queHtml"));

                wrongMoreTimeTakenList.add(reportData);
            }

            for (int i = 0; i < skippedQuestionJSONArray.length(); i++) {
                TestTimeReportData reportData = new TestTimeReportData();
                JSONObject questionDataObj = skippedQuestionJSONArray.getJSONObject(i);
                reportData.setFlow(questionDataObj.optInt("flow"));
                reportData.setAvgTimeTaken(questionDataObj.optInt("avgTimeTaken"));
                reportData.setChapterName(questionDataObj.optString("chapterName"));
                reportData.setTimeTaken(questionDataObj.optInt("timeTaken"));
                reportData.setQueHtml(questionDataObj.optString("queHtml"));

                skippedQuestionList.add(reportData);
            }

            // Empty categories get no key at all, so callers must handle a missing key rather than
            // an empty list; for example a reply with no skipped questions has keys 0 to 3 only.
            if (correctLessTimeTakenList.size() > 0) {
                reportDataList.put(0, correctLessTimeTakenList);
            }

            if (correctMoreTimeTakenList.size() > 0) {
                reportDataList.put(1, correctMoreTimeTakenList);
            }

            if (wrongLessTimeTakenList.size() > 0) {
                reportDataList.put(2, wrongLessTimeTakenList);
            }

            if (wrongMoreTimeTakenList.size() > 0) {
                reportDataList.put(3, wrongMoreTimeTakenList);
            }

            if (skippedQuestionList.size() > 0) {
                reportDataList.put(4, skippedQuestionList);
            }

            data.setData(reportDataList);

            return data;

        } catch (Exception e) {
            data.setErrorCode(1001);
            data.setErrorMessage("Api not working");
        }
        return data;
    }


    /**
     * Builds a map of chapter reports: weak chapters under key 1 and strong chapters under key 0.
     * Unlike the time report, a missing array is tolerated here through the null checks, and an
     * empty list gets no key.
     */
    private AppData parseTopicReport(String responseData) {
        AppData data = new AppData();

        try {

            Map<Integer, List<TopicWiseReportData>> reportDataList = new HashMap<Integer, List<TopicWiseReportData>>();

            JSONObject jsonObject = new JSONObject(responseData);


            ArrayList<TopicWiseReportData> weekChapterList = new ArrayList<TopicWiseReportData>();
            ArrayList<TopicWiseReportData> strongChapterList = new ArrayList<TopicWiseReportData>();

            JSONArray weekChaptersJSONArray = jsonObject.optJSONArray("weekChapters");
            JSONArray strongChaptersJSONArray = jsonObject.optJSONArray("strongChapters");

            if (weekChaptersJSONArray != null)
                for (int i = 0; i < weekChaptersJSONArray.length(); i++) {

                    TopicWiseReportData reportData = new TopicWiseReportData();
                    JSONObject questionDataObj = weekChaptersJSONArray.getJSONObject(i);
                    reportData.setAttempted(questionDataObj.optInt("attempted"));
                    // optDouble returns NaN when percentage is absent or not a number, and the
                    // cast keeps NaN as a float, so callers may see NaN rather than 0.
                    reportData.setPercentage((float) questionDataObj.optDouble("percentage"));
                    reportData.setChapterName(questionDataObj.optString("chapterName"));
                    reportData.setNoOfQuestion(questionDataObj.optInt("noOfQuestion"));
                    reportData.setCorrect(questionDataObj.optInt("correct"));
                    reportData.setQuesFlows(questionDataObj.optString("quesFlows"));

                    weekChapterList.add(reportData);
                }

            if (strongChaptersJSONArray != null)
                for (int i = 0; i < strongChaptersJSONArray.length(); i++) {
                    TopicWiseReportData reportData = new TopicWiseReportData();
                    JSONObject questionDataObj = strongChaptersJSONArray.getJSONObject(i);
                    reportData.setAttempted(questionDataObj.optInt("attempted"));
                    reportData.setPercentage((float) questionDataObj.optDouble("percentage"));
                    reportData.setChapterName(questionDataObj.optString("chapterName"));
                    reportData.setNoOfQuestion(questionDataObj.optInt("noOfQuestion"));
                    reportData.setCorrect(questionDataObj.optInt("correct"));
                    reportData.setQuesFlows(questionDataObj.optString("quesFlows"));

                    strongChapterList.add(reportData);
                }

            if (weekChapterList.size() > 0) {
                reportDataList.put(1, weekChapterList);
            }

            if (strongChapterList.size() > 0) {
                reportDataList.put(0, strongChapterList);
            }


            data.setData(reportDataList);

        } catch (Exception e) {
            data.setErrorCode(1001);
            data.setErrorMessage("Api not working");
        }
        return data;
    }


    /**
     * Builds an insertion-ordered map of videos on success and otherwise copies the server error
     * through handleFailure.
     */
    private AppData parseVideosResponse(String responseData) throws JSONException {

        AppData data = new AppData();

        JSONObject jsonObject = new JSONObject(responseData);

        JSONObject dataJSONObject;

        Map<Integer, VideoDataStudyMaterial> videosMap = new LinkedHashMap<Integer, VideoDataStudyMaterial>();

        // Success is either a "status" field whose string form is "1" (a numeric 1 also reads as
        // "1" through getString) or a message of exactly "Success"; anything else goes to
        // handleFailure.
        if ((jsonObject.has("status") && jsonObject.getString("status").equals("1")) ||
                jsonObject.has("message") && jsonObject.getString("message").equals("Success")) {
            JSONArray dataJSONArray = jsonObject.getJSONArray("data");


            for (int i = 0; i < dataJSONArray.length(); i++) {

                dataJSONObject = dataJSONArray.getJSONObject(i);

                VideoDataStudyMaterial videoDataSM;
                String hashKey = dataJSONObject.optString("video_id") + "_" + dataJSONObject.optString("video_type");
                if (!videosMap.containsKey(hashKey)) {
                    videoDataSM = new VideoDataStudyMaterial();

                    videoDataSM.setVideoId(dataJSONObject.optString("video_id"));
                    videoDataSM.setThumbnailPath(dataJSONObject.optString("thumbnail"));
                    videoDataSM.setVideoFileName(dataJSONObject.optString("file_name"));
                    videoDataSM.setFullVideoPath(dataJSONObject.optString("full_video_path"));
                    videoDataSM.setWidth(dataJSONObject.optInt("width"));
                    videoDataSM.setHeight(dataJSONObject.optInt("height"));
                    videoDataSM.setTitle(dataJSONObject.optString("title"));
                    videoDataSM.setVideoType(dataJSONObject.optString("video_type"));
                    // Keys are Integer.valueOf(video_id), so a non-numeric id throws
                    // NumberFormatException out of this method. LinkedHashMap keeps reply order,
                    // and a repeated id replaces the stored value while keeping its first
                    // position.
                    videosMap.put(Integer.valueOf(videoDataSM.getVideoId()), videoDataSM);
                }

            }

            data.setData(videosMap);

            return data;

        } else {
            // handle the failure response
            handleFailure(jsonObject, data);
            return data;
        }
    }

    /**
     * Public, so other code can reuse it. It changes data only when "error" exists, and then
     * requires both code and message, throwing JSONException otherwise; without an error key the
     * AppData is left with no code or message.
     */
    public void handleFailure(JSONObject jsonObject, AppData data) throws JSONException {
        if (jsonObject.has("error")) {
            JSONObject jsonObject1 = jsonObject.getJSONObject("error");
            int errorCode = jsonObject1.getInt("code");
            String msg = jsonObject1.getString("message");
            data.setErrorMessage(msg);
            data.setErrorCode(errorCode);
            return;
        }
    }

    /**
     * Always sets a list as data on a valid body: one error entry when "error" exists, one entry
     * per chapter when "data" exists, and an empty list when neither exists.
     */
    private AppData parseTestSyllabus(String responseData) throws JSONException {
        if (!isValidResponse(responseData)) {
            return getAppData();
        }
        AppData data = new AppData();
        List<TestSyllabusData> testSyllabusDataList = new ArrayList<TestSyllabusData>();
        TestSyllabusData testSyllabusData;
        JSONObject jsonObject = new JSONObject(responseData);

        JSONObject errorJsonObject;
        int errorCode;

        if (jsonObject.has("error")) {
            errorJsonObject = jsonObject.getJSONObject("error");
            errorCode = errorJsonObject.optInt("code");

            testSyllabusData = new TestSyllabusData();
            testSyllabusData.setErrorMessage(errorJsonObject.optString("message"));
            testSyllabusData.setErrorCode(errorCode);
            testSyllabusDataList.add(testSyllabusData);

        } else if (jsonObject.has("data")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                testSyllabusData = new TestSyllabusData();
                // chapterId and chapterName use getString, so a missing field throws JSONException
                // and stops the whole parse.
                testSyllabusData.setChapterId(jsonData.getString("chapterId"));
                testSyllabusData.setChapterName(jsonData.getString("chapterName"));
                // Every chapter gets the same position from the constructor, so callers can tell
                // which list item the syllabus belongs to.
                testSyllabusData.setPosition(position);
                testSyllabusDataList.add(testSyllabusData);
            }
        }
        data.setData(testSyllabusDataList);
        return data;
    }

    /**
     * Parses board-paper questions into QuestionData, sorted by flow. Every exception is caught,
     * so a malformed body returns code 1001 rather than throwing.
     */
    private AppData parseTestQuestions(String urlPath, String responseData, String TAG) {

        AppData data = new AppData();

        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getInt("status") == 1) {

                ArrayList<QuestionData> arrayList = new ArrayList<QuestionData>();
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataObjcet = dataJsonArray.getJSONObject(i);
                    QuestionData testQuestionData = new QuestionData();
                    testQuestionData.setTestStcMapId(Utils.parseInt(dataObjcet.optString("testStcMapId"), -1));
                    testQuestionData.setId(Utils.parseInt(dataObjcet.optString("id"), -1));
                    testQuestionData.setQuestion(replaceImageUrls(urlPath, Utils.parseString(dataObjcet.optString("rcHtml")) + dataObjcet.optString("question")));
                    testQuestionData.setSolution(replaceImageUrls(urlPath, dataObjcet.optString("solution")));
                    testQuestionData.setOption1(replaceImageUrls(urlPath, dataObjcet.optString("option1")));
                    testQuestionData.setOption2(replaceImageUrls(urlPath, dataObjcet.optString("option2")));
                    testQuestionData.setOption3(replaceImageUrls(urlPath, dataObjcet.optString("option3")));
                    testQuestionData.setOption4(replaceImageUrls(urlPath, dataObjcet.optString("option4")));
                    testQuestionData.setOption5(replaceImageUrls(urlPath, dataObjcet.optString("option5")));
                    // Boolean flags here are true only for the exact string "1"; a missing value
                    // reads as an empty string and gives false.
                    testQuestionData.setIsActive(dataObjcet.optString("isActive").equals("1"));
                    testQuestionData.setType(Utils.parseInt(dataObjcet.optString("type"), -1));
                    testQuestionData.setIsTemplate(dataObjcet.optString("isTemplate").equals("1"));
                    testQuestionData.setDifficutyLevel(Utils.parseInt(dataObjcet.optString("difficultyLevel"), -1));
                    testQuestionData.setQtype(dataObjcet.optString("qType"));
                    testQuestionData.setSetNo(dataObjcet.optString("setNo"));
                    testQuestionData.setColumn1(dataObjcet.optString("column1"));
                    testQuestionData.setColumn2(dataObjcet.optString("column2"));
                    testQuestionData.setAnswer(replaceImageUrls(urlPath, dataObjcet.optString("answer")));
                    testQuestionData.setTestType(Utils.parseInt(dataObjcet.optString("testType"), -1));
                    testQuestionData.setFeature(Utils.parseInt(dataObjcet.optString("feature"), -1));
                    testQuestionData.setSloId(Utils.parseInt(dataObjcet.optString("sloId"), -1));
                    testQuestionData.setQuestionSloMapId(Utils.parseInt(dataObjcet.optString("questionSloMapId"), -1));
                    testQuestionData.setQuestionSloMapIsActive(dataObjcet.optString("questionSloMapIsActive").equals("1"));
                    testQuestionData.setRcId(Utils.parseInt(dataObjcet.optString("rcId"), -1));
                    testQuestionData.setTestQuestionId(Utils.parseInt(dataObjcet.optString("testQuestionId"), -1));
                    testQuestionData.setTestId(Utils.parseInt(dataObjcet.optString("testId"), -1));
                    testQuestionData.setTestPartId(Utils.parseInt(dataObjcet.optString("testPartId"), -1));
                    testQuestionData.setTestPartName(Utils.parseString(dataObjcet.optString("testPartName")));
                    testQuestionData.setTestSectionId(Utils.parseInt(dataObjcet.optString("testSectionId"), -1));
                    testQuestionData.setTestQuestionIsActive(dataObjcet.optString("testQuestionIsActive").equals("1"));
                    testQuestionData.setTestQuestionFlow(Utils.parseInt(dataObjcet.optString("testQuestionFlow"), -1));
                    testQuestionData.setTestPartSubjectId(Utils.parseInt(dataObjcet.optString("testPartSubjectId"), -1));
                    // Marks are parsed as double with fallback 0 and then turned back into text,
                    // so "4" becomes "4.0" and a missing value becomes "0.0".
                    testQuestionData.setMarks("" + Utils.parseDouble(dataObjcet.optString("marks"), 0));
                    testQuestionData.setNegativeMark("" + Utils.parseDouble(dataObjcet.optString("negativeMark"), 0));
                    testQuestionData.setExamName(Utils.parseString(dataObjcet.optString("examName")));
                    testQuestionData.setExamType(Utils.parseString(dataObjcet.optString("examType")));
                    testQuestionData.setExamYear(Utils.parseString(dataObjcet.optString("examYear")));

                    // sloMap elements are joined with commas and no trailing comma, e.g. [12, 7,
                    // 30] becomes "12,7,30"; a missing or empty array leaves the field unset.
                    JSONArray jsonArray = dataObjcet.optJSONArray("sloMap");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        String sloMap = "";
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                if (j != jsonArray.length() - 1) {
                                    sloMap = sloMap + jsonArray.get(j) + ",";
                                } else {
                                    sloMap = sloMap + jsonArray.get(j);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        testQuestionData.setSloMap(sloMap);
                    }

                    arrayList.add(testQuestionData);
                }

                // Ascending testQuestionFlow; a missing flow parses to -1, which places that
                // question first.
                Collections.sort(arrayList, new Comparator<QuestionData>() {
                    @Override
                    public int compare(final QuestionData object1, final QuestionData object2) {
                        return (object1.getTestQuestionFlow() - object2.getTestQuestionFlow());
                    }
                });


                data.setData(arrayList);
            } else {
                try {
                    data.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    data.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));

                } catch (Exception e) {
                    data.setErrorCode(1001);
                    data.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.setErrorCode(1001);
            data.setErrorMessage("Api not working");
        }

        return data;
    }

    /**
     * Loads the saved test by id and category and rewrites its state, percentage and testUserId
     * from the attempt list; when no saved test is found, nothing is written and the computed
     * state is discarded.
     */
    private void updateTestStatus(String testId, List<AttemptHistoryData> attemptList) {

        if (attemptList == null || attemptList.isEmpty()) {
            return;
        }

        TestManager testManager = new TestManager();
        TestListingData data = testManager.getTestData(testId, testCategory);
        int newStatus = TestConstants.TEST_STATE_STATUS.RESUME;

        // attempt status 1 maps to test state 2, attempt status 2 to test state 3, anything else to 1
        if (attemptList.get(0).getStatus() == 1) {
            newStatus = TestConstants.TEST_STATE_STATUS.RESUME;
        } else if (attemptList.get(0).getStatus() == 2) {
            // A completed first attempt also marks the saved test as completed, in addition to
            // setting the report-view state.
            newStatus = TestConstants.TEST_STATE_STATUS.VIEW_REPORT;

            if (data != null) {
                data.setIsTestCompleted(TestConstants.TEST_STATUS.COMPLETED);
            }

        } else {
            newStatus = TestConstants.TEST_STATE_STATUS.TAKE_TEST;
        }
        // Percentage and testUserId both come from the completed attempt chosen by the same rule:
        // the first entry when its status is 2, otherwise the second entry.
        if (data != null) {
            float percentage = getUserPercentage(data, attemptList);
            data.setTestStateStatus(newStatus);
            data.setPercentage(percentage);
            data.setTestUserId(getTestUserId(attemptList));
            testManager.updateTestDataInDb(data);
        }
    }

    /**
     * Picks the first attempt's id when its status is 2, otherwise the second attempt's id
     * whatever its status. Example: statuses [1, 2] with ids 70 and 65 give 65, a single
     * in-progress attempt gives -1, and a null list gives -1.
     */
    public int getTestUserId(List<AttemptHistoryData> attemptList) {
        int testUserId = -1;
        if (attemptList == null) {
            return testUserId;
        }

        if (attemptList.get(0).getStatus() == 2) {
            testUserId = attemptList.get(0).getTestUserId();
        } else if (attemptList.size() > 1) {
            testUserId = attemptList.get(1).getTestUserId();
        }

        return testUserId;
    }

    /**
     * Takes the score from the same attempt that getTestUserId would choose and returns 0 for a
     * score of 0 or less before any division. The total comes from the saved test's marks string,
     * trimmed and parsed as a float, so non-numeric marks throw NumberFormatException. Example:
     * marks "200" and a score of 50 give 25.0.
     */
    private float getUserPercentage(TestListingData data, List<AttemptHistoryData> attemptList) {
        float score = 0;

        if (attemptList.get(0).getStatus() == 2) {
            score = attemptList.get(0).getMarksSecured();
        } else if (attemptList.size() > 1) {
            score = attemptList.get(1).getMarksSecured();
        }

        if (score <= 0) {
            return 0;
        }

        float userPerfRating = getUserPreviousPerformanceRating(
                Float.valueOf(data.getTestmarks().trim()),
                score);

        // A negative result is clamped to 0 so the saved percentage never goes below zero.
        if (userPerfRating < 0) {
            userPerfRating = 0;
        }
        return userPerfRating;
    }

    /**
     * Only the id of each exam type is read, with 0 for unparseable values; a status other than 1
     * returns an empty AppData with no data or error code.
     */
    private AppData parseExamTypeApiResponse(String urlPath, String responseData, String TAG) throws JSONException {
        if (!isValidResponse(responseData)) {
            return getAppData();
        }
        AppData data = new AppData();
        TestExamTypeData testExamTypeData;
        List<TestExamTypeData> lstExanType = new ArrayList<TestExamTypeData>();

        JSONObject jsonObject = new JSONObject(responseData);
        if (jsonObject.getInt("status") == 1) {
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                testExamTypeData = new TestExamTypeData();
                testExamTypeData.setExamNameTypeId(AppUtils.parseInt(dataJsonObject.optString("id"), 0));
                lstExanType.add(testExamTypeData);
            }
            data.setData(lstExanType);
            return data;
        }


        return data;
    }

    private float getUserPreviousPerformanceRating(float totalMarks, float userScored) {
        // Float division scaled to a percentage: 45 out of 60 gives 0.75 times 100, which is 75.0.
        return (userScored / totalMarks) * 100;
    }

    private String replaceImageUrls(final String urlPath, final String text) {
        return text;
    }
}
