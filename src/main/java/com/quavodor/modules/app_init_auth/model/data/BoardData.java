/*
 * ORMLite reads and writes the fields marked as database fields in the board table, while the
 * Parcelable methods carry every field, grade list and selection included, between screens.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR is how
 * Android rebuilds a board from a parcel.
 */
package com.quavodor.modules.app_init_auth.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;

/**
 * A curriculum (board) as listed by the curriculum API, stored in the "board" table keyed by
 * boardId. The grade list and the selection flag are screen state only and are not stored; they
 * travel with the board when it is parcelled.
 */
@DatabaseTable(tableName = "board")
public class BoardData extends AppData implements Parcelable {

    /**
     * id = true makes boardId the table's key, so one row holds each board id.
     */
    @DatabaseField(id = true)
    private int boardId;
    @DatabaseField
    private String boardName;
    @DatabaseField
    private int displayOrder;
    @DatabaseField
    private long created;
    @DatabaseField
    private long modified;

    /**
     * These two fields have no database annotation, so a board loaded from the table has a null
     * grade list and is unselected.
     */
    private ArrayList<GradeData> gradeList;
    private boolean isSelected;

    public BoardData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BoardData(Parcel in) {
        boardId = in.readInt();
        boardName = in.readString();
        displayOrder = in.readInt();
        created = in.readLong();
        modified = in.readLong();
        // A null grade list written by writeTypedList comes back as null here, not as an empty
        // list.
        gradeList = in.createTypedArrayList(GradeData.CREATOR);
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads as true.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<BoardData> CREATOR = new Creator<BoardData>() {
        @Override
        public BoardData createFromParcel(Parcel in) {
            return new BoardData(in);
        }

        @Override
        public BoardData[] newArray(int size) {
            return new BoardData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Any field added here must be added at the same place in the Parcel constructor, or every
     * later read gets the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(boardId);
        dest.writeString(boardName);
        dest.writeInt(displayOrder);
        dest.writeLong(created);
        dest.writeLong(modified);
        dest.writeTypedList(gradeList);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public ArrayList<GradeData> getGradeList() {
        return gradeList;
    }

    public void setGradeList(ArrayList<GradeData> gradeList) {
        this.gradeList = gradeList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
