/*
 * Builds request parameters for question-and-answer and expert-chat endpoints, then hands them to
 * the inherited postData, getData or uploadFiles along with the caller's tag, which every method
 * passes through unchanged. Most question-list calls come in pairs. One member fills a map for a
 * POST, and the other writes nearly the same fields into an unencoded GET query string. The class
 * keeps no state of its own. User and profile values come from Utils.getUserId, the application's
 * profile data and SharedPrefUtils at call time. One order matters: the tag-only
 * askQuestionToExpert resends parameters that the full overload saved to shared preferences.
 */
package com.quavodor.modules.ana.model.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Each public method builds one request and returns once it has handed that request to the base
 * class. Only getAnswerInfo returns a value.
 */
public class AskAnswerManager extends Manager {

	/**
	 * The parser and listener go straight to Manager, which owns them. Nothing here keeps a
	 * reference.
	 */
	public AskAnswerManager(ApiParser apiParser,
			OnAPIResponseListener apiResponseHandler) {
		super(apiParser, apiResponseHandler);
	}

	/**
	 * Relies on Manager's no-argument constructor, so no parser or listener is supplied through
	 * this path.
	 */
	public AskAnswerManager() {
	}

	/**
	 * POST form of the question-list query. Filter ids are added only when a filter object is
	 * present, reports isFilterApplied, and holds a non-zero id, so 0 means "no filter". The
	 * curriculum, grade, offset and limit come from args as strings. A missing key puts a null
	 * value into the map.
	 */
	public void AskandAnswerQuestionList(String tag, Bundle args,
			AnAFilterData selectedTab) {
		Map<String, String> params = new HashMap<String, String>();
		if (selectedTab != null && selectedTab.isFilterApplied()) {
			if (selectedTab.getSelectedSubjectId() != 0) {
				params.put("subjectId", String.valueOf(selectedTab
						.getSelectedSubjectId()));
			}

			if (selectedTab.getSelectedChapterId() != 0) {
				params.put("chapterId", String.valueOf(selectedTab
						.getSelectedChapterId()));
			}
		}

		// The filter block only adds ids, so these shared fields are written the same way whether
		// or not a filter applied.
		params.put("curriculumId", args.getString("curriculumId"));
		params.put("gradeId", args.getString("gradeId"));
		params.put("expertQuestionList", String.valueOf(1));
		params.put("userDetailFlag", String.valueOf(1));
		params.put("expertAnswerQuestionList", String.valueOf(1));
		params.put("pagingFlag", String.valueOf(1));
		params.put("offset", args.getString("offset"));
		params.put("limit", args.getString("limit"));
		params.put("anaSourceId", "3");
		postData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList", null, params,
				tag);
	}

	/**
	 * GET twin of AskandAnswerQuestionList. Each value is concatenated without URL encoding. A
	 * missing args key therefore appears as the text "null". For example, offset "20" with no
	 * limit key yields "...offset=20&limit=null&anaSourceId=3".
	 */
	public void getAskandAnswerQuestionList(String tag, Bundle args,
			AnAFilterData selectedTab) {
		StringBuilder buff = new StringBuilder();
		if (selectedTab != null && selectedTab.isFilterApplied()) {
			if (selectedTab.getSelectedSubjectId() != 0) {
				// Each filter fragment ends with "&", so the fixed fields after it can be appended
				// without checking whether a filter was written.
				buff.append("subjectId=" + selectedTab.getSelectedSubjectId()
						+ "&");
			}

			if (selectedTab.getSelectedChapterId() != 0) {
				buff.append("chapterId=" + selectedTab.getSelectedChapterId()
						+ "&");
			}
		}

		buff.append("curriculumId=" + args.getString("curriculumId"))
				.append("&");
		buff.append("gradeId=" + args.getString("gradeId"))
				.append("&");
		buff.append("expertQuestionList=1").append("&");
		buff.append("userDetailFlag=1").append("&");
		buff.append("expertAnswerQuestionList=1").append("&");
		buff.append("pagingFlag=1").append("&");
		buff.append("offset=" + args.getString("offset"))
				.append("&");
		buff.append("limit=" + args.getString("limit")).append(
				"&anaSourceId=3");

		getData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList" + "?"
				+ buff.toString(), null, tag);
	}

	/**
	 * Recommended-question list sent as POST. The curriculum is always "0", and userId is added so
	 * the server can tailor the list.
	 */
	public void AsknAnswerRecommendedList(String tag, Bundle args,
			AnAFilterData selectedTab) {
		Map<String, String> params = new HashMap<String, String>();
		if (selectedTab != null && selectedTab.isFilterApplied()) {
			if (selectedTab.getSelectedSubjectId() != 0) {
				params.put("subjectId", String.valueOf(selectedTab
						.getSelectedSubjectId()));
			}

			if (selectedTab.getSelectedChapterId() != 0) {
				params.put("chapterId", String.valueOf(selectedTab
						.getSelectedChapterId()));
			}
		}

		// These puts run after the filter block, so a subjectId or chapterId in args replaces the
		// filter's value in the map. String.valueOf on a null string stores the text "null".
		if (args.containsKey("subjectId")) {
			params.put("subjectId",
					String.valueOf(args.getString("subjectId")));
		}

		if (args.containsKey("chapterId")) {
			params.put("chapterId",
					String.valueOf(args.getString("chapterId")));
		}
		params.put("curriculumId", "0");
		params.put("gradeId",
				args.getString("gradeId"));
		params.put("recommendedQuestionList", String.valueOf(1));
		params.put("userDetailFlag", String.valueOf(1));
		params.put("pagingFlag", String.valueOf(1));
		params.put("offset",
				args.getString("offset"));
		params.put("limit", args.getString("limit"));
		params.put("userId", Utils.getUserId());
		params.put("anaSourceId", "3");
		postData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList", null, params,
				tag);
	}

	/**
	 * GET twin of AsknAnswerRecommendedList. Unlike the map version, nothing replaces an earlier
	 * key. If the filter gives subjectId 5 and args gives "7", the query carries
	 * "subjectId=5&subjectId=7&".
	 */
	public void AsknAnswerGetRecommendedList(String tag, Bundle args,
			AnAFilterData selectedTab) {
		StringBuilder buff = new StringBuilder();
		if (selectedTab != null && selectedTab.isFilterApplied()) {
			if (selectedTab.getSelectedSubjectId() != 0) {
				buff.append("subjectId=" + selectedTab.getSelectedSubjectId()
						+ "&");
			}

			if (selectedTab.getSelectedChapterId() != 0) {
				buff.append("chapterId=" + selectedTab.getSelectedChapterId()
						+ "&");
			}
		}

		if (args.containsKey("subjectId")) {
			buff.append("subjectId="
					+ args.getString("subjectId") + "&");
		}

		if (args.containsKey("chapterId")) {
			buff.append("chapterId="
					+ args.getString("chapterId") + "&");
		}

		buff.append("curriculumId=0").append("&");
		buff.append("gradeId=" + args.getString("gradeId"))
				.append("&");
		buff.append("recommendedQuestionList=1").append("&");
		buff.append("userDetailFlag=1").append("&");
		buff.append("pagingFlag=1").append("&");
		buff.append("offset=" + args.getString("offset"))
				.append("&");
		buff.append("limit=" + args.getString("limit"))
				.append("&");
		buff.append("userId=" + Utils.getUserId()).append(
				"&anaSourceId=3");

		getData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList" + "?"
				+ buff.toString(), null, tag);
	}

	/**
	 * POST list that asks for answerable and expert questions together, plus a total count,
	 * through the two CommonConstants keys.
	 */
	public void postOpenQuestionList(String tag, Bundle args,
			AnAFilterData selectedTab) {
		Map<String, String> params = new HashMap<String, String>();
		if (selectedTab != null && selectedTab.isFilterApplied()) {
			if (selectedTab.getSelectedSubjectId() != 0) {
				params.put("subjectId", String.valueOf(selectedTab
						.getSelectedSubjectId()));
			}

			if (selectedTab.getSelectedChapterId() != 0) {
				params.put("chapterId", String.valueOf(selectedTab
						.getSelectedChapterId()));
			}
		}

		params.put("curriculumId", args.getString("curriculumId"));
		params.put("gradeId", args.getString("gradeId"));
		params.put("userDetailFlag", String.valueOf(1));
		params.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
		params.put("pagingFlag", String.valueOf(1));
		params.put("offset", args.getString("offset"));
		params.put("limit", args.getString("limit"));
		params.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));
		params.put("expertQuestionList", String.valueOf(1));
		params.put("anaSourceId", "3");
		postData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList", null, params,
				tag);

	}

	/**
	 * GET twin of postOpenQuestionList. It writes the literal names totalQuestions and
	 * answerableQuestionList where the POST version uses CommonConstants keys. The two only match
	 * if those constants hold the same text.
	 */
	public void getOpenQuestionList(String tag, Bundle args,
			AnAFilterData selectedTab) {
		StringBuilder buff = new StringBuilder();
		if (selectedTab != null && selectedTab.isFilterApplied()) {
			if (selectedTab.getSelectedSubjectId() != 0) {
				buff.append("subjectId=" + selectedTab.getSelectedSubjectId()
						+ "&");
			}

			if (selectedTab.getSelectedChapterId() != 0) {
				buff.append("chapterId=" + selectedTab.getSelectedChapterId()
						+ "&");
			}
		}

		buff.append("curriculumId=" + args.getString("curriculumId"))
				.append("&");
		buff.append("gradeId=" + args.getString("gradeId"))
				.append("&");
		buff.append("userDetailFlag=1").append("&");
		buff.append("totalQuestions=1").append("&");
		buff.append("pagingFlag=1").append("&");
		buff.append("offset=" + args.getString("offset"))
				.append("&");
		buff.append("limit=" + args.getString("limit")).append(
				"&");
		buff.append("answerableQuestionList=1").append("&");
		buff.append("expertQuestionList=1").append(
				"&anaSourceId=3");

		getData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList" + "?"
				+ buff.toString(), null, tag);

	}

	/**
	 * Search request. The same parameters go out as a multipart upload when at least one file is
	 * attached, and as a plain POST when files is null or empty.
	 */
	public void searchAskAnswer(String tag, int offset, int limit,
			String keyword, HashMap<String, File> files, String source) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userDetailFlag", String.valueOf(1));
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		// String.valueOf turns a null keyword into the text "null" rather than omitting the field.
		params.put(CommonConstants.KEYWORD, String.valueOf(keyword));
		params.put("source", source);
		params.put("anaSourceId", "3");
		if (files != null && files.size() > 0) {
			uploadFiles(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null,
					params, files, tag);
		} else {
			postData(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, params,
					tag);
		}

		MLog.d("ApiParser", "callSearchApiResponse");

	}

	/**
	 * Unlike the other GET builders, the search term is URL-encoded as UTF-8. A null searchTerm
	 * makes URLEncoder throw a NullPointerException before any request is made.
	 */
	public void instantSearchAskAnswer(String tag, int offset, int limit,
			String searchTerm) {
		MLog.d("ApiParser", "callSearchApiResponse");
		try {
			String url = "https://srv1.learnportal.example/askanswerapi/v1/getSearchResultForInstantSearch/?searchterm="
					+ URLEncoder.encode(searchTerm, "UTF-8") + "&truncationLength=45";
			getData(url, null, tag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posting an answer always goes through uploadFiles, even when files is null or empty. How an
	 * empty map is handled depends on Manager.
	 */
	public void addUserAnswer(String tag, int questionId, String html,
			HashMap<String, File> files) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", "" + questionId);
		params.put("html", html);
		params.put("userId", Utils.getUserId());
		params.put("anaSourceId", "3");
		uploadFiles("https://srv1.learnportal.example/askanswerapi/v1/putAnswer", null, params,
				files, tag);
	}

	/**
	 * Both branches target the same endpoint. A first ask uploads the full subject and chapter
	 * placement, the text, referer, paid status and files. A re-ask posts only questionId and
	 * userId and ignores files, html and all placement ids.
	 */
	public void askQuestion(String tag, int curriculum, int grade_id,
			int textbook, int questionId, int subjectId, int chapterId, String html,
			boolean hasQuestionId, String mnNewContact,
			HashMap<String, File> files, boolean isReAsk) {

		Map<String, String> params = new HashMap<String, String>();

		if (!isReAsk) {

			params.put("curriculumId", curriculum + "");
			params.put("gradeId", grade_id + "");
			params.put("subjectId", subjectId + "");
			params.put("textbookId", textbook + "");
			params.put("chapterId", chapterId + "");
			// hasQuestionId decides whether the questionId argument is sent at all. When it is
			// false, the int is ignored even if non-zero.
			if (hasQuestionId) {
				params.put("questionId", questionId + "");
			}
			params.put("referer", mnNewContact);
			params.put("html", html);
			// The profile object is fetched again for each field. A null profile would throw here,
			// since nothing guards it.
			params.put("userId", QuavodorApplication.getInstance()
					.getNewProfileData().getUserId() + "");
			MLog.d("REASK-QUES  ",
					QuavodorApplication.getInstance().getNewProfileData()
							.getUserId()
							+ "");
			params.put("isPaidUser", QuavodorApplication.getInstance()
					.getNewProfileData().getSubscriptionStatus()
					+ "");
			uploadFiles("https://srv1.learnportal.example/mn_ask_answer/api/putQuestion", null,
					params, files, tag);
		} else {
			if (hasQuestionId) {
				params.put("questionId", questionId + "");
			}
			params.put("userId", QuavodorApplication.getInstance()
					.getNewProfileData().getUserId()
					+ "");
			postData("https://srv1.learnportal.example/mn_ask_answer/api/putQuestion", null,
					params, tag);
		}

	}

	/**
	 * The source is only tested for emptiness. Any non-empty value, such as "home", sends the
	 * fixed value "SEARCH".
	 */
	public void getQuestionThread(String tag, String messageId,String source) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userDetailFlag", String.valueOf(1));
		params.put("isQuesitonLike", String.valueOf(1));
		params.put("questionId", messageId);
		params.put("anaSourceId", "3");		
		if(!TextUtils.isEmpty(source)){
			params.put("source", "SEARCH");
		}
		
		postData("https://srv1.learnportal.example/askanswerapi/v1/getAnswersForQuestion", null, params,
				tag);
	}

	/**
	 * likeQuestion and likeAnswer send identical requests. Whether the server treats the rating as
	 * a question or an answer rating is set only by the caller's isQuestion string.
	 */
	public void likeQuestion(String tag, int messageId, int rating,
			String isQuestion) {
		likeQuestionAnswer(tag, messageId, rating, isQuestion);
	}

	public void likeAnswer(String tag, int messageId, int rating,
			String isQuestion) {
		likeQuestionAnswer(tag, messageId, rating, isQuestion);
	}

	/**
	 * Shared body for both like methods. messageId and rating go out as decimal strings with no
	 * range checks.
	 */
	public void likeQuestionAnswer(String tag, int messageId, int rating,
			String isQuestion) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUserId());
		params.put("messageId", String.valueOf(messageId));
		params.put("rating", String.valueOf(rating));
		params.put("isQuestion", isQuestion);
		postData("https://srv1.learnportal.example/askanswerapi/v1/putMessageLike", null,
				params, tag);
	}

	/**
	 * The message id is sent under the key questionId even when isQuestion marks an answer. Free
	 * text is attached only for option id 3, and for that option a null otherText becomes "null".
	 */
	public void flagQuestionAnswer(String tag, String messageId,
			int inappropriateOptionId, String otherText, String isQuestion) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", messageId);
		params.put("userId", Utils.getUserId());
		params.put("isQuestion", isQuestion);
		params.put("inappropriateId", String.valueOf(inappropriateOptionId));
		if (inappropriateOptionId == 3) {
			params.put("otherSpecifyText", String.valueOf(otherText));
		}
		postData(CommonConstants.MN_ASKANDANSWER_FLAG_MARKED, null, params, tag);
	}

	/**
	 * Unlike flagQuestionAnswer, otherSpecifyText is always present. It holds the text for option
	 * id 9 and an empty string for every other id.
	 */
	public void expertRatingDownReason(String tag, String answerId,
			int inappropriateOptionId, String otherText) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("answerId", answerId);
		params.put("userId", Utils.getUserId());
		params.put("inappropriateId", String.valueOf(inappropriateOptionId));
		if (inappropriateOptionId == 9) {
			params.put("otherSpecifyText", String.valueOf(otherText));
		} else {
			params.put("otherSpecifyText", "");
		}

		postData(CommonConstants.MN_ASKANDANSWER_EXPERT_RATING_DOWN, null,
				params, tag);
	}

	/**
	 * The questionStatus value from args becomes a parameter name set to "1". If questionStatus is
	 * "myQuestion", the map gets myQuestion=1. If the key is missing, the map gets a null key.
	 */
	public void muQuestionAnswerData(String tag, Bundle args) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userDetailFlag", String.valueOf(1));
		params.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
		params.put("pagingFlag", String.valueOf(1));
		params.put("offset", args.getString("offset"));
		params.put("limit", args.getString("limit"));
		params.put(args.getString("questionStatus"), String.valueOf(1));
		params.put("userId", Utils.getUserId());
		params.put("anaSourceId", "3");
		postData("https://srv1.learnportal.example/askanswerapi/v1/getQuestionList", null, params,
				tag);
	}
	
	/**
	 * Subjects for the profile's board and grade. The board id is sent as curriculumId.
	 */
	public void getAnaSubjects(String tag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("resource", "subjects");		
		params.put("curriculumId", QuavodorApplication.getInstance().getNewProfileData().getBoardId()+"");
		params.put("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId()+"");
		postData("https://srv1.learnportal.example/mn_ask_answer/api/getContentMap", null, params, tag);
	}


	/**
	 * Same content-map endpoint as getAnaSubjects, narrowed to one subject and asking for its
	 * textbooks with chapters.
	 */
	public void getAnaChapters(String tag, int subjectId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("resource", "textbooksWithChapters");		
		params.put("curriculumId", QuavodorApplication.getInstance().getNewProfileData().getBoardId()+"");
		params.put("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId()+"");
		params.put("subjectId", subjectId+"");
		postData("https://srv1.learnportal.example/mn_ask_answer/api/getContentMap", null, params, tag);
	}

	/**
	 * Full expert question. The profile is fetched once and null-checked, so isPaidUser and mobile
	 * are left out rather than failing when no profile is loaded. userId comes from the logged-in
	 * id, not from the profile.
	 */
	public void askQuestionToExpert(String tag, String html,
			HashMap<String, File> files,int curriculumId, int gradeId,int subjectId,int textbookId,
			int chapterId,String referer) {
		NewProfileData newProfileData = QuavodorApplication.getInstance()
				.getNewProfileData();

		Map<String, String> params = new HashMap<String, String>();
		params.put("html", html);
		params.put("curriculumId",curriculumId+"");
		params.put("gradeId", gradeId+"");
		params.put("subjectId", subjectId+"");
		params.put("textbookId", textbookId+"");
		params.put("chapterId", chapterId+"");
		params.put("notificationUser",
				String.valueOf(SharedPrefUtils.getChatQuestionNotificationMode()));
		params.put("sourceKey", "connectExpert");
		params.put("referer", referer);
		params.put("userId",""+ QuavodorApplication.getInstance().getLoggedInUserId());

		if (newProfileData != null) {
			params.put("isPaidUser",String.valueOf(newProfileData.getSubscriptionStatus()));
			params.put("mobile",String.valueOf(newProfileData.getMobile10()));
		}
		// kept so the question can be re-sent later via askQuestionToExpert(String)
		SharedPrefUtils.savePostParamsQuestionInfo(html, curriculumId, gradeId , subjectId,textbookId,chapterId,referer);

		// The preference save above happens before this upload and does not depend on its outcome.
		uploadFiles("https://srv1.learnportal.example/mn_ask_answer/api/putQuestion", null,
				params, files, tag);
	}

	/**
	 * Resends using only stored values. It needs the full overload to have run first, or the
	 * parameter map comes from whatever SharedPrefUtils currently holds. Files are read from the
	 * map stored under the key "image[0]".
	 */
	public void askQuestionToExpert(String tag) {
		uploadFiles("https://srv1.learnportal.example/mn_ask_answer/api/putQuestion", null,
				SharedPrefUtils.getPostParamsHashMap(), SharedPrefUtils.getHashMap("image[0]"), tag);
	}

	/**
	 * openQuestions and myQuestions are sent as given, so callers pass 1 or 0 to switch the
	 * answerable and own-question lists. myQuestion is always "1" and myAnswer always "0".
	 */
	public void getChatQuestionList(String tag, int offset, int limit,
			int openQuestions, int myQuestions) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("answerableQuestionList", openQuestions + "");
		params.put("expertQuestionList", myQuestions + "");
		params.put("myAnswer", "0");
		params.put("myQuestion", "1");
		params.put("userId", QuavodorApplication.getInstance()
				.getLoggedInUserId()
				+ "");
		params.put("offset", offset + "");
		params.put("limit", limit + "");
		params.put("qType", "1");
		params.put("userDetailFlag", "1");
		params.put("pagingFlag", "1");
		params.put("totalQuestions", "1");
		postData("https://srv1.learnportal.example/expertapi/v1/getquestionlist", null, params, tag);

	}

	/**
	 * Takes no input. The rating type is fixed at "2".
	 */
	public void getQuestionRatingOptions(String tag) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("ratingType", "2");
		postData("https://srv1.learnportal.example/expertapi/v1/getstarratinglist", null, params, tag);
	}

	/**
	 * The questionId argument is sent as answerId. The +"" conversions turn null arguments into
	 * the text "null".
	 */
	public void putRating(String tag, String questionId, String option,
			String comment) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUserId()+"");
		params.put("answerId", questionId+"");
		params.put("rating", option+"");
		params.put("comment", comment+"");
		postData("https://srv1.learnportal.example/askanswerapi/v1/putanswerrating", null, params, tag);
	}

	/**
	 * The question id appears in both the URL path and the body. Attachments switch the call to
	 * uploadFiles, and a null or empty map uses a plain POST.
	 */
	public void putChat(String tag, String questionId, String html,
			HashMap<String, File> files) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUserId());
		params.put("questionId", questionId);
		params.put("html", html);
		params.put("chatAnswer", "1");
		params.put("isUserExpert", "0");

		if (files != null && files.size() > 0) {
			uploadFiles("https://srv1.learnportal.example/expertapi/v1"
					+ "/question/"
					+ questionId + "/_putAnswer", null, params, files, tag);
		} else {
			postData("https://srv1.learnportal.example/expertapi/v1/"
					+ "question/" + questionId + "/_putAnswer", null, params,tag);

		}
	}

	/**
	 * Always sent from the non-expert side, with isExpert fixed at "0".
	 */
	public void endChat(String tag, String questionId, String chatUserId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUserId());
		params.put("questionId", questionId);
		params.put("chatUserId", chatUserId);
		params.put("isExpert", "0");

		postData("https://srv1.learnportal.example/expertapi/v1/end_chat", null, params, tag);
	}

	/**
	 * Returns the exact URL it requested, including the unencoded questionId and expertSeal.
	 */
	public String getAnswerInfo(String tag, String questionId,
			String expertSeal) {
		String url = "https://srv1.learnportal.example/expertapi/v1/question/" + questionId
				+ "/_answers?expertSeal=" + expertSeal;
		getData(url, null, tag);
		return url;
	}

	/**
	 * The notification mode is read from preferences at send time, so a later change to that
	 * setting affects retries.
	 */
	public void sendQuestionNotification(String tag, int questionId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUserId()+"");
		params.put("questionId", questionId+"");
		params.put("notificationUser",SharedPrefUtils.getChatQuestionNotificationMode()+"");
		postData("https://srv1.learnportal.example/expertapi/v1/retryquestion", null, params, tag);
	}

	/**
	 * Sends only the question id. No user id is attached.
	 */
	public void chatToNormalQuestion(String tag, int questionId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", questionId+"");
		postData("https://srv1.learnportal.example/expertapi/v1/movechattonormalquestion", null, params, tag);
	}
	
	public void getConfig(String tag) {
		getData("https://srv1.learnportal.example/expertapi/v1/mnexpertconfig", null, tag);
	}
	
	/**
	 * expertId is placed directly in the path without encoding.
	 */
	public void getExpertDetail(String tag, String expertId) {
		getData("https://srv1.learnportal.example/expertapi/v1/expert/"
				+ expertId + "/_detail", null, tag);
	}
	
	/**
	 * Requests the same URL as getAnswerInfo with expertSeal fixed at 0, without returning it.
	 */
	public void getLeftTime(String tag, String questionId) {
		getData("https://srv1.learnportal.example/expertapi/v1/question/" + questionId
				+ "/_answers?expertSeal=" + 0, null, tag);
	}

	// Returns subjects and textbooks of a grade
	public void getFilteredSubjects(String tag, String boardId, String gradeId) {
		// The debug field follows the application's debugging status at call time, with "1" when
		// it is on and "0" otherwise.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUserId() + "");
		params.put("curriculumId", boardId + "");
		params.put("gradeId", gradeId + "");
		params.put(
				"debug",
				QuavodorApplication.getInstance().getDebuggingStatus() ? "1"
						: "0");
		postData("https://srv1.learnportal.example/expertapi/v1/getsubjecttextbookchapters",
				 null, params, tag);
	}

	/**
	 * Fetches the journey (current status) of a question.
	 */
	public void getQuestionStatus(String questionId, String tag) {
		// The bracketed filter key and the questionId are concatenated unencoded into the query
		// string.
		getData("https://srv1.learnportal.example/askanswerapi/v1/getquestionjourney?" + "filters" + "[questionId]"
				+ "=" + questionId, null, tag);
	}

	public void followQuestion(String tag, int i, String string) {
	}

	/**
	 * Interface fields are implicitly public, static and final. HOME_DEMO is therefore the same
	 * kind of constant as the three declared with explicit modifiers.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public interface EXPERT_MODE {
		public static final int DEFAULT = 1;
		public static final int TRAINEE_CHAT = 3;
		public static final int QA = 4;
		int HOME_DEMO = 5;
	}
}
