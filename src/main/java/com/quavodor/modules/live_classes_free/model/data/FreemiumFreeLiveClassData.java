/*
 * Holds one free live class: its class, course, subject, chapter and batch ids, title, duration,
 * start and end times, recording, notes, image and attendee URLs, gradient colours, counts, an
 * attached ProfessorData and a card type. The object crosses Android component boundaries as a
 * Parcel through writeToParcel, the protected Parcel constructor and CREATOR, which must agree
 * field by field in order and type. It also declares Serializable. As a FreeLiveClassItem it
 * reports both its item type and its item flow from cardType, mapping the unset default of -1, or
 * any negative, to 0.
 */
package com.quavodor.modules.live_classes_free.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.io.Serializable;

public class FreemiumFreeLiveClassData extends AppData implements Parcelable, FreeLiveClassItem, Serializable {

    /**
     * The five int ids are the first five values in the parcel, in declaration order, and each
     * reads back as 0 when it was never set.
     */
    private int classId;
    private int courseId;
    private int subjectId;
    private int chapterId;
    private int batchId;
    private String title;
    private int duration;
    private boolean hasMnRecording;
    /**
     * Stored and parcelled as a long with writeLong. This class applies no unit or time-zone
     * conversion to it.
     */
    private long startTime;
    private String resRecordingUrl;
    private String mnRecordingUrl;
    private String notesUrl;
    private String description;
    private String image;
    private String desktopThumbnailUrl;
    private String guestUrl;
    private int professorId;
    private int smapId;
    private int smapClassId;
    private String smapAttendeeUrl;
    private String classLanguage;
    private String batchName;
    /**
     * quizId is a String, not an int like the other ids, so it is parcelled with writeString and
     * can round-trip as null.
     */
    private String quizId;
    private int classAttendedStatus;
    private String grad1Color;
    private String grad2Color;
    private int interestedStudentCount;
    private int attendeeLimit;
    private String chapterName;
    /**
     * Defaults to -1 rather than 0, so getCardType can tell a never-set card type apart from an
     * explicit 0. The FreeLiveClassItem methods still map -1 to 0.
     */
    private int cardType = -1;
    /**
     * May be null: writeParcelable then records a null entry and readParcelable returns null, so
     * the field survives the round trip either way.
     */
    private ProfessorData professorData;
    private int studentMapToClass;
    /**
     * currentTimeInMillis and classEndTimeInMillis are only stored and parcelled here. No method
     * in this class compares them or derives isClassStared from them.
     */
    private long currentTimeInMillis;
    private long classEndTimeInMillis;
    /**
     * Spelled isClassStared to match its accessors. It is parcelled last, as a 1/0 byte.
     */
    private boolean isClassStared;

    public boolean isClassStared() {
        return isClassStared;
    }

    public void setClassStared(boolean classStared) {
        isClassStared = classStared;
    }

    public long getCurrentTimeInMillis() {
        return currentTimeInMillis;
    }

    public void setCurrentTimeInMillis(long currentTimeInMillis) {
        this.currentTimeInMillis = currentTimeInMillis;
    }

    public long getClassEndTimeInMillis() {
        return classEndTimeInMillis;
    }

    public void setClassEndTimeInMillis(long classEndTimeInMillis) {
        this.classEndTimeInMillis = classEndTimeInMillis;
    }

    public int getStudentMapToClass() {
        return studentMapToClass;
    }

    public void setStudentMapToClass(int studentMapToClass) {
        this.studentMapToClass = studentMapToClass;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesktopThumbnailUrl() {
        return desktopThumbnailUrl;
    }

    public void setDesktopThumbnailUrl(String desktopThumbnailUrl) {
        this.desktopThumbnailUrl = desktopThumbnailUrl;
    }

    public String getGuestUrl() {
        return guestUrl;
    }

    public void setGuestUrl(String guestUrl) {
        this.guestUrl = guestUrl;
    }

    public int getProfessorId() {
        return professorId;
    }

    public void setProfessorId(int professorId) {
        this.professorId = professorId;
    }

    public int getSmapId() {
        return smapId;
    }

    public void setSmapId(int smapId) {
        this.smapId = smapId;
    }

    public int getSmapClassId() {
        return smapClassId;
    }

    public void setSmapClassId(int smapClassId) {
        this.smapClassId = smapClassId;
    }


    public String getSmapAttendeeUrl() {
        return smapAttendeeUrl;
    }

    public void setSmapAttendeeUrl(String smapAttendeeUrl) {
        this.smapAttendeeUrl = smapAttendeeUrl;
    }


    public String getClassLanguage() {
        return classLanguage;
    }

    public void setClassLanguage(String classLanguage) {
        this.classLanguage = classLanguage;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }


    public int getClassAttendedStatus() {
        return classAttendedStatus;
    }

    public void setClassAttendedStatus(int classAttendedStatus) {
        this.classAttendedStatus = classAttendedStatus;
    }


    public String getGrad1Color() {
        return grad1Color;
    }

    public void setGrad1Color(String grad1Color) {
        this.grad1Color = grad1Color;
    }


    public String getGrad2Color() {
        return grad2Color;
    }

    public void setGrad2Color(String grad2Color) {
        this.grad2Color = grad2Color;
    }

    public int getInterestedStudentCount() {
        return interestedStudentCount;
    }

    public void setInterestedStudentCount(int interestedStudentCount) {
        this.interestedStudentCount = interestedStudentCount;
    }

    public int getAttendeeLimit() {
        return attendeeLimit;
    }

    public void setAttendeeLimit(int attendeeLimit) {
        this.attendeeLimit = attendeeLimit;
    }

    /**
     * Returns the raw value, including -1 when unset, unlike getLiveClassItemType, which clamps
     * it.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }


    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }


    public String getNotesUrl() {
        return notesUrl;
    }

    public void setNotesUrl(String notesUrl) {
        this.notesUrl = notesUrl;
    }


    public String getMnRecordingUrl() {
        return mnRecordingUrl;
    }

    public void setMnRecordingUrl(String mnRecordingUrl) {
        this.mnRecordingUrl = mnRecordingUrl;
    }


    public String getResRecordingUrl() {
        return resRecordingUrl;
    }

    public void setResRecordingUrl(String resRecordingUrl) {
        this.resRecordingUrl = resRecordingUrl;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public boolean getHasMnRecording() {
        return hasMnRecording;
    }

    public void setHasMnRecording(boolean hasMnRecording) {
        this.hasMnRecording = hasMnRecording;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }


    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    /**
     * Clamps negatives to 0: with the default cardType of -1 this returns 0, and with cardType 3
     * it returns 3.
     */
    @Override
    public int getLiveClassItemType() {
        return cardType < 0 ? 0 : cardType;
    }

    /**
     * Computes the same value as getLiveClassItemType from the same field, so the two diverge only
     * if one expression is changed without the other.
     */
    @Override
    public int getLiveClassItemFlow() {
        return cardType < 0 ? 0 : cardType;
    }

    public ProfessorData getProfessorData() {
        return professorData;
    }

    public void setProfessorData(ProfessorData professorData) {
        this.professorData = professorData;
    }

    /**
     * Returns 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 35 fields in their declaration order. Parcel values carry no names, so the Parcel
     * constructor must read the same types in the same sequence; a field inserted here but not
     * there shifts every later read onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.classId);
        dest.writeInt(this.courseId);
        dest.writeInt(this.subjectId);
        dest.writeInt(this.chapterId);
        dest.writeInt(this.batchId);
        dest.writeString(this.title);
        dest.writeInt(this.duration);
        // Booleans go out as one byte each, 1 or 0, matched by readByte() != 0 in the constructor,
        // so any nonzero byte reads as true.
        dest.writeByte(this.hasMnRecording ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeString(this.resRecordingUrl);
        dest.writeString(this.mnRecordingUrl);
        dest.writeString(this.notesUrl);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeString(this.desktopThumbnailUrl);
        dest.writeString(this.guestUrl);
        dest.writeInt(this.professorId);
        dest.writeInt(this.smapId);
        dest.writeInt(this.smapClassId);
        dest.writeString(this.smapAttendeeUrl);
        dest.writeString(this.classLanguage);
        dest.writeString(this.batchName);
        dest.writeString(this.quizId);
        dest.writeInt(this.classAttendedStatus);
        dest.writeString(this.grad1Color);
        dest.writeString(this.grad2Color);
        dest.writeInt(this.interestedStudentCount);
        dest.writeInt(this.attendeeLimit);
        dest.writeString(this.chapterName);
        dest.writeInt(this.cardType);
        // Writes the nested object's class name followed by its own writeToParcel output, passing
        // the same flags through. ProfessorData's whole layout is therefore embedded at this slot.
        dest.writeParcelable(this.professorData, flags);
        dest.writeInt(this.studentMapToClass);
        dest.writeLong(this.currentTimeInMillis);
        dest.writeLong(this.classEndTimeInMillis);
        // This is the last slot of the layout, so any new field appended after it must also be
        // read after isClassStared in the constructor.
        dest.writeByte(this.isClassStared ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves cardType at -1, the other numbers at 0, booleans false and references null until
     * setters fill them in.
     */
    public FreemiumFreeLiveClassData() {
    }

    /**
     * Reached through CREATOR.createFromParcel. It assumes the parcel came from writeToParcel and
     * reads in exactly that order.
     */
    protected FreemiumFreeLiveClassData(Parcel in) {
        this.classId = in.readInt();
        this.courseId = in.readInt();
        this.subjectId = in.readInt();
        this.chapterId = in.readInt();
        this.batchId = in.readInt();
        this.title = in.readString();
        this.duration = in.readInt();
        this.hasMnRecording = in.readByte() != 0;
        this.startTime = in.readLong();
        this.resRecordingUrl = in.readString();
        this.mnRecordingUrl = in.readString();
        this.notesUrl = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.desktopThumbnailUrl = in.readString();
        this.guestUrl = in.readString();
        this.professorId = in.readInt();
        this.smapId = in.readInt();
        this.smapClassId = in.readInt();
        this.smapAttendeeUrl = in.readString();
        this.classLanguage = in.readString();
        this.batchName = in.readString();
        this.quizId = in.readString();
        this.classAttendedStatus = in.readInt();
        this.grad1Color = in.readString();
        this.grad2Color = in.readString();
        this.interestedStudentCount = in.readInt();
        this.attendeeLimit = in.readInt();
        this.chapterName = in.readString();
        // cardType is restored as written, so an unset -1 survives parcelling and still clamps to
        // 0 in the item methods.
        this.cardType = in.readInt();
        // The class loader is passed so that readParcelable can locate ProfessorData's CREATOR.
        // The result is null when a null was written.
        this.professorData = in.readParcelable(ProfessorData.class.getClassLoader());
        this.studentMapToClass = in.readInt();
        this.currentTimeInMillis = in.readLong();
        this.classEndTimeInMillis = in.readLong();
        this.isClassStared = in.readByte() != 0;
    }

    /**
     * The framework finds this public static field named CREATOR by reflection when unparcelling.
     * newArray only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<FreemiumFreeLiveClassData> CREATOR = new Parcelable.Creator<FreemiumFreeLiveClassData>() {
        @Override
        public FreemiumFreeLiveClassData createFromParcel(Parcel source) {
            return new FreemiumFreeLiveClassData(source);
        }

        @Override
        public FreemiumFreeLiveClassData[] newArray(int size) {
            return new FreemiumFreeLiveClassData[size];
        }
    };
}
