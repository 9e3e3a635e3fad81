package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

/**
 * A user from the "allUserArr" object of a question list, filled by Gson. The field names are the
 * JSON keys.
 */
public class AskandAnswerUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userFullName;
	private String userImageUrl;

	public String getId() {
		return id;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}
}
