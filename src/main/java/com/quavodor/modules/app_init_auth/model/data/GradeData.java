/*
 * Holds one grade both as an ORMLite row and as a Parcelable that screens pass in intents. The
 * four annotated fields are the table columns. The Parcel carries those four plus the selection
 * flag, always in the order gradeId, gradeName, created, modified, selected.
 */
package com.quavodor.modules.app_init_auth.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * A grade as listed by the grades API, stored once per gradeId in the "grade" table. Which boards
 * offer it is kept apart in BoardGradeMappingData. The selection flag is screen state only.
 */
@DatabaseTable(tableName = "grade")
public class GradeData extends AppData implements Parcelable {

    /**
     * The caller supplies this key; ORMLite does not generate it. It must be set before the row is
     * saved, and saving again with the same gradeId targets the same row.
     */
    @DatabaseField(id = true)
    private int gradeId;
    @DatabaseField
    private String gradeName;
    @DatabaseField
    private long created;
    @DatabaseField
    private long modified;

    /**
     * Not annotated, so it never reaches the table. It still travels through the Parcel, so a
     * grade passed to another screen keeps its selected state.
     */
    private boolean isSelected;

    public GradeData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected GradeData(Parcel in) {
        gradeId = in.readInt();
        gradeName = in.readString();
        created = in.readLong();
        modified = in.readLong();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<GradeData> CREATOR = new Creator<GradeData>() {
        @Override
        public GradeData createFromParcel(Parcel in) {
            return new GradeData(in);
        }

        @Override
        public GradeData[] newArray(int size) {
            return new GradeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gradeId);
        dest.writeString(gradeName);
        dest.writeLong(created);
        dest.writeLong(modified);
        // The flag goes as a byte, with true written as 1, and the constructor reads any nonzero
        // byte back as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
