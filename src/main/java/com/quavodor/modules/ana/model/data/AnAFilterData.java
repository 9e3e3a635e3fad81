/*
 * Carries a filter selection between Android components as a Parcelable: candidate board, grade,
 * subject and chapter lists, plus the chosen ids, display names and an applied flag. writeToParcel
 * and the Parcel constructor must handle fields in the same order. CREATOR is the entry point
 * Android uses to rebuild an instance from that stream. The name setters return this so they can
 * be chained; the other setters return nothing.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.ArrayList;
import java.util.List;

public class AnAFilterData implements Parcelable {

	/**
	 * Lists start empty on a fresh instance. A list that was null when written comes back null
	 * from the parcel, so code reading an unparcelled instance should not assume the lists are
	 * non-null.
	 */
	private List<BoardData> boardDataList = new ArrayList<BoardData>();
	private List<GradeData> gradeDataList = new ArrayList<GradeData>();
	private List<SubjectData> subjectDataList = new ArrayList<SubjectData>();
	private ArrayList<ChapterData> chapterDataList = new ArrayList<ChapterData>();
	/**
	 * The selected ids stay 0 until a setter runs, including on an instance built by the
	 * no-argument constructor.
	 */
	private int selectedBoardId;
	private int selectedGradeId;
	private int selectedSubjectId;
	private String subjectName;
	private int selectedTextBookId;
	private String textbookName;
	private int selectedChapterId;
	private String chapterName;
	private boolean isFilterApplied;

	public String getSubjectName() {
		return subjectName;
	}

	public AnAFilterData setSubjectName(String subjectName) {
		this.subjectName = subjectName;
		return this;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public AnAFilterData setTextbookName(String textbookName) {
		this.textbookName = textbookName;
		return this;
	}

	public String getChapterName() {
		return chapterName;
	}

	public AnAFilterData setChapterName(String chapterName) {
		this.chapterName = chapterName;
		return this;
	}

	public AnAFilterData() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; selectedTextBookId sits between
	 * subjectName and textbookName. Moving any read without the matching write shifts every later
	 * value.
	 */
	protected AnAFilterData(Parcel parcel) {
		this.boardDataList = parcel.createTypedArrayList(BoardData.CREATOR);
		this.gradeDataList = parcel.createTypedArrayList(GradeData.CREATOR);
		this.subjectDataList = parcel.createTypedArrayList(SubjectData.CREATOR);
		this.chapterDataList = parcel.createTypedArrayList(ChapterData.CREATOR);
		this.selectedBoardId = parcel.readInt();
		this.selectedGradeId = parcel.readInt();
		this.selectedSubjectId = parcel.readInt();
		this.subjectName = parcel.readString();
		this.selectedTextBookId = parcel.readInt();
		this.textbookName = parcel.readString();
		this.selectedChapterId =parcel.readInt();
		this.chapterName = parcel.readString();
		// The flag travels as a single byte, and any nonzero byte reads back as true.
		this.isFilterApplied = parcel.readByte() != 0;
	}
	
	public List<BoardData> getBoardDataList() {
		return boardDataList;
	}

	public void setBoardDataList(List<BoardData> boardDataList) {
		this.boardDataList = boardDataList;
	}

	public List<GradeData> getGradeDataList() {
		return gradeDataList;
	}

	public void setGradeDataList(List<GradeData> gradeDataList) {
		this.gradeDataList = gradeDataList;
	}

	public List<SubjectData> getSubjectDataList() {
		return subjectDataList;
	}

	public void setSubjectDataList(List<SubjectData> subjectDataList) {
		this.subjectDataList = subjectDataList;
	}
	
	/**
	 * Unlike the other lists, the chapter list is typed as ArrayList in both its getter and its
	 * setter.
	 */
	public ArrayList<ChapterData> getChapterDataList() { 	    
		return chapterDataList; 	   
	}
	
	public void setChapterDataList(ArrayList<ChapterData> chapterDataList) { 	    
		this.chapterDataList = chapterDataList; 	   
	}

	public int getSelectedBoardId() {
		return selectedBoardId;
	}

	public void setSelectedBoardId(int selectedBoardId) {
		this.selectedBoardId = selectedBoardId;
	}

	public int getSelectedGradeId() {
		return selectedGradeId;
	}

	public void setSelectedGradeId(int selectedGradeId) {
		this.selectedGradeId = selectedGradeId;
	}

	public int getSelectedSubjectId() {
		return selectedSubjectId;
	}

	public void setSelectedSubjectId(int selectedSubjectId) {
		this.selectedSubjectId = selectedSubjectId;
	}

	public int getSelectedChapterId() {
		return selectedChapterId;
	}

	public void setSelectedChapterId(int selectedChapterId) {
		this.selectedChapterId = selectedChapterId;
	}

	public int getSelectedTextBookId() {
		return selectedTextBookId;
	}

	public void setSelectedTextBookId(int selectedTextBookId) {
		this.selectedTextBookId = selectedTextBookId;
	}
	
	public boolean isFilterApplied() {
		return isFilterApplied;
	}

	public void setFilterApplied(boolean isFilterApplied) {
		this.isFilterApplied = isFilterApplied;
	}

	/**
	 * Returning 0 declares no special parcel contents such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(boardDataList);
		dest.writeTypedList(gradeDataList);
		dest.writeTypedList(subjectDataList);
		dest.writeTypedList(chapterDataList);
		dest.writeInt(selectedBoardId);
		dest.writeInt(selectedGradeId);
		dest.writeInt(selectedSubjectId);
		dest.writeString(subjectName);
		dest.writeInt(selectedTextBookId);
		dest.writeString(textbookName);
		dest.writeInt(selectedChapterId);
		dest.writeString(chapterName);
		// Writes 1 for true and 0 for false, matching the != 0 test in the Parcel constructor.
		dest.writeByte((byte) (isFilterApplied ? 1 : 0));
	}

	/**
	 * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
	 * array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<AnAFilterData> CREATOR = new Parcelable.Creator<AnAFilterData>() {
		@Override
		public AnAFilterData createFromParcel(Parcel source) {
			return new AnAFilterData(source);
		}

		@Override
		public AnAFilterData[] newArray(int size) {
			return new AnAFilterData[size];
		}
	};
	
}
