package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;

/**
 * The card of a popular question listed below the answers in the question detail list.
 */
public class PopularQuestionCard implements AnaCard {

	@Override
	public int getCardType() {
		return AnaQuestionDetailActivity.AnaCardType.POPULAR_QUESTIONS;
	}
}
