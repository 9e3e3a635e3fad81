/*
 * Carries a teacher's id, name, profile image, qualification, about text and experience as
 * Strings, plus one int subject-expertise value. It is Parcelable so FreemiumFreeLiveClassData can
 * embed it in its own parcel with writeParcelable and restore it with readParcelable. As a
 * FreeLiveClassItem it returns a fixed 1 for both item type and item flow, whatever its fields
 * hold, whereas FreemiumFreeLiveClassData derives those values from its cardType.
 */
package com.quavodor.modules.live_classes_free.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class ProfessorData extends AppData implements Parcelable, FreeLiveClassItem {

    /**
     * teacherId is a String, while FreemiumFreeLiveClassData keeps its own int professorId.
     * Nothing in this class links the two.
     */
    private String teacherId;
    private String teacherName;
    private String teacherProfileImage;
    private String teacherQualification;
    private String profAbout;
    private String experience;
    private int profExpertInSubject;

    public String getProfAbout() {
        return profAbout;
    }

    public void setProfAbout(String profAbout) {
        this.profAbout = profAbout;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public int getProfExpertInSubject() {
        return profExpertInSubject;
    }

    public void setProfExpertInSubject(int profExpertInSubject) {
        this.profExpertInSubject = profExpertInSubject;
    }

    /**
     * Leaves every String null and profExpertInSubject at 0 until setters run.
     */
    public ProfessorData() {
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherProfileImage() {
        return teacherProfileImage;
    }

    public void setTeacherProfileImage(String teacherProfileImage) {
        this.teacherProfileImage = teacherProfileImage;
    }

    public String getTeacherQualification() {
        return teacherQualification;
    }

    public void setTeacherQualification(String teacherQualification) {
        this.teacherQualification = teacherQualification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is six Strings followed by one int, read back in the same order by
     * ProfessorData(Parcel). Any field added to the parcel must go into both methods at the same
     * slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeString(this.teacherProfileImage);
        dest.writeString(this.teacherQualification);
        dest.writeString(this.profAbout);
        dest.writeString(this.experience);
        dest.writeInt(this.profExpertInSubject);
    }

    /**
     * Reached through CREATOR. Strings that were null when written read back as null rather than
     * as empty strings.
     */
    protected ProfessorData(Parcel in) {
        this.teacherId = in.readString();
        this.teacherName = in.readString();
        this.teacherProfileImage = in.readString();
        this.teacherQualification = in.readString();
        this.profAbout = in.readString();
        this.experience = in.readString();
        this.profExpertInSubject = in.readInt();
    }

    /**
     * readParcelable in FreemiumFreeLiveClassData reaches this field through the class loader it
     * is given. newArray returns an array of nulls.
     */
    public static final Creator<ProfessorData> CREATOR = new Creator<ProfessorData>() {
        @Override
        public ProfessorData createFromParcel(Parcel source) {
            return new ProfessorData(source);
        }

        @Override
        public ProfessorData[] newArray(int size) {
            return new ProfessorData[size];
        }
    };

    @Override
    public int getLiveClassItemType() {
        // Constant 1, independent of the teacher fields. Code that branches on item type can
        // therefore tell this object from a class card whose cardType is 0 or negative.
        return 1;
    }

    @Override
    public int getLiveClassItemFlow() {
        // Returns the same fixed 1 as getLiveClassItemType, so the two values never differ for a
        // professor item.
        return 1;
    }
}
