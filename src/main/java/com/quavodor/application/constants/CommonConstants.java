/*
 * Gathers the strings the app shares: bundle and intent keys, API parameter names, user messages,
 * broadcast action names and ask-answer endpoint URLs. Most endpoints are built by joining DOMAIN
 * or MN_DOMAIN_NAME with a path, and some are written out in full. A few public non-final statics
 * (counter, isSearch, isInstantSearch, start and others) act as global state that any caller can
 * read or write, with no synchronization. CONTENT_TYPE maps integer codes to kinds of content and
 * falls back to a default for unknown codes.
 */
package com.quavodor.application.constants;

public class CommonConstants extends AppConstants {

    public static final String TAG_QUAVODOR = "LEARNPORTAL";

    /**
     * Process-wide mutable counter that starts at 0; every class that touches it shares the same
     * value.
     */
    public static int counter = 0;

    /**
     * Response Key value constant
     */

    public static final String STATUS_SUCCESS = "succcess";
    /**
     * Integer encodings of boolean flags: 1 means true and 0 means false.
     */
    public static final int IS_TRUE = 1;
    public static final int IS_FALSE = 0;

    public static final String DEBUG = "DEBUG123-";

    public static final String NO_NETWORK_MESSAGE = "No Internet Access! Please check your network settings and try again.";
    public static final String NO_NETWORK_MESSAGE2 = "Your Network is refusing to connect our servers, Please try again later";

    public static final String SOMETHING_WENT_WRONG_MESSAGE = "Sorry! Something went wrong. Please try again later.";

    public static final String SIMILAR_QUESTIONS = "similar_questionss";

    public static final String IS_SHOW_FORCEASK = "IS_SHOW_FORCEASK";

    public static boolean isUrlClick = false;

    /**
     * Not final, so the final fields built from it (MN_ASKANDANSWER_FLAG_MARKED, the rating-down
     * URL and the search list URL) take its value once, when the class is initialized; reassigning
     * DOMAIN later does not change them.
     */
    public static String DOMAIN = "https://srv1.studyhub.example/mn_ask_answer/api";

    // APIs for ASK-ANSWER MODULE
    public static final String MN_ASK_QUESTION = "https://srv1.studyhub.example/mn_ask_answer/api/putQuestion";
    /**
     * Written out with the same prefix as DOMAIN instead of being built from it, so it does not
     * follow DOMAIN.
     */
    public static final String MN_ANA_SUBJECTS = "https://srv1.studyhub.example/mn_ask_answer/api/getContentMap";

    public static final String MN_ASK_LIKE = "https://srv1.studyhub.example/askanswerapi/v1/putMessageLike";
    public static final String MN_ASKANDANSWER_FLAG_MARKED = DOMAIN + "/putMarkOffensiveQuestion";

    public static final String MN_ASKANDANSWER_EXPERT_RATING_DOWN = DOMAIN + "/putExpertAnswerRatingDownReason";
    /**
     * Broadcast action names; a sender and its receiver must use the identical string for the
     * intent to reach the receiver.
     */
    public static final String PROFILE_SUCCESSFULLY_UPDATED_BROADCAST_TAG = "pgplus.aakash.digital.ACTION_PROFILE_UPDATED";
    public static final String SESSION_REFRESHED_ALARM_ACTION = "pgplus.aakash.digital.ACTION_BROADCAST_INTERVAL";

    public static final String HAS_ACCESS = "hasAccess";

    /**
     * Final, so every URL built from it below is a compile-time constant.
     */
    public static final String MN_DOMAIN_NAME = "https://srv1.studyhub.example";
    /**
     * key's name
     */
    public static final int WEBVIEW_ACTIVITY_REQUEST_CODE = 10;
    public static final String WEBVIEW_DATA = "webdata";
    public static final String WEBVIEW_HEADER_DATA = "webheaderdata";

    public static final String GET_CURRENT_COUNTRY_DETAIL = "current_country_detail";

    public static final String USER_DETAIL_FLAG = "userDetailFlag";
    public static final String USER_ID = "userId";
    public static final String KEY_GRADE_ID = "gradeId";
    public static final String KEY_BOARD_ID = "boardId";

    public static final String INAPROPRIATEID = "inappropriateId";
    public static final String TOP_ANSWER_ID = "topAnswerId";
    public static final String QUES_IMAGE_PATH = "ques_img_uri";
    public static final String ANSWER_ID = "answerId";
    public static final String CURRICULUM_ID = "curriculumId";
    public static final String SUBJECT_ID = "subjectId";
    public static final String ANSWERS_ARRAY = "Answer";

    /**
     * These keys are non-final and can be reassigned at runtime, unlike the final keys around
     * them.
     */
    public static String MYQUESTIONS = "myQuestion";
    public static String MYANSWERS = "myAnswer";
    public static String MYFOLLOWUP = "myFollowup";
    public static String KEYWORD = "keyword";
    public static String TOTAL_QUESTIONS = "totalQuestions";

    public static final String QUESTION_STATUS = "questionStatus";
    public static final String QUESTION_ID = "questionId";

    public static final String MY_QUESTION_ANSWER_TAG = "MY_QUESTION_ANSWER_TAG";

    /**
     * Shared search-mode flags; they start false and keep whatever value was last written.
     */
    public static boolean isSearch = false;
    public static boolean isInstantSearch = false;

    public static final String LIMIT = "limit";
    /**
     * Default page size of 10, sent under the LIMIT key next to an OFFSET value.
     */
    public static final int LIMIT_VALUE = 10;
    public static final String OFFSET = "offset";
    public static final String FILTER_ID = "filterid";
    public static final String FILTER_OPEN_QUESTIONS = "openQuestions";
    public static final String FILTER_RECOMMENDED_QUESTIONS = "recommendedQuestions";
    public static final String FILTER_MY_Q_AND_A = "myqanda";
    public static final String FILTER_EXPERT_ANSWERS = "expertAnawers";
    public static final String FILTER_SEARCH = "filter_search";
    public static final String QUESTION_DATA = "question_data";
    public static final String PAGING_FLAG = "pagingFlag";
    /**
     * Numeric filter ids 0, 1 and 2, kept non-final.
     */
    public static int ID_EXPERT_ANSWERS = 0;
    public static int ID_OPEN_QUESTIONS = 1;
    public static int ID_MY_QA = 2;
    public static final String EMPTY_STRING = "";
    public static final String FEEDBACK_COMMENT = "comment";
    public static final String RATING = "rating";
    public static final String CHAPTER_FEATURES_KEY = "ChapterFeaturekey";
    public static final String FEEDBACK_FEATURE_KEY = "feedbackFeaturekey";
    public static final String FEEDBACK_TYPE_KEY = "featureTypekey";
    public static final String FEEDBACK_SOURCE_KEY = "source";
    public static final String CHAPTER_NAME = "CHAPTER_NAME";
    public static final String QUES_OWNER_ID = "QUES_OWNER_ID";
    public static final String ISGALLERY = "is_gallery";
    public static final String ISANSWER = "is_answer";
    public static final String MATHJX_EXATION = "[Equation]";

    public static String ANSWERABLE_QUESTION_LIST = "answerableQuestionList";

    public static final String MN_ASKANDANSWER_ANSWERS_FOR_QUSTIONS = MN_DOMAIN_NAME
            + "/askanswerapi/v1/getAnswersForQuestion";
    public static final String MN_ASKANDANSWER_SEARCH_LIST = DOMAIN + "/getSearchResult";
    public static final String MN_ASKANDANSWER_INSTANT_SEARCH_LIST = MN_DOMAIN_NAME
            + "/askanswerapi/v1/getSearchResultForInstantSearch";
    public static final String MN_ASKANDANSWER_QUESTION_ANSWERLIST = MN_DOMAIN_NAME
            + "/askanswerapi/v1/getQuestionList";
    public static final String MN_PUT_ANSWER = MN_DOMAIN_NAME + "/askanswerapi/v1/putAnswer";

    public static final String ADD_ANSWER = "Add Answer";

    /**
     * Mutable shared state initialized to 0, 0 and false.
     */
    public static int size = 0;
    public static int xx = 0;
    public static boolean isFirst = false;
    public static final String CHANGE_THEME_COLOR = "Change Theme Color";
    public static final String CLOSE_INIT_SCREENS_ACTION_BROADCAST_TAG = "pgplus.aakash.digital.ACTION_CLOSE_INIT_SCREENS";
    public static final String LOGOUT_ACTION_BROADCAST_TAG = "pgplus.aakash.digital.ACTION_LOGOUT";
    /**
     * The two literals fold into one constant that carries the same prefix as the other action
     * tags.
     */
    public static final String LESSION_PROGRESS_UPDATE_BROADCAST_TAG = "pgplus" + ".aakash.digital.ACTION_LESSION_PROGRESS";
    public static final String IS_QUESTION = "isQuestion";

    public static final String EXPERTQUESTIONLIST = "expertQuestionList";
    public static final String EXPERTANSWERQUESTIONLIST = "expertAnswerQuestionList";
    public static final String RECOMMENDEDQUESTIONLIST = "recommendedQuestionList";

    public static final String SHARE_COUNT_UP = "Share Count Up";
    public static final String PASSED_CURRENT_FEATURE_CT = "CT";

    public static final String GET_RATING = MN_DOMAIN_NAME + "/expertapi/v1/getstarratinglist";
    public static final String PUT_RATING = MN_DOMAIN_NAME + "/askanswerapi/v1/putanswerrating";

    public static final String BUNDLE_CLICKED_VIEW_KEY = "clicked_profile_item_to_edit_key";

    /**
     * The Constant PASSED_HIDE_IN_ASK_ANS.
     */
    public static final String PASSED_HIDE_IN_ASK_ANS = "hideInAskAns";

    /**
     * The Constant ASK_NAVIGATION_FROM.
     */
    public static final String ASK_NAVIGATION_FROM = "ask_navigation_from";

    public static final String ASK_AND_ANSWER_SUBJECT = "ASK_AND_ANSWER_SUBJECT";

    public static final String ASK_AND_ANSWER_RECOMMENDED_TAG = "ASK_AND_ANSWER_RECOMMENDED_TAG";

    public static final String ASK_AND_ANSWER_CHAPTERS = "ASK_AND_ANSWER_CHAPTERS";

    public static final String ASK_AND_ANSWER_TAG = "ASK_AND_ANSWER_TAG";

    public static final String ASK_AND_ANSWER_FILTER = "ASK_AND_ANSWER_FILTER";

    public static final String POST_OPEN_QUESTION_TAG = "POST_OPEN_QUESTION_TAG";

    public static final String QUESTION_ID_ADD_ANSWER = "questionId_addanswer";

    public static final String ASKQUESTION_QUESTION = "Askquestion";

    public static final String ASK_EXPERTS = "By Experts";

    public static final String ASK_MEMBERS = "By Members";

    public static final String ASK_API_ERROR = "Sorry,there is a problem";

    /**
     * The referer_ask.
     */
    public static final String REFERER_ASK = "ask";

    public static final String REFERER_FORCE_ASK = "forceAsk";

    /**
     * The Constant TEXTTOPOST.
     */
    public static final String TEXTTOPOST = "otherSpecifyText";

    public final static String ASK_ISQUESTION_LIKE = "isQuesitonLike";

    public final static String ASK_ISREPEAT = "isrepeat";

    public final static String FILE_APP_BOARDS = "boardData.txt";

    public final static String FILE_APP_GRADES = "gradeData.txt";

    public static String NO_ANSWERS = "No Answers Yet";

    public static final String API_NOTIFICATION_DEVICE = MN_DOMAIN_NAME + "/notificationapi/devices";

    /**
     * The URL already carries the query "?mode=1", so any further parameters must be appended with
     * "&".
     */
    public static final String TRACK_NOTIFICATIONS_API = MN_DOMAIN_NAME + "/notificationapi/track?mode=1";

    public static final String URL_PURCHASE_DEEP_LINK = "learnportal-app://m.learnportal.example";

    /**
     * Host and path only, with no scheme, unlike the other URLs in this class.
     */
    public static final String payment_status = "learnportal.example/products/paymentStatus";

    public static final String PASSED_COURSE_ID = "courseId";

    public static final String PASSED_TEST_ID = "testId_key";

    public static final String PASSED_SLO_ID = "passedSloId";

    public static final String PASSED_SLO_IDS = "passed_slo_ids";
    public static final String PASSED_POSITION = "PASSED_POSITION";
    public static final String PASSED_CLICKED_ITEM_POSITION = "clickedItemPosition";
    public static final String PASSED_SUBJECT_NAME = "subjectName";
    public static final String PASSED_SUBJECT = "passedSubject";
    public static final String PASSED_TEXTBOOK_NAME = "PASSED_TEXTBOOK_NAME";
    public static final String PASSED_TEXTBOOK = "passedTextbook";
    public static final String PASSED_CONTENT = "passedContent";
    public static final String PASSED_TEXTBOOK_ID = "textbookID";
    /**
     * Extras must be written and read through this constant, because its value does not match the
     * spelling of the field name.
     */
    public static final String PASSED_CHAPTER_ID = "chapter1d";
    public static final String PASSED_CHAPTER_NAME = "passedChapterName";
    public static final String PASSED_CHAPTER_LIST = "passedPosition_list";
    public static final String PASSED_API_DATA = "passedApiData";
    public static final String PASSED_VIDEO_PATH = "passedVideoPath";
    public static final String PASSED_IMAGE_PATH = "passedimagePath";
    public static final String PASSED_FROM_SEARCH = "passed_from_search";
    public static final String PASSED_LIVE_CLASS_ID = "passed_live_class_id";
    public static final String PASSED_CURRENT_FEATURE = "passedCurrentFeature";
    /**
     * Same value as SUBJECT_ID, so both keys address the same bundle entry.
     */
    public static final String PASSED_SUBJECT_ID = "subjectId";
    /**
     * Short feature codes passed under PASSED_CURRENT_FEATURE, alongside PASSED_CURRENT_FEATURE_CT
     * above.
     */
    public static final String PASSED_CURRENT_FEATURE_ANS = "ANS";
    public static final String PASSED_CURRENT_FEATURE_TS = "TS";
    public static final String PASSED_CURRENT_FEATURE_SP = "SP";
    public static final String PASSED_CURRENT_FEATURE_BP = "BP";
    public static final String PASSED_CURRENT_FEATURE_OT = "OT";
    public static final String PASSED_CURRENT_FEATURE_RN = "RN";
    public static final String PASSED_CURRENT_FEATURE_SM = "SM";
    public static final String PASSED_CURRENT_FEATURE_LTS = "LTS";
    public static final String PASSED_CURRENT_FEATURE_BOOKS = "BOOKS";
    public static final String PASSED_CURRENT_FEATURE_NCERT = "NCERT";

    public static boolean start = false;

    /**
     * The message id
     */
    public static final String MESSAGE_ID = "messageId";

    /**
     * Content kinds with integer codes 1 to 6. BOARD_PAPERS and QUESTION__DETAIL_PAGE use the
     * no-argument constructor, so their code keeps the int default of 0.
     */
    public enum CONTENT_TYPE {
        STUDY_MATERIAL(1),
        NCERT_SOLUTIONS(2),
        SYNOPSIS(3),
        REVISION_NOTES(4),
        TEST(5),
        ASK_ANS(6),
        BOARD_PAPERS, QUESTION__DETAIL_PAGE;

        /**
         * Stays 0 for the constants built without an argument.
         */
        private int code;

        private CONTENT_TYPE(int code) {
            this.code = code;
        }

        private CONTENT_TYPE() {
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches.
         * For example, 5 gives TEST, and 0 gives BOARD_PAPERS because it is declared before
         * QUESTION__DETAIL_PAGE. Any unmatched code, such as 9, falls back to STUDY_MATERIAL.
         */
        public static CONTENT_TYPE getValue(int code) {
            for (CONTENT_TYPE type : CONTENT_TYPE.values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return STUDY_MATERIAL;
        }

        public int getCode() {
            return this.code;
        }

    }

    /**
     * Opens the html and body elements and sets the viewport to the device width; lesson markup
     * goes between this string and LESSON_HTML_FOOTER, which closes both elements.
     */
    public static final String LESSON_HTML_HEADER = "<html>"
            + "<head><title>Lesson</title>"
            + "<meta name='viewport' content='width=device-width'/>"
            + "</head>"
            + "<body>";

    /**
     * Ends in "filters[questionId]=", so the caller appends the id, for example 42 gives
     * "...getquestionjourney?filters[questionId]=42".
     */
    public static final String MN_MY_QUESTION_STATUS = MN_DOMAIN_NAME + "/askanswerapi/v1/getquestionjourney?filters[questionId]=";
    public static final String MN_PURCHASE_PAGE_WITH_AUTO_LOGIN = DOMAIN_NAME_M_DOT + "/redirect/index/";

    public static final String MN_GET_CHAT_QUESTIONLIST = MN_DOMAIN_NAME + "/expertapi/v1/getquestionlist";

    /**
     * Defines the page functions Large and imageClick, which call
     * Android.showVideo(extension,id,vidSrc) and Android.imagePath(src). These calls only work if
     * the WebView has a JavaScript interface registered under the name "Android". Large ignores
     * its height, width and path arguments.
     */
    public static final String LESSON_HTML_FOOTER = "</body><script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){" + "  " +
            "Android.showVideo(extension,id,vidSrc);  } function imageClick(src){  Android.imagePath(src);  }</script></html>";

    public static final String MN_ASK_THUMPS_UP_API = MN_DOMAIN_NAME + "/askanswerapi/v1/getUserThumbsUp";

    public static final String END_CHAT = MN_DOMAIN_NAME + "/expertapi/v1/end_chat";

    public static final String SEND_NOTIFICATION = MN_DOMAIN_NAME + "/expertapi/v1/retryquestion";

    public static final String SIMILAR_QUESTIONS_BASIC_ARRAY = "basicarray";
    public static final String SIMILAR_QUESTIONS_FINISH_BROADCAST = "pgplus.aakash.digital.ACTION_FINISH";

    /**
     * ACTION_QUESTION_POSTED
     */
    public static final String ACTION_QUESTION_POSTED = "action_question_posted";

    /**
     * Relative path with its own query string and no host, so a base URL must be prepended before
     * use.
     */
    public static final String ATTENDANCE_API_URL = "/etutorapi/v1/student_maps?projection=attendance";

    public static final String CHAPTER_ID = "chapterId";
    public static final String API_PARAM_USER_PUSH_NOTIFICATION_STATUS = "pushNotificationStatus";

    public static final String API_PARAMS_UPDATEUSERPROFILE_FULLNAME = "fullName";
    public static final String API_PARAMS_UPDATEUSERPROFILE_EMAIL = "email";
    /**
     * The values for curriculum and grade match CURRICULUM_ID and KEY_GRADE_ID, so these parameter
     * names and those bundle keys are the same strings.
     */
    public static final String API_PARAMS_UPDATEUSERPROFILE_CURRICULAM_ID = "curriculumId";
    public static final String API_PARAMS_UPDATEUSERPROFILE_GRADE_ID = "gradeId";
    public static final String API_PARAMS_UPDATEUSERPROFILE_PFOFILEIMAGE = "profileImage";
    public static final String API_PARAMS_UPDATEUSERPROFILE_IMAGE_EXTENSION = "profileImageExt";

    public static final String API_PARAM_CONFIRM_PASSWORD = "confirmpassword";
    public static final String API_PARAM_USERNAME = "username";
    public static final String API_PARAM_LOGIN = "login";
    public static final String API_PARAM_PASSWORD = "password";
    public static final String API_PARAM_NAME = "name";
    public static final String API_PARAM_MOBILE = "mobile";
    public static final String API_PARAM_FULL_NAME = "fullname";

    /**
     * Shares the value "comment" with FEEDBACK_COMMENT.
     */
    public static final String MED_TALK_COMMENT = "comment";
    public static final String MED_TALK_POST_ID = "postId";

}
