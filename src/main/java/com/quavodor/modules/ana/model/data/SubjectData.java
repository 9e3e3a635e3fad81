/*
 * Holds one subject's record: its ids, display name, access and content flags, course ids with
 * their labels, and lists of textbooks and chapters. Setters fill the fields and getters read them
 * back, and three boolean flags can also be read as 1/0 ints. The object can cross Android
 * component boundaries as a Parcel. writeToParcel streams every field in one fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The nested
 * textbook and chapter lists are parcelled through their own CREATORs.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.content.model.data.ChapterData;

import java.io.Serializable;
import java.util.List;

public class SubjectData extends AppData implements Serializable, Parcelable {

	/**
	 * Pinned so Java serialization does not derive a new id from the class shape; changing it
	 * makes data serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -6582658229327385745L;

	private int						id;

	private int						subjectId;
	private String					name;
	private int						hasAccess;
	/**
	 * Read and written only through getIsOpen and setIsOpen, so no accessor carries this field's
	 * own name.
	 */
	private int						isFree;
	/**
	 * Kept apart from TextBookSolutions below even though both hold TextbookData; they sit at
	 * different positions in the parcel and must not be swapped.
	 */
	private List<TextbookData>		textBookList;
	private int						hasTextBookSolutions;
	private int						hasBoardPaper;
	/**
	 * These three flags are booleans while the other has-flags are ints; getHasRevisionNotes,
	 * getHasNcertSolution and getHasStudyMaterial turn them into 1 or 0 for callers that expect
	 * ints.
	 */
	private boolean					hasRevisionNotes;
	private boolean					hasNcertSolution;
	private boolean					hasStudyMaterial;
	private int						hasChapterTest;
	private int						hasModelTest;
	private int						hasLiveTestSeries;
	private int						hasTestGenerator;

	/**
	 * Capitalized name; setSubjectFlow assigns it without this because its parameter differs only
	 * in case.
	 */
	private int						SubjectFlow;

	private int						hideInAskAns;
	private int						courseId;
	private int 					hasOnlineTuition;
	

	/**
	 * Parcelled like the content fields, so a selection made on one instance survives a round trip
	 * through a Parcel.
	 */
	private boolean					isSelected;

	private int						courseIdFoundation;

	private int						courseIdJee;

	private int						courseIdAipmt;

	private String					courseIdlabel;

	private String					courseIdFoundationLabel;

	private String					courseIdJeeLabel;

	private String					courseIdAipmtLabel;
	private List<ChapterData>		chapterDataList;
	private int						chapterCount;
	private List<TextbookData>		TextBookSolutions;

	
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public int getHasOnlineTuition() {
		return hasOnlineTuition;
	}

	public void setHasOnlineTuition(int hasOnlineTuition) {
		this.hasOnlineTuition = hasOnlineTuition;
	}
	
	public List<ChapterData> getChapterDataList() {
		return chapterDataList;
	}

	public void setChapterDataList(List<ChapterData> chapterDataList) {
		this.chapterDataList = chapterDataList;
	}

	public String getCourseIdlabel() {
		return courseIdlabel;
	}

	public void setCourseIdlabel(String courseIdlabel) {
		this.courseIdlabel = courseIdlabel;
	}

	public String getCourseIdFoundationLabel() {
		return courseIdFoundationLabel;
	}

	public void setCourseIdFoundationLabel(String courseIdFoundationLabel) {
		this.courseIdFoundationLabel = courseIdFoundationLabel;
	}

	public String getCourseIdJeeLabel() {
		return courseIdJeeLabel;
	}

	public void setCourseIdJeeLabel(String courseIdJeeLabel) {
		this.courseIdJeeLabel = courseIdJeeLabel;
	}

	public String getCourseIdAipmtLabel() {
		return courseIdAipmtLabel;
	}

	public void setCourseIdAipmtLabel(String courseIdAipmtLabel) {
		this.courseIdAipmtLabel = courseIdAipmtLabel;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getCourseIdFoundation() {
		return courseIdFoundation;
	}

	public void setCourseIdFoundation(int courseIdFoundation) {
		this.courseIdFoundation = courseIdFoundation;
	}

	public int getCourseIdJee() {
		return courseIdJee;
	}

	public void setCourseIdJee(int courseIdJee) {
		this.courseIdJee = courseIdJee;
	}

	public int getCourseIdAipmt() {
		return courseIdAipmt;
	}

	public void setCourseIdAipmt(int courseIdAipmt) {
		this.courseIdAipmt = courseIdAipmt;
	}

	public int getSubjectFlow() {
		return SubjectFlow;
	}

	public void setSubjectFlow(int subjectFlow) {
		SubjectFlow = subjectFlow;
	}

	public int getHasChapterTest() {
		return hasChapterTest;
	}

	public void setHasChapterTest(int hasChapterTest) {
		this.hasChapterTest = hasChapterTest;
	}

	public int getHasModelTest() {
		return hasModelTest;
	}

	public void setHasModelTest(int hasModelTest) {
		this.hasModelTest = hasModelTest;
	}

	public int getHasLiveTestSeries() {
		return hasLiveTestSeries;
	}

	public void setHasLiveTestSeries(int hasLiveTestSeries) {
		this.hasLiveTestSeries = hasLiveTestSeries;
	}

	public int getHasTestGenerator() {
		return hasTestGenerator;
	}

	public void setHasTestGenerator(int hasTestGenerator) {
		this.hasTestGenerator = hasTestGenerator;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	public int getIsOpen() {
		return isFree;
	}

	public void setIsOpen(int isFree) {
		this.isFree = isFree;
	}

	public boolean isHasRevisionNotes() {
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes(boolean hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}

	public List<TextbookData> getTextBookList() {
		return textBookList;
	}

	public void setTextBookList(List<TextbookData> textBookList) {
		this.textBookList = textBookList;
	}

	public boolean isHasNcertSolution() {
		return hasNcertSolution;
	}

	public void setHasNcertSolution(boolean hasNcertSolution) {
		this.hasNcertSolution = hasNcertSolution;
	}

	public boolean isHasStudyMaterial() {
		return hasStudyMaterial;
	}

	public void setHasStudyMaterial(boolean hasStudyMaterial) {
		this.hasStudyMaterial = hasStudyMaterial;
	}

	/**
	 * Derived from the boolean field, true giving 1 and false giving 0; there is no matching int
	 * setter.
	 */
	public int getHasStudyMaterial() {
		return hasStudyMaterial ? 1 : 0;
	}

	public int getHasNcertSolution() {
		return hasNcertSolution ? 1 : 0;
	}

	public int getHasRevisionNotes() {
		return hasRevisionNotes ? 1 : 0;
	}

	public int getHasTextBookSolutions() {
		return hasTextBookSolutions;
	}

	public void setHasTextBookSolutions(int hasTextBookSolutions) {
		this.hasTextBookSolutions = hasTextBookSolutions;
	}

	public int getHasBoardPaper() {
		return hasBoardPaper;
	}

	public void setHasBoardPaper(int hasBoardPaper) {
		this.hasBoardPaper = hasBoardPaper;
	}

	public List<TextbookData> getTextBookSolutions() {
		return TextBookSolutions;
	}

	public void setTextBookSolutions(List<TextbookData> textBookSolutions) {
		TextBookSolutions = textBookSolutions;
	}

	public int getHideInAskAns() {
		return hideInAskAns;
	}

	public void setHideInAskAns(int hideInAskAns) {
		this.hideInAskAns = hideInAskAns;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * Leaves ints at 0, booleans false, and strings and lists null until setters run; the getters
	 * return those nulls unchanged.
	 */
	public SubjectData(){
		
	}

	/**
	 * The order of writes is the wire format: the Parcel constructor reads the same 30 values in
	 * the same sequence. Adding, removing or moving a field here needs the same change there, or
	 * every later read shifts; for example, an extra int written after name would be read into
	 * hasAccess.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(subjectId);
		dest.writeString(name);
		dest.writeInt(hasAccess);
		dest.writeInt(isFree);
		// A null list is written as length -1, and createTypedArrayList turns that back into null,
		// so null survives the round trip; each element is written by TextbookData.writeToParcel.
		dest.writeTypedList(textBookList);
		dest.writeInt(hasTextBookSolutions);
		dest.writeInt(hasBoardPaper);
		// Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
		// nonzero byte as true.
		dest.writeByte((byte) (hasRevisionNotes ? 1 : 0));
		dest.writeByte((byte) (hasNcertSolution ? 1 : 0));
		dest.writeByte((byte) (hasStudyMaterial ? 1 : 0));
		dest.writeInt(hasChapterTest);
		dest.writeInt(hasModelTest);
		dest.writeInt(hasLiveTestSeries);
		dest.writeInt(hasTestGenerator);
		dest.writeInt(SubjectFlow);
		dest.writeInt(hideInAskAns);
		dest.writeInt(courseId);
		dest.writeInt(hasOnlineTuition);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeInt(courseIdFoundation);
		dest.writeInt(courseIdJee);
		dest.writeInt(courseIdAipmt);
		dest.writeString(courseIdlabel);
		dest.writeString(courseIdFoundationLabel);
		dest.writeString(courseIdJeeLabel);
		dest.writeString(courseIdAipmtLabel);
		dest.writeTypedList(chapterDataList);
		dest.writeTypedList(TextBookSolutions);
		dest.writeInt(chapterCount);
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild instances;
	 * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
	 * of nulls.
	 */
	public static final Parcelable.Creator<SubjectData> CREATOR = new Parcelable.Creator<SubjectData>() {
		public SubjectData createFromParcel(Parcel in) {
			return new SubjectData(in);
		}

		public SubjectData[] newArray(int size) {
			return new SubjectData[size];
		}
	};

	/**
	 * Must mirror writeToParcel exactly, one read per write in the same order; nothing here checks
	 * that the bytes were written by this class.
	 */
	protected SubjectData(Parcel in) {
		id = in.readInt();
		subjectId = in.readInt();
		name = in.readString();
		hasAccess = in.readInt();
		isFree = in.readInt();
		// Passing TextbookData.CREATOR rebuilds each element through TextbookData's Parcel
		// constructor; chapterDataList and TextBookSolutions below follow the same pattern.
		textBookList = in.createTypedArrayList(TextbookData.CREATOR);
		hasTextBookSolutions = in.readInt();
		hasBoardPaper = in.readInt();
		hasRevisionNotes = in.readByte() != 0x00;
		hasNcertSolution = in.readByte() != 0x00;
		hasStudyMaterial = in.readByte() != 0x00;
		hasChapterTest = in.readInt();
		hasModelTest = in.readInt();
		hasLiveTestSeries = in.readInt();
		hasTestGenerator = in.readInt();
		SubjectFlow = in.readInt();
		hideInAskAns = in.readInt();
		courseId = in.readInt();
		hasOnlineTuition = in.readInt();
		isSelected = in.readByte() != 0x00;
		courseIdFoundation = in.readInt();
		courseIdJee = in.readInt();
		courseIdAipmt = in.readInt();
		courseIdlabel = in.readString();
		courseIdFoundationLabel = in.readString();
		courseIdJeeLabel = in.readString();
		courseIdAipmtLabel = in.readString();
		chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);
		TextBookSolutions = in.createTypedArrayList(TextbookData.CREATOR);
		chapterCount = in.readInt();
	}

	/**
	 * 0 declares that none of the written values is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
