package com.quavodor.modules.ana.utils;

import com.quavodor.modules.ana.model.data.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common part of a question and an answer: its HTML (as shown and as received), up-vote and
 * inappropriate-mark counts, and the ids of users who liked, unliked or follow it. Questions are
 * filled by Gson, so id, html, noOfUp and noOfInappAttempt are named after the JSON keys. The expert
 * seal here has a field name of its own, because the question and answer classes declare an
 * "expertSeal" field of theirs and override these accessors.
 */
public class InitListener extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String html;
    private String htmlOrg;
    private String noOfUp;
    private String noOfInappAttempt;
    private String expertSealBase;
    private ArrayList<String> likedList;
    private ArrayList<String> unLikedList;
    private ArrayList<String> followedByList;

    /**
     * The JSON "id", which Gson fills here (BaseModel keeps its own).
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the HTML for display (maths tags removed)
     */
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * @return the HTML as received
     */
    public String getHtmlOrg() {
        return htmlOrg;
    }

    public void setHtmlOrg(String htmlOrg) {
        this.htmlOrg = htmlOrg;
    }

    /**
     * @return the up-vote count as an integer string
     */
    public String getNoOfUp() {
        return noOfUp;
    }

    public void setNoOfUp(String noOfUp) {
        this.noOfUp = noOfUp;
    }

    public String getNoOfInappAttempt() {
        return noOfInappAttempt;
    }

    public void setNoOfInappAttempt(String noOfInappAttempt) {
        this.noOfInappAttempt = noOfInappAttempt;
    }

    public String getExpertSeal() {
        return expertSealBase;
    }

    public void setExpertSeal(String expertSeal) {
        this.expertSealBase = expertSeal;
    }

    /**
     * @return ids of the users who liked this, or null when nobody did
     */
    public ArrayList<String> getLikedList() {
        return likedList;
    }

    public void setLikedList(ArrayList<String> likedList) {
        this.likedList = likedList;
    }

    /**
     * @return ids of the users who unliked this, or null when nobody did
     */
    public ArrayList<String> getUnLikedList() {
        return unLikedList;
    }

    public void setUnLikedList(ArrayList<String> unLikedList) {
        this.unLikedList = unLikedList;
    }

    public void setFollowedByList(ArrayList<String> followedByList) {
        this.followedByList = followedByList;
    }
}
