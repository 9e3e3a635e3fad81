/*
 * Stores the card type given to the constructor and returns it unchanged.
 */
package com.quavodor.modules.ana.model.data;

public class AnswerCard implements AnaCard{
	
	int cardType ;

	public AnswerCard(int cardType) {
		this.cardType = cardType;
	}

	@Override
	public int getCardType() {
		return cardType;
	}

}
