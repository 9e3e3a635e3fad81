/*
 * Holds the shared constants of the test module: feature ids and their names, request codes,
 * category, type, status and question codes, Bundle keys, server endpoints, request tags and user
 * event codes, plus callback interfaces for starting a test, opening its report or solutions, and
 * reading NEET question lists. The only logic is getTestFeatureName, which maps a feature id
 * string from TestFeature to a fixed name. Fields of the nested interfaces are implicitly public,
 * static and final, so they are compile-time values read as TestConstants.Group.NAME.
 */
package com.quavodor.modules.test.main_test.utils;

import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.util.ArrayList;
import java.util.List;

public class TestConstants {

    /**
     * The string stops at the sloId filter's equals sign, so a complete request needs the id
     * appended to it.
     */
    public static final String GET_QUESTIONS_BY_SLOID = "https://srv1.learning-portal.example/contentapi/v2/questions/?filters[sloId]=";
    public static final String GET_QUESTIONS_FOR_BOARD_PAPER = "get_questions_for_BOARD_PAPER";

    /**
     * Returns the feature name for a test feature id, or an empty string if unknown.
     */

    public static String getTestFeatureName(String test){
        // A String switch matches exact text, so "12" returns "SLO_TEST" but " 12" or "012" falls
        // through to the empty string; a null id throws NullPointerException before any case is
        // tried.
        switch (test) {
            case TestFeature.CHAPTER_TEST: // 1
                return "CHAPTER_TEST";
            case TestFeature.LIVE_TEST: // 2
                return "LIVE_TEST";
            // MODEL_TEST is the single text "3,5", so only that exact string returns MODEL_TEST;
            // "3" alone reaches PREVIOUS_YEAR_PAPERS and "5" alone reaches SAMPLE_PAPERS.
            case TestFeature.MODEL_TEST: // 3, 5
                return "MODEL_TEST";
            case TestFeature.SAMPLE_PAPERS: // 5
                return "SAMPLE_PAPERS";
            case TestFeature.PREVIOUS_YEAR_PAPERS: // 3
                return "PREVIOUS_YEAR_PAPERS";
            case TestFeature.BOARD_PAPER_TEST: // 4
                return "BOARD_PAPER_TEST";
            case TestFeature.PRACTICE_TEST: // 8
                return "PRACTICE_TEST";
            case TestFeature.CLASS_TEST: // 9
                return "CLASS_TEST";
            case TestFeature.PRE_BOARD: // 10
                return "PRE_BOARD";
            case TestFeature.SLO_TEST: // 12
                return "SLO_TEST";
            case TestFeature.DAILY_PRACTICE_TEST: // 22
                return "DAILY_PRACTICE_TEST";
            case TestFeature.AIATS_TEST: // 23
                return "AIATS_TEST";
            case TestFeature.FORTNIGHTLY_TEST: // 24
                return "FORTNIGHTLY_TEST";
            case TestFeature.MOCK_TEST: // 25
                return "MOCK_TEST";

        }
        // Ids in TestFeature with no case above, such as AITS ("17"), end here. SOLVED_PAPERS and
        // ACTIVE_TEST have no cases of their own; they share "3" and "2" with PREVIOUS_YEAR_PAPERS
        // and LIVE_TEST and so return those names.
        return "";
    }

    /**
     * Feature ids are strings and are compared as text, not numbers. Some names share a value,
     * SOLVED_PAPERS and PREVIOUS_YEAR_PAPERS ("3") and LIVE_TEST and ACTIVE_TEST ("2"), so the
     * value alone cannot tell them apart.
     */
    public interface TestFeature {
        String AITS = "17";
        String SOLVED_PAPERS = "3";
        String CHAPTER_TEST = "1";
        String PREVIOUS_YEAR_PAPERS = "3";
        String SAMPLE_PAPERS = "5";
        String BOARD_PAPER_TEST = "4";
        String PRE_BOARD = "10";
        String CLASS_TEST = "9";
        String LIVE_TEST = "2";
        String ACTIVE_TEST = "2";
        String PRACTICE_TEST = "8";
        String SLO_TEST = "12";
        String DAILY_PRACTICE_TEST = "22";
        String AIATS_TEST = "23";
        String FORTNIGHTLY_TEST = "24";
        String MOCK_TEST = "25";
        String MODEL_TEST = "3,5";
    }

    /**
     * The six codes run from 1000 to 1005 and differ from each other and from the 100 that
     * AndroidJavascriptBridge uses for VideoActivity, so each result code points to one screen.
     */
    public interface REQUEST_CODE {
        int OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE = 1000;
        int OPENT_REPORT_SCREEN_REQUEST_CODE = 1001;
        int TEST_INSTRUCTION_SCREEN_REQUEST_CODE = 1002;
        int TEST_QUESTION_SCREEN_REQUEST_CODE = 1003;
        int TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE = 1004;
        int OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE = 1005;

    }

    public interface TestMessages {
        /**
         * The text ends in a line break, so anything appended after it starts on a new line.
         */
        String VIEW_REPORT = "Reports will be available after\n";
    }

    public interface ExamNameIds {

        int JEE = 1;
        int AIPMT = 2;
        int AIEEE = 3;
        int AIIMS = 4;
        int BOARD_PAPER = 9;
        int NEET = 10;

    }

    public interface ChapterTestListingCardsType {
        int NEET_PRACTICE_QUESTION_CARD = 1;
        int TEST_CARD = 2;
        int TEST_LEVEL_CAPTION = 3;

    }

    /**
     * Each value from 0 through 17 is used exactly once, though not in declared order, so a
     * category int matches only one name here.
     */
    public interface TEST_CATEGORY {
        int CONST_BOARD_PAPER_SOLUTION = 0;
        int CHAPTER_TEST = 1;
        int LIVE_TEST_SERIES = 2;
        int COURSE_LEVEL_LIVE_TEST_SERIES = 3;
        int COURSE_LEVEL_PAST_YEAR_PAPERS = 17;
        int CONST_MODEL_TEST = 4;
        int COURSE_LEVEL_SAMPLE_PAPERS = 7;
        int SAMPLE_PAPERS = 6;
        int TEST_GENERATOR = 5;
        int PAST_YEAR_PAPERS = 16;
        int CONST_TEST_ONLINE_TUITION = 8;
        int OLYMPIAD_TESTS = 10;
        int DAILY_DOSE_TESTS = 11;
        int TEST_PREP_TESTS = 9;
        int CLASS_TESTS = 12;
        int PRE_BOARD_TESTS = 13;
        int PLANNER_TESTS = 14;
        int ACTIVE_TESTS = 15;
    }

    /**
     * Unlike the status codes these are strings, and BOTH ("3") is a value of its own rather than
     * a combination of MCQ and WRITTEN.
     */
    public interface TEST_TYPE {
        String MCQ = "1";
        String WRITTEN = "2";
        String BOTH = "3";
    }

    public interface TEST_STATUS {
        int ACTIVE = 1;
        int UPCOMING = 2;
        int MISSED = 3;
        int COMPLETED = 4;
    }

    /**
     * VIEW_REPORT and RE_TAKE share the value 3, so a stored state of 3 matches both, and one
     * switch cannot list them as separate case labels.
     */
    public interface TEST_STATE_STATUS {
        int TAKE_TEST = 1;
        int RESUME = 2;
        int VIEW_REPORT = 3;
        int RE_TAKE = 3;
    }

    /**
     * Keys are exact Bundle extra names, case included: TEST_START_DATE is stored as upper-case
     * text while TEST_ID uses camel case, so the writer and the reader of an extra both need the
     * same constant.
     */
    public interface BundleKey {
        String TEST_DURATION = "testDuration";
        String TEST_ID = "testId";
        String TEST_EXPIRATION_ID = "TestExpirationId";
        String TEST_USER_ID = "testUserId";
        String TEST_TYPE = "testType";
        String TEST_FEATURE = "testFeature";
        String TEST_START_DATE = "TEST_START_DATE";
        String TEST_END_DATE = "TEST_END_DATE";
        String TEST_SCREEN_NAVIGATION = "testScreenNavigation";
        String PASSED_TEST_CATEGORY = "testCategory";
        String PASSED_BUNDLE = "passedBundle";
        String PASSED_INSTRUCTION_DATA = "passedInstructionData";
        String PASSED_QUESTION_ID = "questionId";
        String PASSED_QUESTION_DATA_LIST = "passedQuestionDataList";
        String PASSED_QUESTION_DATA = "questionData";
        String PASSED_TEST_NAME = "passedTestName";
        String TEST_MARKS = "TEST_MARKS";
        String TOTAL_QUESTIONS = "TOTAL_QUESTIONS";
        String TEST_IS_PAUSE = "IS_PAUSE";
    }

    /**
     * Every address is built from TEST_API_SERVER by constant concatenation, so changing that one
     * value moves all endpoints. Entries ending in "=" or "?" are prefixes that need an id or
     * query text appended; GET_TEST_LISTS and GET_ACTIVE_TEST_LISTS hold the same text.
     */
    public interface ApiUrlConstants {
        String TEST_API_SERVER           = "https://onlinetest.learning-portal.example";
        String GET_TEST_LISTS            = TEST_API_SERVER + "/contentapi/v2/tests?";
        String GET_ACTIVE_TEST_LISTS     = TEST_API_SERVER + "/contentapi/v2/tests?";
        String GET_TEST_QUESTIONS        = TEST_API_SERVER + "/contentapi/v2/questions";
        String GET_TEST_INSTRUCTIONS     = TEST_API_SERVER + "/contentapi/v2/tests/?projection=id,name,instructions,duration,noOfQuestions,marks&filters[testStcMapId]=";

        //Save selected questions response and time taken info
        String START_TEST = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=start_test";
        /**
         * These and START_TEST share the same stats address and differ only in the entity query
         * value.
         */
        String SAVE_QUESTION_RESPONSE = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=question_response";
        String SAVE_TG_QUESTION_RESPONSE = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=save_test_gen_question";
        String SYNC_QUESTION_TIME_TAKEN = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=timer_update";
        String FINISH_MCQ_TEST_REQUEST = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=finish_mcq_test_response";
        String FINISH_TG_TEST = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=finish_test_gen_question";


        /**
         * GET_TEST_STATS and MN_TEST_STATS hold the same address.
         */
        String GET_TEST_STATS            = TEST_API_SERVER + "/contentapi/v2/tests?stats=true";
        String POST_TEST_QUESTIONS_TO_SERVER = TEST_API_SERVER + "/contentapi/v2/questions/" + "_save_entrance_user_response";
        String GET_BOARD_PAPER_TEST_QUESTIONS = TEST_API_SERVER + "/contentapi/v2/questions?filters[testStcMapId]=";
        /**
         * This and GET_TOPIC_REPORT end in a slash, so the next path segment is appended directly.
         */
        String API_TIME_TAKEN_REPORT = TEST_API_SERVER + "/time_wise_report/";
        String MN_TEST_STATS = TEST_API_SERVER + "/contentapi/v2/tests?stats=true";
        String GET_TEST_FILTERS = TEST_API_SERVER + "/testengineapi/v1/examtype";
        String GET_SYLLABUS = TEST_API_SERVER + "/contentapi/v2/tests?types=syllabus&filters[testStcMapId]=";
        String FINISH_DESCRIPTIVE_TEST_REQUEST = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=finish_descriptive_test_response";

        // TEST GENERATOR
        String GET_TG_QUESTIONS = TEST_API_SERVER + "/contentapi/v2/questions?filters[hasTg]=true&filters[test_user_id]=";
        /**
         * Unlike its neighbours this has no trailing filter, so it is complete as written.
         */
        String GET_TG_INSTRUCTIONS = TEST_API_SERVER + "/contentapi/v2/tests?entity=create_tg";
        String TG_TEST_REPORT =  TEST_API_SERVER + "/contentapi/v2/tests?stats=true&filters[hasTg]=true&filters[test_user_id]=";

        // Video Api
        String VIDEO_API_URL = TEST_API_SERVER + "/contentapi/v2/study_material?entity=fat_video&filters[video_id]=";
        String GET_TOPIC_REPORT = TEST_API_SERVER + "/topic_wise_report/";
    }

    /**
     * Sync states use 1 and -1, leaving 0 unused by this interface.
     */
    public interface QuestionSyncStatus {
        int SYNCED = 1;
        int NOT_SYNCED = -1;
    }

    /**
     * These are matched as exact text: TEST_QUESTION_ACTIVITY ends with a space, and TAKE_TEST,
     * VIEW_SOLUTIONS and VIEW_REPORT hold the same text as the matching captions in
     * TestActionButtonCaptions.
     */
    public interface TestNavigationScreen {
        String TEST_INSTRUCTION = "TestInstruction";
        String TEST_QUESTION_ACTIVITY = "Test Question Activity ";
        String NEET_TEST_PRACTICE = "Neet Test Practice";
        String NAVIGATION_BACK = "NAVIGATION_BACK";
        String TEST_INSTRUCTION_BOARD_PAPER_SOLUTIONS = "Test Instruction Board Paper Solutions";
        String TAKE_TEST = "Take Test";
        String VIEW_SOLUTIONS = "View Solution";
        String VIEW_REPORT = "View Report";
    }

    public interface TestActionButtonCaptions {
        String TAKE_TEST = "Take Test";
        String RE_TAKE_TEST = "Re-take";
        String RESUME = "Resume";
        String VIEW_REPORT = "View Report";
        String SYLLABUS = "Syllabus";
        String MCQ = "MCQ";
        String WRITTEN = "Written";
        String VIEW_SOLUTIONS = "View Solution";
    }

    /**
     * These callbacks receive only the listing data; TestBtnActionCallbackListener adds a response
     * type for starting and for solutions, and the attempt history and board for reports.
     */
    public interface TestActionBtnCallbackListener {
        void startTest(TestListingData testData);
        void openTestReportScreen(TestListingData testData);
        void openViewSolutionsScreen(TestListingData testListingData);
    }

    public interface NeetDataCallbackListener {
        void openNeetTestPracticeActivity(String testName);
        ArrayList<TestQuestionData> getNeetCorrectQuestionsList();
        ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList();
        ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList();
        ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList();
    }

    public interface TestBtnActionCallbackListener {
        void startTest(TestListingData testData, String testResponseType);
        void openTestReportScreen(TestListingData testData, List<AttemptHistoryData> attemptHistory, String board);
        void openViewSolutionsScreen (TestListingData testData, String testResponseType);
    }

    /**
     * All values are distinct and mix lower-case and upper-case text. SYNC_QUESTION_TIME_TAKEN
     * here is a different string from the URL of the same name in ApiUrlConstants, so the
     * interface named in front of it matters.
     */
    public interface RequestTagConstants {
        String GET_TEST_LIST_TAG = "get_test_list_tag";
        String GET_ACTIVE_TEST_LIST_TAG = "get_active_test_list_tag";
        String REQUEST_TAG_GET_QUESTIONS = "request_tag_get_questions";
        String REQUEST_TAG_GET_NEET_QUESTIONS = "request_tag_get_neet_questions";
        String REQUEST_TAG_GET_SIMILAR_QUESTIONS = "request_tag_get_similar_questions";
        String REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER = "REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER";
        String GET_TEST_INSTRUCTIONS = "request_tag_get_test_instructions";
        String GET_TG_TEST_INSTRUCTIONS = "request_tag_get_tg_test_instructions";
        String REQUEST_TAG_GET_ATTEMPT_HISTORY = "get_attempt_history";
        String REQUEST_TAG_POST_TEST_QUESTIONS_STATUS_TO_SERVER = "request_tag_post_test_questions_status_to_server";
        String SYNC_QUESTION_TIME_TAKEN = "SYNC_QUESTION_TIME_TAKEN";
        String GET_TEST_STATS_TAG = "get_test_stats_tag";
        String GET_TEST_STATS_LTS_TAG = "get_test_stats_lts_tag";
        String REQUEST_TAG_END_TEST = "request_tag_end_test";
        String REQUEST_TAG_PAUSE_TEST = "request_tag_pause_test";
        String REQUEST_TAG_START_TEST = "request_tag_start_test";
        String GET_BOARD_PAPER_DATA = "board_paper_data";
        String REQUEST_TAG_GET_TIMEREPORT = "REQUEST_TAG_GET_TIMEREPORT";
        String TOPIC_WISE_REPORT_TAG = "TOPIC_WISE_REPORT_TAG";
        String REQUEST_TAG_GET_EXAM_TYPE = "request_tag_get_exam_type";
        String REQUEST_TAG_FINISH_MCQ_TEST = "request_tag_finish_mcq_test";
        String REQUEST_TAG_FINISH_DESCRIPTIVE_TEST = "request_tag_finish_descriptive_test";
        String GET_TEST_SYLLABUS_TAG = "get_test_syllabus_tag";
        String REQUEST_TAG_GET_PRE_YEAR_QUESTIONS = "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS";
        String REQUEST_TAG_GET_SINGLE_O_TEST_STATS = "request_tag_get_single_o_test_stats";
        String GET_VIDEOS_REQ_TAG = "get_videos_req_tag";
    }

    /**
     * Codes run from 1 to 8 with no gaps.
     */
    public interface QUESTION_TYPE {
        int MCQ_SINGLE_SELECT = 1;
        int MCQ_MULTIPLE_SELECT = 2;
        int Q_TYPE_0_9_CHOICE_1ST_PLACE = 3;
        int MATRIX_MATCH = 4;
        int Q_TYPE_DESCRIPTIVE = 5;
        int Q_TYPE_INPUT_TYPE_KEYBOARD = 6;
        int Q_TYPE_0_9_CHOICE_10TH_PLACE = 7;
        int WRITTEN_TYPE = 8;
    }

    /**
     * NOT_SEEN is 0, so an int left at Java's default of 0 reads as not seen; the marked states 3
     * and 4 pair with attempted and not attempted.
     */
    public interface QUESTION_ATTEMPT_STATUS {
        int NOT_SEEN = 0;
        int ATTEMPTED = 1;
        int NOT_ATTEMPTED = 2;
        int ATTEMPTED_AND_MARKED = 3;
        int NOT_ATTEMPTED_AND_MARKED = 4;
    }

    /**
     * Codes run from 1 to 18 with no gaps; FINISH_TIMER is separate from FINISH, and the finish
     * confirmation has its own yes and no codes.
     */
    public interface UserEvents {
        int PROCEED = 1;
        int START_TEST = 2;
        int RESUME_TEST = 3;
        int DISP_QUE = 4;
        int OPTION_CHOOSEN = 5;
        int NEXT_QUE = 6;
        int PREV_QUE = 7;
        int PART_CLICKED = 8;
        int JUMP_QUE = 9;
        int QUE_FILTER = 10;
        int FINISH = 11;
        int FINISH_TIMER = 12;
        int FINISH_YES = 13;
        int FINISH_NO = 14;
        int PAUSE_TEST = 15;
        int CLEAR_ALL_OPTION = 16;
        int MARK_FOR_REVIEW = 17;
        int UNMARK_FOR_REVIEW = 18;

    }
}
