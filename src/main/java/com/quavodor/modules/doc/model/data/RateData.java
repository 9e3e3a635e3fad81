package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reason the user can pick when rating an expert, from the star-rating list: the rating
 * category it belongs to, the option id the server knows it by, and its text. The same option id
 * can appear under several categories, so rows get a generated key of their own.
 */
@DatabaseTable(tableName = "rate_data")
public class RateData {

    @DatabaseField(generatedId = true)
    private int rowId;
    @DatabaseField
    private String id;
    @DatabaseField
    private String description;
    @DatabaseField
    private String rateCategoryName;

    public RateData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRateCategoryName() {
        return rateCategoryName;
    }

    public void setRateCategoryName(String rateCategoryName) {
        this.rateCategoryName = rateCategoryName;
    }
}
