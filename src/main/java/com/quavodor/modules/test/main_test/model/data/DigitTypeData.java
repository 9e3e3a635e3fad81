/*
 * Holds a selection flag and an index for one entry. Both fields live only in memory and start as
 * false and 0.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

public class DigitTypeData extends AppData{

	private boolean isSlected;
	
	private int index;

	public boolean isSlected() {
		return isSlected;
	}

	public void setSlected(boolean isSlected) {
		this.isSlected = isSlected;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
