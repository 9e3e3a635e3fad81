/*
 * A video entry's metadata (paths, size, title, free duration, active flag, type) together with
 * its subject and slo labels and a list position. It implements Parcelable so Android can move it
 * between components. writeToParcel and the Parcel constructor must handle the same 16 fields in
 * the same order and with the same types. The order is not the order of the declarations:
 * sloTitle, sloId, subjectId and subjectName follow videoType, and index comes last. A new field
 * must be added at the same position in both methods.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class VideoDataStudyMaterial extends AppData implements Parcelable {

    private String videoId;
    private String thumbnailPath;
    private String videoFileName;
    private String videoPath;
    private int width;
    private int height;
    private String title;
    private int freeDuration;
    private int isActive;
    private String createdTimestamp;
    private String videoType;

    /**
     * index is written last to the parcel and read last back, so it survives a parcel round trip
     * like every other field.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The subject and slo ids are held as strings here, not ints, and travel through the parcel
     * with writeString.
     */
    private String subjectId;
    private String subjectName;
    private String sloTitle;
    private String sloId;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSloTitle() {
        return sloTitle;
    }

    public void setSloTitle(String sloTitle) {
        this.sloTitle = sloTitle;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    /**
     * The no-argument constructor leaves every String null and every int 0 until the setters fill
     * them.
     */
    public VideoDataStudyMaterial() {
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnail_url) {
        this.thumbnailPath = thumbnail_url;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String video_url) {
        this.videoFileName = video_url;
    }

    /**
     * This returns videoPath exactly as it was set; it is not built from videoFileName or
     * thumbnailPath.
     */
    public String getFullVideoPath() {
        return videoPath;
    }

    public void setFullVideoPath(String full_video_url) {
        this.videoPath = full_video_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFreeDuration() {
        return freeDuration;
    }

    public void setFreeDuration(int free_duration) {
        this.freeDuration = free_duration;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int is_active) {
        this.isActive = is_active;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(String created_timestamp) {
        this.createdTimestamp = created_timestamp;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String video_type) {
        this.videoType = video_type;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and the matching readString returns null, so unset strings
        // come through as null.
        dest.writeString(this.videoId);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.videoFileName);
        dest.writeString(this.videoPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.title);
        dest.writeInt(this.freeDuration);
        dest.writeInt(this.isActive);
        dest.writeString(this.createdTimestamp);
        dest.writeString(this.videoType);
        dest.writeString(this.sloTitle);
        dest.writeString(this.sloId);
        dest.writeString(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeInt(this.index);
    }

    /**
     * Reached through CREATOR; the read order here must mirror writeToParcel one to one, or the
     * fields come out shifted and the wrong types are read.
     */
    protected VideoDataStudyMaterial(Parcel in) {
        this.videoId = in.readString();
        this.thumbnailPath = in.readString();
        this.videoFileName = in.readString();
        this.videoPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.title = in.readString();
        this.freeDuration = in.readInt();
        this.isActive = in.readInt();
        this.createdTimestamp = in.readString();
        this.videoType = in.readString();
        this.sloTitle = in.readString();
        this.sloId = in.readString();
        this.subjectId = in.readString();
        this.subjectName = in.readString();
        this.index = in.readInt();
    }

    /**
     * Android finds this factory by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Creator<VideoDataStudyMaterial> CREATOR = new Creator<VideoDataStudyMaterial>() {
        @Override
        public VideoDataStudyMaterial createFromParcel(Parcel source) {
            return new VideoDataStudyMaterial(source);
        }

        @Override
        public VideoDataStudyMaterial[] newArray(int size) {
            // The array comes back filled with nulls; the Parcel fills its slots.
            return new VideoDataStudyMaterial[size];
        }
    };
}
