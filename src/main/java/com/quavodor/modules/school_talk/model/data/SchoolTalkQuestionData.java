package com.quavodor.modules.school_talk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A School Talk post or one of its comments. noOfInAppAttempt holds the id of the user who
 * reported it and is "" while nobody has. Card type 1 marks the "post your question" header card
 * of the feed; real posts keep 0.
 */
public class SchoolTalkQuestionData {

    private int id;
    private int userId;
    private int schoolId;
    private int gradeid;
    private int noOfLikes;
    private int noOfAnswers;
    private int likedByCount;
    private String noOfInAppAttempt = "";
    private String html;
    private String lastAsked;
    private String lastAskedTimeInWords;
    private List<SchoolTalkQuestionData> answerList = new ArrayList<>();
    private int cardType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    public void setLikedByCount(int likedByCount) {
        this.likedByCount = likedByCount;
    }

    public String getNoOfInAppAttempt() {
        return noOfInAppAttempt;
    }

    public void setNoOfInAppAttempt(String noOfInAppAttempt) {
        this.noOfInAppAttempt = noOfInAppAttempt;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setLastAsked(String lastAsked) {
        this.lastAsked = lastAsked;
    }

    public String getLastAskedTimeInWords() {
        return lastAskedTimeInWords;
    }

    public void setLastAskedTimeInWords(String lastAskedTimeInWords) {
        this.lastAskedTimeInWords = lastAskedTimeInWords;
    }

    public List<SchoolTalkQuestionData> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<SchoolTalkQuestionData> answerList) {
        this.answerList = answerList;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
