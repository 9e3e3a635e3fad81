/*
 * Collects one fetched page of questions: a list of question-answer pairs, a map of users keyed by
 * id, totals, status, a message, and helper collections for list separators and search positions.
 * The set-prefixed question and user methods add to these collections rather than replace them, so
 * repeated calls accumulate entries.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AskandAnswerInitData extends AnaCardTypeData implements
		Serializable {

	private static final long serialVersionUID = 1L;
	private List<AskandAnswerExpertQuestionList> questionList = new ArrayList<AskandAnswerExpertQuestionList>();
	private String TOTALQUESTIONS;
	private Map<String, AskandAnswerUserData> usersMap = new HashMap<String, AskandAnswerUserData>();
	private String message;
	private boolean status;
	private boolean myQuestion;
	private AskandAnswerExpertQuestionData questionData;
	/**
	 * A raw TreeSet, so its elements must be mutually comparable; they are kept sorted and
	 * duplicates are dropped.
	 */
	private TreeSet mSeparatorsSet = new TreeSet();
	private ArrayList<Integer> searchListPos = new ArrayList<Integer>();
	
	/**
	 * Holds -1 until setQuestionsFetched runs, which keeps it distinct from a real count of 0.
	 */
	private int  questionsFetched = -1;

	public ArrayList<Integer> getSearchListPos() {
		return searchListPos;
	}

	/**
	 * Appends the position; the same position can appear more than once.
	 */
	public void addSearchListPos(Integer pos) {
		searchListPos.add(pos);
	}

	public int getQuestionsFetched() {
		return questionsFetched;
	}

	public void setQuestionsFetched(int questionsFetched) {
		this.questionsFetched = questionsFetched;
	}

	public String getTOTALQUESTIONS() {
		return TOTALQUESTIONS;
	}

	public TreeSet getmSeparatorsSet() {
		return mSeparatorsSet;
	}

	public void setmSeparatorsSet(TreeSet mSeparatorsSet) {
		this.mSeparatorsSet = mSeparatorsSet;
	}

	public void setTOTALQUESTIONS(String totalQuestions) {
		TOTALQUESTIONS = totalQuestions;
	}

	public AskandAnswerExpertQuestionData getAskandAnswerExpertQuestionData() {
		return questionData;
	}

	public void setAskandAnswerExpertQuestionData(
			AskandAnswerExpertQuestionData questionData) {
		this.questionData = questionData;
	}

	public List<AskandAnswerExpertQuestionList> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(AskandAnswerExpertQuestionList questionList) {
		this.questionList.add(questionList);

	}
	/**
	 * Inserts at pos and shifts later items. pos must lie between 0 and the current size, or add
	 * throws IndexOutOfBoundsException.
	 */
	public void setQuestionList(AskandAnswerExpertQuestionList questionList, int pos) {
		this.questionList.add(pos,questionList);

	}

	public Map<String, AskandAnswerUserData> getUsersMap() {
		return usersMap;
	}

	/**
	 * Puts one entry; a repeated userId replaces the earlier data.
	 */
	public void setUsersMap(String userId, AskandAnswerUserData data) {
		this.usersMap.put(userId, data);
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

	/**
	 * @return the myQuestion
	 */
	public boolean isMyQuestion() {
		return myQuestion;
	}

	/**
	 * @param myQuestion
	 *            the myQuestion to set
	 */
	public void setMyQuestion(boolean myQuestion) {
		this.myQuestion = myQuestion;
	}

}
