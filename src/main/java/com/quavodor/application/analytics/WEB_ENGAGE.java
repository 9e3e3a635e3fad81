/*
 * Declares string constants only; as interface fields they are implicitly public, static and
 * final, and because each is a compile-time constant, other classes copy its value in at compile
 * time, so changing a value takes effect only when those classes are recompiled. Names with a
 * "pg_plus_", "pgplus_" or "DOC_" prefix sit beside plain attribute-style keys and fixed values
 * such as "Camera" or "Dashboard". The strings differ in spacing, casing and separators, and none
 * is built from another, so each one is used exactly as written.
 */
package com.quavodor.application.analytics;

public interface WEB_ENGAGE {

    /*events*/
    String ASKED_QUESTION = "pg_plus_Asked Question ";
    /**
     * Keys from here on are written as plain words with spaces or camel case and carry no prefix,
     * unlike the "pg_plus_" values around them.
     */
    String QUESTION_ID = "Question ID";
    String QUESTION_TEXT = "Question Text";
    String STATE = "State";
    String CHAPTER = "Chapter";
    String CHAPTER_ID = "ChapterId";
    String TOPIC_NAME = "Topic Name";
    String ADD_TO_CART = "pg_plus_Add_to_Cart";
    String PRODUCT_NAME = "ProductName";
    String PRODUCT_ID = "ProductID";
    String STREAM_NAME = "stream_name";
    String CLASSID = "ClassId";
    String LOGIN = "pg_plus_Login";
    String USER_ID = "UserId";
    String PURCHASE_PAGE = "purchase_page";
    String MOBILE_NUMBER_VERIFIED = "pg_plus_Mobile Number Verified";
    String PAYMENT_SUCCESSFUL = "pg_plus_Payment Successful";
    String TEACHER = "Teacher";
    String GRADE = "Grade";
    String INSTALL_REFERRER = "Install Referrer";
    String CREATED_INACTIVE_ORDER = "pg_plus_Created Inactive Order";
    String VIEWED_QUESTION = "pg_plus_Viewed Question";
    String IMAGE_SEARCH = "pg_plus_Image Search";
    /**
     * The two constants after this one hold short fixed values ("Camera", "Gallery") rather than
     * keys, and they share this key's area of the file.
     */
    String IMAGE_SEARCH_MODE = "Image Search Mode";
    String CAMERA = "Camera";
    String GALLERY = "Gallery";
    String IMAGE_SEARCH_RESULTS = "pg_plus_Image Search Results";
    String QUESTION_FOUND = "Question Found";
    String NO_ANSWER_CARD = "No Answer Card";
    String TEXT_SEARCH_RESULTS = "pg_plus_Text Search Results";
    String FILLED_SCHOOL = "pg_plus_Filled School";
    String SCHOOL = "School";
    String SIGN_UP = "pg_plus_Sign-up";
    String NUMBER_EDIT_SIGNUP = "pg_plus_Number_Edit_Signup";
    String INTERNAL_SERVER_ERROR = "pg_plus_Internal Server Error";
    String CLASS_NAME = "class_name";
    /**
     * The "_Int" suffix on this value and on USERTYPE, CHAPTER_INT, IS_PAID and MENTOR_ID is part
     * of the stored string itself, not something added at run time.
     */
    String PINCODE = "PinCode_Int";
    String USERTYPE = "UserType_Int";
    String CHAPTER_NAME = "Chapter Name";
    String REFERRAL = "Referral";
    String VOICE_SEARCH_RESULTS = "pg_plus_Voice Search Results";
    String SLO_ID = "Slo ID";
    String LIST_CAMERA = "List Camera";
    String LIST_TEXT_AREA = "List Text Area";
    /**
     * These six keys are all lowercase words separated by spaces, so "response code" and "error
     * message" must be matched with their spaces intact.
     */
    String POST_PARAMS = "post params";
    String REQUEST_TAG = "request tag";
    String ERROR_URL = "error url";
    String HTTP_RESPONSE_CODE = "response code";
    String HTTP_ERROR_MESSAGE = "error message";
    String METHOD_TYPE = "method type";
    String CHANGE_CLASS = "Change Class";
    String UPGRADE_TO_NEXT_GRADE = "Upgrade to next grade";
    String SEARCH_ASK_ANYWAY = "pg_plus_Search Ask Anyway";
    String NO_RESULT_POST_QUESTION = "pg_plus_No Result Post Question";
    String IMAGE_POSTED_FOR_SEARCH = "pg_plus_Image posted for search";
    String SUBSCRIBED = "pg_plus_Subscribed";
    String TP_CREATED = "TP_Created";
    String COURSE = "course";
    String INTERESTSHOWNFROM = "InterestShownFrom";
    /**
     * The five INTEREST_SHOWN_FROM values are distinct; four are single capitalised words, while
     * the view-all value below uses lowercase with underscores.
     */
    String INTEREST_SHOWN_FROM_DASHBOARD = "Dashboard";
    String INTEREST_SHOWN_FROM_DETAILPAGE = "DetailPage";
    String INTEREST_SHOWN_FROM_ON_BOARD = "OnBoarding";
    String INTEREST_SHOWN_FROM_SUBJECTPAGE = "SubjectPage";
    String INTEREST_SHOWN_FROM_VIEW_ALL = "view_all_class_page";

    String GUESTURL = "GuestURL";
    String CITY = "City";
    String COUNTRY = "Country";
    String LOCATION = "Location";
    String ENTERED_FROM = "EnteredFrom";
    String IMAGE_URL = "ImageURL";
    String INBOUND = "Inbound";
    String FEEDBACK_TEXT = "feedback_text";
    String INBOUND_TYPE = "Type";
    /**
     * START_TIME and END_TIME are camel case ("StartTime"), whereas START_DATE and END_DATE
     * further down use an underscore ("Start_date").
     */
    String START_TIME ="StartTime"; 
    String END_TIME =  "EndTime";
    String ANSWERER_USER_ID = "AnswererUserId";
    String ANSWER_ID = "Answer ID";
    String ANSWER_TEXT = "Answer Text";
    String RATING = "Rating";
    String ASKER_USER_ID = "AskerUserId";
    String FEEDBACK_SHARED = "feedback_shared";
    String SELECT_TOPIC = "Select Topic";
    String SELECT_SUBJECT = "Select Subject";
    String QUESTION_DETAILS_CARD = "Question Details Card";
    String CHAPTER_INT = "Chapter_Int";
    String IS_PAID = "IsPaid_Int";
    String FOLLOWED_QUESTION = "Followed Question";
    String SHARE_QUESTION = "pg_plus_Share Question";
    String CATEGORY = "Category";
    String PRODUCTS_PURCHASED = "Products_Purchased";
    String TEST_NAME = " test name";
    String TEST_QUESTIONS = "test questions";
    String TEST_MARKS = "test marks";
    String TEST_TYPE = "test type";
    String EVENT_TEST_ATTEMPTED = "pg_plus_test_attempted";
    String EVENT_TEST_RESULT = "pg_plus_test_result";
    String TEST_ATTEMPTED_QUESTIONS = "test attempted questions";
    String TEST_MAX_MARKS = "test max marks";
    String TEST_MARKS_OBTAINED = "test marks obtained";
    String TEST_CORRECT_ANSWERS = "test correct answers";
    String DURATION = "Duration";
    String RATED_ANSWER = "pg_plus_Rated Answer";
    /**
     * The down and up constants hold fixed values, "Rated Down" and "Rated Up", unlike
     * RATED_ANSWER just above, which carries the "pg_plus_" prefix.
     */
    String RATED_DOWN_VOTE = "Rated Down";
    String RATED_UP_VOTE = "Rated Up";
    String REASON_SELECTED = "reason_selected";
    String CAREER_TYPE = "career type";
    String TITLE = "Title";
    String SIGNUP_DATE = "SignUpDate";
    String END_DATE = "End_date";
    String START_DATE = "Start_date";
    String DASHBOARD_TEXT_AREA = "Dashboard Text Area";
    String DASHBOARD_SEARCH_MIC = "Dashboard Search Mic";
    String LIST_QUESTION_CARD = "List Question Card";
    String QUESTION_DETAILS_BOTTOM_BAR = "Question Details Bottom Bar";
    String QUESTION_DETAILS_SIMILAR_QUES = "Question Details Similar Ques Card";
    String BOARD = "Board";
    String SEARCH_TEXT = "Search Text";
    String SEARCHED_QUESTION = "pg_plus_Searched Question";
    String LOGOUT = "Logout";
    String OPEN_SEARCH = "pg_plus_Open Search";
    String IS_MOBILE_VERIFIED= "isMobileVerified";
    String IS_EMAIL_VERIFIED="isEmailVerified";
    String SCHOOL_ID="SchoolId";
    /**
     * SUBJECTID holds the same string as SUBJECT_ID below ("SubjectId"), so either constant yields
     * an identical key.
     */
    String SUBJECTID="SubjectId";
    String GRADE_ID="Grade_Id";
    String MENTOR_ID="MentorId_Int";
    String SUBJECTNAME="SubjectName";
    /**
     * This value differs from PRODUCT_ID's "ProductID" only by its trailing "s", so the two are
     * separate keys.
     */
    String PRODUCT_IDs = "ProductIDs";

    // TextBook Purchase Parents Details
    String FATHER_NAME = "fatherName";
    String FATHER_PHONE = "fatherPhone";
    String FATHER_EMAIL = "fatherEmail";
    String MOTHER_NAME = "motherName";
    String MOTHER_PHONE = "motherPhone";
    String MOTHER_EMAIL = "motherEmail";
    String ADD_PARENT_DETAILS ="pg_plus_Add Parent Details";
    String SUBJECT_ID = "SubjectId";
    String SUBJECT = "subject";

    String CHAT ="chat";
    String CALL = "call";

    // Dashboard
    String Dashboard_Share="pg_plus_Dashboard_Share";
    /**
     * These dashboard constants use mixed-case names, yet their values follow the same "pg_plus_"
     * prefix as most events here.
     */
    String Dashboard_Rate= "pg_plus_Dashboard_Rate";
    String Dashboard_DOC= "pg_plus_Dashboard_DOC";
    /**
     * This value is "DOC_Chat_Connected", while DOC_CHAT_CONNECTED further down is
     * "pg_plus_DOC_Chat_Connected", so the two constants are not interchangeable.
     */
    String CHAT_CONNECTED = "DOC_Chat_Connected";
    String POST_ASK_ANSWER = "DOC_Post_Ask_Answer";
    String TEXTBOOK = "Textbook";
    String CLASS = "Class";
    String STREAM = "Stream";


    String NOTIFICATION_FULL_SCREEN_ENTER_CLASS = "NOTIFICATION_FULL_SCREEN_ENTER_CLASS";

    //JW
    String JW_ERROR_WHILE_PLAY_VIDEO = "jw_error_while_play_video";

    //Freemium
    String FREEMIUM_WATCH_RECORDING = "pg_plus_Freemium_Watch_Recording";
    String FREEMIUM_ENTER_CLASS = "pg_plus_Freemium_Enter_Class";
    String FREEMIUM_INTERESTED = "pg_plus_Freemium_Interested";
    String FREEMIUM_SHARE = "pg_plus_Freemium_Share";
    String FREEMIUM_BOARD_DOWNLOAD = "pg_plus_Freemium_Board_Download";
    String FREEMIUM_VIEW_ALL = "pg_plus_Freemium_View_All";

    //Live Class Notification Full Screen
    String LIVE_CLASS_NOTIFICATION_FULL_SCREEN_OPEN = "LIVE_CLASS_NOTIFICATION_FULL_SCREEN_OPEN";
    String LIVE_CLASS_NOTIFICATION_FULL_SCREEN_CLOSE = "LIVE_CLASS_NOTIFICATION_FULL_SCREEN_CLOSE";
    String LIVE_CLASS_NOTIFICATION_MUTE = "LIVE_CLASS_NOTIFICATION_MUTE";

    /**
     * Despite the similar name, "chapter_name" is a different key from CHAPTER_NAME's "Chapter
     * Name".
     */
    String CHAPTER__NAME = "chapter_name";
    String VIDEO_TITLE = "video title";
    /**
     * Likewise, "video_title" here differs from VIDEO_TITLE's "video title" only by an underscore
     * in place of the space.
     */
    String _VIDEO_TITLE = "video_title";
    /**
     * The unit "(secs)", parentheses included, is part of these two key strings.
     */
    String VIDEO_DURATION = "duration of video (secs)";
    String VIDEO_DURATION_WATCHED = "duration watched (secs)";

    //Events that when a video is watched
    String VIDEO_WATCHED = "pgplus_Video_watched";
    /**
     * This value and VIDEO_WATCHED's begin with "pgplus_" and have no underscore between the two
     * words, unlike the "pg_plus_" prefix used elsewhere.
     */
    String VIDEO_FEEDBACK = "pgplus_video_feedback";

    String PLAYED_A_VIDEO = "pg_plus_Played a video";
    String PLAYED_FROM = "Played_From";

    //DOC Chat
    String CHAT_RATING = "DOC_Chat_Rating";
    /**
     * This value has only the "DOC_" prefix, while DOC_RETRY_ON_CHAT below adds "pg_plus_" in
     * front, giving two distinct strings.
     */
    String RETRY_ON_CHAT = "DOC_Retry_On_Chat";
    /**
     * This value is "DOC_Paid_Alert", which leaves out the word "Question" found in the constant's
     * name.
     */
    String QUESTION_PAID_ALERT = "DOC_Paid_Alert";
    String OTHER_THAN_DOC = "other_than_doctor";

    //DOC ASK PARAMS
    String QUESTION_POSTED = "DOC_Question_Posted";
    /**
     * ASK_BUTTON gives "DOC_Ask_Button", and DOC_ASK_BUTTON on the next line gives
     * "pg_plus_DOC_Ask_Button".
     */
    String ASK_BUTTON = "DOC_Ask_Button";
    String DOC_ASK_BUTTON = "pg_plus_DOC_Ask_Button";
    String DOC_POST_ASK_ANSWER = "pg_plus_DOC_Post_Ask_Answer";
    String BOTTOM_NAV_TAP = "DOC_Bottom_Nav_Tap";
    /**
     * This holds the same "DOC_Bottom_Nav_Tap" string as BOTTOM_NAV_TAP above, so the two
     * constants are interchangeable.
     */
    String DOC_BOTTOM_NAV_TAP = "DOC_Bottom_Nav_Tap";
    /**
     * Here the constant named with DOC_ has the shorter value, while ASK_METHOD below holds the
     * longer "pg_plus_DOC_Ask_Method", which is the reverse of the ASK_BUTTON pair.
     */
    String DOC_ASK_METHOD = "DOC_Ask_Method";

    //Ask Question
    String ANA_QUESTION_ASKED = "pg_plus_AnA_question_asked";
    String ASK_METHOD = "pg_plus_DOC_Ask_Method";
    String DOC_QUESTION_POSTED = "pg_plus_DOC_Question_Posted";
    String ASK_FAB = "pg_plus_Ask Fab";

    String DOC_API_FAIL = "pg_plus_DOC_api_fail";
    String DOC_CHAT_CONNECTED = "pg_plus_DOC_Chat_Connected";
    String DOC_END_CHAT = "pg_plus_DOC_End_Chat";
    String DOC_RETRY_ON_CHAT = "pg_plus_DOC_Retry_On_Chat";

    /**
     * The same reversal applies here: FILTER_FAB carries "pg_plus_" and DOC_FILTER_FAB is the bare
     * "Filter Fab".
     */
    String FILTER_FAB = "pg_plus_Filter Fab";
    String DOC_FILTER_FAB ="Filter Fab";

    String ANSWERED_QUESTION = "pg_plus_Answered Question";
    String ANSWER_NOW = "pg_plus_Answer Now";

    String VOICE_SEARCH_TEXT = "Voice Search Text";
    /**
     * This prefixed value sits beside CHAT_RATING's "DOC_Chat_Rating", and the two are different
     * strings.
     */
    String DOC_CHAT_RATING = "pg_plus_DOC_Chat_Rating";
    String DOC_QR = "pg_plus_DOC_Qr";
    String VOICE_SEARCH = "pg_plus_Voice Search";

    /**
     * Like the internal server error event, this value uses the "pg_plus_" prefix followed by
     * words separated by spaces.
     */
    String SSL_SERVER_ERROR = "pg_plus_SSL Server Error";
}
