package com.quavodor.modules.live_classes_free.model.data;

import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

/**
 * One student feedback on a professor (class_feedback details). The author's profile is filled
 * in later from the user search response and stays null for authors it does not return.
 */
public class TestimonialsData {

    private int userId;
    private String feedbackComment;
    private NewProfileData userProfileData;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFeedbackComment() {
        return feedbackComment;
    }

    public void setFeedbackComment(String feedbackComment) {
        this.feedbackComment = feedbackComment;
    }

    public NewProfileData getUserProfileData() {
        return userProfileData;
    }

    public void setUserProfileData(NewProfileData userProfileData) {
        this.userProfileData = userProfileData;
    }
}
