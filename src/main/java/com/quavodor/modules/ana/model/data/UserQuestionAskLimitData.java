package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Result of the question-limit check: whether to warn the user before asking, and the warning.
 */
public class UserQuestionAskLimitData extends AppData {

	private boolean displayMessageStatus;
	private String message;

	public boolean isDisplayMessageStatus() {
		return displayMessageStatus;
	}

	public void setDisplayMessageStatus(boolean displayMessageStatus) {
		this.displayMessageStatus = displayMessageStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
