/*
 * Turns JSON response strings from the school-talk API calls into AppData objects, choosing the
 * parse path by the API name passed to parseApiResponse. Question-list and comment-list responses
 * both go through parseSchoolTalk. It builds one SchoolTalkCommentListData holding question
 * records from parseQuestionData and, when present, a user map from parseUserData keyed by user
 * id. Reply and report responses are passed through as the raw string, and any other API name
 * yields null. Nested JSON values are read as strings with optString and reparsed, so malformed
 * nested JSON reaches the caller as a JSONException.
 */
package com.quavodor.modules.school_talk.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SchoolTalkParser implements ApiParser {

    private String TAG = this.getClass().getName();

    @Override
    public AppData parseApiResponse(String url, String strResponse, String apiName) throws JSONException {

        // Switching on a String throws NullPointerException if apiName is null; names not listed
        // fall to default, and the caller receives null rather than an empty AppData.
        switch (apiName) {

            case "GET_SCHOOL_TALK":
            case "GET_SCHOOL_TALK_COMMENT_LIST":
                return parseSchoolTalk(apiName, strResponse);

            case "CREATE_POST":
                return parseCreatePostResponse(strResponse);

            // These two responses are not parsed at all: the AppData carries the response text
            // unchanged, leaving interpretation to the caller.
            case "POST_COMMENT_REPLY":
            case "MARK_POST_OFFENSIVE":
                AppData appData = new AppData();
                appData.setData(strResponse);
                return appData;
            default:
                return null;
        }
    }

    private AppData parseCreatePostResponse(String strResponse) throws JSONException {
        AppData appData = new AppData();
        // Constructing the JSONObject throws JSONException for text that is not a JSON object; the
        // returned AppData has no data set in this path.
        JSONObject jsonObject = new JSONObject(strResponse);
        if (jsonObject.has("created") && jsonObject.getBoolean("created")) {
            if (jsonObject.has("post")) {
                JSONObject postData = jsonObject.optJSONObject("post");
            }
        }
        return appData;
    }

    private AppData parseSchoolTalk(String apiName, String strResponse) throws JSONException {
        AppData appData = new AppData();

        SchoolTalkCommentListData schoolTalkCommentListData = new SchoolTalkCommentListData();
        JSONObject jsonObject = new JSONObject(strResponse);
        // Both API names share this method and differ only in where the questions sit: in a
        // questionList array, or as the response object itself.
        if (apiName.equals("GET_SCHOOL_TALK")) {
            // optString returns an empty string when questionList is absent, and the JSONArray
            // constructor rejects that with JSONException, so this response needs the key.
            schoolTalkCommentListData.setQuestionList(parseQuestionData(new JSONArray(jsonObject.optString("questionList"))));
        } else if (apiName.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {
            List<SchoolTalkQuestionData> questionDataList = new ArrayList<>();
            // The comment-list response carries a single question's fields at top level, with its
            // replies under Answer, so it is wrapped into a one-element list to share the
            // questionList shape.
            questionDataList.add(parseQuestionData(jsonObject));
            schoolTalkCommentListData.setQuestionList(questionDataList);
        }

        // The tokener checks the value's type first, and only a JSON object becomes a user map. An
        // array or scalar under allUserArr, for example an empty [], leaves the user data unset.
        if (jsonObject.has("allUserArr") && new JSONTokener(jsonObject.optString("allUserArr")).nextValue() instanceof JSONObject) {
            JSONObject usersJsonData = new JSONObject(jsonObject.optString("allUserArr"));
            // An empty object also leaves user data unset rather than storing an empty map.
            if (usersJsonData.length() > 0) {
                schoolTalkCommentListData.setUserData(parseUserData(usersJsonData));
            }
        }
        appData.setData(schoolTalkCommentListData);

        return appData;
    }

    private List<SchoolTalkQuestionData> parseQuestionData(JSONArray jsonArray) throws JSONException {
        List<SchoolTalkQuestionData> questionList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            questionList.add(parseQuestionData(jsonObject));
        }
        return questionList;
    }

    private SchoolTalkQuestionData parseQuestionData(JSONObject jsonObject) throws JSONException {
        SchoolTalkQuestionData questionData = new SchoolTalkQuestionData();
        // optInt and optString fall back to 0 and an empty string for absent keys, so a missing
        // field never throws here.
        questionData.setId(jsonObject.optInt("id"));
        questionData.setUserId(jsonObject.optInt("userId"));
        questionData.setSchoolId(jsonObject.optInt("schoolId"));
        questionData.setGradeid(jsonObject.optInt("gradeId"));
        questionData.setNoOfLikes(jsonObject.optInt("noOfLikes"));
        questionData.setNoOfAnswers(jsonObject.optInt("noOfAnswers"));
        questionData.setLikedByCount(jsonObject.optInt("likedBy"));
        questionData.setNoOfInAppAttempt(jsonObject.optString("noOfInappAttempt"));
        questionData.setHtml(jsonObject.optString("html"));
        questionData.setLastAsked(jsonObject.optString("lastAsked"));
        questionData.setLastAskedTimeInWords(jsonObject.optString("lastAskedTimeInWords"));
        // Answers are read one level deep with the same fields as a question; an answer's own
        // Answer key is not read.
        if (jsonObject.has("Answer")) {
            List<SchoolTalkQuestionData> answerDataList = new ArrayList<>();
            final JSONArray answerJsonArray = new JSONArray(jsonObject.optString("Answer"));
            for (int j = 0; j < answerJsonArray.length(); j++) {
                final JSONObject answerJsonObject = answerJsonArray.getJSONObject(j);
                SchoolTalkQuestionData answerData = new SchoolTalkQuestionData();
                answerData.setId(answerJsonObject.optInt("id"));
                answerData.setUserId(answerJsonObject.optInt("userId"));
                answerData.setSchoolId(answerJsonObject.optInt("schoolId"));
                answerData.setGradeid(answerJsonObject.optInt("gradeId"));
                answerData.setNoOfLikes(answerJsonObject.optInt("noOfLikes"));
                answerData.setNoOfAnswers(answerJsonObject.optInt("noOfAnswers"));
                answerData.setLikedByCount(answerJsonObject.optInt("likedBy"));
                answerData.setNoOfInAppAttempt(answerJsonObject.optString("noOfInappAttempt"));
                answerData.setHtml(answerJsonObject.optString("html"));
                answerData.setLastAsked(answerJsonObject.optString("lastAsked"));
                answerData.setLastAskedTimeInWords(answerJsonObject.optString("lastAskedTimeInWords"));
                answerDataList.add(answerData);
            }
            questionData.setAnswerList(answerDataList);
        }
        return questionData;
    }

    private HashMap<Integer, UserData> parseUserData(JSONObject jsonObject) throws JSONException {
        HashMap<Integer, UserData> usersDataList = new HashMap<>();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String userDataKey = iterator.next();
            // Each key of allUserArr maps to one user object, reparsed here from its string form.
            final JSONObject userJsonObject = new JSONObject(jsonObject.optString(userDataKey));
            JSONObject badgeJsonObject = userJsonObject.optJSONObject("badgeDetails");
            int isFriend = AppUtils.parseInt(userJsonObject.optString("isFriend"), -1);
            int isFriendRequestReceived = AppUtils.parseInt(userJsonObject.optString("isFriendRequestReceived"), -1);
            int isBadgeEligible = AppUtils.parseInt(userJsonObject.optString("isBadgeEligible"), -1);
            // The id comes from the user object, not from the map key, with -1 passed to
            // AppUtils.parseInt as the fallback.
            int userId = AppUtils.parseInt(userJsonObject.optString("id"), -1);
            UserData userData = new UserData();
            userData.setUserId(userId);
            userData.setUserType(AppUtils.parseInt(userJsonObject.optString("userType"), 0));
            userData.setFullName(userJsonObject.optString("userFullName"));
            userData.setSchoolName(userJsonObject.optString("schoolName"));
            userData.setProfileImageLink(userJsonObject.optString("userImageUrl"));
            userData.setCurriculumId(AppUtils.parseInt(userJsonObject.optString("curriculumId"), -1));
            userData.setCurriculumName(userJsonObject.optString("curriculumName"));
            userData.setGradeId(AppUtils.parseInt(userJsonObject.optString("gradeId"), -1));
            userData.setGradeName(userJsonObject.optString("gradeName"));
            // put replaces earlier entries with the same id, so duplicate ids keep only the last
            // user iterated. JSONObject key order is not defined, so which duplicate survives is
            // not fixed.
            usersDataList.put(userId, userData);
        }

        return usersDataList;
    }

}
