/*
 * Serializable answer record made of string and int fields. It extends InitListener, inherits
 * getNoOfUp from it, and overrides the expert-seal accessors. Its natural order, used when answers
 * are sorted, compares the getNoOfUp values after Utils.convertStringToInt, so answers sort in
 * ascending order of that count.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.ana.utils.InitListener;
import com.quavodor.modules.ana.utils.Utils;

import java.io.Serializable;

public class AskandAnswerExpertAnswerData extends InitListener implements
		Serializable, Comparable<AskandAnswerExpertAnswerData> {
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * The key plays no part in compareTo; ordering depends only on getNoOfUp.
	 */
	private int key;
	private String threadId;
	private String isQuestion;
	private int likedBy;
	private String isExpert;
	private String hasExpertUp;
	private String lastAsked;
	private String noOfComments;
	private String expertSeal;
	private String linkedQustionAnswer;
	private String lastAskedTimeInWords;
	private boolean isShowHeader;

	/**
	 * @return the linkedQustionAnswer
	 */
	public String getLinkedQustionAnswer() {
		return linkedQustionAnswer;
	}

	/**
	 * @param linkedQustionAnswer
	 *            the linkedQustionAnswer to set
	 */
	public void setLinkedQustionAnswer(String linkedQustionAnswer) {
		this.linkedQustionAnswer = linkedQustionAnswer;
	}

	public String getLastAskedTimeInWords() {
		return lastAskedTimeInWords;
	}

	public void setLastAskedTimeInWords(String lastAskedTimeInWords) {
		this.lastAskedTimeInWords = lastAskedTimeInWords;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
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
	 * Overrides the InitListener accessor, storing the seal in this class's expertSeal field.
	 */
	@Override
	public String getExpertSeal() {
		return expertSeal;
	}

	@Override
	public void setExpertSeal(String expertSeal) {
		this.expertSeal = expertSeal;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public int getLikedBy() {
		return likedBy;
	}

	public void setLikedBy(int likedBy) {
		this.likedBy = likedBy;
	}

	/**
	 * A larger count on another gives -1, an equal count gives 0, otherwise 1. For example, this=3
	 * and another=5 return -1, so this answer sorts first.
	 */
	@Override
	public int compareTo(AskandAnswerExpertAnswerData another) {
		try {
			// The counts are strings, so each branch converts both through Utils before comparing
			// them as ints.
			if (Utils.convertStringToInt(another.getNoOfUp()) > Utils
					.convertStringToInt(this.getNoOfUp()))
				return -1;
			else if (Utils.convertStringToInt(another.getNoOfUp()) == Utils
					.convertStringToInt(this.getNoOfUp()))
				return 0;
			else
				return 1;

		} catch (Exception e) {
			// Any exception, including one from a null argument, is printed and yields -1, placing
			// this item before the other regardless of the counts.
			e.printStackTrace();
			return -1;
		}

	}

	public boolean isShowHeader() {
		return isShowHeader;
	}

	public void setShowHeader(boolean isShowHeader) {
		this.isShowHeader = isShowHeader;
	}
}
