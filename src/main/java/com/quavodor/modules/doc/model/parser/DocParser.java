/*
 * Turns JSON responses from the ask-and-answer, chat and rating endpoints into AppData results,
 * with parseApiResponse choosing a parser by the request tag. The instance fields hold the details
 * of a question being asked; they are set through the long constructor and are used only when the
 * ask-question result is built. The static helpers walk the nested question, answer and user
 * objects to fill one AskandAnswerInitData, and both the expert-answer and chat-question-list
 * parses use them. Some branches also write shared preferences, the rate options kept by
 * DocManager, or the static search fields of CommonConstants.
 */
package com.quavodor.modules.doc.model.parser;

import android.os.Bundle;

import com.google.gson.Gson;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AnAConfigData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.utils.DateComparator;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.manager.DocManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every tag. An instance built with the no-argument constructor leaves the
 * question fields at 0, null or false, and the ask-question parse copies them as they are.
 */
public class DocParser implements ApiParser {

	/**
	 * Log tag for the subject, textbook and chapter messages in parseUtilForAskandAnswerSubjects.
	 */
	static String TAG = DocParser.class.getSimpleName();
	private int curriculumId;
	private int gradeId;
	private int subjectId;
	private String ques;
	private boolean isRepeat;
	private String referer;
	private int textbookId;
	private int chapterId;
	private int questionId;

	public DocParser() {
	}

	/**
	 * The parameter order (textbookId and questionId before subjectId) differs from the order of
	 * the assignments below, so callers must match arguments to positions with care.
	 */
	public DocParser(int curriculumId, int gradeId, int textbookId,
			int questionId, int subjectId, int chapterId, String ques,
			boolean isRepeat, String referer) {
		this.curriculumId = curriculumId;
		this.gradeId = gradeId;
		this.subjectId = subjectId;
		this.ques = ques;
		this.isRepeat = isRepeat;
		this.referer = referer;
		this.textbookId = textbookId;
		this.chapterId = chapterId;
		this.questionId = questionId;
	}

	/**
	 * Tags are matched exactly and case-sensitively, and an unknown tag returns null. A null tag
	 * throws NullPointerException at the first comparison.
	 */
	@Override
	public AppData parseApiResponse(String url, String response, String tag)
			throws JSONException {
		if (tag.equals("ASKANSWER_ASK_QUESTION_TAG")) {
			return parseAskQuestionResponse(response);
		} else if (tag.equals("req_tag_get_filtered_subjects")) {
			return parseFilteredSubject(response);
		} else if ("CHECK_DOC_FREEMIUM".equals(tag)) {
			return parseFreemiumCheckResponse(response);
		} else if (tag.equals("req_tag_get_config")) {
			return parseConfigApi(response);
		} else if ("GET_CHAT_EXPERT_DETAIL".equals(tag)) {
			return parseGetAssignedExpert(response);
		} else if (tag.equals("req_tag_end_chat")
				|| tag.equals("req_tag_send_notification")) {
			// End-chat and send-notification replies are not parsed: the raw response string is
			// returned as the data.
			AppData AppData = new AppData();
			AppData.setData(response);
			return AppData;
		} else if (tag.equals("req_tag_move_ques_to_normal")) {
			return parseNormalAsked(response);
		} else if (tag.equals("REQ_TAG_GET_LEFT_TIME")) {
			return parseLeftTimeApiResponse(response);
		} else if (tag.equals("req_tag_get_expertid")) {
			return parseExpertInfo(response);
		} else if (tag.equals("req_tag_send_rating")) {
			AppData AppData = new AppData();
			AppData.setData(response);
			return AppData;
		} else if (tag.equals("req_tag_get_rating_options")) {
			return getRatingOption(response);
		} else if (tag.equals("req_tag_get_ans_info")) {
			return parseAnswerInfo(response);
		} else if (tag.equals("req_tag_get_chat_questionlist")) {
			// Parses the chat question list in compact form, keeping one answer per question, with
			// no search handling.
			return parseChatQuestionsResponse(response, false, false, "");
		} else if ("ANA_ASK_QUESTION".equals(tag)) {
			// Uses the same parser as the first tag, so both ask routes produce an AddAsnwerData.
			return parseAskQuestionResponse(response);
		}
		return null;
	}

	/**
	 * An error object takes precedence over status. On status 1 with data, only shared preferences
	 * are written, and the returned AppData carries neither data nor an error.
	 */
	private AppData parseFreemiumCheckResponse(String response)
			throws JSONException {
		AppData AppData = new AppData();
		JSONObject responseObject = new JSONObject(response);
		if (responseObject.has("error")) {
			JSONObject errorObject = responseObject
					.getJSONObject("error");
			AppData.setErrorCode(errorObject.getInt("code"));
			AppData.setErrorMessage(errorObject
					.getString("message"));
		} else {
			int status = responseObject.getInt("status");
			if (status == 1
					&& responseObject.has("data")) {
				JSONObject dataJson = responseObject
						.getJSONObject("data");
				// allowed arrives as text, and any value that parses to a positive int counts as
				// allowed. For example, "1" gives true, while "0" or a non-number (parsed as 0)
				// gives false.
				boolean allowed = AppUtils.parseInt(
						dataJson.optString("allowed"), 0) > 0;
				SharedPrefUtils
						.setDOCFreemiumConfig(
								allowed,
								AppUtils.parseInt(
										dataJson.optString("questionCount"), 0));
			}

		}
		return AppData;
	}

	/**
	 * Returns null unless status is 1 and data is an object. The data object is serialized again
	 * and handed to the static subject parser. A missing status throws JSONException.
	 */
	private AppData parseFilteredSubject(String response) throws JSONException {
		JSONObject responseObj;

		responseObj = new JSONObject(response);
		if (responseObj.getInt("status") == 1) {
			JSONObject dataJson = responseObj.optJSONObject("data");
			if (dataJson != null) {
				return parseUtilForAskandAnswerSubjects(dataJson.toString());
			}
		}

		return null;
	}

	/**
	 * A null, empty or literal "null" response yields null. Any other response yields an
	 * AddAsnwerData that carries this parser's question fields plus a status and a message.
	 */
	private AppData parseAskQuestionResponse(String response)
			throws JSONException {
		if (response != null && !response.equalsIgnoreCase("null")
				&& !response.isEmpty()) {
			AskandAnswerInitData init = null;
			AddAsnwerData addAnswer = new AddAsnwerData();
			addAnswer.setAskQuestionJsonString(response);
			addAnswer.setCurriculumId(curriculumId);
			addAnswer.setGradeId(gradeId);
			addAnswer.setSubjectId(subjectId);
			addAnswer.setQues(ques);
			addAnswer.setIsRepeat(isRepeat);
			addAnswer.setReferer(referer);
			addAnswer.setTextbookId(textbookId);
			addAnswer.setChapterId(chapterId);
			addAnswer.setQuestionId(questionId);

			// Keys are checked in priority order: error means failure, Message means the question
			// was accepted, and anything else is read as a list of expert answers returned at
			// once.
			try {
				JSONObject jObj = new JSONObject(response);
				if (jObj.has("error")) {
					addAnswer.setMessage(jObj
							.optString("error"));
					addAnswer.setStatus(false);
				} else if (jObj.has("Message")) {
					String msg = jObj
							.getString("Message");
					// optInt gives 0 when questionId is absent, and that value replaces the id
					// given at construction.
					int questionId = jObj.optInt("questionId");
					addAnswer.setQuestionId(questionId);
					addAnswer.setMessage(msg);
					addAnswer.setStatus(true);
					// The order is curriculum, grade, textbook, subject, chapter, then the
					// question text.
					addAnswer.setResponseArray(new String[] { curriculumId + "",
							gradeId + "", textbookId + "", subjectId + "",
							chapterId + "", ques });
				} else {
					// The shared search flag is reset and then passed as isShowAllAnswer, which is
					// therefore false here, so each question keeps only its first answer.
					CommonConstants.isSearch = false;
					init = parseExpertAnswerResponse(response,
							CommonConstants.isSearch, false, "");
					addAnswer.setMessage(null);
					addAnswer.setStatus(true);
					addAnswer.setResponseArray(new String[] { curriculumId + "",
							gradeId + "", textbookId + "", subjectId + "",
							chapterId + "", ques });
				}
			} catch (JSONException e) {
				// A malformed response is reported as a failure with a fixed message, and the init
				// data stays null.
				addAnswer
						.setMessage("Sorry! Something went wrong. Please try again later.");
				addAnswer.setStatus(false);
			}
			addAnswer.setAskandAnswerInitData(init);
			return addAnswer;
		}
		return null;
	}

	/**
	 * Reads questionList and allUserArr at the top level of the response, unlike
	 * parseChatQuestionsResponse, which reads them under data. Any JSONException while reading
	 * yields null rather than a partial result.
	 */
	public static AskandAnswerInitData parseExpertAnswerResponse(
			String response, boolean isShowAllAnswer, boolean isSearch,
			String viewAllType) {
		Gson gson = new Gson();
		AskandAnswerInitData init = new AskandAnswerInitData();
		try {

			JSONObject mailObj = new JSONObject(response);
			init.setTOTALQUESTIONS(mailObj
					.optString(CommonConstants.TOTAL_QUESTIONS));
			getAskAndAnswerQuestionList(mailObj, gson, init, isShowAllAnswer,
					isSearch, viewAllType);
			getAskAndAnswerUserList(mailObj, gson, init);

		} catch (JSONException e) {
			return null;
		}
		return init;
	}

	/**
	 * Visits the questionList keys in the JSON object's iteration order; a missing questionList
	 * throws. With isShowAllAnswer, each question is mapped whole through Gson and may gain
	 * answers according to the view type; otherwise getQuestionsandAnswers keeps only the first
	 * answer. fetchedQuesCounter counts every key visited, including keys whose compact parse
	 * failed silently.
	 */
	private static void getAskAndAnswerQuestionList(JSONObject mailObj,
			Gson gson, AskandAnswerInitData init, boolean isShowAllAnswer,
			boolean isSearch, String viewAllType) throws JSONException {
		JSONObject namesObj = mailObj.getJSONObject("questionList");
		if (namesObj != null && namesObj.length() > 0) {
			Iterator<String> iterStatus = namesObj.keys();
			// Both counters rise once per key. After the increments, counter equals the zero-based
			// index of the current key and fetchedQuesCounter equals that index plus one.
			int counter = -1;
			int fetchedQuesCounter = 0;
			while (iterStatus.hasNext()) {
				fetchedQuesCounter++;
				counter++;
				String key = iterStatus.next();
				JSONObject objName = namesObj.getJSONObject(key);
				if (isShowAllAnswer) {
					AskandAnswerExpertQuestionData expertAnsData = gson
							.fromJson(objName.toString(),
									AskandAnswerExpertQuestionData.class);
					expertAnsData.setId(objName.getString("id"));

					if (viewAllType
							.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
						getAnswerObject(objName, expertAnsData, viewAllType);
					} else if (viewAllType
							.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {
						// For my questions, answers are attached only when the question itself has
						// an expert seal or an expert upvote, each compared as the text "1".
						if (expertAnsData.getExpertSeal().equalsIgnoreCase("1")
								|| expertAnsData.getHasExpertUp()
										.equalsIgnoreCase("1")) {
							getAnswerObject(objName, expertAnsData, viewAllType);
						}
					}
					AskandAnswerExpertQuestionList list = new AskandAnswerExpertQuestionList();
					list.setQuestion(expertAnsData);
					// Keys must be integer strings. A non-numeric key throws
					// NumberFormatException, which is not a JSONException and so passes through
					// the callers' catch blocks.
					list.setKey(Integer.parseInt(key));
					if (isSearch) {
						setSearchAnser(objName, list);
					}
					init.setQuestionList(list);
					if (isSearch
							&& counter == (namesObj.length() - 1)
							&& (CommonConstants.size - CommonConstants.counter) == 5) {
						init.setQuestionList(null);
						init.addSearchListPos(init.getQuestionList().size() - 1);
						CommonConstants.counter = init.getQuestionList().size() - 1;
						CommonConstants.size = init.getQuestionList().size() - 1;
					}
				} else {
					getQuestionsandAnswers(objName, gson, init, key);
				}
			}
			init.setQuestionsFetched(fetchedQuesCounter);
		}
	}

	/**
	 * Each user is keyed by the id inside its own object, not by the JSON key. Values that are not
	 * objects are skipped, and a missing allUserArr leaves the map untouched.
	 */
	private static void getAskAndAnswerUserList(JSONObject mailObj, Gson gson,
			AskandAnswerInitData init) throws JSONException {
		JSONObject usersObj = mailObj.optJSONObject("allUserArr");
		if (usersObj != null) {
			Iterator<String> iterStatus = usersObj.keys();
			String userKey;
			while (iterStatus.hasNext()) {
				userKey = iterStatus.next();
				// user keys are expected to be numeric
				Double.parseDouble(userKey);
				if (usersObj.optJSONObject(userKey) != null) {
					AskandAnswerUserData uData = gson.fromJson(usersObj
							.optJSONObject(userKey).toString(),
							AskandAnswerUserData.class);
					init.setUsersMap(String.valueOf(uData.getId()), uData);
				}
			}
		}
	}

	/**
	 * For my questions, the first answer in iteration order with an expert seal or expert upvote
	 * becomes the question's answer, and the method returns at once. For my answers, every answer
	 * by the current user is collected, and after the loop the list overload picks one of them.
	 * Any other view type attaches nothing.
	 */
	public static void getAnswerObject(JSONObject objName,
			AskandAnswerExpertQuestionData expertAnsData, String viewAllType)
			throws JSONException {
		AskandAnswerExpertAnswerData answerData = null;
		JSONObject AnswerObj = objName.optJSONObject("Answer");
		if (AnswerObj != null && AnswerObj.length() > 0) {
			Iterator<String> iterStatus = AnswerObj.keys();
			JSONObject answObj;
			while (iterStatus.hasNext()) {
				String key = iterStatus.next();
				answObj = AnswerObj.getJSONObject(key);
				answerData = new AskandAnswerExpertAnswerData();
				answerData = setAnswerObject(answerData, answObj);
				if (viewAllType.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {
					if (answerData.getExpertSeal().equalsIgnoreCase("1")
							|| answerData.getHasExpertUp().equalsIgnoreCase("1")) {
						expertAnsData.setAnswerData(answerData);
						return;
					}
				} else if (viewAllType.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
					if (answerData.getUserId().equalsIgnoreCase(
							AppUtils.getUserId())) {
						expertAnsData.addAnswersList(answerData);
					}
				}

			}
		}
		// Picks from whatever the question's answer list now holds, which for my answers means the
		// current user's answers gathered above.
		if (viewAllType.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
			answerData = getAnswerObject(expertAnsData);
			expertAnsData.setAnswerData(answerData);
		}
	}

	/**
	 * Returns null for no answers and the only entry for one. With more, the list is sorted by the
	 * answer type's natural order, and every answer whose upvote count equals that of the last
	 * element is kept. For example, if the counts after sorting read 2, 5, 5, both answers with 5
	 * are kept, sorted with DateComparator, and the last one is returned.
	 */
	public static AskandAnswerExpertAnswerData getAnswerObject(
			AskandAnswerExpertQuestionData expertAnsData) {
		ArrayList<AskandAnswerExpertAnswerData> answerList = expertAnsData
				.getAnswersList();
		if (answerList.size() == 0) {
			return null;
		} else if (answerList.size() == 1) {
			return expertAnsData.getAnswersList().get(0);
		} else if (answerList.size() > 1) {
			Collections.sort(answerList);
			ArrayList<AskandAnswerExpertAnswerData> tempAnswerList = new ArrayList<AskandAnswerExpertAnswerData>();
			for (int i = 0; i <= (answerList.size() - 1); i++) {
				AskandAnswerExpertAnswerData answer1 = answerList.get(i);
				AskandAnswerExpertAnswerData answer2 = answerList.get(answerList
						.size() - 1);
				// Upvote counts are stored as strings and compared after conversion to int through
				// AppUtils.
				if (AppUtils.convertStringToInt(answer1.getNoOfUp()) == AppUtils
						.convertStringToInt(answer2.getNoOfUp())) {
					tempAnswerList.add(answer1);
				}
			}
			// A single match is returned without the date sort.
			if (tempAnswerList.size() == 1) {
				return tempAnswerList.get(tempAnswerList.size() - 1);
			}
			Collections.sort(tempAnswerList, new DateComparator());
			for (int i = 0; i < tempAnswerList.size(); i++) {
			}
			return tempAnswerList.get(tempAnswerList.size() - 1);
		}
		return null;
	}

	/**
	 * Only the first key of the Answer object is used as the search result's answer. A
	 * JSONException from a missing required field is printed, and the list is left without an
	 * answer.
	 */
	public static void setSearchAnser(JSONObject object,
			AskandAnswerExpertQuestionList list) {
		AskandAnswerExpertAnswerData answerData = null;
		try {
			JSONObject mainAnsObj = object.optJSONObject("Answer");
			if (mainAnsObj != null) {
				Iterator<String> iterAnswerObj = mainAnsObj.keys();
				JSONObject answObj = mainAnsObj.optJSONObject(iterAnswerObj
						.next());
				if (answObj != null) {
					answerData = new AskandAnswerExpertAnswerData();
					answerData = setAnswerObject(answerData, answObj);
					list.setAnswer(answerData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the given answer in place and returns the same instance. Fields read with getString
	 * are required and throw JSONException when missing; linkedQustionAnswer and noOfComments
	 * default to the empty string. The raw html is kept in htmlOrg, and a copy passed through
	 * CommonUtils.removeMathTag goes to html.
	 */
	public static AskandAnswerExpertAnswerData setAnswerObject(
			AskandAnswerExpertAnswerData answerData, JSONObject answerObj)
			throws JSONException {
		String html, htmlOrg;
		answerData.setLinkedQustionAnswer(answerObj
				.optString("linkedQustionAnswer"));
		answerData.setId(answerObj.getString("id"));
		answerData.setUserId(answerObj.getString("userId"));
		htmlOrg = answerObj.getString("html");
		answerData.setHtmlOrg(htmlOrg);
		html = CommonUtils.removeMathTag(htmlOrg);
		answerData.setHtml(html);
		answerData.setLastAsked(answerObj.getString("lastAsked"));
		answerData.setNoOfComments(answerObj
				.optString("noOfComments"));
		answerData.setIsExpert(answerObj.getString("isExpert"));
		answerData.setHasExpertUp(answerObj
				.getString("hasExpertUp"));
		answerData.setExpertSeal(answerObj.getString("expertSeal"));
		answerData.setNoOfInappAttempt(answerObj
				.getString("noOfInappAttempt"));
		answerData.setNoOfUp(answerObj.getString("noOfUp"));

		return answerData;
	}

	/**
	 * Compact form: attaches only the first answer in the Answer object's iteration order and maps
	 * the question through Gson. Any exception, including one from a non-numeric key, is printed,
	 * and the question never reaches init because setQuestionList is called last.
	 */
	private static void getQuestionsandAnswers(JSONObject objmain,
			Gson gson, AskandAnswerInitData init, String key) {

		JSONObject AnswerObj;
		try {
			AskandAnswerExpertQuestionList list = new AskandAnswerExpertQuestionList();
			AnswerObj = objmain.optJSONObject("Answer");
			if (key.equalsIgnoreCase("5309")) {
				int x = 0;
			}
			if (AnswerObj != null) {
				Iterator<String> iterAnswerObj = AnswerObj.keys();
				JSONObject objName = AnswerObj.optJSONObject(iterAnswerObj
						.next());
				if (key.equalsIgnoreCase("4")) {
					int x = 0;
				}
				if (objName != null) {
					AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
					answerData = setAnswerObject(answerData, objName);
					list.setAnswer(answerData);
				}
			}
			list.setQuestion(gson.fromJson(objmain.toString(),
					AskandAnswerExpertQuestionData.class));
			list.setKey(Integer.parseInt(key));

			init.setQuestionList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only writes settings and returns null on every path. CHAT_WAIT_TIME is read in minutes and
	 * stored in milliseconds (3 becomes 3 × 60 × 1000 = 180000), and a missing value stores 0. The
	 * default question texts are stored only when the array is present and non-empty.
	 */
	private AppData parseConfigApi(String response) {
		try {
			JSONObject configJsonObj = new JSONObject(response);
			if (configJsonObj.getInt("status") == 1
					&& configJsonObj.has("data")) {
				JSONObject dataConfig = configJsonObj
						.optJSONObject("data");
				SharedPrefUtils.putChatWaitingTime(dataConfig
						.optInt("CHAT_WAIT_TIME") * 60 * 1000);
				if (dataConfig
						.has("IMAGE_QUESTION_DEFAULT_TEXT")
						&& dataConfig
								.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT") != null
						&& dataConfig
								.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT")
								.length() > 0) {
					SharedPrefUtils
							.putDefaultQuestionText(dataConfig
									.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On status 1, the expert's user id, the group id (as questionId) and the chat time go into a
	 * Bundle, with a non-numeric e_chat_time becoming 0. Any other status requires an error object
	 * with a code and a message, or JSONException is thrown.
	 */
	private AppData parseGetAssignedExpert(String response)
			throws JSONException {
		AppData AppData = new AppData();
		JSONObject configJsonObj = new JSONObject(response);
		if (configJsonObj.getInt("status") == 1) {
			JSONObject dataconfig = configJsonObj
					.getJSONObject("data");
			Bundle bundle = new Bundle();
			bundle.putString("userId",
					dataconfig.getString("e_user_id"));
			bundle.putString("questionId",
					dataconfig.getString("e_group_id"));
			bundle.putInt("chatEndTime", AppUtils.parseInt(
					dataconfig.getString("e_chat_time"), 0));
			AppData.setData(bundle);
		} else {
			JSONObject errorConfig = configJsonObj
					.getJSONObject("error");
			AppData.setErrorCode(errorConfig.getInt("code"));
			AppData.setErrorMessage(errorConfig
					.getString("message"));
		}

		return AppData;
	}

	/**
	 * On status 1, the raw response string is the data. Otherwise the error fields are copied when
	 * present, with the code defaulting to 0, and an AppData without data is returned.
	 */
	private AppData parseNormalAsked(String response) throws JSONException {
		JSONObject configJsonObj = new JSONObject(response);
		AppData AppData = new AppData();
		if (configJsonObj.getInt("status") == 1) {
			AppData.setData(response);
			return AppData;
		} else if (configJsonObj.has("error")) {
			JSONObject errorConfig = configJsonObj
					.getJSONObject("error");
			AppData.setErrorCode(errorConfig.optInt("code",
					0));
			AppData.setErrorMessage(errorConfig
					.optString("message"));
		}
		return AppData;
	}

	/**
	 * timeLeft defaults to 0. A response without status 1 must carry an error object with a
	 * message, or JSONException is thrown.
	 */
	private AppData parseLeftTimeApiResponse(String response)
			throws JSONException {
		AnAConfigData anaConfigData = new AnAConfigData();
		JSONObject configJsonObj = new JSONObject(response);
		if (configJsonObj.has("status")
				&& configJsonObj.getInt("status") == 1) {
			anaConfigData.setChatMaxTime(configJsonObj.getJSONObject(
					"data").optInt("timeLeft", 0));
		} else {
			JSONObject errorConfig = configJsonObj
					.getJSONObject("error");
			anaConfigData.setErrorCode(errorConfig
					.optInt("code"));
			anaConfigData.setErrorMessage(errorConfig
					.getString("message"));
		}
		return anaConfigData;
	}

	/**
	 * A missing data object leaves the data null. A status other than 1 returns an empty AppData
	 * with no error set.
	 */
	private AppData parseExpertInfo(String response) throws JSONException {
		JSONObject configJsonObj = new JSONObject(response);
		AppData AppData = new AppData();
		if (configJsonObj.getInt("status") == 1) {
			AppData.setData(configJsonObj.optJSONObject("data"));
		}
		return AppData;
	}

	/**
	 * Each option is both returned in a map keyed by category name and saved through a fresh
	 * DocManager. A status other than 1 sets error code 2 and no data.
	 */
	private AppData getRatingOption(String response) throws JSONException {
		AppData appData = new AppData();
		JSONObject ratingJsonObj = new JSONObject(response);
		if (ratingJsonObj.getInt("status") == 1) {
			JSONObject ratingData = ratingJsonObj
					.optJSONObject("data");
			// A missing "data", or an empty array in its place, counts as an empty "data".
			if (ratingData == null) {
				ratingData = new JSONObject();
			}
			// Stored options are cleared only when the new data has at least one category, so an
			// empty reply keeps the previously stored set.
			if (ratingData.length() > 0) {
				new DocManager().clearRateOptions();
			}
			Map<String, List<RateData>> ratingMap = new HashMap<String, List<RateData>>();
			Iterator<String> iter = ratingData.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONArray ratingArray = ratingData.optJSONArray(key);
				// Values under a category that are not arrays are skipped. Each array entry must
				// be an object with id and description.
				if (ratingArray != null) {
					List<RateData> list = new ArrayList<RateData>();
					for (int i = 0; i < ratingArray.length(); i++) {
						RateData rateData = new RateData();
						JSONObject object = ratingArray.getJSONObject(i);
						rateData.setRateCategoryName(key);
						rateData.setId(object.getString("id"));
						rateData.setDescription(object
								.getString("description"));
						list.add(rateData);
						new DocManager().enterRateOptions(rateData);
					}
					ratingMap.put(key, list);
				}
			}
			appData.setData(ratingMap);
		} else {
			appData.setErrorCode(2);
		}
		return appData;
	}

	/**
	 * On status 1, the data object and its Question object are both required. Answers all write
	 * into the same answerData, so with several answers the last one in iteration order wins.
	 */
	private AppData parseAnswerInfo(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		AppData appData = new AppData();

		if (object.getInt("status") == 1) {
			JSONObject data = object.optJSONObject("data");
			AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();

			JSONObject AnswerObj = data.optJSONObject("Answer");

			if (AnswerObj != null && AnswerObj.length() > 0) {
				Iterator<String> iterStatus = AnswerObj.keys();
				while (iterStatus.hasNext()) {
					String key = iterStatus.next();
					JSONObject answer = AnswerObj.getJSONObject(key);

					answerData.setId(answer.getString("id"));
					String htmlOrg = answer.getString("html");
					answerData.setHtmlOrg(htmlOrg);
					String html = CommonUtils.removeMathTag(htmlOrg);
					answerData.setHtml(html);
					answerData.setExpertSeal(answer
							.getString("expertSeal"));
					// isExpert is taken from the data's expertId, not from the answer object.
					answerData.setIsExpert(data
							.optString("expertId"));
				}

			}

			JSONObject questionObject = data.optJSONObject("Question");

			AskandAnswerExpertQuestionData questionData = new AskandAnswerExpertQuestionData();
			questionData.setAnswerData(answerData);
			questionData.setId(questionObject.getString("id"));
			String html1 = questionObject.getString("html");
			questionData.setHtmlOrg(html1);
			questionData.setHtml(CommonUtils.removeMathTag(html1));
			questionData.setExpertSeal(questionObject
					.getString("expertSeal"));
			// userId is read with optInt, so an absent value becomes the text "0"; lastAsked is
			// taken from created.
			questionData.setUserId(String.valueOf(questionObject
					.optInt("userId")));
			questionData.setLastAsked(questionObject
					.optString("created"));

			appData.setData(questionData);
		}
		return appData;
	}

	/**
	 * On status 1, parses the lists under data and returns the AskandAnswerInitData itself, or
	 * null if reading fails. Any other status returns an AppData with the error's code and
	 * message, and this fails if the error object or its fields are missing.
	 */
	public static AppData parseChatQuestionsResponse(String response,
			boolean isShowAllAnswer, boolean isSearch, String viewAllType)
			throws JSONException {
		JSONObject responseObj = new JSONObject(response);
		if (responseObj.has("status")
				&& responseObj.getInt("status") == 1) {
			Gson gson = new Gson();
			AskandAnswerInitData init = new AskandAnswerInitData();
			JSONObject mailObj;
			try {
				mailObj = responseObj.getJSONObject("data");

				init.setTOTALQUESTIONS(mailObj
						.optString("totalQuestions"));
				getAskAndAnswerQuestionList(mailObj, gson, init, isShowAllAnswer,
						isSearch, viewAllType);
				getAskAndAnswerUserList(mailObj, gson, init);
			} catch (JSONException e) {
				return null;
			}
			return init;
		}
		AppData AppData = new AppData();
		JSONObject errorObj = responseObj
				.optJSONObject("error");
		AppData.setErrorCode(errorObj.getInt("code"));
		AppData.setErrorMessage(errorObj
				.getString("message"));
		return AppData;
	}

	/**
	 * Each top-level key is a subject whose textbooks object holds subjectName and subjectId
	 * beside the textbook entries, which is why those two keys are skipped in the textbook walk.
	 * Textbooks whose hideInFeature is not 0 are left out. A chapter that fails to parse is
	 * skipped on its own, while a failure at subject or textbook level ends the walk and keeps the
	 * subjects finished so far.
	 */
	public static AppData parseUtilForAskandAnswerSubjects(
			String responseString) {
		JSONObject subjectObj, tBooksObj, chaptersObj, chapterJson, textBookJson;
		Iterator<String> iterStatus;
		SubjectData subjectObject;

		TextbookData textbooks;
		ChapterData chapterObject;
		List<ChapterData> chapterDataList;
		List<SubjectData> subjectList;
		List<TextbookData> textbookList;
		String key1;

		AppData appData = new AppData();
		subjectList = new ArrayList<SubjectData>();

		try {

			subjectObj = new JSONObject(responseString);
			iterStatus = subjectObj.keys();
			while (iterStatus.hasNext()) {
				subjectObject = new SubjectData();
				textbookList = new ArrayList<TextbookData>();
				String key = iterStatus.next();

				tBooksObj = subjectObj.getJSONObject(key);
				tBooksObj = tBooksObj.getJSONObject("textbooks");
				subjectObject.setName(tBooksObj.getString("subjectName"));
				subjectObject.setSubjectId(tBooksObj.getInt("subjectId"));

				Iterator<String> iterTextbook = tBooksObj.keys();
				while (iterTextbook.hasNext()) {
					key1 = iterTextbook.next();
					if (key1.equals("subjectId") || key1.equals("subjectName")) {
						continue;
					} else {
						MLog.e(TAG, "key" + key1);
						chapterDataList = new ArrayList<ChapterData>();
						textbooks = new TextbookData();
						textBookJson = tBooksObj.getJSONObject(key1);

						if (textBookJson.getInt("hideInFeature") == 0) {
							MLog.e(TAG, "textBookJson" + textBookJson);
							textbooks.setName(textBookJson
									.getString("textbookName"));
							textbooks.setTextbookId(textBookJson
									.getInt("textbookId"));
							chaptersObj = textBookJson
									.getJSONObject("chapters");

							Iterator<String> iterChapter = chaptersObj.keys();
							while (iterChapter.hasNext()) {
								// key1 is reused for chapter keys; the textbook loop reads its
								// next key before using key1 again.
								key1 = iterChapter.next();
								try {
									chapterObject = new ChapterData();
									chapterJson = chaptersObj
											.getJSONObject(key1);
									chapterObject.setChapterId(chapterJson
											.optInt("chapterId"));
									MLog.e(TAG,
											"chapterJson.getString(JsonConstants.CHAPTER_NAME)"
													+ chapterJson
															.getString("chapterName"));
									chapterObject.setChapterName(chapterJson
											.getString("chapterName"));
									chapterDataList.add(chapterObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							textbooks.setChapterDataList(chapterDataList);
							textbookList.add(textbooks);
							continue;
						}
					}
				}
				MLog.e(TAG, "textbookList" + textbookList.size());
				subjectObject.setTextBookList(textbookList);
				subjectList.add(subjectObject);
				// The same list is set after every subject, so the data is present once one
				// subject is complete; with no subjects the data is never set.
				appData.setData(subjectList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appData;
	}

}
