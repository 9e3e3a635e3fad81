package com.quavodor.application.analytics.mn_analytics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One internal tracking event, kept in the app database until the server has accepted it. The
 * oType names the kind of event (for example "VIEW_VIDEO") and the feature id the place in the app
 * it came from; content ids left unset stay 0. Setters return this so an event can be built in one
 * expression.
 */
@DatabaseTable(tableName = "tracking_data")
public class TrackingData {

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String oType;
    @DatabaseField
    private String featureId;
    /**
     * -1 when no user was logged in.
     */
    @DatabaseField
    private long userId;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private int textBookId;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private int videoId;
    @DatabaseField
    private int sloId;
    /**
     * Label of the screen shown when the event happened.
     */
    @DatabaseField
    private String screenName;
    /**
     * Device time of the event, epoch milliseconds.
     */
    @DatabaseField
    private long createdAt;

    public TrackingData() {
        // Needed by ORMLite
    }

    public int getId() {
        return id;
    }

    public TrackingData setOType(String oType) {
        this.oType = oType;
        return this;
    }

    public TrackingData setFeatureId(String featureId) {
        this.featureId = featureId;
        return this;
    }

    public TrackingData setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public TrackingData setCourseId(int courseId) {
        this.courseId = courseId;
        return this;
    }

    public TrackingData setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public TrackingData setTextBookId(int textBookId) {
        this.textBookId = textBookId;
        return this;
    }

    public TrackingData setChapterId(int chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public TrackingData setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public TrackingData setSloId(int sloId) {
        this.sloId = sloId;
        return this;
    }

    public TrackingData setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public TrackingData setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    /**
     * The event as sent to the server.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("oType", oType);
        json.put("featureId", featureId);
        json.put("userId", userId);
        json.put("courseId", courseId);
        json.put("subjectId", subjectId);
        json.put("textBookId", textBookId);
        json.put("chapterId", chapterId);
        json.put("videoId", videoId);
        json.put("sloId", sloId);
        json.put("screenName", screenName);
        json.put("createdAt", createdAt);
        return json;
    }
}
