/*
 * Describes one textbook row as ORMLite maps it: each field marked @DatabaseField becomes a column
 * of the same name. The accessors only copy values in and out, with no checks, so the 0/1
 * convention of the has* flags is kept only by whoever fills them. A few columns (flow and the two
 * tagged id strings) have setters but no getters here. They are therefore written through this
 * class but read back only through queries on their columns.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A textbook of the user's courses, stored in the "textbook" table keyed by textbookId. The
 * tagged id columns hold "#id#" tokens ("#5##9#" for ids 5 and 9) so that a LIKE '%#5#%' query
 * finds the textbooks of course or subject 5. The has* columns are the 0/1 feature flags of the
 * textbooks API, the *Count columns its content counts.
 */
@DatabaseTable(tableName = "textbook")
public class Textbook {

    /**
     * The primary key, so createOrUpdate with an existing textbookId replaces that row instead of
     * adding another.
     */
    @DatabaseField(id = true)
    private long textbookId;
    @DatabaseField
    private String textbookName;
    /**
     * Only settable here; no getter reads it back through this class.
     */
    @DatabaseField
    private int flow;
    @DatabaseField
    private String imageUrl;
    /**
     * Holds the "#id#" token string of the courses; a course id with no surrounding markers would
     * not be found by the token query.
     */
    @DatabaseField
    private String taggedCourseIds;
    /**
     * Same token format as taggedCourseIds, for subject ids.
     */
    @DatabaseField
    private String taggedSubjectIds;
    /**
     * Each has* field is an int rather than a boolean, so callers compare it with 0 or 1.
     */
    @DatabaseField
    private int hasLp;
    @DatabaseField
    private int hasRevisionNotes;
    @DatabaseField
    private int hasSyllabus;
    @DatabaseField
    private int hasTestGenerator;
    @DatabaseField
    private int hasCurr;
    @DatabaseField
    private int hasLiveTestSeries;
    @DatabaseField
    private int hasLiveClass;
    @DatabaseField
    private int hasChapterTest;
    @DatabaseField
    private int hasTextBookSolution;
    @DatabaseField
    private int hasBoardTest;
    @DatabaseField
    private int hasModelTest;
    /**
     * The *Count fields default to 0 when a value was never set, so a missing count and an empty
     * section look the same.
     */
    @DatabaseField
    private int chapterCount;
    @DatabaseField
    private int lpVideoCount;
    @DatabaseField
    private int ncertVideoCount;
    @DatabaseField
    private int revisionNotesCount;
    @DatabaseField
    private int solvedPaperVideoCount;
    @DatabaseField
    private int chapterTestCount;

    /**
     * ORMLite builds rows read from the table through this no-argument constructor and then fills
     * the fields.
     */
    public Textbook() {
    }

    public long getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(long textbookId) {
        this.textbookId = textbookId;
    }

    public String getTextbookName() {
        return textbookName;
    }

    public void setTextbookName(String textbookName) {
        this.textbookName = textbookName;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * There is no getter here; the string is read back only through the column, for example by a
     * LIKE query on its tokens.
     */
    public void setTaggedCourseIds(String taggedCourseIds) {
        this.taggedCourseIds = taggedCourseIds;
    }

    public void setTaggedSubjectIds(String taggedSubjectIds) {
        this.taggedSubjectIds = taggedSubjectIds;
    }

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public void setHasSyllabus(int hasSyllabus) {
        this.hasSyllabus = hasSyllabus;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getHasLiveTestSeries() {
        return hasLiveTestSeries;
    }

    public void setHasLiveTestSeries(int hasLiveTestSeries) {
        this.hasLiveTestSeries = hasLiveTestSeries;
    }

    public int getHasLiveClass() {
        return hasLiveClass;
    }

    public void setHasLiveClass(int hasLiveClass) {
        this.hasLiveClass = hasLiveClass;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getHasTextBookSolution() {
        return hasTextBookSolution;
    }

    public void setHasTextBookSolution(int hasTextBookSolution) {
        this.hasTextBookSolution = hasTextBookSolution;
    }

    public int getHasBoardTest() {
        return hasBoardTest;
    }

    public void setHasBoardTest(int hasBoardTest) {
        this.hasBoardTest = hasBoardTest;
    }

    public int getHasModelTest() {
        return hasModelTest;
    }

    public void setHasModelTest(int hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getLpVideoCount() {
        return lpVideoCount;
    }

    public void setLpVideoCount(int lpVideoCount) {
        this.lpVideoCount = lpVideoCount;
    }

    public int getNcertVideoCount() {
        return ncertVideoCount;
    }

    public void setNcertVideoCount(int ncertVideoCount) {
        this.ncertVideoCount = ncertVideoCount;
    }

    public int getRevisionNotesCount() {
        return revisionNotesCount;
    }

    public void setRevisionNotesCount(int revisionNotesCount) {
        this.revisionNotesCount = revisionNotesCount;
    }

    public int getSolvedPaperVideoCount() {
        return solvedPaperVideoCount;
    }

    public void setSolvedPaperVideoCount(int solvedPaperVideoCount) {
        this.solvedPaperVideoCount = solvedPaperVideoCount;
    }

    public int getChapterTestCount() {
        return chapterTestCount;
    }

    public void setChapterTestCount(int chapterTestCount) {
        this.chapterTestCount = chapterTestCount;
    }

}
