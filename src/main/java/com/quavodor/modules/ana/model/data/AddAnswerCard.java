/*
 * Holds an answer-card type code fixed at construction and reports it through AnaCard.
 */
package com.quavodor.modules.ana.model.data;

public class AddAnswerCard implements AnaCard{
		
		int cardType ;

		public AddAnswerCard(int cardType) {
			this.cardType = cardType;
		}

		@Override
		public int getCardType() {
			return cardType;
		}

	}
