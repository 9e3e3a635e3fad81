/*
 * Holds the server base URLs as static strings, with QA and live hosts for the API, upload, test
 * and mobile-web servers declared side by side. API_SERVER picks the live API host by aliasing one
 * private constant. CommonConstants extends this class, so its fields can use DOMAIN_NAME_M_DOT
 * without qualifying it.
 */
package com.quavodor.application.constants;

public class AppConstants {

	private static final String LIVE_API_SERVER = "https://srv1.studyhub.example";
	private static final String COS_THETA_SERVER = "http://mathvendor.example";

	private static final String MN_QA_SERVER_QUAVODOR_NET = "https://www.learnportal-qa.example";
	private static final String MN_QA_SERVER_CBSE_LIVE = "https://cbselive.learnportal-qa.example";
	private static final String MN_QA_SERVER_99BY100 = "https://qaportal.example";

	public static final String QA_CRYSTAL_URL_DOMAIN = "learnportal-qa.example";
	public static final String QA_CRYSTAL_URL_DOMAIN_2 = "qaportal.example";
	public static final String LIVE_CRYSTAL_URL_DOMAIN = "learnportal.example";
	public static final String CRYSTAL_URL = "learnportal.example";

	/**
	 * This is a compile-time constant, so Java inlines its value into each class that reads it;
	 * pointing it at another host only takes effect in classes that are recompiled.
	 */
	public static final String API_SERVER = LIVE_API_SERVER;

	public static final String WWW_QUAVODOR_COM = "https://www.learnportal.example";

	/**
	 * This is URL for Upload server for Media File Upload
	 * 
	 */

	public static final String MN_UPLOAD_SERVER = "https://upld1.learnportal.example";
	
	/**
	 * The QA upload host uses plain http, while the live one uses https and has the same value as
	 * MN_UPLOAD_SERVER.
	 */
	public static final String UPLOAD_SERVER_QA = "http://upload.learnportal-qa.example";
	public static final String UPLOAD_SERVER_LIVE = "https://upld1.learnportal.example";

	public static final String SRV1_QA_SERVER = "https://srv1.studyhub-qa.example";
	public static final String TEST_API_SERVER = "https://onlinetest.studyhub.example";
	private static final String TEST_LIVE_API_SERVER = "https://onlinetest.studyhub.example";
	private static final String TEST_QA_API_SERVER = "https://onlinetest.studyhub-qa.example";

	// server url for redirection from app
	private static final String LIVE_SERVER_M_DOT = "https://m.learnportal.example";
	/**
	 * Public copy of the m-dot host; CommonConstants.MN_PURCHASE_PAGE_WITH_AUTO_LOGIN is built
	 * from it.
	 */
	public static final String DOMAIN_NAME_M_DOT = "https://m.learnportal.example";

}
