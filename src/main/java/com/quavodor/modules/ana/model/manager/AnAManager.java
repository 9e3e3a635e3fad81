/*
 * Builds the request parameters for asking a question, checking the question limit, checking
 * whether chat is allowed, fetching popular questions and tracking events, and passes each map to
 * the inherited postData or uploadFiles along with a caller tag. User, grade and subscription
 * values are read from the application singleton's profile at call time. The static trackANAEvents
 * makes a throwaway instance whose listener callbacks are all empty, so tracking results and
 * errors are dropped.
 */
package com.quavodor.modules.ana.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.ana.model.parser.AnaParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AnAManager extends Manager {

	/**
	 * error_text is sent as resourceId and event_type as eventType, and the tag is always
	 * "TRACK_ANA_EVENTS".
	 */
	public static void trackANAEvents(String userId, String error_text,
			String event_type) {
		AnAManager anAManager = new AnAManager(new AnaParser(),
				new OnAPIResponseListener() {

					@Override
					public void onAPIResponse(AppData data, String tag) {
					}

					@Override
					public void onAPIParsingException(JSONException e, String tag) {
					}

					@Override
					public void onInternalServerError(String tag, String errorBody) {

					}

				});

		anAManager.trackANAEvents("TRACK_ANA_EVENTS", userId, error_text,
				event_type);
	}

	public void trackANAEvents(final String tag, final String userId,
			final String resourceId, final String eventId) {
		HashMap<String, String> hashMap = new HashMap<>();
		// Each key is added only when its value is non-empty, because TextUtils.isEmpty counts
		// both null and "" as empty; for example, userId null, resourceId "" and eventId "15" send
		// only eventType=15.
		if (!TextUtils.isEmpty(userId)) {
			hashMap.put("userId", userId);
		}
		if (!TextUtils.isEmpty(resourceId)) {
			hashMap.put("resourceId", resourceId);
		}
		if (!TextUtils.isEmpty(eventId)) {
			hashMap.put("eventType", eventId);
		}
		String url = "https://api.example/expertapi/v1/eventtracking";
		postData(url, null, hashMap, tag);
	}

	public AnAManager(ApiParser parser, OnAPIResponseListener listener) {
		super(parser, listener);
	}

	public AnAManager() {
		super();
	}

	public AnAManager(Dao dao) {
		super(dao);
	}

	public void askQuestion(String tag, String html,
			HashMap<String, File> fileData, int curriculamId, int gradeId,
			int subjectId, int textbookTocId, int chapterId, String tocName) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("html", html);
		// Numeric IDs are sent as decimal strings, and textbookTocId goes under the key
		// textbookId.
		dataMap.put("curriculumId", "" + curriculamId);
		dataMap.put("gradeId", "" + gradeId);
		dataMap.put("subjectId", "" + subjectId);
		dataMap.put("textbookId", "" + textbookTocId);
		dataMap.put("chapterId", "" + chapterId);
		dataMap.put("referer", tocName);
		dataMap.put("userId", ""
				+ QuavodorApplication.getInstance().getLoggedInUserId());
		// A profile must already be loaded, because a null getNewProfileData() makes this chain
		// throw NullPointerException before any upload.
		dataMap.put("isPaidUser", ""
				+ QuavodorApplication.getInstance().getNewProfileData()
						.getSubscriptionStatus());
		// The same fixed anaSourceId value is sent by getUserQuestionAskLimit.
		dataMap.put("anaSourceId", "3");
		String url = "https://api.example/mn_ask_answer/api/putQuestion";
		uploadFiles(url, null, dataMap, fileData, tag);
	}

	public void getUserQuestionAskLimit(String tag, int subjectId) {
		// The user id comes from the profile here, while askQuestion uses getLoggedInUserId. It
		// also needs a loaded profile, or this line throws NullPointerException.
		String userId = ""
				+ QuavodorApplication.getInstance().getNewProfileData()
						.getUserId();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("anaSourceId", "3");
		dataMap.put("subjectId", ""+subjectId);
		dataMap.put("userId", userId);
		String url = "https://api.example/askanswerapi/v1/getuserquestionlimit";
		postData(url, null, dataMap, tag);
	}

	public void checkDOC_Freemium(String tag) {
		String userId;
		NewProfileData newProfileData = QuavodorApplication.getInstance()
				.getNewProfileData();
		// With no profile loaded, no request is sent, so the listener gets no callback for this
		// tag.
		if (newProfileData != null) {
			userId = "" + newProfileData.getUserId();
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("userId", userId);
			dataMap.put("mobile", ""
					+ newProfileData.getMobile10());
			String url = "https://api.example/askanswerapi/v2/chatallowed";
			postData(url, null, dataMap, tag);
		}

	}

	public void fetchPopularQues(String subjectId, String chapterId,
			int limit, int offset, String tag) {
		// A profile must be loaded, or this line throws NullPointerException.
		String gradeId = ""
				+ QuavodorApplication.getInstance().getNewProfileData()
						.getGradeId();
		String userId = ""
				+ QuavodorApplication.getInstance().getNewProfileData()
						.getUserId();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("userDetailFlag", "1");
		dataMap.put("gradeId", gradeId);
		dataMap.put("subjectId", subjectId);
		dataMap.put("chapterId", chapterId);
		dataMap.put("popularQuestionList", "1");
		dataMap.put("userId", userId);
		// Paging values go as decimal strings; for example, offset 20 with limit 10 sends "20" and
		// "10".
		dataMap.put("offset", "" + offset);
		dataMap.put("limit", "" + limit);
		String url = "https://api.example/askanswerapi/v1/getQuestionList/";
		postData(url, null, dataMap, tag);
	}

	/**
	 * Event-type codes meant for the static trackANAEvents's event_type argument, which sends them
	 * as eventType.
	 */
	public interface ANA_EVENTS {
		public String DOC_QUESTION_POSTED = "15";
		public String DOC_CHAT_CONNECTED = "16";
		public String DOC_CHAT_NOT_PICKED = "17";
		public String DOC_POST_ASK_ANSWER = "18";
		public String DOC_RETRY_ON_CHAT = "19";
		public String CHAT_ENDED = "20";
		public String DOC_CHAT_RATING = "21";
	}
}
