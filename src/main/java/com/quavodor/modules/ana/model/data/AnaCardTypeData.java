package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Base of the Ask and Answer models that can sit in the question detail list. The card set with
 * seCardType tells the adapter how to show the item. The card is screen state: it is transient, so
 * neither Java serialization nor Gson touches it.
 */
public class AnaCardTypeData extends AppData {

	private transient AnaCard anaCard;

	public AnaCardTypeData() {
	}

	/**
	 * @return the card set with seCardType, or null when none was set
	 */
	public AnaCard getCardType() {
		return anaCard;
	}

	public void seCardType(AnaCard anaCard) {
		this.anaCard = anaCard;
	}
}
