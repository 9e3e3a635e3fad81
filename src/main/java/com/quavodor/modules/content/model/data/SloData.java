/*
 * Maps one slo entry to SloData_table through ORMLite, with each annotated field stored as a
 * column. The database generates id, while sloId and chapterId together form a unique combination.
 * This lets the same sloId appear under several chapters, but only once per chapter. Tagged
 * chapter ids are stored as a single string column.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SloData_table")
public class SloData {
	/**
	 * generatedId means the database assigns this value on insert. The class has no getter or
	 * setter for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * uniqueCombo on both sloId and chapterId: inserting sloId 12 with chapterId 3 twice breaks
	 * the constraint, while sloId 12 with chapterId 4 is accepted.
	 */
	@DatabaseField(uniqueCombo = true)
	private int sloId;
	
	@DatabaseField
	private String name;
	
	@DatabaseField(uniqueCombo = true)
	private int chapterId;
	
	@DatabaseField
	private String description;
	
	@DatabaseField
	private int classId;
	
	@DatabaseField
	private int flow;
	
	@DatabaseField
	private int noOfLoggedOutQuestion;
	
	@DatabaseField
	private int hasPracticeQuestion;
	
	@DatabaseField
	private int hasWorksheet;
	
	@DatabaseField
	private int noOfLogInQuestion;
	
	@DatabaseField
	private String sloDefaultThumbnail;
	
	@DatabaseField
	private String sloTitle;
	
	@DatabaseField
	private String taggedChapterIds;
	
	
	public String getTaggedChapterIds() {
		return taggedChapterIds;
	}

	public void setTaggedChapterIds(String taggedChapterIds) {
		this.taggedChapterIds = taggedChapterIds;
	}

	public String getSloTitle() {
		return sloTitle;
	}

	public void setSloTitle(String sloTitle) {
		this.sloTitle = sloTitle;
	}

	public int getHasPracticeQuestion() {
		return hasPracticeQuestion;
	}

	public void setHasPracticeQuestion(int hasPracticeQuestion) {
		this.hasPracticeQuestion = hasPracticeQuestion;
	}

	public int getHasWorksheet() {
		return hasWorksheet;
	}

	public void setHasWorksheet(int hasWorksheet) {
		this.hasWorksheet = hasWorksheet;
	}

	public String getSloDefaultThumbnail() {
		return sloDefaultThumbnail;
	}

	public void setSloDefaultThumbnail(String sloDefaultThumbnail) {
		this.sloDefaultThumbnail = sloDefaultThumbnail;
	}

	public int getNoOfLoggedOutQuestion() {
		return noOfLoggedOutQuestion;
	}

	public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
		this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
	}

	public int getNoOfLogInQuestion() {
		return noOfLogInQuestion;
	}

	public void setNoOfLogInQuestion(int noOfLogInQuestion) {
		this.noOfLogInQuestion = noOfLogInQuestion;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getSloId() {
		return sloId;
	}

	public void setSloId(int sloId) {
		this.sloId = sloId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
    public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	/**
	 * The value printed after "id =" is sloId, not the generated row id.
	 */
	@Override
    public String toString()
    {
        return "ClassPojo [id = "+sloId+", description = "+description+", name = "+name+"]";
    }
}
