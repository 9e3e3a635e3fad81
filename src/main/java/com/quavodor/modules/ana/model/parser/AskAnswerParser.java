/*
 * Turns JSON response strings from the ask-and-answer service into AppData results, choosing the
 * parse routine by the request tag that parseApiResponse receives. The constructors record request
 * context such as module status, like/unlike views, a flagged row or the ids of an asked question,
 * and some tag branches copy that context into their result, so the parser has to be built with
 * the constructor that matches the request it will parse. Question-list responses go through
 * parseExpertAnswerResponse, which walks the "questionList" and "allUserArr" objects with Gson and
 * fills an AskandAnswerInitData. Several branches first write the shared static
 * CommonConstants.isSearch flag, which other code can also read. Other branches parse subjects,
 * textbooks and chapters, config and freemium settings saved through SharedPrefUtils, expert and
 * answer details, and question status timelines.
 */
package com.quavodor.modules.ana.model.parser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quavodor.modules.ana.model.data.AskAnswerInstantSearch;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.model.data.LikeUnlikeData;
import com.quavodor.modules.ana.model.data.QuestionStatus;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.utils.DateComparator;
import com.quavodor.modules.ana.utils.InitListener;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.data.ChapterData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskAnswerParser implements ApiParser {
	/**
	 * Log tag for the MLog calls in parseUtilForAskandAnswerSubjects.
	 */
	private static final String TAG = "MERTINATONAskAnswerParser";

	/**
	 * From messageId through helpfullTextView, these fields are filled by the two like/unlike
	 * constructors and handed back unchanged by parseLikeUnlikeResponse, so the caller gets the
	 * same views to update. The flag constructor also sets position and isQuestion.
	 */
	private int messageId;
	private int ratingId;
	private String isQuestion;
	private ImageView likedImageView; 
	private TextView likedTextView;	
	private InitListener initListener;
	private int position;
	private View progressView;
	private ImageView unlikedImageView;
	private TextView helpfullTextView;
        /**
         * Set only by the single-String constructor. The ASK_AND_ANSWER_FILTER and
         * MY_QUESTION_ANSWER_TAG branches call equalsIgnoreCase on it, so a parser used for those
         * tags must be built with a non-null status or those branches throw NullPointerException.
         */
        String moduleStatus;
	private String likeUnlikeViewTag;
	/**
	 * The fields from textbookId through questionId are filled only by the nine-argument
	 * constructor. parseAskQuestionResponse echoes them back in AddAsnwerData so the caller can
	 * match the response to the question it asked.
	 */
	private int textbookId;
	private int chapterId;
	private boolean isRepeat;
	private String ques;
	private int curriculumId;
	private int gradeId;
	private int subjectId;
	private String referer;
	private int questionId;
	
	
	/**
	 * Exposes the "helpful" label. parseLikeUnlikeResponse reads the field only when the response
	 * arrives, so a view swapped in through the setter before then is the one passed back.
	 */
	public TextView getHelpfullTextView() {
		return helpfullTextView;
	}

	public void setHelpfullTextView(TextView helpfullTextView) {
		this.helpfullTextView = helpfullTextView;
	}

	/**
	 * Leaves every field at its default, including a null moduleStatus. It therefore suits only
	 * tags whose branch reads no constructor state.
	 */
	public AskAnswerParser(){}
	

	/**
	 * Used for flag requests. parseFlagQNAResponse returns position and type so the caller knows
	 * which row and kind of item was flagged.
	 */
	public AskAnswerParser(int position, String type) {
		super();
		this.position = position;
		this.isQuestion = type;
	}


	/**
	 * Like/unlike constructor that also stores the view tag string. The next constructor takes the
	 * same arguments without it and leaves likeUnlikeViewTag null.
	 */
	public AskAnswerParser(String likeUnlikeView, int messageId, int ratingId,
			String isQuestion, ImageView likedImageView,TextView likedTextView, InitListener initListener,
			int position, View progressView,ImageView unlikedImageView,TextView helpfullTextView) {
		super();
		this.likeUnlikeViewTag = likeUnlikeView;
		this.messageId = messageId;
		this.ratingId = ratingId;
		this.isQuestion = isQuestion;
		this.likedImageView = likedImageView;
		this.likedTextView = likedTextView;
		this.initListener = initListener;
		this.position = position;
		this.progressView = progressView;
		this.unlikedImageView = unlikedImageView;
		this.helpfullTextView = helpfullTextView;
	}

	public AskAnswerParser(int messageId, int ratingId,
			String isQuestion, ImageView likedImageView,TextView likedTextView, InitListener initListener,
			int position, View progressView,ImageView unlikedImageView,TextView helpfullTextView) {
		super();
		this.messageId = messageId;
		this.ratingId = ratingId;
		this.isQuestion = isQuestion;
		this.likedImageView = likedImageView;
		this.likedTextView = likedTextView;
		this.initListener = initListener;
		this.position = position;
		this.progressView = progressView;
		this.unlikedImageView = unlikedImageView;
		this.helpfullTextView = helpfullTextView;
	}
	
	/**
	 * Ask-question constructor. The arguments are stored as given and are read only in
	 * parseAskQuestionResponse.
	 */
	public AskAnswerParser(int curriculumId, int gradeId,
			int textbookId, int questionId, int subjectId, int chapterId,
			String ques, boolean isRepeat,String referer) {
		super();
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
	 * Dispatches on tag and hands each branch the data string. The first comparisons call
	 * tag.equals, so tag must not be null. A tag that matches no branch returns null.
	 */
	@Override
	public AppData parseApiResponse(String jsonString,String data, String tag) throws JSONException {
		if (tag.equals("ASK_AND_ANSWER_TAG")) {
			// Both list tags reset the static flag to false and pass it as the showAnswer
			// argument, with false as isSearch. As a result, each question entry is parsed by
			// getQuestionsandAnswers, which attaches only its first answer.
			CommonConstants.isSearch = false;
			return parseExpertAnswerResponse(data,CommonConstants.isSearch,false,"");	
		}else if (tag.equals("ASK_AND_ANSWER_RECOMMENDED_TAG")){
			CommonConstants.isSearch = false;
			return parseExpertAnswerResponse(data,CommonConstants.isSearch,false,"");
		}else if (tag.equals("ASK_AND_ANSWER_SUBJECT")){
			return parseAnaSubjects(data);
		}else if (tag.equals("ASK_AND_ANSWER_CHAPTERS")){
			return parseAnaChapters(data);
		}else if (tag.equals("ASK_AND_ANSWER_FILTER")){
                        // The module status picks both flags. "filter_search" gives showAnswer
                        // true and isSearch true, so search answers are attached and the
                        // page-trimming check runs. "openQuestions" gives showAnswer true with
                        // isSearch false. Any other status gives both false.
                        if (moduleStatus.equalsIgnoreCase("openQuestions") || moduleStatus.equalsIgnoreCase("filter_search")){
                            CommonConstants.isSearch = true;
                        }else {
                            CommonConstants.isSearch = false;
                        }
                        boolean isFilterSearch = false;
                        if (moduleStatus.equalsIgnoreCase("filter_search")){
                            isFilterSearch = true;
                        }
			return parseExpertAnswerResponse(data,CommonConstants.isSearch,isFilterSearch,"");
		}else if (tag.equals("ASKANSWER_SEARCH_TAG")){
			return parseAskAnswerSearchResponse(data);
		}else if (tag.equals("ASKANSWER_INSTANT_SEARCH_TAG")) {
			return parseAskAnswerInstantSearchResponse(data);
		}else if (tag.equals("ASKANSWER_ADD_USER_ANSWER_TAG")){
			return parseAddUSerAnswerResponse(data);
		}else if (tag.equals("ASKANSWER_ASK_QUESTION_TAG") || "ANA_ASK_QUESTION".equals(tag) ){
			return parseAskQuestionResponse(data);
		}else if (tag.equals("POST_OPEN_QUESTION_TAG") ){
			// Open-question posts force the static flag to true, which here becomes the showAnswer
			// argument, so questions are parsed into full question data instead of
			// question-with-first-answer pairs.
			CommonConstants.isSearch = true;
			return parseExpertAnswerResponse(data,CommonConstants.isSearch,false,"");
		}else if (tag.equals("ASKANSWER_QUESTION_THREAD_TAG") ){
			return parseQuestionThreadResponse(data);
		}else if (tag.equals("ASKANSWER_LIKE_UNLIKE_TAG") ){
			return parseLikeUnlikeResponse(data);
		}else if (tag.equals("ASKANSWER_FLAG_MARKED_TAG") ){
			return parseFlagQNAResponse(data);
		}else if (tag.equals("MY_QUESTION_ANSWER_TAG")){
                    // My questions and my answers both parse with showAnswer true. Any status
                    // other than MYANSWERS, compared ignoring case, is treated as MYQUESTIONS.
                    if (moduleStatus.equalsIgnoreCase(CommonConstants.MYANSWERS)){
				return parseExpertAnswerResponse(data,true,false,CommonConstants.MYANSWERS);
			}else{
				return parseExpertAnswerResponse(data,true,false,CommonConstants.MYQUESTIONS);
			}
		}else if (tag.equals("ASKANSWER_FOLLOW_TAG") ){
			return parseFollowQuestionResponse(data);
		}else if (tag.equals("ASKANSWER_EXPERT_RATING_DOWN_TAG") ){
			return parseExpertRatingDownReasonResponse(data);
		}else if ( "ANA_SUBJECT".equals(tag) ){
			return parseAnaSubjectResponse(data);
		}else if ("ANA_SUBJECT_TEXTBOOK_CHAPTERS".equals(tag)){
			return parseAnaTextbookChapterResponse(data);
		}else if ("req_tag_get_rating_options".equals(tag)){
			return getRatingOption(data);
		}else if ("req_tag_send_rating".equals(tag) || "req_tag_end_chat".equals(tag) || "req_tag_send_notification".equals(tag)){
			AppData appData = new AppData();
			appData.setData(data);
			return appData;
		}else if ("req_tag_move_ques_to_normal".equals(tag)){
			return parseNormalAsked(data);
		}else if ("req_tag_get_config".equals(tag)){
			return parseConfigApi(data);
		}else if ("req_tag_get_ans_info".equals(tag)){
			return parseAnswerInfo(data);
		}else if ("req_tag_get_expertid".equals(tag)){
			return parseExpertInfo(data);
		}else if ( "req_tag_get_expert_detail".equals(tag)){
			return parseExpertDetail(data);
		}else if ( "req_tag_get_chat_questionlist".equals(tag)){
			return parseChatQuestionsResponse(data,false,false,"");
		}else if ("REQ_TAG_GET_LEFT_TIME".equals(tag)){
				return parseLeftTimeApiResponse(data);
		}else if ("req_tag_get_filtered_subjects".equals(tag)){
			return parseFilteredSubject(data);
		}else if ("GET_CHAT_EXPERT_DETAIL".equals(tag)){
			return parseGetAssignedExpert(data);
		}else if ("CHECK_DOC_FREEMIUM".equals(tag)){
			return parseFreemiumCheckResponse(data);
		}else if ("myQuestionStatusTimeLine".equals(tag)){
			return parseMyQuestionStatus(data);
		}else if ("allQuestionStatus".equals(tag)){
			return parseAllQuestionStatus(data);
		}
		
		
		else {
			return null;
		}
	}
        
    /**
     * Only reads the response when status is 1 and a "data" object exists. The result is stored
     * through SharedPrefUtils, and an empty AppData is always returned. "allowed" becomes true
     * when it parses to a number above 0, for example "2" gives true and "0" gives false. The
     * question count falls back to 0. A missing "status" key makes getInt throw JSONException to
     * the caller.
     */
    private AppData parseFreemiumCheckResponse(String data) throws JSONException {
	AppData appData = new AppData();
	JSONObject jsonObject = new JSONObject(data);
	if (jsonObject.getInt("status") == 1) {
		if (jsonObject.has("data")){
			JSONObject dataObject = jsonObject.getJSONObject("data");
			SharedPrefUtils.setDOCFreemiumConfig(
				(AppUtils.parseInt(dataObject.optString("allowed"),0) > 0) ? true : false ,
				AppUtils.parseInt(dataObject.optString("questionCount"),0));
		}
	}
	return appData;
    }
	
    /**
     * Saves chat config into shared preferences and always returns null. A parse error is printed
     * and swallowed, so the caller gets null either way.
     */
    private AppData parseConfigApi(String data){
    	try {
    		JSONObject jsonObject = new JSONObject(data);
    		if(jsonObject.getInt("status") == 1 && jsonObject.has("data")
    				){
    			JSONObject configData = jsonObject.optJSONObject("data");
    			// CHAT_WAIT_TIME arrives in minutes and is stored in milliseconds, so 5 becomes
    			// 5*60*1000 = 300000. A missing key gives optInt 0 and stores 0.
    			SharedPrefUtils.putChatWaitingTime(configData.optInt("CHAT_WAIT_TIME")*60*1000);
				// The default question texts are saved only when the array exists and holds at
				// least one entry, so an empty array leaves any earlier saved texts in place.
				if (configData.has("IMAGE_QUESTION_DEFAULT_TEXT")
						&& configData
								.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT") != null&& configData.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT").length() > 0){
    			SharedPrefUtils
				.putDefaultQuestionText(configData
						.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT"));
				}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return null;
    }
	
    /**
     * On status 1, packs the assigned expert into a Bundle under the keys "userId", "questionId"
     * and "chatEndTime". The expert's user id, group id and chat time keys must all be present, or
     * getString throws. Otherwise the "error" object must exist, and its code and message become
     * the result's error fields.
     */
    private AppData parseGetAssignedExpert(String jsonString) throws JSONException {
        AppData data = new AppData();
        JSONObject resJson = new JSONObject(jsonString);
        if(resJson.getInt("status") == 1){
                JSONObject dataJson = resJson.getJSONObject("data");
                Bundle bundle = new Bundle();
                bundle.putString("userId", dataJson.getString("e_user_id"));
                bundle.putString("questionId", dataJson.getString("e_group_id"));
                // The chat time arrives as a string and is parsed with 0 as the fallback passed to
                // AppUtils.parseInt.
                bundle.putInt("chatEndTime", AppUtils.parseInt(dataJson.getString("e_chat_time"), 0));
                data.setData(bundle);
        }else {
            //Get and set error
            JSONObject errorJson = resJson.getJSONObject("error");
            data.setErrorCode(errorJson.getInt("code"));
            data.setErrorMessage(errorJson.getString("message"));
        }
        return data;
    }
	
    /**
     * Returns an AnAConfigData so the caller can read the remaining chat time directly. A missing
     * or non-1 status takes the error branch, which requires an "error" object with a "message".
     */
    private AppData parseLeftTimeApiResponse(String data) throws JSONException{
    	AppData appData = new AnAConfigData();
    	JSONObject jsonObject = new JSONObject(data);
    	if(jsonObject.has("status") && jsonObject.getInt("status") == 1){
    		jsonObject = jsonObject.getJSONObject("data");
    		((AnAConfigData)appData).setChatMaxTime(jsonObject.optInt("timeLeft",0));
        }else{
        	jsonObject = jsonObject.getJSONObject("error");
        	appData.setErrorCode(jsonObject.optInt("code"));
            appData.setErrorMessage(jsonObject.getString("message"));
        }
    	return appData;
    }
        
    /**
     * Records the screen mode read by the filter and my-question/answer branches of
     * parseApiResponse.
     */
    public AskAnswerParser(String moduleStatus){
        this.moduleStatus = moduleStatus;
    }
	
	/**
	 * Chat question lists come wrapped in status/data, unlike parseExpertAnswerResponse, which
	 * reads the top-level object. On status 1 the inner "data" object is parsed for questions and
	 * users, and any JSONException there returns null. On failure the error message is copied and
	 * the code is fixed at 0.
	 */
	public static AppData parseChatQuestionsResponse(String feedJsonString, boolean showAnswer,
            boolean isSearch, String mode) throws JSONException {
        JSONObject resJson = new JSONObject(feedJsonString);
        AppData appData;
        if(resJson.has("status") && resJson.getInt("status") == 1){
        	Gson gson = new Gson();
                AskandAnswerInitData askandAnswerData = new AskandAnswerInitData();
                JSONObject dataJson;
                try {
                    dataJson = resJson.getJSONObject("data");
                    askandAnswerData.setTOTALQUESTIONS(dataJson.optString("totalQuestions"));
                    getAskAndAnswerQuestionList(dataJson, gson, askandAnswerData, showAnswer, isSearch,mode);
                    getAskAndAnswerUserList(dataJson, gson, askandAnswerData);
                    return askandAnswerData;  
                } catch (JSONException ex) {
                    return null;
                }
            }else{
                appData = new AppData();
                JSONObject error = resJson.optJSONObject("error");
                String message = error.getString("message");
                appData.setErrorMessage(message);
                appData.setErrorCode(0);
                return appData;
            }
    }
        
        /**
         * Expects "questionList" and "allUserArr" at the top level with no status wrapper. A
         * JSONException, such as a missing "questionList", makes the whole call return null. The
         * my-question flag is set only when mode equals MYQUESTIONS exactly, case included.
         */
        public static AskandAnswerInitData parseExpertAnswerResponse(String feedJsonString, boolean showAnswer,
            boolean isSearch, String mode) {
        
        Gson gson = new Gson();
        AskandAnswerInitData askandAnswerData = new AskandAnswerInitData();
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(feedJsonString);
            askandAnswerData.setTOTALQUESTIONS(dataJson.optString(CommonConstants.TOTAL_QUESTIONS));
            getAskAndAnswerQuestionList(dataJson, gson, askandAnswerData, showAnswer, isSearch,mode);
            getAskAndAnswerUserList(dataJson, gson, askandAnswerData);
        } catch (JSONException ex) {
            return null;
        }
        if(mode.equals(CommonConstants.MYQUESTIONS))
        	askandAnswerData.setMyQuestion(true);
        else
        	askandAnswerData.setMyQuestion(false);
        
        return askandAnswerData;
        
    }
        
    /**
     * Builds an AskAnswerInstantSearch from a top-level JSON array of html/url items. If any
     * element lacks "html" or "url", the JSONException discards the whole result and null is
     * returned.
     */
    public static AskAnswerInstantSearch parseInstantSearchResponse(String feedJsonString, boolean showAnswer,boolean isSearch, String mode) {
        
    	Gson gson = new Gson();
        AskAnswerInstantSearch askandAnswerData = new AskAnswerInstantSearch();
        try {
           getInstantSearchQuestionAndUrlList(feedJsonString, gson, askandAnswerData, showAnswer, isSearch, mode);
        } catch (JSONException ex) {
            return null;
        }
        
        return askandAnswerData;
        
    }
    /**
     * Fills the users map from the "allUserArr" object. Values that are not objects are skipped,
     * and each user is keyed by the id Gson reads from its JSON, not by the outer key.
     */
    private static void getAskAndAnswerUserList(JSONObject feedData, Gson gson, AskandAnswerInitData askandAnswerData) throws JSONException {
        AskandAnswerUserData userData;
        JSONObject questionsJson = feedData.optJSONObject("allUserArr");
        if (questionsJson != null) {
            //Get all the users
            Iterator feedIter = questionsJson.keys();
            while (feedIter.hasNext()) {
                String key = (String) feedIter.next();
                // The result is discarded, but a key that is not numeric throws
                // NumberFormatException here. That exception is not a JSONException, so it escapes
                // the callers' catch blocks.
                Double.parseDouble(key);
                JSONObject jsonObject = questionsJson.optJSONObject(key);
                if (jsonObject != null) {
                    JSONObject userJson = questionsJson.optJSONObject(key);
                    userData = gson.fromJson(userJson.toString(), AskandAnswerUserData.class);
                    askandAnswerData.setUsersMap(String.valueOf(userData.getId()), userData);
                }
            }
        }
        
    }
    
    

    /**
     * Walks "questionList" in the order its keys are returned. Each key must be an integer string
     * because it becomes the entry key. count ends as the number of entries and is stored as
     * questions fetched. i is the zero-based index used to spot the last entry.
     */
    private static void getAskAndAnswerQuestionList(JSONObject feedData, Gson gson, AskandAnswerInitData askandAnswerData, boolean showAnswer, boolean isSearch,String mode) throws JSONException {
        JSONObject questionsJson = feedData.getJSONObject("questionList");
        int i = -1;
        int count = 0;
        if (questionsJson != null && questionsJson.length() > 0) {
            //Get all the questions
            Iterator feedIter = questionsJson.keys();
            while (feedIter.hasNext()) {
            	count++;
                String key = (String) feedIter.next();
                i++;
                JSONObject questionJson = questionsJson.getJSONObject(key);
                // In showAnswer mode the question is mapped by Gson and its id is reset from the
                // JSON "id" string. MYANSWERS attaches the user's own answers. MYQUESTIONS looks
                // for answers only when the question has an expert seal or expert up equal to "1".
                if (showAnswer) {
                    AskandAnswerExpertQuestionData expertQuestionData = gson.fromJson(questionJson.toString(), AskandAnswerExpertQuestionData.class);
                    expertQuestionData.setId(questionJson.getString("id"));
                    if (mode.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
                        getAnswerObject(questionJson, expertQuestionData, mode);
                    }else if (mode.equalsIgnoreCase(CommonConstants.MYQUESTIONS)){
                    	if (expertQuestionData.getExpertSeal().equalsIgnoreCase("1") || expertQuestionData.getHasExpertUp().equalsIgnoreCase("1"))
                    		getAnswerObject(questionJson, expertQuestionData, mode);
                    	
                    }
                    AskandAnswerExpertQuestionList expertQuestionList = new AskandAnswerExpertQuestionList();
                    
                        expertQuestionList.setQuestion(expertQuestionData);
                        expertQuestionList.setKey(Integer.parseInt(key));
                     // Search results also carry the first answer of each question through
                     // setSearchAnser.
                     if (isSearch) {
                        setSearchAnser(questionJson, expertQuestionList);
                    } 
                    askandAnswerData.setQuestionList(expertQuestionList);
                    // Runs only when searching, on the last question of the page, and when the
                    // static size minus counter is exactly 5. For example, size 10 and counter 5
                    // qualify. It then passes null to setQuestionList, records the list's last
                    // index with addSearchListPos, and sets both static counters to that index,
                    // making their difference 0 until other code changes them.
                    if ((isSearch) && i==questionsJson.length()-1 && (CommonConstants.size - CommonConstants.counter) == 5 ){
                      	askandAnswerData.setQuestionList(null);
                    	askandAnswerData.addSearchListPos(askandAnswerData.getQuestionList().size()-1);
                        CommonConstants.counter = askandAnswerData.getQuestionList().size()-1;
                        CommonConstants.size = askandAnswerData.getQuestionList().size()-1;
                        
                    }
                     
                } else {
                    // Without showAnswer, each entry becomes a question paired with at most one
                    // answer.
                    getQuestionsandAnswers(questionJson, gson, askandAnswerData, key);
                }
            }
            askandAnswerData.setQuestionsFetched(count);
        }
    }
    
    /**
     * The response must be a JSON array. Each element is copied into its own
     * AskAnswerInstantSearch and appended to the shared result.
     */
    private static void getInstantSearchQuestionAndUrlList(String jsonData, Gson gson, AskAnswerInstantSearch askandAnswerData, boolean showAnswer, boolean isSearch,String mode) throws JSONException {
        JSONArray questionsArray = new JSONArray(jsonData);
        if (questionsArray != null && questionsArray.length() > 0) {
           for (int i=0; i<questionsArray.length(); i++) {
        	   JSONObject questionJson = questionsArray.getJSONObject(i);
        	   AskAnswerInstantSearch listData = new AskAnswerInstantSearch();
           	   listData = setHtmlList(listData, questionJson);
           	   askandAnswerData.setQuestionList(listData);
           }
        }
    }
    
    /**
     * Both "html" and "url" are required, and getString throws if either is missing. The same
     * instance that was passed in is returned.
     */
    public static AskAnswerInstantSearch setHtmlList(AskAnswerInstantSearch listData, JSONObject questionJson) throws JSONException{
    	listData.setHtml(questionJson.getString("html"));
    	listData.setUrl(questionJson.getString("url"));
    	return listData;
    }
    
    

    /**
     * Pairs one question with only the first entry of its "Answer" object. Any exception,
     * including a non-integer key or an empty "Answer" object whose keys().next() throws, is
     * printed, and that question is left out while the loop goes on with the rest.
     */
    private static void getQuestionsandAnswers(JSONObject feedData, Gson gson, AskandAnswerInitData askandAnswerData, String key) {
        try {
            AskandAnswerExpertQuestionList expertQuestionList = new AskandAnswerExpertQuestionList();
            //get answer
            JSONObject answerJson = feedData.optJSONObject("Answer");
            if(key.equalsIgnoreCase("5309")){
            }
            if (answerJson != null) {
                JSONObject answerJsonInside = answerJson.optJSONObject(answerJson.keys().next());
                if(key.equalsIgnoreCase("4")){
                	
                }
                if (answerJsonInside != null) {
                    AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
                    setAnswerObject(answerData, answerJsonInside);
                    expertQuestionList.setAnswer(answerData);
                }
            }
            expertQuestionList.setQuestion(gson.fromJson(feedData.toString(), AskandAnswerExpertQuestionData.class));
            expertQuestionList.setKey(Integer.parseInt(key));
            askandAnswerData.setQuestionList(expertQuestionList);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Copies one answer's fields. "linkedQustionAnswer" and "noOfComments" are optional, and every
     * other field is read with getString, so a missing one throws JSONException. The html is kept
     * twice: the original text, and a version passed through CommonUtils.removeMathTag.
     */
    public static AskandAnswerExpertAnswerData setAnswerObject(AskandAnswerExpertAnswerData answerData, JSONObject answerJsonInside) throws JSONException {
        answerData.setLinkedQustionAnswer(answerJsonInside.optString("linkedQustionAnswer"));
        answerData.setId(answerJsonInside.getString("id"));
        answerData.setUserId(answerJsonInside.getString("userId"));
        String strQ = answerJsonInside.getString("html");
        answerData.setHtmlOrg(strQ);
        answerData.setHtml(CommonUtils.removeMathTag(strQ));
        answerData.setLastAsked(answerJsonInside.getString("lastAsked"));
        answerData.setNoOfComments(answerJsonInside.optString("noOfComments"));
        answerData.setIsExpert(answerJsonInside.getString("isExpert"));
        answerData.setHasExpertUp(answerJsonInside.getString("hasExpertUp"));
        answerData.setExpertSeal(answerJsonInside.getString("expertSeal"));
        answerData.setNoOfInappAttempt(answerJsonInside.getString("noOfInappAttempt"));
        answerData.setNoOfUp(answerJsonInside.getString("noOfUp"));
        return answerData;
    }
    
    /**
     * Attaches the first entry of "Answer" to a search result. When "Answer" is present it is
     * expected to hold at least one entry. A missing answer field is printed and leaves the answer
     * unset.
     */
    public static void setSearchAnser(JSONObject questionJson, AskandAnswerExpertQuestionList expertQuestionList){
    	try {
			JSONObject answerJson = questionJson.optJSONObject("Answer");
			if (answerJson != null) {
			    JSONObject answerJsonInside = answerJson.optJSONObject(answerJson.keys().next());
			    if (answerJsonInside != null) {
			        AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
			        setAnswerObject(answerData, answerJsonInside);
			        expertQuestionList.setAnswer(answerData);
			      
			    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * MYQUESTIONS keeps the first answer, in key order, whose expert seal or expert up is "1",
     * then stops. MYANSWERS collects every answer whose userId matches Utils.getUserId(), ignoring
     * case, and then picks one of them with the overload below.
     */
    public static void getAnswerObject(JSONObject questionJson, AskandAnswerExpertQuestionData expertQuestionData, String mode) throws JSONException{
        JSONObject answerJson = questionJson.optJSONObject("Answer");
        if (answerJson != null && answerJson.length() > 0) {
            //Get all the answers
            Iterator answerIter = answerJson.keys();
            while (answerIter.hasNext()) {
                String key = (String) answerIter.next();
                JSONObject answerJsoninside = answerJson.getJSONObject(key);
                AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
                setAnswerObject(answerData, answerJsoninside);
                if (mode.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {
                	if ((answerData.getExpertSeal().equalsIgnoreCase("1")) || answerData.getHasExpertUp().equalsIgnoreCase("1")){
                		expertQuestionData.setAnswerData(answerData);
                	break;//only one userup or only one expertup
                	}
                    
                }else if (mode.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
                		if (answerData.getUserId().equalsIgnoreCase(Utils.getUserId())) {
                    expertQuestionData.addAnswersList(answerData);
                }	
                }
               
            }
        }
        if (mode.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
        	expertQuestionData.setAnswerData(getAnswerObject(expertQuestionData));
        }
    }
    
    
    /**
     * Chooses one answer from the question's list: null for none and the only item for one. For
     * several items, the list is sorted in its natural order and only answers whose up count
     * equals the last item's count are kept. For example, counts "1","3","3" keep the two answers
     * with 3. A single survivor is returned. Otherwise the survivors are sorted with
     * DateComparator and the last one is returned.
     */
    public static AskandAnswerExpertAnswerData  getAnswerObject(AskandAnswerExpertQuestionData expertQuestionData){
    	 ArrayList<AskandAnswerExpertAnswerData> answerList = new ArrayList<AskandAnswerExpertAnswerData>();
         answerList = expertQuestionData.getAnswersList();
         if(answerList.size() == 0){
        	 return null;
         }else if (answerList.size() == 1) {
        	 return expertQuestionData.getAnswersList().get(0);
         }else if (answerList.size() > 1) {
        	 Collections.sort(answerList);
        	 
			ArrayList<AskandAnswerExpertAnswerData> answerUpList = new ArrayList<AskandAnswerExpertAnswerData>();
			 for (int listPos = 0; listPos <= answerList.size()-1; listPos++) {
				AskandAnswerExpertAnswerData answerData = answerList.get(listPos);
				AskandAnswerExpertAnswerData answerNextData = answerList.get(answerList.size()-1);
				if (Utils.convertStringToInt(answerData.getNoOfUp()) == Utils.convertStringToInt(answerNextData.getNoOfUp())) {
					answerUpList.add(answerData);
				}
			}
			if (answerUpList.size() == 1) {
				return answerUpList.get(answerUpList.size()-1);
			}else{
				Collections.sort(answerUpList, new DateComparator());
				for (int listPos = 0; listPos < answerUpList.size(); listPos++) {
				}
				
				return answerUpList.get(answerUpList.size()-1);
			}
		}
         return null;
    }
    
    /**
     * A present status other than 1 fills the error fields from "error", or uses "Unknown Error"
     * with code 0 if there is none. A missing status is treated as success, and "data" must then
     * be an array of objects with "id" and "name". The list set at the end is what the caller
     * receives in both branches, and it is empty on failure.
     */
    private AppData parseAnaSubjects(String jsonString) throws JSONException{
    	
		JSONObject jsonObject = new JSONObject(jsonString);
		AppData appData;
		List<SubjectData> subjects = new ArrayList<SubjectData>();
        
        appData = new AppData();
            
        //Check if suscessful or not
        if (jsonObject.has("status") && jsonObject.getInt("status") != 1){
            if(jsonObject.has("error")) {
                JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                appData.setErrorCode(errorJsonObject.optInt("code"));
                appData.setErrorMessage(errorJsonObject.optString("message"));
                appData.setData("failed");
            }else{
                appData.setErrorCode(0);
                appData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
                appData.setData("failed");
            }
            
        }else{
        	JSONArray subjectsArray = jsonObject.getJSONArray("data");

        	for (int i = 0; i < subjectsArray.length(); i++) {
        		JSONObject subjectsObject = subjectsArray.getJSONObject(i);
        		SubjectData subjectData = new SubjectData();
        		subjectData.setSubjectId(subjectsObject.getInt("id"));
        		subjectData.setName(subjectsObject.getString("name"));
        		subjects.add(subjectData);
        	}
        }
        appData.setData(subjects);

		
    	return appData;
    }
    
    /**
     * Follows the same status rules as parseAnaSubjects. Each textbook needs "id" and "name". Its
     * chapter list is attached only when "chapters" exists, so textbooks without one keep no
     * chapter list. As before, the final list replaces the "failed" marker.
     */
    private AppData parseAnaChapters(String jsonString) throws JSONException{
    
    	JSONObject jsonObject = new JSONObject(jsonString);
		AppData appData = new AppData();
		List<TextbookData> textbookDatas = new ArrayList<TextbookData>();
        
            
        //Check if suscessful or not
		if (jsonObject.has("status") && jsonObject.getInt("status") != 1){
            if(jsonObject.has("error")) {
                JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                appData.setErrorCode(errorJsonObject.optInt("code"));
                appData.setErrorMessage(errorJsonObject.optString("message"));
                appData.setData("failed");
            }else{
                appData.setErrorCode(0);
                appData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
                appData.setData("failed");
            }
        }else{
        	JSONArray textbookArray = jsonObject.getJSONArray("data");


        	for (int i = 0; i < textbookArray.length(); i++) {
			JSONObject textBookObject = textbookArray.getJSONObject(i);
			TextbookData textbookData = new TextbookData();
			textbookData.setTextbookId(textBookObject.getInt("id"));
			textbookData.setName(textBookObject.getString("name"));
			if (textBookObject.has("chapters")) {
				List<ChapterData> chapterList = new ArrayList<ChapterData>();
				JSONArray chapterArray = textBookObject.getJSONArray("chapters");
				for (int j = 0; j < chapterArray.length(); j++) {
					JSONObject chapterObject = chapterArray.getJSONObject(j);
					ChapterData chapterData = new ChapterData();
					chapterData.setChapterId(chapterObject.getInt("id"));
					chapterData.setChapterName(chapterObject.getString("name"));
					chapterList.add(chapterData);
					textbookData.setChapterDataList(chapterList);
				}
			}
				textbookDatas.add(textbookData);
		}
        }
		appData.setData(textbookDatas);
            
    	return appData;
    }
    
    /**
     * Expects each top-level value to hold a "textbooks" object. That object carries "subjectName"
     * and "subjectId" beside one entry per textbook, and the loop skips those two keys. Textbooks
     * with "hideInFeature" other than 0 are left out. A bad chapter is skipped on its own. Any
     * other error ends the walk, but setData runs after each subject, so subjects already built
     * are kept. An empty input returns AppData with no data set.
     */
    public static AppData parseUtilForAskandAnswerSubjects(String response) {
    	AppData appData = new AppData();
    	List<SubjectData> subjects = new ArrayList<SubjectData>();
        try {
            JSONObject parentJson = new JSONObject(response);
            Iterator parentJsonIter = parentJson.keys();
            while(parentJsonIter.hasNext()){
            	SubjectData subjectData = new SubjectData();
            	List<TextbookData> textbookDataList = new ArrayList<TextbookData>();
            	String parentKey = (String) parentJsonIter.next();
                JSONObject parentValueJson = parentJson.getJSONObject(parentKey);
                JSONObject subjectJson = parentValueJson.getJSONObject("textbooks");
                subjectData.setName(subjectJson.getString("subjectName"));
                subjectData.setSubjectId(subjectJson.getInt("subjectId"));
                Iterator subjectJsonIter = subjectJson.keys();
	                while (subjectJsonIter.hasNext()) {
	                	String key1 = (String) subjectJsonIter.next();
	                	
	                	if(key1.equals("subjectId") || key1.equals("subjectName"))continue;
	                	
	                	MLog.e(TAG, "key" + key1);
	                	List<ChapterData> chapterDataList = new ArrayList<ChapterData>();
	                	TextbookData textbookData = new TextbookData();
	                	JSONObject textBookJson = subjectJson.getJSONObject(key1);
	                	int hideInFeature = textBookJson.getInt("hideInFeature");
	                	if(hideInFeature==0) {
		                    MLog.e(TAG, "textBookJson" + textBookJson);
		                    textbookData.setName(textBookJson.getString("textbookName"));
		                    textbookData.setTextbookId(textBookJson.getInt("textbookId"));
		                    // Chapters are keyed objects. A missing "chapterId" becomes 0 through
		                    // optInt, while a missing "chapterName" throws and drops only that
		                    // chapter.
		                    JSONObject chapterJsnObject = textBookJson.getJSONObject("chapters");
		                    Iterator chapterJsnObjekeys = chapterJsnObject.keys();
		                    while (chapterJsnObjekeys.hasNext()) {
		                       String key2 = (String) chapterJsnObjekeys.next();
		                       try {
		                             ChapterData chapterData = new ChapterData();
		                             JSONObject chapterJson = chapterJsnObject.getJSONObject(key2);
		                             chapterData.setChapterId(chapterJson.optInt("chapterId"));
		                             MLog.e(TAG, "chapterJson.getString(JsonConstants.CHAPTER_NAME)" + chapterJson.getString("chapterName"));
		                             chapterData.setChapterName(chapterJson.getString("chapterName"));
		                             chapterDataList.add(chapterData);
		                       } catch (JSONException ex) {
		                             ex.printStackTrace();
		                       }
		
		                    }
		                    textbookData.setChapterDataList(chapterDataList);
		                    textbookDataList.add(textbookData);
	                	}
	                	
	                }
                MLog.e(TAG, "textbookList" + textbookDataList.size());
                subjectData.setTextBookList(textbookDataList);
                subjects.add(subjectData);
                appData.setData(subjects);
            }
            
        } catch (JSONException ex) {
            
            ex.printStackTrace();
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        return appData;
    }
    
    /**
     * Sets the static search flag and passes true for both showAnswer and isSearch with an empty
     * mode, so search answers are attached and the page-trimming check runs.
     */
    private AppData parseAskAnswerSearchResponse(String jsonString) throws JSONException {
    	AppData appData = new AppData();
    	
    	CommonConstants.isSearch = true;
    	return parseExpertAnswerResponse(jsonString,CommonConstants.isSearch,true,"");
    }
    
    /**
     * Marks instant search in the static flag before parsing the array response.
     */
    private AppData parseAskAnswerInstantSearchResponse(String jsonString) throws JSONException {
    	AppData appData = new AppData();
    	
    	CommonConstants.isInstantSearch = true;
    	return parseInstantSearchResponse(jsonString,CommonConstants.isInstantSearch,true,"");
    }
    
    /**
     * Never returns null. A null or empty string, or the text "null" in any case, gives a failure
     * message. A JSON "error" key gives that error text as the message. Any other valid JSON
     * counts as success, and text that is not valid JSON gives a generic failure.
     */
    private AppData parseAddUSerAnswerResponse(String jsonString){
    	
    	AskandAnswerInitData addUserAnswerInfoData = new AskandAnswerInitData();
    	if(jsonString==null || jsonString.equalsIgnoreCase("null") || jsonString.isEmpty()){
          addUserAnswerInfoData.setMessage("Sorry! Something went wrong. Please try again later.");
          addUserAnswerInfoData.setStatus(false);
      }else{
          try{
              JSONObject jsonObject = new JSONObject(jsonString);
              if(jsonObject.has("error")){
                  addUserAnswerInfoData.setMessage(jsonObject.optString("error"));
                  addUserAnswerInfoData.setStatus(false);
              }else{
            	  addUserAnswerInfoData.setMessage("Thank You! Your answer has been submitted successfully");
                  addUserAnswerInfoData.setStatus(true);
              }
          }catch(JSONException e){
              e.printStackTrace();
              addUserAnswerInfoData.setMessage("Sorry,there is a problem");
              addUserAnswerInfoData.setStatus(false);
          }
      }
    	return addUserAnswerInfoData;
    }
    
    /**
     * A null, empty or "null" response returns null. Otherwise the nine-argument constructor's
     * context is copied in, and one of three outcomes follows. An "error" key means failure. No
     * "Message" key means the response is a question list, parsed with showAnswer false. A
     * "Message" key means success with that message, and its "questionId" (0 if absent) replaces
     * the constructor's value.
     */
    private AppData parseAskQuestionResponse(String jsonString)
    		throws JSONException {
    	if(jsonString==null || jsonString.equalsIgnoreCase("null") || jsonString.isEmpty()){
    		return null;
    	}
    	AddAsnwerData addAsnwerData = new AddAsnwerData();
    	addAsnwerData.setAskQuestionJsonString(jsonString);
    	addAsnwerData.setCurriculumId(curriculumId);
    	addAsnwerData.setGradeId(gradeId);
    	addAsnwerData.setSubjectId(subjectId);
    	addAsnwerData.setQues(ques);
    	addAsnwerData.setIsRepeat(isRepeat);
    	addAsnwerData.setReferer(referer);
    	AskandAnswerInitData askAndAnswerNewData = null;
    	addAsnwerData.setTextbookId(textbookId);
    	addAsnwerData.setChapterId(chapterId);
    	addAsnwerData.setQuestionId(questionId);
      try{
          JSONObject jsonObject = new JSONObject(jsonString);
          
          if(jsonObject.has("error")){
              addAsnwerData.setMessage(jsonObject.optString("error"));
              addAsnwerData.setStatus(false);
              askAndAnswerNewData = null;
          }else if (!jsonObject.has("Message")) {
        	  CommonConstants.isSearch = false;
              askAndAnswerNewData = parseExpertAnswerResponse(jsonString,CommonConstants.isSearch,false,"");
              addAsnwerData.setMessage(null);
              addAsnwerData.setStatus(true);
              // The echoed ids are fixed in this order: curriculum, grade, textbook, subject,
              // chapter, then the question text. For example, curriculum 3 and grade 7 give
              // "3","7" as the first two entries.
              addAsnwerData.setResponseArray(new String[] {curriculumId+"",gradeId+"",textbookId+"",subjectId+"",chapterId+"",ques});
		    	  }
          else{
        	  	  askAndAnswerNewData = null;
        	  	  String message = jsonObject.getString("Message");
        	  	  addAsnwerData.setQuestionId(jsonObject.optInt("questionId"));
                  addAsnwerData.setMessage(message);
                  addAsnwerData.setStatus(true);
                  addAsnwerData.setResponseArray(new String[] {curriculumId+"",gradeId+"",textbookId+"",subjectId+"",chapterId+"",ques});
          	}
      }catch(JSONException e){
          addAsnwerData.setMessage("Sorry! Something went wrong. Please try again later.");
          addAsnwerData.setStatus(false);
      }
      addAsnwerData.setAskandAnswerInitData(askAndAnswerNewData);
      return addAsnwerData;
      
    }
    
    /**
     * Does no JSON parsing. It packages the raw response with the stored ids and views so the
     * receiving listener can read the result and update those views itself.
     */
    private AppData parseLikeUnlikeResponse(String jsonString) throws JSONException {
    	LikeUnlikeData likeUnlikeData = new LikeUnlikeData();
    	likeUnlikeData.setJsonResponse(jsonString);
    	likeUnlikeData.setMessageId(messageId);
    	likeUnlikeData.setRatingId(ratingId);
    	likeUnlikeData.setIsQuestion(isQuestion);
    	likeUnlikeData.setLikedImageView(likedImageView);
    	likeUnlikeData.setLikedTextView(likedTextView);
    	likeUnlikeData.setInitListener(initListener);
    	likeUnlikeData.setPosition(position);
    	likeUnlikeData.setProgressView(progressView);
    	likeUnlikeData.setUnLikedImageView(unlikedImageView);
    	likeUnlikeData.setHelpfullTextView(helpfullTextView);
    	likeUnlikeData.setLikeUnlikeView(likeUnlikeViewTag);
    	return likeUnlikeData;
	}
    
    /**
     * Handles one question thread. A top-level "error" key returns that message with code 0.
     * Otherwise the single-argument parseExpertAnswerResponse is used, which returns null when the
     * JSON is invalid, so the result can be null.
     */
    private AppData parseQuestionThreadResponse(String jsonString) throws JSONException {
    	
    	AskandAnswerInitData askandAnswerData = new AskandAnswerInitData();
    	if (jsonString != null && jsonString != "") {
    		
    		try {
				JSONObject questionThreadJson = new JSONObject(jsonString);
				if (questionThreadJson.has("error")) {
					askandAnswerData.setErrorCode(0);
					askandAnswerData.setErrorMessage(questionThreadJson.getString("error"));
					return askandAnswerData;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		askandAnswerData = AskAnswerParser.parseExpertAnswerResponse(jsonString);
    	}
    	 return askandAnswerData;
    	
    }

    /**
     * Reads one question object at the top level, with its answers and users, instead of a
     * "questionList". Any JSONException is printed and null is returned.
     */
    public static AskandAnswerInitData parseExpertAnswerResponse(String feedJsonString) {
        
        Gson gson = new Gson();
        AskandAnswerInitData askandAnswerData = new AskandAnswerInitData();
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(feedJsonString);
            getAskAndAnswer_Question_Screen_List(dataJson, gson, askandAnswerData);
            getAskAndAnswerUserList(dataJson, gson, askandAnswerData);
        } catch (JSONException e) {
        	e.printStackTrace();
            return null;
        }
        return askandAnswerData;
        
    }
    
    /**
     * Maps the question with Gson and then adds its liked and follow-up id lists. Each answer gets
     * its own liked and unliked lists, its integer key and the question's subject name. The
     * answers are then ordered by up count, highest first.
     */
    private static void getAskAndAnswer_Question_Screen_List(JSONObject feedData, Gson gson, AskandAnswerInitData askandAnswerData) throws JSONException {
    	
    	AskandAnswerExpertQuestionData expertQuestionData = gson.fromJson(feedData.toString(), AskandAnswerExpertQuestionData.class);
    	ArrayList<String> likedList = getLikedList(feedData);
        ArrayList<String> followupList = getFollowUpByList(feedData);
        expertQuestionData.setLikedList(likedList);
        expertQuestionData.setFollowedByList(followupList);
        
        JSONObject answerJson = feedData.optJSONObject("Answer");
        if (answerJson != null && answerJson.length() > 0) {
            //Get all the answers
            Iterator answerIter = answerJson.keys();
            while (answerIter.hasNext()) {
                String key = (String) answerIter.next();
                JSONObject answerJsoninside = answerJson.getJSONObject(key);
                AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
                setAnswerObject(answerData, answerJsoninside);
                ArrayList<String> answerLikedList = getLikedList(answerJsoninside);
                ArrayList<String> answerUnLikedList = getUnlikedList(answerJsoninside);
                answerData.setLikedList(answerLikedList);
                answerData.setUnLikedList(answerUnLikedList);
                answerData.setExpertSeal(answerJsoninside.optString("expertSeal"));
                answerData.setKey(Integer.parseInt(key));
                answerData.setSubjectName(feedData.optString("subjectName"));
                expertQuestionData.addAnswersList(answerData);
            }
            ArrayList<AskandAnswerExpertAnswerData> answerList = new ArrayList<AskandAnswerExpertAnswerData>();
            answerList = expertQuestionData.getAnswersList();
            
            // A higher noOfUp sorts first, and ties keep their original order because
            // Collections.sort is stable. For example, ups "5","2","9" become 9,5,2. Every noOfUp
            // must parse as an int, or NumberFormatException escapes the JSONException handling.
            Collections.sort(answerList,
					new Comparator<AskandAnswerExpertAnswerData>() {
						@Override
						public int compare(AskandAnswerExpertAnswerData o1,
								AskandAnswerExpertAnswerData o2) {
							if(Integer.parseInt(o2.getNoOfUp()) < Integer.parseInt(o1.getNoOfUp())){
								return -1;
							}else if (Integer.parseInt(o2.getNoOfUp()) == Integer.parseInt(o1.getNoOfUp())){
								return 0;
							}else{
								return 1;
							}
						}
					});
            expertQuestionData.setAnswersList(answerList);
        }
        askandAnswerData.setAskandAnswerExpertQuestionData(expertQuestionData);
    }
    
    /**
     * Collects the values, not the keys, of "likedBy". It returns null both when the object is
     * missing and when it is empty, never an empty list.
     */
    public static ArrayList<String> getLikedList(JSONObject dataJ){
    	
    	JSONObject likedByJson = dataJ.optJSONObject("likedBy");
    	if (likedByJson != null) {
			Iterator likedByIt = likedByJson.keys();
			ArrayList<String> likedByList = new ArrayList<String>();
			while (likedByIt.hasNext()) {
				String key = (String) likedByIt.next();
				likedByList.add(likedByJson.optString(key));
			}
			if (likedByList.size() > 0) {
				return likedByList;
			}
		}
    	return null;
    }
    
    /**
     * Does the same for "unLikedBy": values are returned, and null stands for missing or empty.
     */
    public static  ArrayList<String> getUnlikedList(JSONObject dataJ){
    	
    	JSONObject likedByJson = dataJ.optJSONObject("unLikedBy");
    	if (likedByJson != null) {
			Iterator likedByIt = likedByJson.keys();
			ArrayList<String> likedByList = new ArrayList<String>();
			while (likedByIt.hasNext()) {
				String key = (String) likedByIt.next();
				likedByList.add(likedByJson.optString(key));
			}
			if (likedByList.size() > 0) {
				return likedByList;
			}
		}
    	return null;
    }
    
    /**
     * Does the same for "followUpBy": values are returned, and null stands for missing or empty.
     */
    public static ArrayList<String> getFollowUpByList(JSONObject dataJson){
    	JSONObject followUpByJson = dataJson.optJSONObject("followUpBy");
    	if (followUpByJson != null) {
			Iterator followUpByIt = followUpByJson.keys();
			ArrayList<String> followUpByList = new ArrayList<String>();
			while (followUpByIt.hasNext()) {
				String key = (String) followUpByIt.next();
				followUpByList.add(followUpByJson.optString(key));
			}
			if (followUpByList.size() > 0) {
				return followUpByList;
			}
		}
    	return null;
    }
    
	/**
	 * Carries the raw JSON, which the caller interprets, with the row and type given to the
	 * (position, type) constructor.
	 */
	private AppData parseFlagQNAResponse(String jsonString) throws JSONException {
    	LikeUnlikeData likeUnlikeData = new LikeUnlikeData();
    	likeUnlikeData.setJsonResponse(jsonString);
    	likeUnlikeData.setPosition(position);
    	likeUnlikeData.setIsQuestion(isQuestion);
    	return likeUnlikeData;
	}
	
	/**
	 * An empty AppData with no error message means the follow request worked. An "error" key sets
	 * code 0 and its message, with "" if the value is null.
	 */
	private AppData parseFollowQuestionResponse(String jsonString) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("error")) {
			appData.setErrorCode(0);
			appData.setErrorMessage(jsonObject.optString("error",""));
		}
		return appData;
	}
	
	/**
	 * "error" takes priority over "success". A response with neither key returns a result with no
	 * data and no error.
	 */
	private AppData parseExpertRatingDownReasonResponse(String jsonString) throws JSONException {
		LikeUnlikeData likeUnlikeData = new LikeUnlikeData();
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("error")) {
			likeUnlikeData.setErrorCode(0);
			likeUnlikeData.setErrorMessage(jsonObject.optString("error",""));
		}else if (jsonObject.has("success")) {
			likeUnlikeData.setData("success");
		}
		return likeUnlikeData;
	}
    
    /**
     * The returned SubjectData serves as a container whose data holds the parsed list. The list is
     * set only when "data" exists and status is 1. A missing "id" becomes 0 through optInt before
     * the round trip through a string.
     */
    private AppData parseAnaSubjectResponse(String jsonString) throws JSONException {
    	
    	SubjectData subjectData = new SubjectData();
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("error")) {
			subjectData.setErrorCode(0);
			subjectData.setErrorMessage(jsonObject.optString("error",""));
		}else {
			
			List<SubjectData> subjectDatas = new ArrayList<SubjectData>();
			
			if (jsonObject.has("data") && jsonObject.has("status") && jsonObject.optInt("status") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String id = obj.optInt("id")+"";
					String name = obj.optString("name");
					SubjectData subjectData1 = new SubjectData();
					subjectData1.setSubjectId(Integer.parseInt(id));
					subjectData1.setName(name);
					subjectDatas.add(subjectData1);
				}
				subjectData.setData(subjectDatas);
			}
		}
    	return subjectData;
    }
    
    /**
     * Flattens textbooks and chapters into one list. Each textbook appears first, marked as a
     * textbook, with its own id as both chapter id and textbook id. Its chapters follow, each
     * pointing back to it. For example, textbook 12 with chapters 40 and 41 yields [12 (textbook),
     * 40 (of 12), 41 (of 12)]. Every textbook must have a "chapters" array.
     */
    private AppData parseAnaTextbookChapterResponse(String jsonString) throws JSONException {
    	TextbookData textbookData = new TextbookData();
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("error")) {
			textbookData.setErrorCode(0);
			textbookData.setErrorMessage(jsonObject.optString("error",""));
		}else {
			
			List<ChapterData> chapterDatas = new ArrayList<ChapterData>();
			if (jsonObject.has("data") && jsonObject.has("status") && jsonObject.optInt("status") == 1) {
				JSONArray textbookArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < textbookArray.length(); i++) {
					JSONObject obj = textbookArray.getJSONObject(i);
					String textbookId = obj.optInt("id")+"";//using it as chapter id
					String chapterName = obj.optString("name");
					ChapterData chapterData = new ChapterData();
					chapterData.setChapterId(Integer.parseInt(textbookId));
					chapterData.setChapterName(chapterName);
					chapterData.setIsTextBook(true);
					chapterData.setChapterTextbookId(AppUtils.parseLong(textbookId, 0L));
					chapterDatas.add(chapterData);
					
					JSONArray	chapterArray = obj.getJSONArray("chapters");
					for (int j = 0; j < chapterArray.length(); j++) {
						JSONObject chapterObj = chapterArray.getJSONObject(j);
						String chapterId = chapterObj.optInt("id")+"";
						String chapterName1 = chapterObj.optString("name");
						ChapterData chapterData1 = new ChapterData();
						chapterData1.setIsTextBook(false);
						chapterData1.setChapterId(Integer.parseInt(chapterId));
						chapterData1.setChapterTextbookId(Integer.parseInt(textbookId));
						chapterData1.setChapterName(chapterName1);
						chapterDatas.add(chapterData1);
					}
				}
				textbookData.setData(chapterDatas);
			}
		}
    	return textbookData;
    }
    
    /**
     * Returns an empty AppData whatever the response holds.
     */
    private AppData getRatingOption(String jsonString) throws JSONException{
    	return new AppData();
    }
    
    /**
     * On status 1, "data" and its "Question" object must exist. Every entry in "Answer" writes
     * into the same answer object, so the last key wins. The answer's expert field comes from
     * data.expertId. A missing question "userId" becomes "0", and the asked time is taken from
     * "created". Any other status returns an empty AppData.
     */
    private AppData parseAnswerInfo(String jsonString) throws JSONException {
    	JSONObject jsonObject = new JSONObject(jsonString);
    	AppData appData = new AppData();
    	if (jsonObject.getInt("status") == 1) {
    		JSONObject dataObject = jsonObject.optJSONObject("data");
    		
    		AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
    		JSONObject answerObject = dataObject.optJSONObject("Answer");
    					if (answerObject != null && answerObject.length() > 0) {
							Iterator<String> answerObjIterator = answerObject.keys();
							while (answerObjIterator.hasNext()) {
								String key = answerObjIterator.next();
								JSONObject jsonObject2 = answerObject.getJSONObject(key);
								answerData.setId(jsonObject2.getString("id"));
								String strQ = jsonObject2.getString("html");
								answerData.setHtmlOrg(strQ);
								answerData.setHtml(CommonUtils.removeMathTag(strQ));
								answerData.setExpertSeal(jsonObject2.getString("expertSeal"));
								answerData.setIsExpert(dataObject.optString("expertId"));
							}
						}
    		JSONObject questionObject = dataObject.optJSONObject("Question");
    		AskandAnswerExpertQuestionData expertQuestionData = new AskandAnswerExpertQuestionData();
    		expertQuestionData.setAnswerData(answerData);
    		expertQuestionData.setId(questionObject.getString("id"));
    		String strQ = questionObject.getString("html");
    		expertQuestionData.setHtmlOrg(strQ);
    		expertQuestionData.setHtml(CommonUtils.removeMathTag(strQ));
    		expertQuestionData.setExpertSeal(questionObject.getString("expertSeal"));
    		expertQuestionData.setUserId(questionObject.optInt("userId")+"");
    		expertQuestionData.setLastAsked(questionObject.optString("created"));
    		appData.setData(expertQuestionData);
    		
    	}
    	return appData;
    }
    
    /**
     * On status 1 the "data" object is returned as is, or null if absent. Any other status returns
     * an empty AppData.
     */
    private AppData parseExpertInfo(String jsonString) throws JSONException {
    	JSONObject jsonObject = new JSONObject(jsonString);
    	AppData appData = new AppData();
    	if (jsonObject.getInt("status") == 1) {
    		appData.setData(jsonObject.optJSONObject("data"));
    	}
    	return appData;
    }
    
    /**
     * Only the nested data.ExpertInfo object is returned. A missing level leaves the data unset.
     */
    private AppData parseExpertDetail(String jsonString) throws JSONException {
    	JSONObject jsonObject = new JSONObject(jsonString);
    	AppData appData = new AppData();
    	if (jsonObject.getInt("status") == 1) {
			JSONObject jsonObject2 = jsonObject.optJSONObject("data");
			if (jsonObject2 != null) {
				JSONObject expertDetailObject = jsonObject2.optJSONObject("ExpertInfo");
    		if (expertDetailObject != null) {
    			appData.setData(expertDetailObject);
			}
		}
    	}
    	return appData;
    }
    
    /**
     * Hands the "data" object to parseUtilForAskandAnswerSubjects. A status other than 1, or a
     * missing "data", returns null.
     */
    private AppData parseFilteredSubject(String jsonString) throws JSONException {
    	JSONObject jsonObject = new JSONObject(jsonString);
    	if (jsonObject.getInt("status") == 1) {
			JSONObject jsonObject2 = jsonObject.optJSONObject("data");
			if (jsonObject2 != null) {
			return AskAnswerParser.parseUtilForAskandAnswerSubjects(jsonObject2.toString());
			}
    	}
		return null;
		
    }
    
    /**
     * On status 1 the raw response string is the data. Otherwise the error code, defaulting to 0,
     * and the message are copied when an "error" object exists.
     */
    private AppData parseNormalAsked(String jsonString) throws JSONException{
    	JSONObject jsonObject = new JSONObject(jsonString);
    	AppData appData = new AppData();
    	if (jsonObject.getInt("status") == 1) {
    		appData.setData(jsonString);
    		return appData;
    	}else {
			if (jsonObject.has("error")) {
				JSONObject errorObject = jsonObject.getJSONObject("error");
				appData.setErrorCode(errorObject.optInt("code", 0));
				appData.setErrorMessage(errorObject.optString("message"));
			}
		}
    	return appData;
    }
    
    /**
     * Expects a top-level array of objects, and the cast fails for any other element type. Entries
     * missing "questionmode" or "datetime" are still added with those fields unset.
     */
    private AppData parseMyQuestionStatus(String jsonString) throws JSONException{
    	AppData appData = new AppData();
    	JSONArray jsonArray = new JSONArray(jsonString);
    	ArrayList<QuestionStatus> questionStatuses = new ArrayList<QuestionStatus>();
    	for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			QuestionStatus questionStatus = new QuestionStatus();
			if (jsonObject.has("questionmode")) {
				String  state = jsonObject.getString("questionmode");
				questionStatus.setState(state);
			}
			if (jsonObject.has("datetime")) {
				// "datetime" is in seconds and is converted to milliseconds. The formats use the
				// device's default time zone and locale, so 86400 in a UTC zone gives "02 Jan" and
				// "12:00 AM".
				long datetime = jsonObject.getLong("datetime") * 1000;
				Date date = new Date(datetime);
				DateFormat gmtFormatDate = new SimpleDateFormat("dd MMM");
				DateFormat gmtFormatTime = new SimpleDateFormat("hh:mm a");
				questionStatus.setDate(gmtFormatDate.format(date));
				questionStatus.setTime(gmtFormatTime.format(date));
			}
			questionStatuses.add(questionStatus);
		}
    	appData.setData(questionStatuses);
    	return appData;
    }
    
    /**
     * Takes the asked and closed times, and a later entry with the same mode overwrites an earlier
     * one. The result is the gap passed to CommonUtils.getTimeDiffInString. For example, asked
     * 1000 and closed 1600 seconds give 600000 ms.
     */
    private AppData parseAllQuestionStatus(String jsonString) throws JSONException{
    	AppData appData = new AppData();
    	JSONArray jsonArray = new JSONArray(jsonString);
    	long time1 = 0;
    	long time2 = 0;
    	for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			if (jsonObject.has("questionmode")) {
				
				String  state = jsonObject.getString("questionmode");
				if (state.equals("asked_question")) {
					time1 = jsonObject.getLong("datetime") * 1000;
				}else if (state.equals("closed_question")) {
					time2 = jsonObject.getLong("datetime") * 1000;
					
				}
			}
		}
    	long timeMilis = time2 - time1;
    	// A missing closed entry leaves time2 at 0, and a gap of zero or less produces "" instead
    	// of a duration.
    	if (timeMilis > 0) {
			appData.setData(CommonUtils.getTimeDiffInString(timeMilis));
		}else {
			appData.setData("");
		}
    	
    	return appData;
    }
}
