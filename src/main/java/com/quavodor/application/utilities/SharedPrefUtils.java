/*
 * Stores small app settings and per-user flags in Android SharedPreferences, with each value
 * reached through a static getter and setter pair so callers never open preference files
 * themselves. Most methods reach the store through the application singleton's context, and a few
 * take a Context argument instead. Values are spread across several named files: a global file, a
 * user file, and feature files (profileSync, chat_expert, FCMAccessToken, doubts-on-chat config,
 * POSTED_QUES_INFO and others). The two clear methods each empty only their own file, so the
 * feature files keep their values. Several keys end with the loaded profile's user id, which keeps
 * those flags separate per account, and reads return a fixed default when a key is absent.
 */
package com.quavodor.application.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Has no instance state: every value lives in the preference files, and apply updates the
 * in-memory copy at once, so a read right after a write sees the new value.
 */
public class SharedPrefUtils {

    /**
     * Name of the app-wide file holding onboarding, navigation flow, referrer, session time,
     * remote config state and video clicks; within this class only clearGlobalPreference empties
     * it.
     */
    public static final String GLOBAL_PREF = "GlobalPref";
    public static final String ONBOARDING_KEY = "ONBOARDING_KEY";
    /**
     * Name of the per-user file holding course selection, OTP flags, trial data, device info
     * status and data-fetch flags; clearUserPreference empties it.
     */
    public static final String USER_PREF = "UserPref";
    public static final String FREE_TRIAL_START_TIME = "FREE_TRIAL_START_TIME";
    public static final String FREE_TRIAL_END_TIME = "FREE_TRIAL_END_TIME";
    public static final String SHOW_TRIAL_SCREEN = "SHOW_TRIAL_SCREEN";
    public static final String SUBJECTS_ANIMATION_COUNT = "SUBJECTS_ANIMATION_COUNT";
    public static final String VIDEO_CLICK_COUNT = "VIDEO_CLICK_COUNT";

    /**
     * Clears the entire global file asynchronously via apply; separate files such as profileSync,
     * chat_expert or FCMAccessToken are not touched.
     */
    public static void clearGlobalPreference() {
        QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void clearUserPreference() {
        QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Stays false until setOnBoardingStatus(true) has run, because a missing key reads as false.
     */
    public static boolean isUserOnBoarded() {
        SharedPreferences sharedPrefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(ONBOARDING_KEY, false);
    }

    public static void setOnBoardingStatus(boolean status) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        edit.putBoolean(ONBOARDING_KEY, status);
        edit.apply();
    }

    /**
     * Install referrer key in the global file; getReferrerString returns null when nothing was
     * stored.
     */
    public static final String REFERRER_KEY = "install_referrer_key";

    /**
     * Takes an explicit Context instead of the application singleton; any Context of this app
     * opens the same GLOBAL_PREF file.
     */
    public static void setReferrerString(Context context, String referrer) {
        SharedPreferences.Editor edit = context.getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        edit.putString(REFERRER_KEY, referrer);
        edit.apply();
    }

    public static String getReferrerString(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return sharedPrefs.getString(REFERRER_KEY, null);
    }

    /**
     * Per-user flag in USER_PREF, so after clearUserPreference the device info reads as not sent.
     */
    private static final String IS_INFO_SEND = "IS_INFO_SEND";
    public static void setDeviceInfoSendStatus(boolean status) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        edit.putBoolean(IS_INFO_SEND, status);
        edit.apply();
    }

    public static boolean getDeviceInfoSendStatus() {
        SharedPreferences sharedPrefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(IS_INFO_SEND, false);
    }

    /**
     * Only the stored code 2 counts as login; a code outside 1 to 3 makes isItLoginFlow,
     * isItSignUpFlow and isItAppOpenFlow all return false.
     */
    public static boolean isItLoginFlow() {
        //Login - 2
        if (getNavigationFlow() == 2)
            return true;

        return false;
    }

    public static boolean isItSignUpFlow() {
        //Sign Up - 1
        if (getNavigationFlow() == 1)
            return true;

        return false;
    }

    /**
     * Also true when no flow was ever stored, because getNavigationFlow defaults to 3.
     */
    public static boolean isItAppOpenFlow() {
        //Launch/open - 3
        if (getNavigationFlow() == 3)
            return true;

        return false;
    }

    private static int getNavigationFlow() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return prefs.getInt("APP_NAVIGATION_FLOW", 3);
    }
    /**
     * Uses commit, which writes to disk synchronously and blocks the caller, unlike the apply
     * calls elsewhere in this class.
     */
    public static void setNavigationFlow(int flowInt) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("APP_NAVIGATION_FLOW", flowInt);
        editor.commit();
    }

    /**
     * Prefix for the per-user fetch flag: the full key is this prefix plus the profile's user id,
     * so user id 42 gives USER_DATA_PREFS_KEY42.
     */
    public static final String DATA_PREFS_KEY = "USER_DATA_PREFS_KEY";
    /**
     * Returns false when no profile data is loaded; otherwise reads the flag for that profile's
     * user id, defaulting to false, so switching accounts reads a different key.
     */
    public static boolean isDataFetched() {
        if(QuavodorApplication.getInstance().getNewProfileData() == null){
            return false;
        }else{
            SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
            if (QuavodorApplication.getInstance().getNewProfileData() == null) {
                return false;
            }
            else {
                return prefs.getBoolean(DATA_PREFS_KEY + QuavodorApplication.getInstance().getNewProfileData().getUserId(), false);
            }
        }
    }

    /**
     * Returns without writing when no profile is loaded, so a status set before the profile exists
     * is dropped rather than stored under a shared key.
     */
    public static void setDataFetchStatus(boolean status) {
        if(QuavodorApplication.getInstance().getNewProfileData() == null){
            return;
        }else{

            SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
            if (QuavodorApplication.getInstance().getNewProfileData() == null) {
                return;
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(DATA_PREFS_KEY + QuavodorApplication.getInstance().getNewProfileData().getUserId(), status);
            edit.apply();
        }
    }

    /**
     * Returns -1 when no course has been selected yet.
     */
    public static int getSelectedCourseId() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return prefs.getInt("selected_course_id", -1);
    }

    public static void setSelectedCourseId(int selectedId) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        edit.putInt("selected_course_id", selectedId);
        edit.apply();
    }

    /* shared preference util to update profile syncing timing*/
    private static final long ONE_HOUR_IN_MILLIS = 3600000; //  1*60*60*1000
    /**
     * True when more than an hour has passed since updateProfileSyncTime. With nothing stored, the
     * last time is 0, so the gap is the whole epoch time and the result is true. A sync at 10:00
     * checked at 10:30 gives 1,800,000 ms, below the limit, so the result is false. A gap of
     * exactly one hour is also false because the test is strict.
     */
    public static boolean shouldSyncProfileDetail() {
        return (System.currentTimeMillis() - getLastProfileSyncTime() > ONE_HOUR_IN_MILLIS );
    }

    /**
     * Stores the current wall-clock time in its own profileSync file, which neither clear method
     * resets; if the device clock moves backwards the gap becomes negative and the next sync waits
     * longer.
     */
    public static void updateProfileSyncTime() {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("profileSync", Context.MODE_PRIVATE).edit();
        edit.putLong("profileSyncTime", System.currentTimeMillis());
        edit.apply();
    }

    private static long getLastProfileSyncTime() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("profileSync", Context.MODE_PRIVATE);
        return prefs.getLong("profileSyncTime", 0);
    }

    private static final String CHAT_NOTIFICATION_MODE_PREF = "CHAT_NOTIFICATION_MODE_PREF";
    private static final String CHAT_NOTIFICATION_MODE = "CHAT_NOTIFICATION_MODE_key";

    public static void setChatQuestionNotificationMode(int mode) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_NOTIFICATION_MODE_PREF, Context.MODE_PRIVATE).edit();
        edit.putInt(CHAT_NOTIFICATION_MODE, mode);
        edit.apply();
    }

    /**
     * Returns mode 1 until setChatQuestionNotificationMode stores another value.
     */
    public static int getChatQuestionNotificationMode() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_NOTIFICATION_MODE_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(CHAT_NOTIFICATION_MODE, 1);
    }

    /**
     * Saves the fields of a question post so getPostParamsHashMap can rebuild them later. Numbers
     * are stored as strings, so gradeId 12 becomes "12", and boardId is stored under the key
     * textbookId. The user id and subscription status are read at save time, and profile data must
     * already be loaded because getNewProfileData() is dereferenced without a null check.
     */
    public static void savePostParamsQuestionInfo(String html, int curriculumId, int gradeId, int subjectId, int boardId, int chapterId, String referer) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE).edit();
        edit.putString("html", html);
        edit.putString("curriculumId", "" + curriculumId);
        edit.putString("gradeId", "" + gradeId);
        edit.putString("subjectId", "" + subjectId);
        edit.putString("textbookId", "" + boardId);
        edit.putString("chapterId", "" + chapterId);
        edit.putString("sourceKey", "connectExpert");
        edit.putString("referer", referer);
        edit.putString("userId", "" +  QuavodorApplication.getInstance().getLoggedInUserId());
        edit.putString("isPaidUser", "" +  QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
        edit.apply();
    }

    /**
     * Rebuilds the values saved by savePostParamsQuestionInfo under the same keys. Absent keys
     * come back as empty strings, so the map always holds the same ten keys and no null values.
     */
    public static Map<String, String> getPostParamsHashMap() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("html",  prefs.getString("html", ""));
        hashMap.put("curriculumId", "" + prefs.getString("curriculumId", ""));
        hashMap.put("gradeId", "" + prefs.getString("gradeId", ""));
        hashMap.put("subjectId", "" +  prefs.getString("subjectId", ""));
        hashMap.put("textbookId", "" + prefs.getString("textbookId", ""));
        hashMap.put("chapterId", "" + prefs.getString("chapterId", ""));
        // Set directly rather than read back, matching the fixed value written on save.
        hashMap.put("sourceKey", "connectExpert");
        hashMap.put("referer",  prefs.getString("referer", ""));
        hashMap.put("userId", "" + prefs.getString("userId", ""));
        hashMap.put("isPaidUser", "" + prefs.getString("isPaidUser", ""));
        return hashMap;
    }

    /**
     * Stores one string in the same POSTED_QUES_INFO file that getHashMap turns into a File path;
     * a key equal to a post-parameter name replaces that parameter's value.
     */
    public static void saveHashMap(String key , String value) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Wraps the string stored under key in a File inside a one-entry map keyed by the same key;
     * the File is not checked for existence.
     */
    public static HashMap<String, File> getHashMap(String key) {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE);
        String path = prefs.getString(key, "");
        HashMap<String, File> fileImageHashMap = new HashMap<>();
        fileImageHashMap.put(key, new File(path));
        return fileImageHashMap;
    }

    /**
     * Preference file shared by the chat waiting time, the image-question default texts and the
     * last used text index.
     */
    public static final String CHAT_EXPERT = "chat_expert";
    public static final String CHAT_EXPERT_WAITING_TIME = "chat_expert_waiting_time";

    public static void putChatWaitingTime(long waitingTime){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE).edit();
        editor.putLong(CHAT_EXPERT_WAITING_TIME, waitingTime);
        editor.apply();
    }

    public static long getChatWaitingTime(){
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        // Returns 0 until putChatWaitingTime has stored a value.
        return prefs.getLong(CHAT_EXPERT_WAITING_TIME, 0);
    }

    public static final String IMAGE_QUESTION_DEFAULT_TEXT = "image_question_default_text";

    /**
     * Stores each element's string form in a set, so duplicates collapse; an element whose get
     * throws JSONException is logged and skipped. An empty array stores an empty set, which
     * getDefaultQuestionText then returns instead of its built-in phrases.
     */
    public static void putDefaultQuestionText(JSONArray JsonItems){
        Set<String> set = new HashSet<>();
        for(int i=0; i < JsonItems.length(); i++) {
            try {
                set.add(JsonItems.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE).edit();
        editor.putStringSet(IMAGE_QUESTION_DEFAULT_TEXT, set);
        editor.apply();
    }

    /**
     * Returns the three built-in phrases only when nothing is stored under the key. A stored set
     * comes straight from SharedPreferences, which Android says callers must not modify.
     */
    public static Set<String> getDefaultQuestionText(){
        Set<String> defaultSet = new HashSet<String>();
        defaultSet.add("I want to get the solution for this");
        defaultSet.add("Please help me with this question's solution");
        defaultSet.add("I need help with this question");

        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        return prefs.getStringSet(IMAGE_QUESTION_DEFAULT_TEXT, defaultSet);
    }

    /**
     * Returns true when the given token differs from the one last saved for the logged-in user.
     * With nothing saved, the comparison is against the literal string "null", so any real token
     * gives true; a null argument also gives true.
     */
    public static boolean isFCMTokenValid(String token){
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("FCMAccessToken", Context.MODE_PRIVATE);
        String oldToken = prefs.getString("TId"+QuavodorApplication.getInstance().getLoggedInUserId(), "null");
        return !(oldToken.equals(token));
    }

    /**
     * Keys the token by TId plus the logged-in user id, so each account on the device keeps its
     * own last token.
     */
    public static void updateFCMAccessToken(String token){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("FCMAccessToken", Context.MODE_PRIVATE).edit();
        editor.putString("TId"+QuavodorApplication.getInstance().getLoggedInUserId(), token);
        editor.apply();
    }

    /**
     * Keys for the freemium flag and question count; unlike the state and message keys they carry
     * no user id, so one value serves every account.
     */
    static String IS_ALLOWED = "isAllowed";
    static String QUESTION_COUNT = "questionCount";
    public static final String DOUBTS_ON_CHAT_STATE_KEY = "doubts_on_chat_state_key";
    public static final String DOUBTS_ON_CHAT_MESSAGE_KEY = "doubts_on_chat_message_key";
    public static final String DOUBTS_ON_CHAT_CONFIG_PREFS_NAME = "doubts_on_chat_prefs_name";

    /**
     * Writes both values through one editor, so a single apply persists them together.
     */
    public static void setDOCFreemiumConfig(boolean isAllowed, int count){
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(IS_ALLOWED, isAllowed);
        edit.putInt(QUESTION_COUNT, count);
        edit.apply();
    }

    /**
     * Returns false until setDOCFreemiumConfig stores a value.
     */
    public static boolean isDOCFreemiumAllowed(){
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_ALLOWED, false);
    }

    /**
     * Reads the state stored under DOUBTS_ON_CHAT_STATE_KEY plus the profile's user id, defaulting
     * to 1; with no profile loaded it returns 1 without reading.
     */
    public static int getDoubtsOnChatConfigState() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if(profileData != null) {
            return prefs.getInt(DOUBTS_ON_CHAT_STATE_KEY+profileData.getUserId(), 1);
        } else {
            return 1;
        }
    }

    /**
     * Returns null when no profile is loaded or no message was stored for that user.
     */
    public static String getDoubtsOnChatConfigMessage() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if(profileData != null) {
            return prefs.getString(DOUBTS_ON_CHAT_MESSAGE_KEY+profileData.getUserId(), null);
        }
        return null;
    }

    /**
     * Any state above 0 counts as active, so the default of 1 means active until a state of 0 or
     * less is stored for the user.
     */
    public static boolean isDoubtOnChatActivated(){
        return getDoubtsOnChatConfigState() > 0;
    }

    /**
     * Takes the user id explicitly, while the readers use the loaded profile's id, so a write for
     * "42" is seen only when getUserId() yields 42. The state is always written, but a null or
     * empty message leaves any earlier message in place.
     */
    public static void updateDoubtsOnChatConfig(String userId, int state, String message){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(DOUBTS_ON_CHAT_STATE_KEY+userId, state);
        if(!TextUtils.isEmpty(message)){
            editor.putString(DOUBTS_ON_CHAT_MESSAGE_KEY+userId, message);
        }
        editor.apply();
    }

    /**
     * Key for the index of the last used default image text in the chat_expert file; reads default
     * to 0.
     */
    public static final String CHAT_EXPERT_IMAGE_TEXT = "chat_expert_image_text";

    public static void putLastUsedTextIndex(int index){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE).edit();
        editor.putInt(CHAT_EXPERT_IMAGE_TEXT, index);
        editor.apply();
    }

    public static int getLastUsedTextIndex(){
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        return prefs.getInt(CHAT_EXPERT_IMAGE_TEXT, 0);
    }

    /**
     * Uses the given Context and a separate file named isTgShown, which neither clear method
     * resets; reads default to false.
     */
    public static void putIsTgShown(Context context, boolean isTgShown) {
        SharedPreferences.Editor editor = context.getSharedPreferences("isTgShown", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isTgShown", isTgShown);
        editor.apply();
    }
    public static boolean getIsTgShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("isTgShown", Context.MODE_PRIVATE);
        return prefs.getBoolean("isTgShown",false);
    }

    /**
     * Session time kept in the global file; getCurrentTime returns 0 until putCurrentTime stores a
     * value.
     */
    public static final String SESSION_CURRENT_TIME = "session_currenttime";
    public static void putCurrentTime(long currenttime) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putLong(SESSION_CURRENT_TIME, currenttime);
        editor.apply();
    }

    /**
     * Four days in milliseconds, 345,600,000, which fits in int before it is widened to long.
     */
    private static final long WESUBSCRIBE_EVENT_SYNC_TIME = 4 * 24 * 60 * 60 * 1000;
    /**
     * Same strict greater-than test as shouldSyncProfileDetail, but over four days; with no stored
     * time it returns true.
     */
    public static boolean shouldSyncWESubscribeEvent(){
        return (System.currentTimeMillis() - getLastWESubscribeEventSyncTime() > WESUBSCRIBE_EVENT_SYNC_TIME );
    }

    public static void updateWESubscribeEventSyncTime() {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("WESubscribeEventConfig", Context.MODE_PRIVATE).edit();
        edit.putLong("eventSyncTime", System.currentTimeMillis());
        edit.apply();
    }

    private static long getLastWESubscribeEventSyncTime() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("WESubscribeEventConfig", Context.MODE_PRIVATE);
        return prefs.getLong("eventSyncTime", 0);
    }



    public static long getCurrentTime() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return prefs.getLong(SESSION_CURRENT_TIME, 0);
    }
    /**
     * Stores an OTP flag in USER_PREF under a key the caller supplies; building that key with
     * getOTPStatusKey lets isOtpSent read the same entry.
     */
    public static void otpSentOnce(boolean value,String key) {
        SharedPreferences.Editor edit = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }
    /**
     * Joins the two parts with no separator, so "login" and "phone" give "loginphone"; pairs that
     * join to the same text share one flag.
     */
    public static String getOTPStatusKey(String screenName,String dataSet){
        return screenName+dataSet;
    }
    /**
     * Returns false for an unknown key, and for every key after clearUserPreference.
     */
    public static boolean isOtpSent(String key) {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * File holding the paid-content prompt; getUserPaidText falls back to a fixed message when
     * nothing was saved.
     */
    static final String USER_PAID_TEXT_CONFIG = "user_paid_text_cofig";
    public static void setPaidText(String context) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PAID_TEXT_CONFIG, Context.MODE_PRIVATE).edit();
        editor.putString("PaidText", context);
        editor.apply();
    }
    public static String getUserPaidText() {
        return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PAID_TEXT_CONFIG, Context.MODE_PRIVATE).getString("PaidText", "To unlock all the content for neet PG course subscribe to our premium packages");
    }

    /**
     * Stores the value under CURRENT_TIME_KEY in USER_PREF, apart from the session time kept under
     * SESSION_CURRENT_TIME in the global file.
     */
    public static void putCacheUpdationtime(long PBcacheUpdationTime){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putLong(CURRENT_TIME_KEY, PBcacheUpdationTime);
        editor.apply();
    }

    public static final String CURRENT_TIME_KEY = "current_time";


    /**
     * Defaults to true, so the cache counts as stale until changeRemoteConfigCacheState(false)
     * runs, and again after clearGlobalPreference.
     */
    public static boolean isRemoteConfigCacheStale() {
       return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).getBoolean("config_stale", true);
    }

    public static void changeRemoteConfigCacheState(boolean newState) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean("config_stale", newState);
        editor.apply();
    }

    /**
     * Holds a single id, so each call replaces the previous one; getCanceledLiveClassId returns -1
     * when none is stored.
     */
    public static void setCanceledLiveClassId(int classId){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("classId",classId );
        editor.apply();
    }


    public static int getCanceledLiveClassId() {
        return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).getInt("classId", -1);
    }

    /**
     * Stores both times as raw strings without parsing them; their getters return an empty string
     * when nothing is set.
     */
    public static void putFreeTrialTime(String freeTrialStartTime, String freeTrialEndTime){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(FREE_TRIAL_START_TIME, freeTrialStartTime);
        editor.putString(FREE_TRIAL_END_TIME, freeTrialEndTime);
        editor.apply();
    }
    public static void putTrialScreenStatus(boolean value){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHOW_TRIAL_SCREEN, value);
        editor.apply();
    }

    public static String getFreeTrialStartTime() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return prefs.getString(FREE_TRIAL_START_TIME, "");
    }

    public static String getFreeTrialEndTime() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return prefs.getString(FREE_TRIAL_END_TIME, "");
    }

    /**
     * Defaults to true, so the trial screen shows until putTrialScreenStatus(false) is stored, and
     * again after clearUserPreference.
     */
    public static boolean showTrialScreen() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_TRIAL_SCREEN, true);
    }

    /**
     * Per-user count in USER_PREF that starts at 0 and returns to 0 after clearUserPreference.
     */
    public static int getSubjectsAnimationCount() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(SUBJECTS_ANIMATION_COUNT, 0);
    }

    public static void setSubjectsAnimationCount(int count) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt(SUBJECTS_ANIMATION_COUNT,  count);
        editor.apply();
    }

    /**
     * Kept in the global file, so clearUserPreference keeps the count while clearGlobalPreference
     * resets it to 0.
     */
    public static int getVideoClickCount() {
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(VIDEO_CLICK_COUNT, 0);
    }

    /**
     * Stores the count the caller passes in; this method does no incrementing of its own.
     */
    public static void putVideoClickCount(int count){
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt(VIDEO_CLICK_COUNT, count);
        editor.apply();
    }
}
