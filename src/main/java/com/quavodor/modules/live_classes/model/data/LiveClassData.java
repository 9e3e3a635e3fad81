/*
 * OrmLite entity mapping each @DatabaseField to a column of paid_live_class; the no-argument
 * constructor lets it create objects when reading rows, and the setters fill an object before it
 * is stored. Only annotated fields reach the table, so screen-only state set on an object
 * disappears once the object is queried again. Times mix units: duration is in minutes while
 * startTime and endTime are in millis.
 */
package com.quavodor.modules.live_classes.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * One paid live class (etutor classes, projection=details), stored with classId as the primary
 * key. LiveClassManager queries it by classId, courseId, subjectId, chapterId, startTime and
 * endTime. Start and end are in millis; -1 marks a class without a scheduled start.
 */
@DatabaseTable(tableName = "paid_live_class")
public class LiveClassData extends AppData {

    /**
     * With id = true the key is not generated: the server's classId is stored as is, and two
     * objects with the same classId describe the same row.
     */
    @DatabaseField(id = true)
    private long classId;

    @DatabaseField
    private long professorId;

    @DatabaseField
    private int chapterId;

    /**
     * Has a setter but no getter; code that needs it reaches the value through the courseId column
     * in queries.
     */
    @DatabaseField
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private String chapterName;

    @DatabaseField
    private String chapterImageUrl;

    @DatabaseField
    private int batchId;

    @DatabaseField
    private String classTitle;

    @DatabaseField
    private String classDescription;

    @DatabaseField
    private String resRecordingURL;

    /**
     * Stored apart from mnRecordingURL; nothing here keeps the flag in step with whether the URL
     * is set.
     */
    @DatabaseField
    private boolean hasMnRecordingURL;

    @DatabaseField
    private String mnRecordingURL;

    @DatabaseField
    private String guestURL;

    @DatabaseField
    private String sMapAttendeeURL;

    @DatabaseField
    private int smapId;

    @DatabaseField
    private String notesURL;

    @DatabaseField
    private String htmlNotesURL;

    @DatabaseField
    private long lastSyncTimeStamp;

    @DatabaseField
    private boolean freeClass;

    /**
     * Minutes.
     */
    @DatabaseField
    private int duration;

    /**
     * Because -1 marks an unscheduled class, a check such as startTime < now also holds for such a
     * class, so -1 has to be tested first.
     */
    @DatabaseField
    private long startTime;

    @DatabaseField
    private long endTime;

    /**
     * Test ids wrapped in '#' and joined with ',', e.g. "#12#,#34#".
     */
    @DatabaseField
    private String taggedClassTestIds;

    /**
     * Screen state only: set when the start timer of the class has run out.
     */
    private boolean isClassStared;

    public LiveClassData() {
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getProfessorId() {
        return professorId;
    }

    public void setProfessorId(long professorId) {
        this.professorId = professorId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterImageUrl() {
        return chapterImageUrl;
    }

    public void setChapterImageUrl(String chapterImageUrl) {
        this.chapterImageUrl = chapterImageUrl;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public String getResRecordingURL() {
        return resRecordingURL;
    }

    public void setResRecordingURL(String resRecordingURL) {
        this.resRecordingURL = resRecordingURL;
    }

    public boolean isHasMnRecordingURL() {
        return hasMnRecordingURL;
    }

    public void setHasMnRecordingURL(boolean hasMnRecordingURL) {
        this.hasMnRecordingURL = hasMnRecordingURL;
    }

    public String getMnRecordingURL() {
        return mnRecordingURL;
    }

    public void setMnRecordingURL(String mnRecordingURL) {
        this.mnRecordingURL = mnRecordingURL;
    }

    public void setGuestURL(String guestURL) {
        this.guestURL = guestURL;
    }

    public String getsMapAttendeeURL() {
        return sMapAttendeeURL;
    }

    public void setsMapAttendeeURL(String sMapAttendeeURL) {
        this.sMapAttendeeURL = sMapAttendeeURL;
    }

    /**
     * There is no matching setter; apart from a stored row being read, nothing in this class
     * changes smapId.
     */
    public int getSmapId() {
        return smapId;
    }

    public String getNotesURL() {
        return notesURL;
    }

    public void setNotesURL(String notesURL) {
        this.notesURL = notesURL;
    }

    public void setHtmlNotesURL(String htmlNotesURL) {
        this.htmlNotesURL = htmlNotesURL;
    }

    public long getLastSyncTimeStamp() {
        return lastSyncTimeStamp;
    }

    /**
     * Stored per class row, so each class carries its own sync time.
     */
    public void setLastSyncTimeStamp(long lastSyncTimeStamp) {
        this.lastSyncTimeStamp = lastSyncTimeStamp;
    }

    public boolean isFreeClass() {
        return freeClass;
    }

    public void setFreeClass(boolean freeClass) {
        this.freeClass = freeClass;
    }

    /**
     * Minutes, unlike the millis of startTime and endTime: a 90-minute class is 90 here but
     * 5,400,000 when expressed as a difference of those times.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTaggedClassTestIds() {
        return taggedClassTestIds;
    }

    /**
     * Stored exactly as given, so callers must pass the '#id#' form: only with the wrapping does a
     * search for "#1#" miss "#12#,#34#", and a bare "12,34" would match no wrapped id.
     */
    public void setTaggedClassTestIds(String taggedClassTestIds) {
        this.taggedClassTestIds = taggedClassTestIds;
    }

    /**
     * Sets a field OrmLite does not persist, so an object freshly read from the table always has
     * it false.
     */
    public void setClassStared(boolean classStared) {
        isClassStared = classStared;
    }
}
