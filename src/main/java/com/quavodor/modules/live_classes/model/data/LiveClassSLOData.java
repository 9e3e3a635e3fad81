package com.quavodor.modules.live_classes.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * A study concept (SLO) tagged to paid live classes. taggedClassIds lists the classes as
 * "#101#,#102#" and is searched with LIKE "%#101#%".
 */
@DatabaseTable(tableName = "live_class_slo")
public class LiveClassSLOData extends AppData {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private String taggedClassIds;

    /**
     * Filled on screen from the concept's video; "" while there is none.
     */
    private String videoThumbnail = "";

    public LiveClassSLOData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTaggedClassIds() {
        return taggedClassIds;
    }

    public void setTaggedClassIds(String taggedClassIds) {
        this.taggedClassIds = taggedClassIds;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
}
