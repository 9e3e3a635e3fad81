package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;

/**
 * The card of the question itself at the top of the question detail list.
 */
public class QuestionCard implements AnaCard {

	@Override
	public int getCardType() {
		return AnaQuestionDetailActivity.AnaCardType.QUESTION;
	}
}
