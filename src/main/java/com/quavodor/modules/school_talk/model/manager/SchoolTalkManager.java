package com.quavodor.modules.school_talk.model.manager;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.school_talk.contants.SchoolTalkConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * School Talk runs on the ask-and-answer engine: a post is a question and its comments are
 * answers. Posts are kept apart from the ask-and-answer questions, so the feed, the thread, replies
 * and reports have School Talk calls of their own (replies and reports answer a body the parser
 * passes on unparsed). A post is created on the school it belongs to.
 */
public class SchoolTalkManager extends Manager {

    /**
     * Posts per feed page. SchoolTalkFragment moves its offset by the same 15 after each page.
     */
    private static final int FEED_PAGE_SIZE = 15;

    public SchoolTalkManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * One page of the posts of the logged-in user's school, with the users they name
     * (userDetailFlag=1).
     */
    public void getSchooltalkCommentList(String tag, int offset) {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        String url = "https://api.example/askanswerapi/v1/getSchoolTalkList?userId=" + profileData.getUserId()
                + "&schoolId=" + profileData.getSchoolId() + "&userDetailFlag=1&offset=" + offset
                + "&limit=" + FEED_PAGE_SIZE;
        getData(url, null, tag);
    }

    /**
     * One post with its comments from the given offset, as a single question object whose
     * "Answer" array holds the comments, plus allUserArr.
     */
    public void getAllThreadComments(String tag, int postId, int offset) {
        String url = "https://api.example/askanswerapi/v1/getSchoolTalkThread?questionId=" + postId
                + "&userDetailFlag=1&offset=" + offset;
        getData(url, null, tag);
    }

    /**
     * Adds the text as a comment (an answer) to the post.
     */
    public void postCommentReply(String tag, int postId, String comment, long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", "" + postId);
        params.put("html", comment);
        params.put("userId", "" + userId);
        postData("https://api.example/askanswerapi/v1/putSchoolTalkAnswer", null, params, tag);
    }

    /**
     * Reports a post (isQuestion "1") or a comment (isQuestion "0") with the chosen reason id.
     * The free text is sent only when there is some.
     */
    public void postMarkOffensive(String tag, String inappropriateId, String otherText, int postId, long userId,
                                  String isQuestion) {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", "" + postId);
        params.put("userId", "" + userId);
        params.put("isQuestion", isQuestion);
        params.put("inappropriateId", inappropriateId);
        if (!TextUtils.isEmpty(otherText)) {
            params.put("otherSpecifyText", otherText);
        }
        postData("https://api.example/askanswerapi/v1/putSchoolTalkMarkOffensive", null, params, tag);
    }

    /**
     * Creates a post of the logged-in user on their school (API_CREATE_POST/{schoolId}/posts) with
     * the story text. Images go in a multipart request as image[0], image[1], ...; without images
     * the post is a plain form.
     */
    public void createPost(String tag, String story, boolean isSchoolTalk, Map<String, File> images) {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        Map<String, String> params = new HashMap<>();
        params.put("story", story);
        params.put("userId", "" + profileData.getUserId());
        params.put("schoolId", "" + profileData.getSchoolId());
        params.put("isSchoolTalk", isSchoolTalk ? "1" : "0");
        String url = SchoolTalkConstants.ApiUrlConstants.API_CREATE_POST + profileData.getSchoolId() + "/posts";
        if (images != null && !images.isEmpty()) {
            uploadFiles(url, null, params, images, tag);
        } else {
            postData(url, null, params, tag);
        }
    }

    /**
     * Uploads the photographed answers of a test attempt (image[0], image[1], ...) and finishes
     * that upload.
     */
    public void uploadAnswers(String tag, String testId, int testUserId, Map<String, File> images) {
        Map<String, String> params = new HashMap<>();
        params.put("testId", testId);
        params.put("testUserId", "" + testUserId);
        params.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        uploadFiles(SchoolTalkConstants.ApiUrlConstants.FINISH_UPLOAD, null, params, images, tag);
    }
}
