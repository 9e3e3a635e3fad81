package com.quavodor.modules.school_talk.model.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of School Talk posts (or one post with its comments) and the users they mention, keyed
 * by user id. Both start empty, so a page without users can still be merged into another.
 */
public class SchoolTalkCommentListData {

    private List<SchoolTalkQuestionData> questionList = new ArrayList<>();
    private HashMap<Integer, UserData> userData = new HashMap<>();

    public List<SchoolTalkQuestionData> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<SchoolTalkQuestionData> questionList) {
        this.questionList = questionList;
    }

    public HashMap<Integer, UserData> getUserData() {
        return userData;
    }

    public void setUserData(HashMap<Integer, UserData> userData) {
        this.userData = userData;
    }
}
