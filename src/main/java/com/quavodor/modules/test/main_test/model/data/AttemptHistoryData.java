/*
 * Holds one attempt at a test as a row of the ORMLite table test_stats_attempt_history_table. The
 * row records counts of correct, incorrect and skipped questions, time spent in each category, the
 * marks secured, the current question and the time left. Only fields marked @DatabaseField are
 * written to and read from the table. The per-question list, the text percentile, the formatted
 * time, the modified date and the current question's time taken are kept only on the object, so
 * they are empty after a row is reloaded. TestListingData carries a list of these objects through
 * getAttemptsList.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.List;

@DatabaseTable(tableName = "test_stats_attempt_history_table")
public class AttemptHistoryData extends AppData {

	/**
	 * testUserId is the id column, so ORMLite finds, updates and deletes rows by it alone. Two
	 * objects with the same testUserId map to the same row, and saving the second one with
	 * createOrUpdate overwrites the first.
	 */
	@DatabaseField(columnName = "testUserId", id = true)
	private int testUserId;

	@DatabaseField
	private int testExpirationId;

	@DatabaseField
	private int order;

	/**
	 * Unlike the other numeric fields, this is a boxed Float, so it can hold null. Code that
	 * unboxes the result of getMarksSecured into a float throws NullPointerException while it is
	 * unset.
	 */
	@DatabaseField
	private Float marksSecured;

	@DatabaseField
	private int attempt;

	@DatabaseField
	private int status;

	@DatabaseField
	private int incorrectQues;

	@DatabaseField
	private int correctTime;

	@DatabaseField
	private int inCorrectTime;

	@DatabaseField
	private int skippedTime;

	@DatabaseField
	private int testId;

	@DatabaseField
	private int totalQuesAttempt;

	@DatabaseField
	private int currentQuestion;

	@DatabaseField
	private int skippedQues;

	@DatabaseField
	private long attempDate;

	@DatabaseField
	private String mnEncryptedId;
	/**
	 * Only the raw time_left value is stored; formattedTimeLeft, declared below, is not persisted
	 * and must be rebuilt from it after a reload.
	 */
	@DatabaseField
	private int time_left;
	
	/**
	 * This int percentile is persisted, while the String testUserPercentile below is not. The two
	 * fields are separate and are never synchronised by this class.
	 */
	@DatabaseField
	private int testisUserPercentile;
	
	private List<QuestionHistoryData> questionHistory;
	private String testUserPercentile;
	private String formattedTimeLeft;
	private long modifiedDate;
	private int currentQuestionTimeTaken;
	
	public int getCurrentQuestionTimeTaken() {
		return currentQuestionTimeTaken;
	}

	public void setCurrentQuestionTimeTaken(int currentQuestionTimeTaken) {
		this.currentQuestionTimeTaken = currentQuestionTimeTaken;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getFormattedTimeLeft() {
		return formattedTimeLeft;
	}

	public void setFormattedTimeLeft(String formattedTimeLeft) {
		this.formattedTimeLeft = formattedTimeLeft;
	}

	public String getTestUserPercentile() {
		return testUserPercentile;
	}

	public void setTestUserPercentile(String testUserPercentile) {
		this.testUserPercentile = testUserPercentile;
	}

	public int getTestisUserPercentile() {
		return testisUserPercentile;
	}

	public void setTestisUserPercentile(int testisUserPercentile) {
		this.testisUserPercentile = testisUserPercentile;
	}

	public int getTestExpirationId() {
		return testExpirationId;
	}

	public void setTestExpirationId(int testExpirationId) {
		this.testExpirationId = testExpirationId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public Float getMarksSecured() {
		return marksSecured;
	}

	public void setMarksSecured(Float marksSecured) {
		this.marksSecured = marksSecured;
	}

	public int getAttempt() {
		return attempt;
	}

	public void setAttempt(int attempt) {
		this.attempt = attempt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIncorrectQues() {
		return incorrectQues;
	}

	public void setIncorrectQues(int incorrectQues) {
		this.incorrectQues = incorrectQues;
	}

	public int getCorrectTime() {
		return correctTime;
	}

	public void setCorrectTime(int correctTime) {
		this.correctTime = correctTime;
	}

	public int getInCorrectTime() {
		return inCorrectTime;
	}

	public void setInCorrectTime(int inCorrectTime) {
		this.inCorrectTime = inCorrectTime;
	}

	public int getSkippedTime() {
		return skippedTime;
	}

	public void setSkippedTime(int skippedTime) {
		this.skippedTime = skippedTime;
	}

	public int getTotalQuesAttempt() {
		return totalQuesAttempt;
	}

	public void setTotalQuesAttempt(int totalQuesAttempt) {
		this.totalQuesAttempt = totalQuesAttempt;
	}

	public int getCurrentQuestion() {
		return currentQuestion;
	}

	public void setCurrentQuestion(int currentQuestion) {
		this.currentQuestion = currentQuestion;
	}

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}

	/**
	 * Returns the exact list reference given to setQuestionHistory, not a copy, so changes through
	 * either reference show in both. It is never filled from the table.
	 */
	public List<QuestionHistoryData> getQuestionHistory() {
		return questionHistory;
	}

	public void setQuestionHistory(List<QuestionHistoryData> questionHistory) {
		this.questionHistory = questionHistory;
	}

	public int getSkippedQues() {
		return skippedQues;
	}

	public void setSkippedQues(int skippedQues) {
		this.skippedQues = skippedQues;
	}

	public long getAttempDate() {
		return attempDate;
	}

	public void setAttempDate(long attempDate) {
		this.attempDate = attempDate;
	}

	public String getMnEncryptedId() {
		return mnEncryptedId;
	}

	public void setMnEncryptedId(String mnEncryptedId) {
		this.mnEncryptedId = mnEncryptedId;
	}

	@Override
	public String toString() {
		// The output covers marks, counts, times, ids, questionHistory, attempt date and
		// mnEncryptedId. It leaves out testExpirationId, order, time_left and both percentile
		// fields. questionHistory is printed through List.toString, which calls
		// QuestionHistoryData.toString for each element.
		return "ClassPojo [marksSecured = " + marksSecured + ", attempt = "
				+ attempt + ", status = " + status + ", incorrectQues = "
				+ incorrectQues + ", correctTime = " + correctTime
				+ ", inCorrectTime = " + inCorrectTime + ", skippedTime = "
				+ skippedTime + ", testId = " + testId
				+ ", totalQuesAttempt = " + totalQuesAttempt
				+ ", currentQuestion = " + currentQuestion + ", testUserId = "
				+ testUserId + ", questionHistory = " + questionHistory
				+ ", skippedQues = " + skippedQues + ", attempDate = "
				+ attempDate + ", mnEncryptedId = " + mnEncryptedId + "]";
	}

	/**
	 * time_left is a persisted column, unlike formattedTimeLeft, so this value survives a reload.
	 */
	public int getTime_left() {
		return time_left;
	}

	public void setTime_left(int time_left) {
		this.time_left = time_left;
	}

}
