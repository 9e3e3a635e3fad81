/*
 * Holds a batch's id, name, course id and list of SubjectData, and is Parcelable so it can be
 * passed between Android components. writeToParcel writes an int, a String, a typed list and an
 * int in that order, and the protected Parcel constructor reads them back in the same order, so
 * the two must change together. CREATOR is the bridge the framework uses to reach that
 * constructor.
 */
package com.quavodor.modules.live_classes_free.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.ana.model.data.SubjectData;

import java.util.ArrayList;

public class BatchDetail extends AppData implements Parcelable {

    private int batchId;
    private String batchName;
    /**
     * May be null: writeTypedList then writes a null marker, and createTypedArrayList gives back
     * null rather than an empty list.
     */
    private ArrayList<SubjectData> subjectArrayList;
    private int courseId;

    public ArrayList<SubjectData> getSubjectArrayList() {
        return subjectArrayList;
    }

    public void setSubjectArrayList(ArrayList<SubjectData> subjectArrayList) {
        this.subjectArrayList = subjectArrayList;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }


    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the parcelled fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.batchId);
        dest.writeString(this.batchName);
        // Each SubjectData is flattened by its own writeToParcel, so SubjectData.CREATOR on the
        // read side must consume exactly what that method writes.
        dest.writeTypedList(this.subjectArrayList);
        dest.writeInt(this.courseId);
    }

    public BatchDetail() {
    }

    protected BatchDetail(Parcel in) {

        this.batchId = in.readInt();
        this.batchName = in.readString();
        this.subjectArrayList = in.createTypedArrayList(SubjectData.CREATOR);
        this.courseId = in.readInt();
    }

    /**
     * The framework finds this public static field named CREATOR by reflection when unparcelling.
     * newArray only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<BatchDetail> CREATOR = new Parcelable.Creator<BatchDetail>() {
        @Override
        public BatchDetail createFromParcel(Parcel source) {
            return new BatchDetail(source);
        }

        @Override
        public BatchDetail[] newArray(int size) {
            return new BatchDetail[size];
        }
    };
}
