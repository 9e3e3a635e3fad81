/*
 * Serializable question record that keeps most ids, counts and flags as strings. It pairs the
 * question with both a list of answers and one separate answer object. It extends InitListener and
 * overrides its expert-seal and subject-name accessors, keeping those values in fields of this
 * class. The answer list can be grown one entry at a time or replaced wholesale; nothing here
 * keeps answerData and answersList in step.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.ana.utils.InitListener;

import java.io.Serializable;
import java.util.ArrayList;

public class AskandAnswerExpertQuestionData extends InitListener implements
		Serializable {
	/**
	 * Keep this at 1 unless a field change should make earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String url;
	private String userId;
	private String isQuestion;
	private String categoryId;
	private String subjectId;
	private String curriculumId;
	private String gradeId;
	private String chapterId;
	private String lastAsked;
	private String noOfComments;
	private String isExpert;
	private String hasExpertUp;
	private String expertSeal;
	private String noOfRepeatQ;
	private String threadId;
	/**
	 * Starts as an empty list, so addAnswersList works on a new instance without a prior
	 * setAnswersList call.
	 */
	private ArrayList<AskandAnswerExpertAnswerData> answersList = new ArrayList<AskandAnswerExpertAnswerData>();
	/**
	 * Independent of answersList: setting it neither adds to nor reads from the list, and it stays
	 * null until set.
	 */
	private AskandAnswerExpertAnswerData answerData;
	private String isActive;
	private String textbookId;
	private String subjectName;
	private String chapterName;
	private String answerTime;
	/**
	 * Like the other flags, this is held as a string, and no parsing happens here.
	 */
	private String isPaidQ;

	/**
	 * @return the isPaidQ
	 */
	public String getIsPaidQ() {
		return isPaidQ;
	}

	/**
	 * @param isPaidQ
	 *            the isPaidQ to set
	 */
	public void setIsPaidQ(String isPaidQ) {
		this.isPaidQ = isPaidQ;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public AskandAnswerExpertAnswerData getAnswerData() {
		return answerData;
	}

	public void setAnswerData(AskandAnswerExpertAnswerData answerData) {
		this.answerData = answerData;
	}

	public ArrayList<AskandAnswerExpertAnswerData> getAnswersList() {
		return answersList;
	}

	/**
	 * Appends one answer, despite the plural parameter name. Duplicates are kept and order follows
	 * insertion.
	 */
	public void addAnswersList(AskandAnswerExpertAnswerData answersList) {
		this.answersList.add(answersList);
	}

	/**
	 * Replaces the list reference itself, so the caller's list is shared and later addAnswersList
	 * calls change it. Passing null makes those calls throw NullPointerException.
	 */
	public void setAnswersList(
			ArrayList<AskandAnswerExpertAnswerData> answersList) {
		this.answersList = answersList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(String isQuestion) {
		this.isQuestion = isQuestion;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getCurriculumId() {
		return curriculumId;
	}

	public void setCurriculumId(String curriculumId) {
		this.curriculumId = curriculumId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getLastAsked() {
		return lastAsked;
	}

	public void setLastAsked(String lastAsked) {
		this.lastAsked = lastAsked;
	}

	public String getNoOfComments() {
		return noOfComments;
	}

	public void setNoOfComments(String noOfComments) {
		this.noOfComments = noOfComments;
	}

	public String getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(String isExpert) {
		this.isExpert = isExpert;
	}

	public String getHasExpertUp() {
		return hasExpertUp;
	}

	public void setHasExpertUp(String hasExpertUp) {
		this.hasExpertUp = hasExpertUp;
	}

	/**
	 * Overrides the InitListener accessor, storing the seal in this class's field.
	 */
	@Override
	public String getExpertSeal() {
		return expertSeal;
	}

	@Override
	public void setExpertSeal(String expertSeal) {
		this.expertSeal = expertSeal;
	}

	public String getNoOfRepeatQ() {
		return noOfRepeatQ;
	}

	public void setNoOfRepeatQ(String noOfRepeatQ) {
		this.noOfRepeatQ = noOfRepeatQ;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	/**
	 * Overrides the InitListener accessor; the subject name lives in this class's subjectName
	 * field.
	 */
	@Override
	public String getSubjectName() {
		return subjectName;
	}

	@Override
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
}
