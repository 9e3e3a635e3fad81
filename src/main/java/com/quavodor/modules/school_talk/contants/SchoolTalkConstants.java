package com.quavodor.modules.school_talk.contants;

public class SchoolTalkConstants {

	public interface ApiUrlConstants {
		public static final String API_CREATE_POST = "https://api.example/schoolapi/schools/";
		public static final String FINISH_UPLOAD = "https://api.example/contentapi/v1/tests?stats=true&entity=finish_upload";
	}

	public static interface RequestTagConstants {
	}

	/**
	 * These action names share the com.quavodor.school prefix, keeping them apart from actions
	 * defined elsewhere. Renaming one breaks any sender or receiver matching on it.
	 */
	public static final String CARD_POSTED = "com.quavodor.school.CARD_POSTED";
	public static final String CARD_ACTIONS = "com.quavodor.school.CARD_ACTIONS";
	public static final String FRIEND_REQUEST_SENT = "com.quavodor.school.FRIEND_REQUEST_SENT";
	public static final String B_SHOW_POST_LOADER="com.quavodor.school.SHOW_POST_LOADER";
	public static final String B_HIDE_POST_LOADER="com.quavodor.school.HIDE_POST_LOADER";
}
