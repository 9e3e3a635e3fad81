/*
 * Builds request parameters for the expert question and chat features and hands them to the
 * inherited postData, getData or uploadFiles, and keeps local ORMLite tables for question status,
 * saved chat messages, rating options and rate-expert retry rows. Network methods only assemble a
 * URL and a string map and pass on the apiTag they are given; the listener callbacks carry an
 * apiTag argument for matching responses to calls. Database methods print the exceptions they
 * catch instead of throwing, so callers see null or no change. The rate-expert rows form a cycle:
 * enterRateExpertData adds a row, increaseRateTryFor counts attempts, getRateExpertTableRow picks
 * a row under three attempts, and deleteRateExpertEntry removes it.
 */
package com.quavodor.modules.doc.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class DocManager extends Manager {
	/**
	 * Builds a DocManager with a DocParser and a listener that ignores every outcome, and sends
	 * under the fixed tag "TRACK_ANA_EVENTS". Arguments are passed by position, so resourceId,
	 * cellNo and eventType fill the instance method's resourceId, eventId and userId slots.
	 */
	public static void trackANAEvents(String resourceId, String cellNo,String eventType) {
		new DocManager(new DocParser(), new OnAPIResponseListener() {
			
			@Override
			public void onAPIResponse(AppData result, String apiTag) {
			}
			
			@Override
			public void onInternalServerError(String description, String apiTag) {
			}
			
			@Override
			public void onAPIParsingException(JSONException jsonEx, String apiTag) {
			}
		}).trackANAEvents("TRACK_ANA_EVENTS", resourceId, cellNo,eventType);
	}
	
	/**
	 * Keys follow position, not parameter names: resourceId is sent as "userId", eventId as
	 * "resourceId" and userId as "eventType". An empty or null argument is left out of the map
	 * instead of being sent blank.
	 */
	public void trackANAEvents(String apiTag, String resourceId, String eventId,String userId){
		final String URL = "https://srv1.studyportal.example/expertapi/v1/eventtracking";
		HashMap<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(resourceId))
			params.put("userId", resourceId);
		if(!TextUtils.isEmpty(eventId))
			params.put("resourceId", eventId);
		if(!TextUtils.isEmpty(userId))
			params.put("eventType", userId);
		
		postData(URL, null, params, apiTag);
	}
	
    public interface EXPERT_MODE {
        int DEFAULT = 1,
        TRAINEE_CHAT = 3,
        QA =4,
        HOME_DEMO =5;
    }

    /**
     * Event codes are held as strings, the type the static trackANAEvents takes for eventType.
     */
    public interface ANA_EVENTS {
        String DOC_QUESTION_POSTED = "15",
                DOC_CHAT_CONNECTED = "16",
                DOC_CHAT_NOT_PICKED = "17",
                DOC_POST_ASK_ANSWER = "18",
                DOC_RETRY_ON_CHAT = "19",
                CHAT_ENDED = "20",
                DOC_CHAT_RATING = "21";
    }


    public DocManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    /**
     * Gives Manager no parser or listener; the local database methods below do not use either.
     */
    public DocManager() {
        super();
    }
    
    /**
     * Int arguments become strings through concatenation, e.g. offset 20 and limit 10 send "20"
     * and "10". matchSubject fills "answerableQuestionList" and matchGrade fills
     * "expertQuestionList"; the other flags are the same on every call.
     */
    public void getChatQuestionList(String apiTag, int offset, int limit,int matchSubject,int matchGrade){
        Map<String, String> params = new HashMap<>();
        params.put( "answerableQuestionList", "" + matchSubject );
        params.put( "expertQuestionList", "" + matchGrade );
        params.put( "myAnswer", "0" );
        params.put( "myQuestion", "1" );
        params.put( "userId", "" + QuavodorApplication.getInstance().getLoggedInUserId() );
        params.put( "offset", "" + offset );
        params.put( "limit", "" + limit );
        params.put( "qType", "1" );
        params.put( "userDetailFlag", "1" );
        params.put( "pagingFlag", "1" );
        params.put( "totalQuestions", "1" );

        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/"+"getquestionlist";
        postData(apiUrl, null, params, apiTag);
    }
    
    /**
     * When no profile is loaded no request is made, and nothing is reported back from here.
     */
    public void checkDOC_Freemium(String apiTag){
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData(); 
        if( null!=profile){
            Map<String,String> params = new HashMap<>();
            params.put( "userId", "" + profile.getUserId() );
            params.put( "mobile", "" + profile.getMobile10() );
            
            String apiUrl = "https://srv1.studyportal.example/askanswerapi/v2/"+"chatallowed";
            postData(apiUrl, null, params, apiTag);
        }
    }
    
    /**
     * Plain GET with no parameter map.
     */
    public void getConfig( String apiTag ){
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/"+"mnexpertconfig";
        getData( apiUrl , null, apiTag);
    }

    /**
     * Upsert keyed on questionId, with lookup and write run inside one ORMLite callBatchTasks
     * call. An existing row only gets its postedTime refreshed and keeps its chatAcceptStatus;
     * otherwise the prepared questionData is created as not accepted with the current time.
     */
    public void enterQuesStatus(final int questionId) {
        final QuestionStatus questionData = new QuestionStatus();
        questionData.setQuestionId(questionId);
        questionData.setChatAcceptStatus(false);
        questionData.setPostedTime(System.currentTimeMillis());
        try {
            QuavodorApplication.getInstance().getHelper().getQuesStatusDao().callBatchTasks(new Callable<QuestionStatus>() {
                public QuestionStatus call() throws Exception {
                    List<QuestionStatus> statusList = QuavodorApplication.getInstance().getHelper().getQuesStatusDao().queryBuilder().where().eq("questionId", questionId).query();
                    if (statusList != null && statusList.size() > 0) {
                        QuestionStatus status = statusList.get(0);
                        status.setPostedTime(System.currentTimeMillis());
                        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().update(status);
                    } else
                        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().create(questionData);
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the stored status for questionId in a batch, so getQuesStatus returns null for it
     * afterwards; with no matching row nothing happens.
     */
    public void updateQuesStatus(final int questionId){
        try {
            List<QuestionStatus> statusList = QuavodorApplication.getInstance().getHelper().getQuesStatusDao().queryBuilder().where().eq("questionId", questionId).query();
            if (statusList != null && statusList.size() > 0) {
                final QuestionStatus questionData = statusList.get(0);
                questionData.setChatAcceptStatus(true);
                QuavodorApplication.getInstance().getHelper().getQuesStatusDao().callBatchTasks(new Callable<QuestionStatus>() {
                    public QuestionStatus call() throws Exception {
                        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().delete(questionData);
                        return null;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row for questionId, or null when there is none or the query fails.
     */
    public QuestionStatus getQuesStatus(int questionId){
        try {
            List<QuestionStatus> statusList = QuavodorApplication.getInstance().getHelper().getQuesStatusDao().queryBuilder().where().eq("questionId", questionId).query();
            if (statusList != null && statusList.size() > 0) {
                return statusList.get(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the question and its images as a multipart upload, each int id as its decimal string.
     * isPaidUser and mobile are added only when a profile is loaded. The question fields are saved
     * to SharedPrefUtils before sending.
     */
    public void askQuestionToExpert(String apiTag, String html, HashMap<String, File> imageRef, int curriculumId, int gradeId, int subjectId, int textbookId, int chapterId ,String referer){
        NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();
        Map<String, String> params = new HashMap<>();
        params.put("html", html);
        params.put("curriculumId", "" + curriculumId);
        params.put("gradeId", "" + gradeId);
        params.put("subjectId", "" + subjectId);
        params.put("textbookId", "" + textbookId);
        params.put("chapterId", "" + chapterId);
        params.put("notificationUser", "" + SharedPrefUtils.getChatQuestionNotificationMode());
        params.put("sourceKey", "connectExpert");
        params.put("referer", referer);
        params.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        if(null!=userData) {
			params.put("isPaidUser", "" + userData.getSubscriptionStatus());
			params.put("mobile", "" + userData.getMobile10());
        }
        SharedPrefUtils.savePostParamsQuestionInfo(html, curriculumId, gradeId, subjectId, textbookId, chapterId, referer);

        uploadFiles( "https://srv1.studyportal.example/mn_ask_answer/"+"api/putQuestion", null, params, imageRef, apiTag);
    }

    /**
     * Same endpoint as the overload above, but both the parameter map and the file map are read
     * from SharedPrefUtils instead of arguments.
     */
    public void askQuestionToExpert(String apiTag){
        uploadFiles( "https://srv1.studyportal.example/mn_ask_answer/"+"api/putQuestion", null, SharedPrefUtils.getPostParamsHashMap(), SharedPrefUtils.getHashMap("image[0]"), apiTag);
    }

    /**
     * debug is "1" only when the application reports debugging on; a null curriculum or grade
     * becomes the text "null" through concatenation.
     */
    public void getFilteredSubjects(String apiTag,String curriculam,String grade){
        Map<String, String> params = new HashMap<>();

        params.put("userId", Utils.getUserId());
        params.put("curriculumId", "" + curriculam);
        params.put("gradeId", "" + grade);
        params.put("debug", QuavodorApplication.getInstance().getDebuggingStatus() ? "1" : "0");
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/"+"getsubjecttextbookchapters";
        postData(apiUrl, null, params , apiTag);

    }

    /**
     * questionId goes both into the URL path and into the body.
     */
    public void getCheckAssignedExpert( String apiTag, int questionId ){
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/question/" + questionId + "/_assigned_expert";
        Map<String, String> params = new HashMap<>();
        params.put( "questionId", "" + questionId );
        postData( apiUrl, null, params, apiTag );
    }

    /**
     * Sends the same notificationUser mode value that askQuestionToExpert sends, along with the
     * user and question ids.
     */
    public void sendQuestionNotification(String apiTag , int questionId){
        Map<String, String> params = new HashMap<>();
        params.put( "userId", Utils.getUserId() );
        params.put( "questionId", "" +questionId );
        params.put( "notificationUser", "" + SharedPrefUtils.getChatQuestionNotificationMode());
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/"+"retryquestion";

        postData(apiUrl, null, params , apiTag);
    }

    public void chatToNormalQuestion(String apiTag, int questionId){
        Map<String, String> params = new HashMap<>();
        params.put( "questionId", ""+questionId);

        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/"+"movechattonormalquestion";
        postData(apiUrl, null, params, apiTag);
    }
    
    /**
     * Same endpoint as getAnswerInfo with expertSeal fixed at 0, but the URL is not returned.
     */
    public void getLeftTime( String apiTag , String questionId ){
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/question/" + questionId + "/_answers?expertSeal=0";
        getData( apiUrl, null, apiTag );
    }
    
    /**
     * Returns the exact URL requested; expertSeal is appended as given, so "1" ends the URL with
     * "?expertSeal=1".
     */
    public String getAnswerInfo( String apiTag, String questionId , String expertSeal){
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/question/" + questionId + "/_answers?expertSeal="+expertSeal;
        getData( apiUrl, null, apiTag );
        return apiUrl;
    }

    /**
     * Returns every saved message, but null rather than an empty list when there are none or the
     * query fails, so callers must check for null.
     */
    public List<ChatMessageInfo> getSavedChats(){
        try {
            List<ChatMessageInfo> chatMessageInfoList = QuavodorApplication.getInstance().getHelper().getChatInfoDao().queryBuilder().query();
            if( chatMessageInfoList != null && chatMessageInfoList.size() > 0 )
                return chatMessageInfoList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks the row up by "id" first and deletes that object in a batch; an unknown id changes
     * nothing.
     */
    public void deleteChatEntry(final int id){
        try {
            List<ChatMessageInfo> chatMessageInfoList = QuavodorApplication.getInstance().getHelper().getChatInfoDao().queryBuilder().where().eq("id",id).query();
            if( chatMessageInfoList != null && chatMessageInfoList.size() > 0 ){
                final ChatMessageInfo chatMessageInfo = chatMessageInfoList.get(0);
                QuavodorApplication.getInstance().getHelper().getChatInfoDao().callBatchTasks(new Callable<ChatMessageInfo>() {
                    public ChatMessageInfo call() throws Exception {
                        QuavodorApplication.getInstance().getHelper().getChatInfoDao().delete(chatMessageInfo);
                        return null;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses a multipart upload only when imageRef has at least one entry; a null or empty map sends
     * a plain post to the same URL with the same fields.
     */
    public void putChat(String apiTag, String questionId, String html, HashMap<String, File> imageRef){
        String url = "https://srv1.studyportal.example/expertapi/v1/question/"+questionId+"/_putAnswer";
        Map<String, String> params = new HashMap<>();
        params.put( "userId", Utils.getUserId() );
        params.put( "questionId", questionId );
        params.put( "html", html );
        params.put( "chatAnswer", "1" );
        params.put( "isUserExpert", "0" );

        if(imageRef != null && imageRef.size() >0)
            uploadFiles( url, null, params, imageRef, apiTag);
        else
            postData( url, null, params, apiTag);
    }

    /**
     * The userId argument is sent as chatUserId, while the sender's own id comes from
     * Utils.getUserId(); isExpert is fixed at "0".
     */
    public void endChat(String apiTag, String questionId, String userId){
        String url = "https://srv1.studyportal.example/expertapi/v1/end_chat";
        Map<String, String> params = new HashMap<>();
        params.put( "userId", Utils.getUserId() );
        params.put( "questionId", questionId  );
        params.put( "chatUserId", userId  );
        params.put( "isExpert", "0"  );
        postData( url, null, params, apiTag);
    }

    /**
     * Stores one message stamped with the current time; nothing is checked first, so repeated
     * calls with the same message add separate rows.
     */
    public void enterChatMessage(String questionId, String msg, String imgRef, boolean hasImage){
        final ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
        chatMessageInfo.setQuestionId(questionId);
        chatMessageInfo.setChatMsg(msg);
        chatMessageInfo.setImgFilePath(imgRef);
        chatMessageInfo.setHasImage(hasImage);
        chatMessageInfo.setTimeStamp(System.currentTimeMillis());

        try {
            QuavodorApplication.getInstance().getHelper().getChatInfoDao().callBatchTasks(new Callable<ChatMessageInfo>() {
                public ChatMessageInfo call() throws Exception {
                    QuavodorApplication.getInstance().getHelper().getChatInfoDao().create(chatMessageInfo);
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each argument passes through "" + concatenation, so a null rating or reviewReason is sent as
     * the text "null"; solId is sent under "answerId".
     */
    public void putRating(String apiTag, String solId, String rating, String reviewReason){
        String apiUrl = "https://srv1.studyportal.example/askanswerapi/v1/putanswerrating";
        Map<String, String> params = new HashMap<>();
        params.put("userId", ""+ Utils.getUserId());
        params.put("answerId", "" + solId);
        params.put("rating", "" + rating);
        params.put("comment", "" + reviewReason);

        postData(apiUrl, null, params, apiTag);

    }

    /**
     * Adds one to trials for the row whose id is questionId; a missing row is ignored. At 3 trials
     * the row drops out of getRateExpertTableRow's selection, e.g. trials 2 becomes 3 and is no
     * longer picked.
     */
    public void increaseRateTryFor(String questionId){
        try {
			RateExpertTableData rateExpertTableData = getHelper().getRateExpertTableDataDao().queryForId(questionId);
			if(rateExpertTableData!=null){
				rateExpertTableData.setTrials(rateExpertTableData.getTrials()+1);
				getHelper().getRateExpertTableDataDao().update(rateExpertTableData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * As in getSavedChats, null stands for both an empty table and a failed query.
     */
    public List<RateData> getRateOptions(){
        try{
            List<RateData> rateDatas = QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().queryBuilder().query();
            if(rateDatas != null && rateDatas.size() > 0 )
                return  rateDatas;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * ratingType is fixed at "2".
     */
    public void getQuestionRatingOptions(String apiTag){
        String apiUrl = "https://srv1.studyportal.example/expertapi/v1/getstarratinglist";
        Map<String, String> params = new HashMap<>();
        params.put("ratingType", "2");

        postData(apiUrl, null, params, apiTag);
    }

    /**
     * Empties the RateData table but keeps its schema, so options added later by enterRateOptions
     * replace the old list instead of adding to it.
     */
    public void clearRateOptions(){
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), RateData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one option per call inside a batch; existing rows are left in place.
     */
    public void enterRateOptions( final RateData rateData){

        try {
            QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().callBatchTasks(new Callable<RateData>() {
                public RateData call() throws Exception {
                    QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().create(rateData);
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The String id is the question id also used by increaseRateTryFor; an unknown id deletes
     * nothing.
     */
    public void deleteRateExpertEntry(String questionId){
        try {
            getHelper().getRateExpertTableDataDao().deleteById(questionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row; unlike increaseRateTryFor it does not look for an existing one first.
     */
    public void enterRateExpertData(RateExpertTableData rateExpertTableData){
        try {
            getHelper().getRateExpertTableDataDao().create(rateExpertTableData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with fewer than 3 trials. When none is left it resets rows and still
     * returns null, so the next call finds them: rows at 3 and 4 give null now, both become 2, the
     * following call returns one of them, and one increaseRateTryFor later that row is at 3 again.
     */
    public RateExpertTableData getRateExpertTableRow(){
        try {
			Dao<RateExpertTableData, String> table = getHelper().getRateExpertTableDataDao();
			List<RateExpertTableData> rateExpertTableDatas = table.queryBuilder().where().lt("trials", 3).query();
			if(rateExpertTableDatas!=null && rateExpertTableDatas.size()>0)
				return rateExpertTableDatas.get(0);
			else{
				// no row left with fewer than 3 trials: set exhausted rows back to 2 trials
				UpdateBuilder<RateExpertTableData, String> updateBuilder = table.updateBuilder();
				updateBuilder.updateColumnValue("trials", 2);
				updateBuilder.where().ge("trials", 3);
				updateBuilder.update();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
            // Reached both after the reset and after a caught exception.
            return null;
    }

}
