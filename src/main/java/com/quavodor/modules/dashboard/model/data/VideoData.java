/*
 * Holds one dashboard video entry, mostly as Strings: identifiers, display text, media paths and a
 * license acquisition URL. DashboardParser fills only title, thumbnail, full_video_path,
 * file_name, subject_name and video_id; every other field keeps its Java default (null, 0 or
 * false) until a setter is called.
 */
package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

public class VideoData extends AppData {
    private String title;
    /**
     * Identifiers such as video_id, slo_id and subjectId are Strings, so comparisons must use
     * equals rather than ==.
     */
    private String video_id;
    private String thumbnail;
    private String full_video_path;
    private String file_name;
    private String subject_name;
    private String slo_title;
    private String slo_id;
    /**
     * isVote is a String, not a boolean, so checks against it are string comparisons.
     */
    private String isVote;
    private String url;
    /**
     * video_flow and itemType are 0 and lastVideo is false until they are set.
     */
    private int video_flow;
    private int itemType;
    private boolean lastVideo;
    private String lAcquisitionURL;
    private String subjectId;

    public String getSlo_id() {
        return slo_id;
    }

    public void setSlo_id(String slo_id) {
        this.slo_id = slo_id;
    }

    /**
     * subjectId here is a String, while AttendanceData keeps subjectId as an int, so matching the
     * two needs a conversion.
     */
    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getLicenseAcquisitionURL() {
        return lAcquisitionURL;
    }

    /**
     * Writes lAcquisitionURL, not the url field, despite the parameter name; getUrl is unaffected.
     */
    public void setLicenseAcquisitionURL(String url) {
        this.lAcquisitionURL = url;
    }

    public String getIsVote() {
        return isVote;
    }

    public void setIsVote(String isVote) {
        this.isVote = isVote;
    }

    public int getVideo_flow() {
        return video_flow;
    }

    public void setVideo_flow(int video_flow) {
        this.video_flow = video_flow;
    }

    public String getSlo_title() {
        return slo_title;
    }

    public void setSlo_title(String slo_title) {
        this.slo_title = slo_title;
    }

    public boolean isLastVideo() {
        return lastVideo;
    }

    public void setLastVideo(boolean lastVideo) {
        this.lastVideo = lastVideo;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * url and full_video_path are separate fields; setting one does not change the other.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFull_video_path() {
        return full_video_path;
    }

    public void setFull_video_path(String full_video_path) {
        this.full_video_path = full_video_path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
