package com.quavodor.modules.ana.model.data;

/**
 * A card shown in the question detail list. getCardType gives the adapter's view type (the values
 * of AnaQuestionDetailActivity.AnaCardType).
 */
public interface AnaCard {

	int getCardType();
}
