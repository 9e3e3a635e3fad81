package com.quavodor.application.model.data;

import java.io.Serializable;

/**
 * Base of every item shown in a list. The card type tells an adapter which view to use for the
 * item; its meaning is defined by each adapter.
 */
public class BaseCardItem implements Serializable {

	/**
	 * 0 until set.
	 */
	private int mnCardType;

	public int getMnCardType() {
		return mnCardType;
	}

	public void setMnCardType(int mnCardType) {
		this.mnCardType = mnCardType;
	}

}
