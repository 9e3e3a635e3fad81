package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A finished expert chat the user has still to rate, keyed by questionId: the answer to rate, the
 * expert (user id, name, picture) and how often the app has asked for the rating ("trials").
 */
@DatabaseTable(tableName = "rate_expert")
public class RateExpertTableData {

    @DatabaseField(id = true)
    private String questionId;
    @DatabaseField
    private String answerId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private String profileImageUrl;
    @DatabaseField
    private int trials;

    public RateExpertTableData() {
    }

    public RateExpertTableData(String questionId, String answerId, String userId, String displayName,
                               String profileImageUrl) {
        this.questionId = questionId;
        this.answerId = answerId;
        this.userId = userId;
        this.displayName = displayName;
        this.profileImageUrl = profileImageUrl;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public int getTrials() {
        return trials;
    }

    public void setTrials(int trials) {
        this.trials = trials;
    }
}
