/*
 * Converts JSON responses from login, registration, OTP, password, profile, curriculum, pincode
 * and free-trial calls into AppData results, with parseApiResponse choosing a parser by action
 * tag. Most parsers read status, then copy fields from data on success or copy code and message
 * from an error object on failure. Several also persist while parsing: profiles are saved or
 * updated through AuthManager and the user is marked logged in, board and grade lists are stored,
 * and preferences or the WebEngage user are updated. Grade parsing matches against the board list
 * given to the constructor, so boards must be fetched and passed in first.
 */
package com.quavodor.modules.app_init_auth.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthParser implements ApiParser {

    /**
     * Boards that grade entries are matched against in parseGradeDataResponse. With the
     * no-argument constructor this list stays empty, so a grade response then yields no grades and
     * no board-grade mappings.
     */
    ArrayList<BoardData> boardDataArrayList = new ArrayList<BoardData>();
    /**
     * Log tag for the missing-key messages in parseCurriculumResponse. Because it uses getClass(),
     * it holds the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getName();

    /**
     * Enough for every action tag except YOUR_GRADE, which needs the board list from the other
     * constructor.
     */
    public AuthParser() {
    }

    /**
     * Keeps the caller's list reference rather than a copy, so boards the caller adds before a
     * grade response is parsed are still matched.
     */
    public AuthParser(ArrayList<BoardData> boardDataArrayList) {
        this.boardDataArrayList = boardDataArrayList;
    }

    @Override
    public AppData parseApiResponse(String url, String response, String actionTag) throws JSONException {
        // Tags are matched exactly and case-sensitively, and a null actionTag throws
        // NullPointerException from the string switch. Tags that share a response shape fall
        // through to one parser. The two free-trial tags also pass the tag on, because their data
        // differs in shape. current_country_detail is handed to a new UserParser with the same
        // arguments.
        switch (actionTag) {
            case "REGISTER":
                return parseRegistrationResponse(response);
            case "LOGIN":
                return parseLoginResponse(response);
            case "LOGOUT_USER":
                return parseUserLogoutData(response);
            case "POST_DEVICE_DETAILS":
                return parseDeviceDetailsResponse(response);
            case "RESET_PASSWORRD_TAG":
                return parseResetPasswordResponse(response);
            case "USER_PROFILE_TAG":
            case "UPDATE_USER_PROFILE_TAG":
            case "USER_UPDATE_PROFILE_SCHOOL_TAG":
                return parseUserProfileResponse(response);
            case "YOUR_BOARD":
                return parseCurriculumResponse(response);
            case "YOUR_GRADE":
                return parseGradeDataResponse(response);
            case "SEND_AUTH_OTP":
                return parseSendAuthOTPResponse(response);
            case "DO_REGISTER_OR_LOGIN":
                return parseLoginORRegisterResponse(response);
            case "UPDATE_PASSWORD_TAG":
                return parseChangePasswordResponse(response);
            case "UPLOAD_USER_COVER_PIC":
            case "UPLOAD_USER_PROFILE_PIC":
                return parseProfilePicResponse(response);
            case "validate_pincode":
                return parsePinCodeValidation(response);
            case "CHECK_USER_SESSION":
                return parseUserSessionResponse(response);
            case "VERIFY_OTP":
                return parseVerifyOtpResponse(response);
            case "ACTIVATE_FREE_TRIAL":
            case "GET_FREE_TRIAL_DETAILS":
                return parseFreeTrialAPIResponse(actionTag, response);
            case "current_country_detail":
                return new UserParser().parseApiResponse(url, response, actionTag);
        }
        // Any tag not listed returns null instead of an AppData, so callers must check for null.
        return null;
    }

    /**
     * Succeeds only when status is 1 and a data key exists; the data content is not read and the
     * result is just true. Status 0 with an error object copies its code and message. Every other
     * shape, such as {"status":1} without data or status 0 without error, gets code 0 and the
     * generic message. A missing status makes getInt throw JSONException to the caller.
     */
    private AppData parseVerifyOtpResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject.getInt("status") == 1 && jsonObject.has("data")) {
            appData.setData(true);
        } else if (jsonObject.getInt("status") == 0 && jsonObject.has("error")) {
            //parse the error
            JSONObject error = jsonObject.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        } else {
            appData.setErrorCode(0);
            appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    /**
     * Starts with data "true", so a response without a data object counts as a valid session. When
     * data exists, its session_valid value replaces that. Any non-empty value other than true in
     * any letter case, for example "false", sets error code 3. An empty value is stored as data
     * but sets no error, and getString throws if session_valid is missing.
     */
    private AppData parseUserSessionResponse(String response) throws JSONException {
        AppData appData = new AppData();
        appData.setData("true");
        JSONObject res = new JSONObject(response);
        if (res.has("data")) {
            JSONObject data = res.getJSONObject("data");
            String sessionValidity = data.getString("session_valid");
            appData.setData(sessionValidity);
            if (!TextUtils.isEmpty(sessionValidity) && !sessionValidity.equalsIgnoreCase("true")) {
                appData.setErrorCode(3);
                appData.setErrorMessage("Session Expired!");
            }
        }
        return appData;
    }

    /**
     * optInt reads a missing or non-numeric status as 0, so such responses take the failure
     * branch. On success the message from data becomes the result; on failure the error message is
     * returned with code 0. If the expected data or error object is absent, the AppData comes back
     * with neither data nor error set.
     */
    private AppData parseChangePasswordResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        int status = jsonObject.optInt("status");
        String msg = "";
        if (status == 1) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                msg = data.optString("message");
                appData.setData(msg);
            }

        } else {
            JSONObject error = jsonObject.optJSONObject("error");
            if (error != null) {
                msg = error.optString("message");
                appData.setErrorCode(0);
                appData.setErrorMessage(msg);
            }
        }
        return appData;
    }

    /**
     * A response without a status key is treated as success. registrationType 1 is a new sign-up
     * keyed by userId, while 2 is a sign-in keyed by uid that reuses the stored profile when one
     * exists. Any other type, or a success without data, stores nothing and returns the empty
     * profile created here. Board and Grade are read with getString, so a missing key throws
     * JSONException; the text is then parsed with 0 as the fallback.
     */
    private AppData parseLoginORRegisterResponse(String response) throws JSONException {
        NewProfileData profileData = new NewProfileData();
        JSONObject jsonObject = new JSONObject(response);

        if (!jsonObject.has("status") || jsonObject.getInt("status") == 1) //1 - Success
        {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                int userType = data.getInt("registrationType"); //1 - SignUp  2- SignIn
                // A fresh profile is built with login type 1 and saved, and then the same id is
                // marked as the logged-in user.
                if (userType == 1) {
                    long userId = AppUtils.parseLong(data.getString("userId"), 0);
                    profileData.setUserId(userId);
                    profileData.setBoardId(AppUtils.parseInt(data.getString("Board"), 0));
                    profileData.setGradeId(AppUtils.parseInt(data.getString("Grade"), 0));
                    profileData.setUserLoggedIn(true);
                    profileData.setLoginType(1);//register
                    new AuthManager().saveUserProfile(profileData);
                    new AuthManager().updateLoggedInUserInUserProfileTable(userId);
                } else if (userType == 2) {
                    //parse the details of user (same as login parse) and update the table
                    if (data.has("uid")) {
                        long userId = AppUtils.parseLong(data.getString("uid"), 0);
                        AuthManager authManager = new AuthManager();
                        // A null from getUserProfile selects the insert branch below. A non-null
                        // profile keeps its other fields, and only board, grade, login flag and
                        // login type change.
                        profileData = authManager.getUserProfile(userId);
                        if (profileData != null) {
                            // data exists in db, update it
                            profileData.setBoardId(AppUtils.parseInt(data.getString("Board"), 0));
                            profileData.setGradeId(AppUtils.parseInt(data.getString("Grade"), 0));
                            profileData.setUserLoggedIn(true);
                            profileData.setLoginType(2);//login
                            authManager.updateUserProfile(profileData);
                        } else {
                            //data not exists in db; save a new
                            profileData = new NewProfileData();
                            profileData.setUserId(userId);
                            profileData.setBoardId(AppUtils.parseInt(data.getString("Board"), 0));
                            profileData.setGradeId(AppUtils.parseInt(data.getString("Grade"), 0));
                            profileData.setUserLoggedIn(true);
                            profileData.setLoginType(2);//login
                            authManager.saveUserProfile(profileData);
                        }
                        // Runs after either the update or the insert, so the signed-in user is
                        // marked in both cases.
                        authManager.updateLoggedInUserInUserProfileTable(userId);
                    }
                }
            }
        } else { //Failed
            // On failure an error object supplies code and message, with optInt giving 0 for a
            // missing code. When the error key is absent, the code is 0 and the message is the
            // fallback Unknown Error.
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                profileData.setErrorCode(error.optInt("code"));
                profileData.setErrorMessage(error.optString("message"));
            } else {
                profileData.setErrorCode(0);
                profileData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
            }
        }
        return profileData;
    }

    /**
     * getInt makes status mandatory. On success the otp text becomes the data, or an empty string
     * when data lacks otp; a missing data object leaves data unset.
     */
    private AppData parseSendAuthOTPResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getInt("status") == 1) {

            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                String otp = data.optString("otp");
                appData.setData(otp);
            }
        } else {
            // The error value is read as a string and parsed again. This accepts both a nested
            // error object, whose getString form is its JSON text, and an error sent as a
            // JSON-encoded string. The message is required, and the code is always 0.
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
            appData.setErrorCode(0);
            appData.setErrorMessage(jsonObject1.getString("message"));
        }
        return appData;
    }

    /**
     * Mirrors the sign-up branch of parseLoginORRegisterResponse. On success with data, the
     * profile is saved with login type 1 and its id is marked as logged in; a success without data
     * returns the empty profile. Failures are reported the same way as in that method.
     */
    private AppData parseRegistrationResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        NewProfileData profileData = new NewProfileData();
        if (!jsonObject.has("status") || jsonObject.getInt("status") == 1) //1 - Success
        {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                long userId = AppUtils.parseInt(data.getString("userId"), 0);
                profileData.setUserId(userId);
                profileData.setBoardId(AppUtils.parseInt(data.getString("Board"), 0));
                profileData.setGradeId(AppUtils.parseInt(data.getString("Grade"), 0));
                profileData.setUserLoggedIn(true);
                profileData.setLoginType(1);//register
                new AuthManager().saveUserProfile(profileData);
                new AuthManager().updateLoggedInUserInUserProfileTable(userId);
            }
        } else { //Failed
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                profileData.setErrorCode(error.optInt("code"));
                profileData.setErrorMessage(error.optString("message"));
            } else {
                profileData.setErrorCode(0);
                profileData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
            }
        }

        return profileData;
    }

    /**
     * @param response - String Response
     * @return userProfileData
     * @throws JSONException
     */
    public AppData parseUserProfileResponse(String response) throws JSONException {
        // Serves three profile tags. When the application instance holds a profile, that object is
        // updated in place; otherwise a new one is built and later inserted rather than updated.
        // An error object returns code 1 with its message before any field is touched. data and
        // data.profile are required, and a missing one throws JSONException.
        JSONObject jsonObject = new JSONObject(response);

        AppData userProfileData = null;
        boolean isNewProfile = false;

        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // check if profile exists
        if (profileData == null) {
            profileData = new NewProfileData();
            isNewProfile = true;
        }

        if (jsonObject.has("error")) {
            JSONObject error = jsonObject.getJSONObject("error");
            userProfileData = new AppData();
            userProfileData.setErrorCode(1);
            userProfileData.setErrorMessage(error.getString("message"));
            return userProfileData;
        }

        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject userProfile = data.getJSONObject("profile");

        // uid is required through getInt. From here on, fields are written straight onto the
        // shared profile object, so an early return below still leaves these changes in memory.
        profileData.setUserId(userProfile.getInt("uid"));   //user id
        profileData.setUserType(AppUtils.parseInt(userProfile.optString("user_type"), 0));

        //Required parameters are parsed
        profileData.setEmail(AppUtils.parseString(userProfile.optString("email"), ""));
        // This fixed email value is treated as an expired session. Code 3 is returned on the
        // profile before anything is saved or sent to WebEngage, though userId, userType and email
        // have already been set on it.
        if (profileData.getEmail().equals("XXXXXXXXXX")) {
            profileData.setErrorCode(3);
            profileData.setErrorMessage("Session expired");
            return profileData;
        }
        profileData.setCreated(AppUtils.parseString(userProfile.optString("created"), null));
        // Only text equal to false in any letter case, which is also the default passed for a
        // missing key, maps to 0. Any other value, such as true or 1, maps to 1.
        profileData.setIsEmailVerified((AppUtils.parseString(userProfile.optString("email_verified"), "false").equalsIgnoreCase("false")) ? 0 : 1);
        profileData.setAlternateEmail(AppUtils.parseString(userProfile.optString("alternate_email"), null));
        profileData.setGender(AppUtils.parseString(userProfile.optString("gender"), null));
        profileData.setBoardId(AppUtils.parseInt(userProfile.optString("curriculum_id"), 0));
        profileData.setBoardName(AppUtils.parseString(userProfile.optString("curriculum_name"), ""));
        profileData.setGradeId(AppUtils.parseInt(userProfile.optString("grade_id"), 0));
        profileData.setGradeName(AppUtils.parseString(userProfile.optString("grade_name"), null));
        profileData.setMnCountryId(AppUtils.parseInt(userProfile.optString("country_id"), 0));
        profileData.setCountryName(AppUtils.parseString(userProfile.optString("country_name"), null));
        profileData.setMnStateId(AppUtils.parseInt(userProfile.optString("state_id"), 0));
        profileData.setStateName(AppUtils.parseString(userProfile.optString("state_name"), null));
        profileData.setMnCityId(AppUtils.parseInt(userProfile.optString("city_id"), 0));
        profileData.setCityName(AppUtils.parseString(userProfile.optString("city_name"), null));
        profileData.setAddress(AppUtils.parseString(userProfile.optString("address"), null));
        profileData.setPinCode(AppUtils.parseString(userProfile.optString("pincode"), null));
        profileData.setIsdCode(AppUtils.parseString(userProfile.optString("isd"), null));
        profileData.setMobile10(AppUtils.parseString(userProfile.optString("mobile10"), null));
        profileData.setIsMobileVerified(AppUtils.parseInt(userProfile.optString("is_mobile_verified"), 0));
        profileData.setMobileNumber(AppUtils.parseString(userProfile.optString("mobile"), ""));
        // Birth date is stored as epoch milliseconds. A value like 2005-03-14 parses to midnight
        // of that day in the device's default time zone, and a null or unparsable value leaves 0.
        long timeStamp = 0;
        String dobString = AppUtils.parseString(userProfile.optString("dob"), null);
        if (dobString != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dobAsDate = sdf.parse(dobString);
                timeStamp = dobAsDate.getTime();
            } catch (Exception e) {
            }
        }
        profileData.setDateOfBirth(timeStamp);

        //======Urls

        profileData.setUserImageUrlOriginal(AppUtils.parseString(userProfile.optString("picture"), null));

        profileData.setCoverPicture(AppUtils.parseString(userProfile.optString("cover_picture"), null));

        profileData.setUserImageUrlMedium(AppUtils.parseString(userProfile.optString("md_picture"), null));

        profileData.setUserImageUrlSmall(AppUtils.parseString(userProfile.optString("sm_picture"), null));

        profileData.setUsername(AppUtils.parseString(userProfile.optString("username"), null));
        profileData.setFirstName(AppUtils.parseString(userProfile.optString("first_name"), null));
        profileData.setLastName(AppUtils.parseString(userProfile.optString("last_name"), null));
        profileData.setFullName(AppUtils.parseString(userProfile.optString("name"), null));
        profileData.setSchoolName(AppUtils.parseString(userProfile.optString("school_name"), null));
        profileData.setSection(AppUtils.parseString(userProfile.optString("section"), null));
        // school_id and school_name read from the profile object are overwritten below when a
        // school object is present.
        profileData.setSchoolId(AppUtils.parseInt(userProfile.optString("school_id"), 0));
        // Referrer and mentor id are not stored on the profile; they are only sent to WebEngage at
        // the end.
        String referrerText = userProfile.optString("referer", "");
        String mentorId = userProfile.optString("mentor_id", "0");

        // The optional blocks (rewards, subscription, school and parent) only write when present.
        // A reused profile therefore keeps its earlier values for a missing block, while the flat
        // fields above are rewritten every time.
        JSONObject rewards = data.optJSONObject("rewards");
        if (rewards != null) {
            profileData.setPoints(AppUtils.parseInt(rewards.optString("total_point"), 0));
            profileData.setRank(AppUtils.parseInt(rewards.optString("rank"), 0));

            JSONObject badgeCount = rewards.optJSONObject("badges_count");
            if (badgeCount != null) {
                int goldCount = AppUtils.parseInt(badgeCount.optString("total_gold"), 0);
                int silverCount = AppUtils.parseInt(badgeCount.optString("total_silver"), 0);
                int bronzeCount = AppUtils.parseInt(badgeCount.optString("total_bronze"), 0);

                // The badge total is the sum of the three medals; for example, gold 2, silver 3
                // and bronze 1 give 6.
                profileData.setBadgeCount(goldCount + silverCount + bronzeCount);
                profileData.setGoldCount(goldCount);
                profileData.setSilverCount(silverCount);
                profileData.setBronzeCount(bronzeCount);
            }
        }

        //. Subscription Status .
        JSONObject subscription = data.optJSONObject("subscription");
        if (subscription != null) {
            // paid is parsed as an integer with 0 as the fallback and stored as the subscription
            // status.
            int paid = AppUtils.parseInt(subscription.optString("paid"), 0);
            profileData.setSubscriptionStatus(paid);
        }

        //-- Friend Count

        profileData.setFriendCount(AppUtils.parseInt(data.optString("friend_count"), 0));

        //-parsing school details
        JSONObject schoolDetails = data.optJSONObject("school");
        // The school's own location ids and names go to separate school fields, leaving the user's
        // country, state and city untouched.
        if (schoolDetails != null) {
            profileData.setSchoolId(AppUtils.parseInt(schoolDetails.optString("id"), 0));
            profileData.setSchoolName(AppUtils.parseString(schoolDetails.optString("name"), null));
            profileData.setSchoolAddress(AppUtils.parseString(schoolDetails.optString("address"), null));
            profileData.setSchoolImageUrl(AppUtils.parseString(schoolDetails.optString("image"), null));

            profileData.setSchoolCountryId(AppUtils.parseInt(schoolDetails.optString("country_id"), 0));
            profileData.setSchoolStateId(AppUtils.parseInt(schoolDetails.optString("state_id"), 0));
            profileData.setSchoolCityId(AppUtils.parseInt(schoolDetails.optString("city_id"), 0));
            profileData.setSchoolCityId(AppUtils.parseInt(schoolDetails.optString("city_id"), 0));

            profileData.setSchoolCountryName(AppUtils.parseString(schoolDetails.optString("country_name"), null));
            profileData.setSchoolStateName(AppUtils.parseString(schoolDetails.optString("state_name"), null));
            profileData.setSchoolCityName(AppUtils.parseString(schoolDetails.optString("city_name"), null));
        }
        //-parsing parent details
        // mother_name,father_name,parent_mobile,parent_email,father_email,father_mobile,mother_email,mother_mobile,guardian_name,guardian_mobile,guardian_email
        JSONObject parentDetails = data.optJSONObject("parent");
        if (parentDetails != null) {
            profileData.setMotherName(AppUtils.parseString(parentDetails.optString("mother_name"), null));
            profileData.setFatherName(AppUtils.parseString(parentDetails.optString("father_name"), null));
            profileData.setParentMobileNumber(AppUtils.parseString(parentDetails.optString("parent_mobile"), null));
            profileData.setParentEmailId(AppUtils.parseString(parentDetails.optString("parent_email"), null));

            profileData.setFatherEmail(AppUtils.parseString(parentDetails.optString("father_email"), null));
            profileData.setFatherMobileNumber(AppUtils.parseString(parentDetails.optString("father_mobile"), null));

            profileData.setMotherEmail(AppUtils.parseString(parentDetails.optString("mother_email"), null));
            profileData.setMotherMobileNumber(AppUtils.parseString(parentDetails.optString("mother_mobile"), null));

            profileData.setGuardianName(AppUtils.parseString(parentDetails.optString("guardian_name"), null));
            profileData.setGuardianMobileNumber(AppUtils.parseString(parentDetails.optString("guardian_mobile"), null));

            profileData.setGuardianEmail(AppUtils.parseString(parentDetails.optString("guardian_email"), null));
        }

        // isNewProfile picks an insert for a profile built here and an update for the one taken
        // from the application instance.
        if (isNewProfile) {
            new AuthManager().saveUserProfile(profileData);
        } else {
            new AuthManager().updateUserProfile(profileData);
        }

        // The profile object itself is the result, with data set to true so callers can tell
        // success apart from the early error returns.
        userProfileData = profileData;
        userProfileData.setData(true);

        // WebEngage is told about the user only after the profile is persisted. The user id as
        // text becomes the login id, the referrer is sent as is, and the mentor id is sent as an
        // integer (0 when missing, since its default is "0").
        User weUser = WebEngage.get().user();
        weUser.login(profileData.getUserId() + "");
        weUser.setAttribute("Referral", referrerText);
        weUser.setAttribute("MentorId_Int", AppUtils.parseInt(mentorId, 0));

        // The sync time is recorded last, so the early returns and any exception above leave the
        // previous sync time in place.
        SharedPrefUtils.updateProfileSyncTime();
        return userProfileData;
    }

    /**
     * @param response - String Response
     * @return appData
     * @throws JSONException
     */
    private AppData parseResetPasswordResponse(String response) throws JSONException {

        AppData appData = new AppData();

        JSONObject jsonObject = new JSONObject(response);

        // getInt makes status mandatory, and on success getJSONObject makes data mandatory. The
        // message falls back to a fixed confirmation text when data has none. A failure without an
        // error object returns an AppData with nothing set.
        if (jsonObject.getInt("status") == 1) {
            JSONObject data = jsonObject.getJSONObject("data");
            String message = data.optString("message", "An email has been sent to reset your password");
            appData.setData(message);
        } else {
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));

            }
        }

        return appData;
    }

    /**
     * @param response - String Response
     * @return appData
     * @throws JSONException
     */
    private AppData parseDeviceDetailsResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Only status 1 records that device details were sent; a missing or other status records
        // false. The raw response is returned as data in every case, so the result itself does not
        // show the outcome, but the preference does.
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            SharedPrefUtils.setDeviceInfoSendStatus(true);
        } else
            SharedPrefUtils.setDeviceInfoSendStatus(false);
        return new AppData().setData(response);
    }

    /**
     * @param response - String Response
     * @return loginData
     * @throws JSONException
     */
    private AppData parseLoginResponse(String response) throws JSONException {
        AppData loginData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        // A missing status counts as success. The returned AppData carries neither data nor error
        // on success; the work is the profile update below.
        if (!jsonObject.has("status") || jsonObject.getInt("status") == 1) //1 - Success
        {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                int boardId = 0;
                int gradeId = 0;
                // Board and Grade are optional here and default to 0, and getInt also accepts
                // numeric strings, so an absent key does not throw. An existing profile therefore
                // has its board and grade reset to 0 when the response omits them.
                if (data.has("Board")) {
                    boardId = data.getInt("Board");
                }
                if (data.has("Grade")) {
                    gradeId = data.getInt("Grade");
                }
                // Without uid nothing is stored, yet the call still returns as a success.
                if (data.has("uid")) {
                    long userId = data.getInt("uid");
                    AuthManager authManager = new AuthManager();
                    NewProfileData profileData = authManager.getUserProfile(userId);
                    if (profileData != null) {
                        //data exists in db, update it
                        profileData.setBoardId(boardId);
                        profileData.setGradeId(gradeId);
                        profileData.setUserLoggedIn(true);
                        profileData.setLoginType(2);//login
                        authManager.updateUserProfile(profileData);
                    } else {
                        //data not exists in db; save a new
                        NewProfileData newData = new NewProfileData();
                        newData.setUserId(userId);
                        newData.setBoardId(boardId);
                        newData.setGradeId(gradeId);
                        newData.setUserLoggedIn(true);
                        newData.setLoginType(2);//login
                        authManager.saveUserProfile(newData);
                    }
                    authManager.updateLoggedInUserInUserProfileTable(userId);
                }

            }

        } else { //Failed
            // Failure handling matches the other login flows: the error object's code and message
            // are copied, or code 0 with Unknown Error is set when the error key is absent.
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                loginData.setErrorCode(error.optInt("code"));
                loginData.setErrorMessage(error.optString("message"));
            } else {
                loginData.setErrorCode(0);
                loginData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
            }
        }
        return loginData;
    }

    /**
     * @param response - String Response
     * @return userDetailsData
     * @throws JSONException
     */
    public AppData parseUserLogoutData(String response) throws JSONException {

        AppData userDetailsData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        // Any response with a status key takes the error path. The error object's code and message
        // are copied if present; otherwise the AppData is returned empty, even for status 1. Only
        // a response without status returns the raw text as data.
        if (jsonObject.has("status")) {
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                userDetailsData.setErrorCode(error.optInt("code"));
                userDetailsData.setErrorMessage(error.optString("message"));
            }
        } else
            userDetailsData.setData(response);

        return userDetailsData;
    }

    private AppData parseCurriculumResponse(String response) throws JSONException {
        AppData boardsData = new AppData();
        ArrayList<BoardData> boardDataList = new ArrayList<BoardData>();
        JSONObject jsonObject = new JSONObject(response);
        // Boards are read only for status 1. data must be a JSON array; otherwise the list stays
        // empty but is still returned as data. Other statuses pass the JSON to
        // AppUtils.handleFailure to fill the error.
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    BoardData boardData = new BoardData();

                    // A missing key is logged and that field is left at its default, so the board
                    // is still added.
                    if (jsonObject1.has("id"))
                        boardData.setBoardId(jsonObject1.optInt("id"));
                    else
                        MLog.d(TAG, "Key 'id' does not exists");

                    if (jsonObject1.has("name"))
                        boardData.setBoardName(jsonObject1.optString("name"));
                    else
                        MLog.d(TAG, "Key 'name' does not exists");

                    if (jsonObject1.has("displayOrder"))
                        boardData.setDisplayOrder(jsonObject1.optInt("displayOrder"));
                    else
                        MLog.d(TAG, "Key 'displayOrder' does not exists");

                    // Created and modified come from two separate clock reads, so they can differ
                    // by a millisecond.
                    boardData.setCreated(System.currentTimeMillis());
                    boardData.setModified(System.currentTimeMillis());
                    boardDataList.add(boardData);
                }
            }
            boardsData.setData(boardDataList);
        } else
            AppUtils.handleFailure(jsonObject, boardsData);
        // saveBoardList runs on both paths, receiving an empty list when the status is not 1 or
        // data is not an array.
        new AuthManager().saveBoardList(boardDataList);
        return boardsData;
    }

    private AppData parseGradeDataResponse(String response) throws JSONException {
        AppData gradeData = new AppData();
        ArrayList<GradeData> gradeDataList = new ArrayList<GradeData>();
        ArrayList<BoardGradeMappingData> boardGradeMappings = new ArrayList<BoardGradeMappingData>();

        ArrayList<Integer> gradeIds = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        // data must be an array here, because getJSONArray throws otherwise.
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            // Boards are the outer loop, so the grade list is ordered by board order and then by
            // position in the response. Each match of an entry's curriculumId with a board adds
            // one mapping, while the grade itself is added only once. For example, boards 1 and 2
            // with entries {id 7, curriculumId 1} and {id 7, curriculumId 2} give mappings (1,7)
            // and (2,7) and a single grade 7, named after the first entry.
            for (int i = 0; i < boardDataArrayList.size(); i++) {
                int boardId = boardDataArrayList.get(i).getBoardId();
                for (int j = 0; j < jsonData.length(); j++) {
                    JSONObject jsonObject1 = jsonData.getJSONObject(j);
                    // id is read with optInt before the match, so a missing id becomes grade 0.
                    // curriculumId uses getInt and throws if absent.
                    int gradeId = jsonObject1.optInt("id");
                    if (boardId == jsonObject1.getInt("curriculumId")) {
                        BoardGradeMappingData boardGradeMappingData = new BoardGradeMappingData();

                        boardGradeMappingData.setBoardId(boardId);
                        boardGradeMappingData.setGradeId(gradeId);

                        boardGradeMappings.add(boardGradeMappingData);

                        // each grade is stored only once, even if it belongs to several boards
                        if (!gradeIds.contains(gradeId)) {
                            gradeIds.add(gradeId);
                            GradeData gradeData1 = new GradeData();
                            gradeData1.setGradeId(gradeId);
                            gradeData1.setGradeName(jsonObject1.optString("name"));
                            gradeData1.setCreated(System.currentTimeMillis());
                            gradeData1.setModified(System.currentTimeMillis());
                            gradeDataList.add(gradeData1);

                        }
                    }
                }
            }
            gradeData.setData(gradeDataList);
        } else {
            AppUtils.handleFailure(jsonObject, gradeData);
        }
        // Both lists are saved even on failure, when they are empty, and grades are saved before
        // the mappings.
        AuthManager authManager = new AuthManager();
        authManager.saveGradeList(gradeDataList);
        authManager.saveBoardGradeMapping(boardGradeMappings);

        return gradeData;
    }

    private AppData parseProfilePicResponse(String response) throws JSONException {
        AppData appData = new AppData();

        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        JSONObject jsonObject = new JSONObject(response);
        // The error key is checked before status and before the in-memory profile is used. Its
        // code is read, but the AppData always gets code 0 with the message.
        if (jsonObject.has("error")) {
            //some error
            JSONObject error = jsonObject.getJSONObject("error");
            int code = error.optInt("code");
            String msg = error.optString("message");

            appData.setErrorCode(0);
            appData.setErrorMessage(msg);
            return appData;
        }

        // Null is returned when no profile is held in memory, when status is not 1, or when data
        // is missing. Once no error key is present, getInt makes status required.
        if (profileData == null) {
            // profile not set for edit
            return null;
        }

        if (jsonObject.getInt("status") != 1) {
            //error
            return null;
        }

        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject profileJson = data.getJSONObject("profile");

            // Each picture is only replaced when its key is present, so a response carrying only
            // picture leaves the cover unchanged. The in-memory profile is changed in place, then
            // persisted and returned.
            if (profileJson.has("picture")) {
                profileData.setUserImageUrlOriginal(AppUtils.parseString(profileJson.optString("picture"), null));
            }
            if (profileJson.has("cover_picture")) {
                profileData.setCoverPicture(AppUtils.parseString(profileJson.optString("cover_picture"), null));
            }
            new AuthManager().updateUserProfile(profileData);
            return profileData;
        }
        return null;
    }

    private AppData parsePinCodeValidation(String response) throws JSONException {

        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);

        // status is required. On success is_valid must be present, and getBoolean also accepts the
        // strings true and false in any letter case. Any other status gives the fixed error code
        // 2.
        if (jsonObject.getInt("status") == 1) {
            JSONObject data = jsonObject.getJSONObject("data");
            boolean isValidZipCode = data.getBoolean("is_valid");
            appData.setData(isValidZipCode);
        } else {
            //failed
            appData.setErrorCode(2);
            appData.setErrorMessage("Something went wrong at parsing end");
        }
        return appData;
    }

    private AppData parseFreeTrialAPIResponse(String actionTag, String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        // A missing status counts as success, and a success without data changes nothing and
        // returns an empty AppData.
        if (!jsonObject.has("status") || jsonObject.getInt("status") == 1) //1 - Success
        {
            if (jsonObject.has("data")) {
                JSONObject trialObject = null;
                // Activation returns one trial object, while the details call returns an array
                // whose first element is used. An empty array leaves trialObject null.
                if (actionTag.equals("ACTIVATE_FREE_TRIAL")) {
                    trialObject = jsonObject.getJSONObject("data");
                } else if (actionTag.equals("GET_FREE_TRIAL_DETAILS")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        trialObject = jsonArray.getJSONObject(0);
                    }
                }
                // With a trial, its start and end dates are saved, as empty strings if missing;
                // without one, the trial screen flag is cleared. In both cases the WebEngage user
                // is reinitialised afterwards.
                if (trialObject != null) {
                    appData.setData(trialObject);
                    SharedPrefUtils.putFreeTrialTime(trialObject.optString("startDate"), trialObject.optString("endDate"));
                } else {
                    SharedPrefUtils.putTrialScreenStatus(false);
                }
                QuavodorApplication.getInstance().initWebEngageUser();
            }
        } else { //Failed
            // Failure also clears the trial screen flag before the error is copied in the same way
            // as in the login flows.
            SharedPrefUtils.putTrialScreenStatus(false);
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            } else {
                appData.setErrorCode(0);
                appData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
            }
        }

        return appData;
    }
}
