/*
 * Holds one persisted quick link, a recent or bookmarked entry that points at a chapter-level
 * piece of content. It is stored through ORMLite and is Serializable so it can be passed whole. A
 * caller first obtains an instance from getRecentTypeInstance. That instance is stamped with the
 * current time, the application's course id and, when a profile exists, the board, grade and user
 * ids. The caller then passes it to one of the get*Link builders, which set the content type, the
 * display text, the subject, textbook and chapter ids and the availability flags on that same
 * object and return it. CONTENT_TYPE and LINK_TYPE hold the integer codes kept in the contentType
 * and linkType columns.
 */
package com.quavodor.modules.quicklinks.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class QuickLinkData implements Serializable{

    @DatabaseField
    private String title;
    @DatabaseField
    private String subTitle;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private long userId;

    /**
     * Holds a LINK_TYPE code; getRecentTypeInstance sets RECENT (0), and a default-constructed
     * instance also reads 0.
     */
    @DatabaseField
    private int linkType; // RECENT OR BOOKMARK

    /**
     * Holds a CONTENT_TYPE code; each builder below writes its own value, for example CHAPTER_TEST
     * (1) or CHAPTER_VIDEOS (6).
     */
    @DatabaseField
    private int contentType; // one of CONTENT_TYPE

    /**
     * Board, grade and course come from getInstance, while subject, textbook and chapter come from
     * the builders.
     */
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private int textbookId;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private String chapterName;
    /**
     * No method in this class other than setTestId writes this field, including
     * getChapterTestLink.
     */
    @DatabaseField
    private int testId;

    /**
     * The has* values are kept as ints and copied straight from the builder arguments, except the
     * board-paper and video values, which are written only when positive.
     */
    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasOnlineTuition;

    @DatabaseField
    private int hasAccess;

    @DatabaseField
    private int hasBoardPaperQuestion;

    @DatabaseField
    private int hasChapterVideos;

    /**
     * Milliseconds since the epoch, taken from new Date().getTime() when getInstance creates the
     * record.
     */
    @DatabaseField
    private long timeStamp;

    /**
     * ORMLite assigns this id on insert when it is left at 0; allowGeneratedIdInsert lets a
     * caller-set non-zero id be inserted as given instead.
     */
    @DatabaseField(generatedId=true,allowGeneratedIdInsert=true) // Define auto-increment field
    private int id;


    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getCourseId() {
        return courseId;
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

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Creates the base record shared by the public factory. It reads the course id and profile
     * from the QuavodorApplication singleton, so the application instance must exist before this
     * is called.
     */
    private static QuickLinkData getInstance() {
        QuickLinkData itemData = new QuickLinkData();
        itemData.setTimeStamp(new Date().getTime());
        itemData.setCourseId(QuavodorApplication.getInstance().getCourseId());
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // With no profile, board, grade and user ids stay 0, and the record is still returned
        // rather than rejected.
        if(profileData != null){
            itemData.setBoardId(profileData.getBoardId());
            itemData.setGradeId(profileData.getGradeId());
            itemData.setUserId(profileData.getUserId());
        }
        return itemData;
    }

    /**
     * Only the RECENT link type has a factory here; a bookmark needs
     * setLinkType(LINK_TYPE.BOOKMARK) on the returned object.
     */
    public static QuickLinkData getRecentTypeInstance(){
        QuickLinkData itemData = getInstance();
        itemData.setLinkType(LINK_TYPE.RECENT);
        return itemData;
    }

    /**
     * Fills a chapter-test link on the passed instance and returns that same object rather than a
     * copy, so data must be non-null. It leaves the timestamp, user, board, grade and course ids
     * and the link type as they were.
     */
    public static QuickLinkData getChapterTestLink(QuickLinkData data, String title, String subTitle, String imageUrl, String chapterName, int hasChapterTest, int hasRevisionNotes, int hasOnlineTuition, int subjectId, int textbookId, int chapterId, int hasBoardPaperQuestion, int hasChapterVideos, int hasAccess, int testId) {
        data.setContentType(QuickLinkData.CONTENT_TYPE.CHAPTER_TEST);
        data.setTitle(title);
        data.setSubTitle(subTitle);
        data.setImageUrl(imageUrl);
        data.setSubjectId(subjectId);
        data.setTextbookId(textbookId);
        data.setChapterId(chapterId);
        data.setChapterName(chapterName);
        data.setHasChapterTest(hasChapterTest);
        data.setHasRevisionNotes(hasRevisionNotes);
        data.setHasOnlineTuition(hasOnlineTuition);
        data.setHasAccess(hasAccess);
        // A value of zero or below leaves the field unchanged, 0 on a fresh instance, so a reused
        // instance keeps its earlier positive value.
        if (hasBoardPaperQuestion > 0) data.setHasBoardPaperQuestion(hasBoardPaperQuestion);
        if (hasChapterVideos > 0) data.setHasChapterVideos(hasChapterVideos);
        return data;
    }

    /**
     * Codes stored in contentType; only CHAPTER_TEST, REVISION_NOTES_CHAPTER and CHAPTER_VIDEOS
     * are written by builders in this class.
     */
    public interface CONTENT_TYPE {
        int STUDY_MATERIAL_CHAPTER = 0;
        int CHAPTER_TEST = 1;
        int NCERT_CHAPTER = 2;
        int REVISION_NOTES_CHAPTER = 3;
        int TEXTBOOK_SOLUTION_CHAPTER = 4;
        int POPULAR_QUESTIONS = 5;
        int CHAPTER_VIDEOS = 6;
    }

    /**
     * Codes stored in linkType; changing the numbers would misread rows already saved.
     */
    public interface LINK_TYPE{
        int RECENT = 0;
        int BOOKMARK = 1;
    }

    /**
     * Works exactly like getChapterTestLink, except that it writes REVISION_NOTES_CHAPTER (3) and
     * takes no test id.
     */
    public static QuickLinkData getRevisionNoteLink(QuickLinkData data, String title, String subTitle, String imageUrl, String chapterName, int hasChapterTest, int hasRevisionNotes, int hasOnlineTuition, int subjectId, int textbookId, int chapterId, int hasBoardPaperQuestion, int hasChapterVideos, int hasAccess) {
        data.setContentType(QuickLinkData.CONTENT_TYPE.REVISION_NOTES_CHAPTER);
        data.setTitle(title);
        data.setSubTitle(subTitle);
        data.setImageUrl(imageUrl);
        data.setSubjectId(subjectId);
        data.setTextbookId(textbookId);
        data.setChapterId(chapterId);
        data.setChapterName(chapterName);
        data.setHasChapterTest(hasChapterTest);
        data.setHasRevisionNotes(hasRevisionNotes);
        data.setHasOnlineTuition(hasOnlineTuition);
        data.setHasAccess(hasAccess);
        if (hasBoardPaperQuestion > 0) data.setHasBoardPaperQuestion(hasBoardPaperQuestion);
        if (hasChapterVideos > 0) data.setHasChapterVideos(hasChapterVideos);
        return data;
    }

    /**
     * Returns the stored value, which stays 0 unless a builder received a positive value or the
     * setter was called.
     */
    public int getHasBoardPaperQuestion() {
        return hasBoardPaperQuestion;
    }

    /**
     * Unlike the builders, this setter writes any value, including zero or a negative one.
     */
    public void setHasBoardPaperQuestion(int hasBoardPaperQuestion) {
        this.hasBoardPaperQuestion = hasBoardPaperQuestion;
    }

    public int getHasChapterVideos() {
        return hasChapterVideos;
    }

    public void setHasChapterVideos(int hasChapterVideos) {
        this.hasChapterVideos = hasChapterVideos;
    }

    /**
     * Works exactly like the revision-note builder, except that it writes CHAPTER_VIDEOS (6); the
     * same object is mutated and returned.
     */
    public static QuickLinkData getChapterVideosLink(QuickLinkData data, String title, String subTitle, String imageUrl, String chapterName, int hasChapterTest, int hasRevisionNotes, int hasOnlineTuition, int subjectId, int textbookId, int chapterId, int hasBoardPaperQuestion, int hasChapterVideos, int hasAccess) {
        data.setContentType(QuickLinkData.CONTENT_TYPE.CHAPTER_VIDEOS);
        data.setTitle(title);
        data.setSubTitle(subTitle);
        data.setImageUrl(imageUrl);
        data.setSubjectId(subjectId);
        data.setTextbookId(textbookId);
        data.setChapterId(chapterId);
        data.setChapterName(chapterName);
        data.setHasChapterTest(hasChapterTest);
        data.setHasRevisionNotes(hasRevisionNotes);
        data.setHasOnlineTuition(hasOnlineTuition);
        data.setHasAccess(hasAccess);
        if (hasBoardPaperQuestion > 0) data.setHasBoardPaperQuestion(hasBoardPaperQuestion);
        // Even for a video link, a non-positive hasChapterVideos leaves the previous value in
        // place.
        if (hasChapterVideos > 0) data.setHasChapterVideos(hasChapterVideos);
        return data;
    }
}
