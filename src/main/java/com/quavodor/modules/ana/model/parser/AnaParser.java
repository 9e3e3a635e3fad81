/*
 * Turns JSON responses for two request types into app data objects: a popular-questions list and a
 * user question-ask limit. parseApiResponse picks the parser from requestType. The
 * popular-questions path builds questions, including each one's liked-by ids, and user records
 * from two keyed JSON objects. It then joins them on user id into flat entries for display. Every
 * parsed string comes from optString, so a missing field becomes an empty string rather than null.
 */
package com.quavodor.modules.ana.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.ana.model.data.PopularQuesData;
import com.quavodor.modules.ana.model.data.PopularQuesUserData;
import com.quavodor.modules.ana.model.data.PopularQuesUserFilterData;
import com.quavodor.modules.ana.model.data.QuestionsData;
import com.quavodor.modules.ana.model.data.UserQuestionAskLimitData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnaParser implements ApiParser {

    public AnaParser() {
    }

    @Override
    public AppData parseApiResponse(String URL, String response, String requestType) throws JSONException {
        // A requestType that matches neither case returns null, so callers must handle a null
        // result; a null requestType throws NullPointerException from the string switch.
        switch (requestType) {
            case "popular_questions":
                return parsePopularQuesApiResponse(response);
            case "GET_USER_QUESTION_ASK_LIMIT":
                return parseUserQuestionAskLimit(response);
        }
        return null;
    }

    /**
     * The result wraps a PopularQuesData holding the questions, the users, the joined entries, the
     * total count and the server time. A null response returns null before any JSON is read.
     */
    private AppData parsePopularQuesApiResponse(String response) throws JSONException {
        List<QuestionsData> questionList = new ArrayList<>();
        ArrayList<PopularQuesUserData> popularQuesUserDataList = new ArrayList<>();
        PopularQuesData popularQuesData = new PopularQuesData();
        AppData appData = new AppData();

        if (response == null) return null;
        JSONObject jsonObject = new JSONObject(response);

        parseQuestionsList(questionList, jsonObject);
        parseUserDataList(popularQuesUserDataList, jsonObject);

        popularQuesData.setQuestionsList(questionList);
        popularQuesData.setQuesUserDataList(popularQuesUserDataList);
        // A missing totalQuestions gives 0 and a missing currentServerTime gives an empty string,
        // because both use the opt getters.
        popularQuesData.setTotalNoOfQuestions(jsonObject.optInt("totalQuestions"));
        popularQuesData.setCurrentServerTime(jsonObject.optString("currentServerTime"));
        // This must come after both setters above, because filterQuesAndUserData reads the lists
        // back through the PopularQuesData getters.
        popularQuesData.setQuesUserFilterDataList(filterQuesAndUserData(popularQuesData));

        appData.setData(popularQuesData);
        return appData;
    }

    /**
     * Reads allUserArr only when it is a JSON object whose values are user objects; if it is
     * absent or of another type, the list stays empty. The map keys are ignored and the user id
     * comes from each value's id field.
     */
    private void parseUserDataList(List<PopularQuesUserData> popularQuesUserDataList, JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("allUserArr") && jsonObject.get("allUserArr") instanceof JSONObject) {
            JSONObject allUser = jsonObject.getJSONObject("allUserArr");

            Iterator<String> keys = allUser.keys();
            while (keys.hasNext()) {
                String keyValue = keys.next();
                // getJSONObject throws JSONException if any entry is not an object, which aborts
                // the whole response parse.
                JSONObject value = allUser.getJSONObject(keyValue);
                PopularQuesUserData data = new PopularQuesUserData();
                data.setUserId(value.optString("id"));
                data.setUserBoardId(value.optString("curriculumId"));
                data.setUserGradeId(value.optString("gradeId"));
                data.setUserFullName(value.optString("userFullName"));
                data.setUserSchoolName(value.optString("SchoolName"));
                data.setUserImageUrl(value.optString("userImageUrl"));
                data.setUserType(value.optInt("userType"));
                popularQuesUserDataList.add(data);
            }
        }
    }

    /**
     * Reads questionList as an object keyed by strings, one question object per key. Like the user
     * list, it adds nothing when the key is absent or not an object.
     */
    private void parseQuestionsList(List<QuestionsData> questionsList, JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("questionList") && jsonObject.get("questionList") instanceof JSONObject) {

            JSONObject list = jsonObject.getJSONObject("questionList");
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                String keyValue = keys.next();
                JSONObject value = list.getJSONObject(keyValue);
                QuestionsData data = new QuestionsData();
                data.setQuestionId(value.optString("id"));
                data.setUserId(value.optString("userId"));
                data.setBoardId(value.optString("curriculumId"));
                data.setGradeId(value.optString("gradeId"));
                data.setQuestionHtml(value.optString("html"));
                data.setNoOfThumbsUp(value.optString("noOfUp"));
                data.setSubjectName(value.optString("subjectName"));
                data.setNoOfAnswers(value.optInt("noOfAnswers"));
                data.setIsExpert(value.optInt("isExpert"));
                data.setHasExpertUp(value.optInt("hasExpertUp"));
                data.setLastAsked(value.optString("lastAsked"));
                data.setUrl(value.optString("url"));
                // The map key itself is stored as the question's key, so each key must be a
                // decimal integer. A key such as "a1" throws NumberFormatException, which the
                // JSONException signature does not cover.
                data.setKey(Integer.parseInt(keyValue));
                parseLikedByUserIdList(data, value);
                questionsList.add(data);
            }
        }

    }

    /**
     * Joins questions to users with a nested loop over both lists, making one entry per matching
     * question-user pair in question order. Example: with 3 questions and 2 users, a question
     * whose userId has no user record is dropped, so only 2 entries result. A user id listed twice
     * would give that question two entries.
     */
    private List<PopularQuesUserFilterData> filterQuesAndUserData(PopularQuesData popularQuesData) {

        List<QuestionsData> questionsList = popularQuesData.getQuestionsList();
        List<PopularQuesUserData> quesUserDataList = popularQuesData.getQuesUserDataList();

        List<PopularQuesUserFilterData> popularQuesUserFilterDataList = new ArrayList<>();

        for (int m = 0; m < questionsList.size(); m++) {
            for (int n = 0; n < quesUserDataList.size(); n++) {
                // Parsed ids come from optString and are never null, so equals is called safely on
                // parsed data.
                if (quesUserDataList.get(n).getUserId().equals(questionsList.get(m).getUserId())) {
                    PopularQuesUserFilterData popularQuesUserFilterData = new PopularQuesUserFilterData();

                    popularQuesUserFilterData.setUserId(questionsList.get(m).getUserId());
                    popularQuesUserFilterData.setUserImageUrl(quesUserDataList.get(n).getUserImageUrl());
                    popularQuesUserFilterData.setUserFullName(quesUserDataList.get(n).getUserFullName());
                    popularQuesUserFilterData.setUserSchoolName(quesUserDataList.get(n).getUserSchoolName());
                    popularQuesUserFilterData.setQuestionId(questionsList.get(m).getQuestionId());
                    popularQuesUserFilterData.setQuestionHtml(questionsList.get(m).getQuestionHtml());
                    popularQuesUserFilterData.setNoOfThumbsUp(questionsList.get(m).getNoOfThumbsUp());
                    popularQuesUserFilterData.setQuestionSubjectName(questionsList.get(m).getSubjectName());
                    popularQuesUserFilterData.setNoOfAnswers(questionsList.get(m).getNoOfAnswers());
                    // The same list object is shared with the QuestionsData, not copied.
                    popularQuesUserFilterData.setLikedByUserIdsList(questionsList.get(m).getLikedByUserIdsList());
                    popularQuesUserFilterData.setIsExpert(questionsList.get(m).getIsExpert());
                    popularQuesUserFilterData.setHasExpertUp(questionsList.get(m).getHasExpertUp());
                    popularQuesUserFilterData.setKey(questionsList.get(m).getKey());
                    popularQuesUserFilterData.setLastAsked(questionsList.get(m).getLastAsked());
                    popularQuesUserFilterData.setUrl(questionsList.get(m).getUrl());

                    popularQuesUserFilterDataList.add(popularQuesUserFilterData);

                }
            }

        }
        return popularQuesUserFilterDataList;
    }

    /**
     * Always sets a list on the question, empty when likedBy is missing or not an object, so later
     * readers never get null from here. Only the values are kept; the keys of likedBy are
     * discarded.
     */
    private void parseLikedByUserIdList(QuestionsData data, JSONObject value) throws JSONException {
        List<String> likedByUserIdsList = new ArrayList<>();
        if (value.has("likedBy") && value.get("likedBy") instanceof JSONObject) {

            JSONObject likedByUsers = value.getJSONObject("likedBy");
            Iterator<String> keysofUserIds = likedByUsers.keys();
            while (keysofUserIds.hasNext()) {
                String key = keysofUserIds.next();
                likedByUserIdsList.add(likedByUsers.optString(key));
            }
            data.setLikedByUserIdsList(likedByUserIdsList);

        } else {
            data.setLikedByUserIdsList(likedByUserIdsList);
        }
    }

    //To Get Question Asking Limit parsing method

    private AppData parseUserQuestionAskLimit(String response) throws JSONException {

        UserQuestionAskLimitData userQuestionAskLimitData = new UserQuestionAskLimitData();

        // Unlike the popular-questions path, there is no null check on the response. A missing
        // displayMessage gives false and a missing message gives an empty string.
        JSONObject body = new JSONObject(response);
        boolean displayMMessage = body.optBoolean("displayMessage");
        userQuestionAskLimitData.setMessage(body.optString("message"));
        userQuestionAskLimitData.setDisplayMessageStatus(displayMMessage);
        // UserQuestionAskLimitData is returned directly as the AppData, not wrapped through
        // setData.
        return userQuestionAskLimitData;

    }

}
