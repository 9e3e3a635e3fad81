/*
 * A subject row that ORMLite maps to the table "subject", which the dashboard also shows as an
 * item of type SUBJECT. Only fields annotated with @DatabaseField are columns, so the tap-target
 * flag lives only in memory. Identity rests on subjectId alone, and both equals and hashCode use
 * it, so sets and maps dedupe subjects by id even when other fields differ. The id, course-id,
 * flow and name setters return this and can be chained, while the has* setters return void.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.dashboard.constants.DashboardConstants.DashboardItemType;
import com.quavodor.modules.dashboard.model.DashboardItem;

@DatabaseTable(tableName = "subject")
public class Subject extends AppData implements DashboardItem{

    /**
     * id = true makes subjectId the primary key, so ORMLite looks rows up and updates them by this
     * value.
     */
    @DatabaseField(id = true)
    private int subjectId;
    @DatabaseField
    private int flow;

    /**
     * Each has* column is stored as an int; nothing in this class reads or limits its value.
     */
    @DatabaseField
    private int hasLiveClass;
    @DatabaseField
    private int hasModelTest;
    @DatabaseField
    private int hasChapterTest;
    @DatabaseField
    private int hasTestGenerator;
    @DatabaseField
    private int hasLiveTestSeries;
    @DatabaseField
    private int hasTextbookSolution;
    @DatabaseField
    private int hasLp;
    @DatabaseField
    private int hasRevisionNotes;
    @DatabaseField
    private int hasCurr;
    @DatabaseField
    private int hasBoardPaper;
    @DatabaseField
    private int hasSyllabus;

    public boolean isShowMaterialTapTargetPromptAnimation() {
        return isShowMaterialTapTargetPromptAnimation;
    }

    public void setShowMaterialTapTargetPromptAnimation(boolean showMaterialTapTargetPromptAnimation) {
        this.isShowMaterialTapTargetPromptAnimation = showMaterialTapTargetPromptAnimation;
    }

    private boolean isShowMaterialTapTargetPromptAnimation;

    public int getHasLiveClass() {
        return hasLiveClass;
    }

    public void setHasLiveClass(int hasLiveClass) {
        this.hasLiveClass = hasLiveClass;
    }

    public int getHasModelTest() {
        return hasModelTest;
    }

    public void setHasModelTest(int hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public int getHasLiveTestSeries() {
        return hasLiveTestSeries;
    }

    public void setHasLiveTestSeries(int hasLiveTestSeries) {
        this.hasLiveTestSeries = hasLiveTestSeries;
    }

    public int getHasTextBookSolution() {
        return hasTextbookSolution;
    }

    public void setHasTextBookSolution(int hasTextbookSolution) {
        this.hasTextbookSolution = hasTextbookSolution;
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

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getHasBoardPaper() {
        return hasBoardPaper;
    }

    public void setHasBoardPaper(int hasBoardPaper) {
        this.hasBoardPaper = hasBoardPaper;
    }

    @DatabaseField
    private String subjectName;

    /**
     * The tagged course ids are kept as a single string column; this class does not split or parse
     * it.
     */
    @DatabaseField
    private String taggedCourseIds;

    public int getSubjectId() {
        return subjectId;
    }

    /**
     * Returning this lets calls chain, e.g. new Subject().setSubjectId(7).setSubjectName("Maths").
     */
    public Subject setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public String getTaggedCourseIds() {
        return taggedCourseIds;
    }

    public Subject setTaggedCourseIds(String taggedCourseIds) {
        this.taggedCourseIds = taggedCourseIds;
        return this;
    }

    public int getFlow() {
        return flow;
    }

    public Subject setFlow(int flow) {
        this.flow = flow;
        return this;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public Subject setSubjectName(String subjectName) {
        this.subjectName = subjectName;
        return this;
    }
    /**
     * Two subjects with id 7 but different names are equal. A null or non-Subject argument fails
     * the instanceof test and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Subject && this.subjectId == ((Subject) obj).getSubjectId();
    }

    @Override
    public int hashCode() {
        // Returning subjectId as the hash keeps it consistent with equals: equal ids always land
        // in the same bucket.
        return subjectId;
    }

    @Override
    public String toString() {
        // Only id, course ids, flow and name are printed; the has* flags and the tap-target flag
        // are left out.
        return "Subject{" +
                "subjectId=" + subjectId +
                ", taggedCourseIds='" + taggedCourseIds + '\'' +
                ", flow=" + flow +
                ", subjectName='" + subjectName + '\'' +
                '}';
    }
    @Override
    public int getDashboardItemType() {
        // The dashboard uses this constant to pick how the item is shown.
        return DashboardItemType.SUBJECT;
    }
}
