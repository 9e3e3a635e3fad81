/*
 * Holds one string key and value pair; toString returns only the value, which is also what
 * UserParser sorts these pairs by.
 */
package com.quavodor.modules.user_profile.user.model.data;

import com.quavodor.application.model.data.AppData;

public class Place extends AppData {
	String Key,value;
	
	@Override
	public String toString() {
		return value;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
}
