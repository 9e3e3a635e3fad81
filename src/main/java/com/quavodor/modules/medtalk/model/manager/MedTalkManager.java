/*
 * Builds the request URLs for the social feed: listing all posts or one user's posts, uploading
 * files, creating posts, liking and unliking, and posting and listing comments. Each public method
 * forms a URL, and for a comment a parameter map, then hands it with the caller's request tag to
 * the inherited getData, postData or uploadFiles. The parser and listener go straight to Manager.
 * A MedTalkParser later chooses how to read the response from that tag.
 */
package com.quavodor.modules.medtalk.model.manager;

import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MedTalkManager extends Manager {
    public MedTalkManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * Page size is fixed at 10, and page goes into the query unchanged, so page 2 gives
     * filters[page]=2.
     */
    public void getMedTalkAllPost(String requestTag, int page) {
        String url = "https://srv1.social-service.example/socialapi/v1/post?filters[limit]=10&filters[page]=" + page;
        getData(url, null, requestTag);
    }

    public void getMedTalkMyPost(String requestTag, String userId, int page) {
        String url = "https://srv1.social-service.example/socialapi/v1/post?filters[tag]=user&filters[limit]=10&filters[userId]=" + userId + "&filters[page]=" + page;
        getData(url, null, requestTag);
    }

    /**
     * Delegates to the inherited six-argument uploadFiles, whose argument order differs: the file
     * map comes before the tag, and the text params come last.
     */
    public void uploadFiles(Map<String, String> headers, Map<String, String> params, Map<String, File> fileParams, String requestTag) {
        String url = "https://upload.file-service.example/file/upload";
        uploadFiles(url, null, headers, fileParams, requestTag, params);
    }

    public void postFeed(Map<String, String> params, String requestTag) {
        String url = "https://srv1.social-service.example/socialapi/v1/post";
        postData(url, null, params, requestTag);
    }

    /**
     * Like and unlike send no body, because the post id sits in the path: post 42 gives
     * .../post/42/_like.
     */
    public void likeAPost(String requestTag, String postId) {
        String url = "https://srv1.social-service.example/socialapi/v1/post/" + postId + "/_like";
        postData(url, null, null, requestTag);
    }

    public void unLikeAPost(String requestTag, String postId) {
        String url = "https://srv1.social-service.example/socialapi/v1/post/" + postId + "/_unlike";
        postData(url, null, null, requestTag);
    }

    public void postAComment(String requestTag, String postId, String commentText) {
        String url = "https://srv1.social-service.example/socialapi/v1/comment";
        Map<String, String> params = new HashMap<>();
        params.put("comment", commentText);
        params.put("postId", postId);

        postData(url, null, params, requestTag);
    }

    public void getComments(String requestTag, String postId, int page) {
        String url = "https://srv1.social-service.example/socialapi/v1/comment?filters[page]="+page+"&filters[limit]=10&filters[postId]=" + postId;
        getData(url, null, requestTag);
    }


}
