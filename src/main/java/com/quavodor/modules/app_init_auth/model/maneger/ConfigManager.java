/*
 * Holds the key names for remote configuration values, a map of defaults for many of those keys, a
 * call that requests the mobile config endpoint through the inherited Manager request path, and a
 * debug dump of live values. DEFAULT_CONFIG_MAP is filled once by the static initializer when the
 * class loads, before any caller can read it. printConfigInLogs reads the FirebaseRemoteConfig
 * singleton with a getter matching each default's type: Boolean through getBoolean, Integer
 * through getLong and String through getString. It only runs while the static printConfigLog flag
 * is true.
 */
package com.quavodor.modules.app_init_auth.model.maneger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;

import java.util.HashMap;

public class ConfigManager extends Manager {
    /**
     * Log tag prefix that already ends with a colon and space; printConfigInLogs appends each key
     * name to it.
     */
    public static final String TAG = "ConfigManager: ";
    /**
     * Private gate for printConfigInLogs; it starts false and nothing in this class assigns it, so
     * the dump logs nothing unless this initializer changes.
     */
    private static boolean printConfigLog = false;

    public static final String SYNC_RC_TOPIC = "SYNC_RC";
    /**
     * Default value per key, whose Java type (Boolean, Integer or String) must match the getter
     * used when the key is read. For example, APP_BLOCKER_STAGE holds Integer 0 and
     * printConfigInLogs reads it with getLong. Entries come only from the static block below, so a
     * key not put there has no entry here.
     */
    public static final HashMap<String, Object> DEFAULT_CONFIG_MAP = new HashMap<>();


    private static final String HAS_ACCESS_CHAPTER_IDS = "has_access_chapter_ids";
    public static final String HAS_ACCESS_CHAPTER_REVISION_NOTES = "has_access_chapter_revision_notes";
    public static final String EMPTY_REVISION_NOTES_MESSAGE = "empty_revision_notes_message";
    public static final String HAS_ACCESS_CHAPTER_VIDEOS = "has_access_chapter_videos";

    /**
     * Integer-typed key with default 0, read as a long; the remaining APP_BLOCKER_* keys are
     * string-valued.
     */
    public static final String APP_BLOCKER_STAGE = "app_blocker_stage";
    public static final String APP_BLOCKER_TITLE = "app_blocker_title";

    public static final String APP_BLOCKER_SUB_TITLE = "app_blocker_sub_title";
    public static final String APP_BLOCKER_ACTION_BUTTON_TEXT = "app_blocker_action_button_text";
    public static final String APP_BLOCKER_SKIP_BUTTON_TEXT = "app_blocker_skip_button_text";

    /**
     * Boolean switch defaulting to false; the STICKY_NOTIFICATION_* keys below are strings,
     * including an action URL whose default is an app-scheme link with query parameters.
     */
    public static final String SHOW_IN_APP_STICKY_NOTIFICATION = "show_in_app_sticky_notification";
    public static final String STICKY_NOTIFICATION_TITLE = "sticky_notification_title";
    public static final String STICKY_NOTIFICATION_SUB_TITLE = "sticky_notification_sub_title";
    public static final String STICKY_NOTIFICATION_ACTION = "sticky_notification_action";
    public static final String STICKY_NOTIFICATION_ACTION_URL = "sticky_notification_action_url";



    /**
     * Numeric key with default Integer 30, logged through getLong; the unit is not fixed by this
     * code.
     */
    public static final String TEST_TIMER_UPDATE_THRESHOLD = "test_timer_update_threshold";
    public static final String IS_CALL_EXAM_TYPE_API_FOR_NEET_PG_PLUS_APP = "is_call_exam_type_api_for_neet_pg_plus_app";

    /**
     * String key whose default is a JSON document holding a "banners" array, each item with index,
     * img and url fields; readers get raw text and must parse it themselves.
     */
    public static final String MARKETING_BANNER_JSON = "marketing_banner_json";
    public static final String SHOW_STORE_ON_DASHBOARD = "show_store";

    public static final String BYPASS_FREE_TRIAL_FLOW = "bypass_free_trial";

    public static final String TEST_EVENT_LOGGING = "test_event_logging";
    public static final String BYPASS_TRUE_CALLER_FLOW = "bypass_true_caller";

    /**
     * Two Boolean keys (both default true) followed by a string label key.
     */
    public static final String SHOW_EXTRA_GRADE = "show_extra_grade";
    public static final String BLOCK_EXTRA_GRADE = "block_extra_grade";
    public static final String EXTRA_GRADE_NAME = "extra_grade_name";

    public static final String STICKY_NOTIFICATION_CAMPAIGN_NAME = "sticky_notification_campaign_name";


    public static final String CONFIG_STALE = "config_stale";


    static {
        // Put order does not matter because HashMap keeps no order; only the key-to-value pairs
        // count, and a second put of the same key would keep the later value.
        DEFAULT_CONFIG_MAP.put(HAS_ACCESS_CHAPTER_REVISION_NOTES, true);
        DEFAULT_CONFIG_MAP.put(EMPTY_REVISION_NOTES_MESSAGE, "The Notes for this topic will be available soon");

        DEFAULT_CONFIG_MAP.put(HAS_ACCESS_CHAPTER_VIDEOS, false);

        DEFAULT_CONFIG_MAP.put(APP_BLOCKER_STAGE, 0);
        DEFAULT_CONFIG_MAP.put(APP_BLOCKER_TITLE, "We're better than ever");
        DEFAULT_CONFIG_MAP.put(APP_BLOCKER_SUB_TITLE, "Please update the Exam Prep App");
        DEFAULT_CONFIG_MAP.put(APP_BLOCKER_ACTION_BUTTON_TEXT, "Update App");
        DEFAULT_CONFIG_MAP.put(APP_BLOCKER_SKIP_BUTTON_TEXT, "Skip for now");

        DEFAULT_CONFIG_MAP.put(SHOW_IN_APP_STICKY_NOTIFICATION, false);
        DEFAULT_CONFIG_MAP.put(STICKY_NOTIFICATION_TITLE, "APEX - 4");
        DEFAULT_CONFIG_MAP.put(STICKY_NOTIFICATION_SUB_TITLE, "Duration - 210 minutes");
        DEFAULT_CONFIG_MAP.put(STICKY_NOTIFICATION_ACTION, "Take Test");
        DEFAULT_CONFIG_MAP.put(STICKY_NOTIFICATION_ACTION_URL, "pgp_web_engage://start_test?displayName=APEX&"
                + "testId=101634&testType=1&testFeature=2&isPause=0&test_category=3"
                + "&testScreenNavigation=TestInstruction&testExpirationId=13020");

        DEFAULT_CONFIG_MAP.put(SHOW_EXTRA_GRADE, true);
        DEFAULT_CONFIG_MAP.put(BLOCK_EXTRA_GRADE, true);
        DEFAULT_CONFIG_MAP.put(EXTRA_GRADE_NAME, "Not preparing or planning to prepare for medical PG exams");

        DEFAULT_CONFIG_MAP.put(TEST_TIMER_UPDATE_THRESHOLD, 30);
        DEFAULT_CONFIG_MAP.put(TEST_EVENT_LOGGING, true);


        DEFAULT_CONFIG_MAP.put(IS_CALL_EXAM_TYPE_API_FOR_NEET_PG_PLUS_APP, false);

        DEFAULT_CONFIG_MAP.put(MARKETING_BANNER_JSON,
                "{\"banners\":[{\"index\":1,\"img\":\"https://cdn.service.example/img/shared/ugc/user/image/2020/12/1608782550_card-1.png\"," +
                        "\"url\":\"tel:000-00000000\"}," +
                        "{\"index\":2,\"img\":\"https://cdn.service.example/img/shared/ugc/user/image/2020/12/1608782723_card-2.png\"," +
                        "\"url\":\"pgp_web_engage://dashboard?tabName=STORE\"}]}");
        DEFAULT_CONFIG_MAP.put(SHOW_STORE_ON_DASHBOARD, true);

        // The empty string is stored as a real entry, so DEFAULT_CONFIG_MAP.get returns "" for
        // this key, not null.
        DEFAULT_CONFIG_MAP.put(STICKY_NOTIFICATION_CAMPAIGN_NAME, "");
        DEFAULT_CONFIG_MAP.put(BYPASS_FREE_TRIAL_FLOW, true);

        DEFAULT_CONFIG_MAP.put(BYPASS_TRUE_CALLER_FLOW, false);

    }

    /**
     * Builds the instance without a parser or listener; ConfigParser creates one this way only to
     * call the inherited saveSerializedBeanObject.
     */
    public ConfigManager() {
    }

    /**
     * Hands the parser and listener to Manager; for a getConfig response to be parsed by
     * ConfigParser, the tag passed to getConfig must be "MOBILE_CONFIG", the only tag that parser
     * handles.
     */
    public ConfigManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * Requests the fixed config endpoint through the inherited getData, with null as the second
     * argument and the caller's tag passed on unchanged.
     */
    public void getConfig(String tag) {
        String url = "https://srv1.service.example/mobileapi/config";
        getData(url, null, tag);
    }


    /**
     * Dumps live remote values rather than DEFAULT_CONFIG_MAP, between two banner lines; each
     * line's tag is TAG plus the key, and its message is a space followed by the value.
     */
    public static void printConfigInLogs() {
        if(printConfigLog) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            MLog.e(TAG, "====================================Config Log Start==========================================================");
            MLog.e(TAG + EMPTY_REVISION_NOTES_MESSAGE, " " + remoteConfig.getString(EMPTY_REVISION_NOTES_MESSAGE));
            MLog.e(TAG + HAS_ACCESS_CHAPTER_REVISION_NOTES, " " + remoteConfig.getBoolean((HAS_ACCESS_CHAPTER_REVISION_NOTES)));
            MLog.e(TAG + HAS_ACCESS_CHAPTER_VIDEOS, " " + remoteConfig.getBoolean(HAS_ACCESS_CHAPTER_VIDEOS));

            // Numeric keys use getLong, matching their Integer defaults in DEFAULT_CONFIG_MAP.
            MLog.e(TAG + APP_BLOCKER_STAGE, " " + remoteConfig.getLong(APP_BLOCKER_STAGE));
            MLog.e(TAG + APP_BLOCKER_TITLE, " " + remoteConfig.getString(APP_BLOCKER_TITLE));
            MLog.e(TAG + APP_BLOCKER_SUB_TITLE, " " + remoteConfig.getString(APP_BLOCKER_SUB_TITLE));
            MLog.e(TAG + APP_BLOCKER_ACTION_BUTTON_TEXT, " " + remoteConfig.getString(APP_BLOCKER_ACTION_BUTTON_TEXT));
            MLog.e(TAG + APP_BLOCKER_SKIP_BUTTON_TEXT, " " + remoteConfig.getString(APP_BLOCKER_SKIP_BUTTON_TEXT));

            MLog.e(TAG + SHOW_IN_APP_STICKY_NOTIFICATION, " " + remoteConfig.getBoolean(SHOW_IN_APP_STICKY_NOTIFICATION));
            MLog.e(TAG + STICKY_NOTIFICATION_TITLE, " " + remoteConfig.getString(STICKY_NOTIFICATION_TITLE));
            MLog.e(TAG + STICKY_NOTIFICATION_SUB_TITLE, " " + remoteConfig.getString(STICKY_NOTIFICATION_SUB_TITLE));
            MLog.e(TAG + STICKY_NOTIFICATION_ACTION, " " + remoteConfig.getString(STICKY_NOTIFICATION_ACTION));
            MLog.e(TAG + STICKY_NOTIFICATION_ACTION_URL, " " + remoteConfig.getString(STICKY_NOTIFICATION_ACTION_URL));
            MLog.e(TAG + STICKY_NOTIFICATION_CAMPAIGN_NAME, " " + remoteConfig.getString(STICKY_NOTIFICATION_CAMPAIGN_NAME));



            MLog.e(TAG + SHOW_EXTRA_GRADE, " " + remoteConfig.getBoolean(SHOW_EXTRA_GRADE));
            MLog.e(TAG + BLOCK_EXTRA_GRADE, " " + remoteConfig.getBoolean(BLOCK_EXTRA_GRADE));
            MLog.e(TAG + EXTRA_GRADE_NAME, " " + remoteConfig.getString(EXTRA_GRADE_NAME));

            MLog.e(TAG + TEST_TIMER_UPDATE_THRESHOLD, " " + remoteConfig.getLong(TEST_TIMER_UPDATE_THRESHOLD));
            MLog.e(TAG + TEST_EVENT_LOGGING, " " + remoteConfig.getBoolean(TEST_EVENT_LOGGING));
            MLog.e(TAG + IS_CALL_EXAM_TYPE_API_FOR_NEET_PG_PLUS_APP, " " + remoteConfig.getBoolean(IS_CALL_EXAM_TYPE_API_FOR_NEET_PG_PLUS_APP));

            MLog.e(TAG + MARKETING_BANNER_JSON, " " + remoteConfig.getString(MARKETING_BANNER_JSON));
            MLog.e(TAG + SHOW_STORE_ON_DASHBOARD, " " + remoteConfig.getBoolean(SHOW_STORE_ON_DASHBOARD));

            MLog.e(TAG + BYPASS_FREE_TRIAL_FLOW, " " + remoteConfig.getBoolean(BYPASS_FREE_TRIAL_FLOW));
            MLog.e(TAG + BYPASS_TRUE_CALLER_FLOW, " " + remoteConfig.getBoolean(BYPASS_TRUE_CALLER_FLOW));

            MLog.e(TAG, "====================================Config Log END==========================================================");
        }
    }
}
