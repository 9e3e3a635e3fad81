/*
 * Pairs one question with one answer under an int key, and orders pairs by that key.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

public class AskandAnswerExpertQuestionList extends AnaCardTypeData implements
		Serializable, Comparable<AskandAnswerExpertQuestionList> {

	private static final long serialVersionUID = 1L;
	private AskandAnswerExpertQuestionData question;
	private AskandAnswerExpertAnswerData answer;
	private int key;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public AskandAnswerExpertQuestionData getQuestion() {
		return question;
	}

	public void setQuestion(AskandAnswerExpertQuestionData question) {
		this.question = question;
	}

	public AskandAnswerExpertAnswerData getAnswer() {
		return answer;
	}

	public void setAnswer(AskandAnswerExpertAnswerData answer) {
		this.answer = answer;
	}

	@Override
	public int compareTo(AskandAnswerExpertQuestionList another) {
		// Returns -1 when another's key is larger, 0 when the keys are equal, else 1, so sorting
		// yields ascending keys. For example, this=2 and another=7 give -1.
		if (another.getKey() > this.getKey())
			return -1;
		else if (another.getKey() == this.getKey())
			return 0;
		else
			return 1;
	}

}
