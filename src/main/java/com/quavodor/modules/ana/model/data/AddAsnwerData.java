package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Result of asking a question (putQuestion / getSearchResult). It carries the raw response, the
 * values the question was asked with, the outcome (status and message), the question id the server
 * gave and, when the server answered with similar questions instead, their list.
 */
public class AddAsnwerData extends AppData {

	private String askQuestionJsonString;
	private int curriculumId;
	private int gradeId;
	private int subjectId;
	private int textbookId;
	private int chapterId;
	private int questionId;
	private String ques;
	private boolean isRepeat;
	private String referer;
	private String message;
	private boolean status;
	/**
	 * curriculum, grade, textbook, subject and chapter ids and the question text, in that order.
	 */
	private String[] responseArray;
	private AskandAnswerInitData askandAnswerInitData;

	public String getAskQuestionJsonString() {
		return askQuestionJsonString;
	}

	public void setAskQuestionJsonString(String askQuestionJsonString) {
		this.askQuestionJsonString = askQuestionJsonString;
	}

	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setQues(String ques) {
		this.ques = ques;
	}

	public void setIsRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setResponseArray(String[] responseArray) {
		this.responseArray = responseArray;
	}

	public AskandAnswerInitData getAskandAnswerInitData() {
		return askandAnswerInitData;
	}

	public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
		this.askandAnswerInitData = askandAnswerInitData;
	}
}
