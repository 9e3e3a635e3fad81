/*
 * Holds one practice answer for a sync request: the ids that place the question (subject,
 * textbook, chapter, question) plus the isCorrect and isNPQ flags, each kept as a String. Callers
 * fill it through the setters and read it back through the getters. Nothing is checked or
 * converted on the way, so null or empty values come back exactly as they were set.
 */
package com.quavodor.modules.test.main_test.model.data;

/**
 * A practice answer to report to the server (_save_entrance_user_response). All values are kept
 * as the strings the request sends.
 */
public class TestQuestionSyncData {

    private String userId;
    private String courseId;
    private String subjectId;
    private String textBookId;
    private String chapterId;
    private String questionId;
    /**
     * Held as text rather than boolean, so whatever string the caller sets is exactly what
     * getIsCorrect returns.
     */
    private String isCorrect;
    private String isNPQ;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(String textBookId) {
        this.textBookId = textBookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getIsNPQ() {
        return isNPQ;
    }

    public void setIsNPQ(String isNPQ) {
        this.isNPQ = isNPQ;
    }
}
