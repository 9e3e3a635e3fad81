/*
 * Turns the JSON text of each social-feed response into an AppData, choosing the parse step from
 * the request tag. Each parse step reads a top-level status. When status is 1, the data field
 * becomes a model object, list or raw value. Otherwise the error object's code and message are
 * copied, or a fixed fallback message is used. The position given at construction is used only for
 * like and unlike: it forms part of the expected tag and is copied into the LikeData, so the
 * result can be tied back to one item.
 */
package com.quavodor.modules.medtalk.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.medtalk.model.data.CommentData;
import com.quavodor.modules.medtalk.model.data.FeedData;
import com.quavodor.modules.medtalk.model.data.Images;
import com.quavodor.modules.medtalk.model.data.LikeData;
import com.quavodor.modules.medtalk.model.data.MEDIUM;
import com.quavodor.modules.medtalk.model.data.Pdfs;
import com.quavodor.modules.medtalk.model.data.Thumbnails;
import com.quavodor.modules.medtalk.model.data.UploadFileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedTalkParser implements ApiParser {

    /**
     * Index of the item a like or unlike concerns. It stays 0 when the no-argument constructor is
     * used, so like tags must then end in _0.
     */
    private  int position;

    public MedTalkParser(){

    }
    public MedTalkParser(int position) {
        this.position = position;
    }

    @Override
    public AppData parseApiResponse(String urlRequest, String response, String requestTag) throws JSONException {
        // Like and unlike tags carry the position suffix, so they are compared before the switch,
        // which needs constant labels. With position 3, "MED_TALK_LIKE_POST_3" is parsed here,
        // while "MED_TALK_LIKE_POST_2" matches no case and yields null. A null tag throws
        // NullPointerException.
        if (requestTag.equals("MED_TALK_LIKE_POST_" + position)) {
            return parseLikeAPostResponse(response);
        } else if (requestTag.equals("MED_TALK_UN_LIKE_POST_" + position)) {
            return parseUnLikeAPostResponse(response);
        }
        switch (requestTag) {
            case "MED_TALK_ALL_POST":
            case "MED_TALK_MY_POST":
                return parseMedTalkPostResponse(response);
            case "MED_TALK_POST_FEED":
                return parseMedTalkUploadFeedResponse(response);
            case "MED_TALK_SUBMIT_FILE_DATA":
                return parseMedTalkSubmitFeedResponse(response);
            case "MED_TALK_POST_COMMENT":
                return parseMedTalkPostCommentResponse(response);

            case "MED_TALK_GET_COMMENTS":
                return parseMedTalkGetCommentsResponse(response);
        }
        // Any tag not handled above returns null rather than an AppData, so callers must check for
        // it.
        return null;
    }

    /**
     * On status 1, the data string must be exactly "Liked" for a LikeData with status 1 to be
     * attached. Any other text returns an AppData with neither data nor error set.
     */
    private AppData parseLikeAPostResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        // getInt throws JSONException if status is present but not numeric. A missing status, or
        // any value other than 1, goes to the error branch.
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            String s = jsonObject.getString("data");
            if(s.equals("Liked")){
                LikeData likeData = new LikeData();
                likeData.setPosition(position);
                likeData.setLikeStatus(1);
                appData.setData(likeData);
            }

        } else {
            // optInt and optString give 0 and an empty string when code or message is absent.
            // Without an error object, only the fixed message is set and the code is left unset.
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Mirrors the like parse: data must read "UnLiked", and the LikeData gets status 0 with the
     * same position.
     */
    private AppData parseUnLikeAPostResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            String s = jsonObject.getString("data");
            if(s.equals("UnLiked")){
                LikeData likeData = new LikeData();
                likeData.setPosition(position);
                likeData.setLikeStatus(0);
                appData.setData(likeData);
            }
        } else {
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Every comment object must have id, comment, name, userImage and created. One missing key
     * throws and discards the whole page. An empty data array yields an empty list, not null.
     */
    private AppData parseMedTalkGetCommentsResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONArray jsonArrayData = jsonObject.getJSONArray("data");
            List<CommentData> commentDataList = new ArrayList<>();
            for (int i = 0; i < jsonArrayData.length(); i++) {
                // The cast throws ClassCastException if an array element is not a JSON object.
                JSONObject jsonObjectDataNew = (JSONObject) (jsonArrayData.get(i));
                CommentData commentData = new CommentData();
                commentData.setId(jsonObjectDataNew.getString("id"));
                commentData.setComment(jsonObjectDataNew.getString("comment"));
                commentData.setName(jsonObjectDataNew.getString("name"));
                commentData.setUserImage(jsonObjectDataNew.getString("userImage"));
                commentData.setCreated(jsonObjectDataNew.getString("created"));

                commentDataList.add(commentData);
            }
            appData.setData(commentDataList);
        } else {
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Reads the descriptors of uploaded files for the MED_TALK_POST_FEED tag. Unlike the other
     * list parsers, every key is optional: an absent domain or path leaves that field unset. A
     * thumbnails object without MEDIUM still gives a Thumbnails whose MEDIUM is null.
     */
    private AppData parseMedTalkUploadFeedResponse(String response) throws JSONException {

        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONArray jsonArrayData = jsonObject.getJSONArray("data");
            List<UploadFileData> uploadFileDataList = new ArrayList<>();
            for (int i = 0; i < jsonArrayData.length(); i++) {
                JSONObject jsonObjectDataNew = (JSONObject) (jsonArrayData.get(i));
                UploadFileData uploadFileData = new UploadFileData();
                if (jsonObjectDataNew.has("domain")) {
                    uploadFileData.setDomain(jsonObjectDataNew.getString("domain"));
                }
                if (jsonObjectDataNew.has("path")) {
                    uploadFileData.setPath(jsonObjectDataNew.getString("path"));
                }
                if (jsonObjectDataNew.has("thumbnails")) {
                    JSONObject jsonObjectThumbNail = jsonObjectDataNew.getJSONObject("thumbnails");
                    Thumbnails thumbnails = new Thumbnails();
                    if (jsonObjectThumbNail.has("MEDIUM")) {
                        JSONObject medium = jsonObjectThumbNail.getJSONObject("MEDIUM");
                        MEDIUM thumbNailMedium = new MEDIUM();

                        if (medium.has("domain")) {
                            thumbNailMedium.setDomain(medium.getString("domain"));
                        }
                        if (medium.has("path")) {
                            thumbNailMedium.setPath(medium.getString("path"));
                        }
                        thumbnails.setMEDIUM(thumbNailMedium);
                    }
                    uploadFileData.setThumbnails(thumbnails);
                }
                uploadFileDataList.add(uploadFileData);
            }
            appData.setData(uploadFileDataList);
        } else {
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Expects data to be an object. postId is stored as whatever JSON type it holds, such as a
     * number or a string, so callers must not assume a String. Without postId, the data is null.
     */
    private AppData parseMedTalkSubmitFeedResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            if (jsonObjectData.has("postId") && jsonObjectData.get("postId") != null) {
                appData.setData(jsonObjectData.get("postId"));
            } else {
                appData.setData(null);
            }
        } else {
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * The data value is passed through as a string, and no model object is built.
     */
    private AppData parseMedTalkPostCommentResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            appData.setData(jsonObject.getString("data"));
        } else {
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Builds one FeedData per post. id, userId, created, story, the three counts, name, userImage,
     * images and pdfs are required. isLikedByYou is optional and is left unset when absent.
     */
    private AppData parseMedTalkPostResponse(String response) throws JSONException {

        AppData appData = new AppData();
        // Created before the status check but attached only on success, so an error response
        // carries no list.
        List<FeedData> feedDataList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONArray jsonArrayData = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArrayData.length(); i++) {
                // getJSONObject throws JSONException if a data element is not an object, which
                // aborts the whole page.
                JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                FeedData feedData = new FeedData();
                feedData.setId(jsonObjectData.getString("id"));
                feedData.setUserId(jsonObjectData.getString("userId"));
                feedData.setCreated(jsonObjectData.getString("created"));
                feedData.setStory(jsonObjectData.getString("story"));
                feedData.setLikeCount(jsonObjectData.getString("likeCount"));
                feedData.setCommentCount(jsonObjectData.getString("commentCount"));
                feedData.setShareCount(jsonObjectData.getString("shareCount"));
                feedData.setName(jsonObjectData.getString("name"));
                if (jsonObjectData.has("isLikedByYou")) {
                    feedData.setLiked(jsonObjectData.getInt("isLikedByYou"));
                }
                feedData.setUserImage(jsonObjectData.getString("userImage"));
                JSONArray jsonArrayImages = jsonObjectData.getJSONArray("images");

                if (jsonArrayImages != null) {
                    // An empty images array leaves images unset on the FeedData. Otherwise the
                    // array has one entry per source element in the same order, so two images fill
                    // indices 0 and 1.
                    if (jsonArrayImages.length() > 0) {
                        Images[] imageses = new Images[jsonArrayImages.length()];
                        for (int z = 0; z < jsonArrayImages.length(); z++) {
                            Images images = new Images();
                            JSONObject jsonObjectImage = (JSONObject) jsonArrayImages.get(z);
                            images.setResourceDir(jsonObjectImage.getString("resourceDir"));
                            images.setResourceFile(jsonObjectImage.getString("resourceFile"));
                            images.setResourceThumb(jsonObjectImage.getString("resourceThumb"));
                            imageses[z] = images;
                        }
                        feedData.setImages(imageses);
                    }
                }

                // Pdfs follow the same rules as images: each needs resourceDir, resourceFile and
                // resourceThumb, and an empty array sets nothing.
                JSONArray jsonArrayPdfs = jsonObjectData.getJSONArray("pdfs");
                if (jsonArrayPdfs != null) {
                    if (jsonArrayPdfs.length() > 0) {

                        Pdfs[] pdfses = new Pdfs[jsonArrayPdfs.length()];
                        for (int y = 0; y < jsonArrayPdfs.length(); y++) {
                            Pdfs pdfs = new Pdfs();
                            JSONObject jsonObjectPdfs = (JSONObject) jsonArrayPdfs.get(y);
                            pdfs.setResourceDir(jsonObjectPdfs.getString("resourceDir"));
                            pdfs.setResourceFile(jsonObjectPdfs.getString("resourceFile"));
                            pdfs.setResourceThumb(jsonObjectPdfs.getString("resourceThumb"));
                            pdfses[y] = pdfs;

                        }
                        feedData.setPdfs(pdfses);
                    }
                }

                feedDataList.add(feedData);
            }
            // The list is attached even when empty, so a page with no posts gives an empty list
            // rather than null.
            appData.setData(feedDataList);
        } else {
            JSONObject errorObject = jsonObject.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }
}
