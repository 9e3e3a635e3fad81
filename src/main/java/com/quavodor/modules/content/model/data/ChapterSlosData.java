/*
 * Holds one slo entry of a chapter listing as plain fields with getters and setters, and lets it
 * cross Android component boundaries as a Parcelable. A Parcel has no field names, so the Parcel
 * constructor and writeToParcel must handle the same fields in the same order. The CREATOR builds
 * instances through that constructor. Flags such as hasWorksheet, isActive and isUpdate are held
 * as int values.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.List;

public class ChapterSlosData extends AppData implements Parcelable {
	private String sloId;
	private int hasWorksheet;
	private int gloId;
	private int sloNumber;
	private int sloFlow;
	private String sloCode;
	private String sloName;
	private int isActive;
	private int noOfLogInQuestion;
	private int noOfLoggedOutQuestion;
	private int noOfActivity;
	private int noOfRevisionNotes;
	private int noOfPracticeQuestion;
	private int isUpdate;
	private String sloDefaultThumbnail;
	private String sloTitle;
	private String practiceTestId;
	private int score;
	private String zoneId;
	private int hasPracticeQuestion;

	/**
	 * chapterDetails is the only list that goes into the parcel; chapterIds lives only in memory.
	 */
	private List<ChapterDetails> chapterDetails;
	private List<Integer> chapterIds;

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

	public String getPracticeTestId() {
		return practiceTestId;
	}

	public void setPracticeTestId(String practiceTestId) {
		this.practiceTestId = practiceTestId;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getSloDefaultThumbnail() {
		return sloDefaultThumbnail;
	}

	public void setSloDefaultThumbnail(String sloDefaultThumbnail) {
		this.sloDefaultThumbnail = sloDefaultThumbnail;
	}

	public String getSloId() {
		return sloId;
	}

	public void setSloId(String sloId) {
		this.sloId = sloId;
	}

	public int getGloId() {
		return gloId;
	}

	public void setGloId(int gloId) {
		this.gloId = gloId;
	}

	public int getSloNumber() {
		return sloNumber;
	}

	public void setSloNumber(int sloNumber) {
		this.sloNumber = sloNumber;
	}

	public int getSloFlow() {
		return sloFlow;
	}

	public void setSloFlow(int sloFlow) {
		this.sloFlow = sloFlow;
	}

	public String getSloCode() {
		return sloCode;
	}

	public void setSloCode(String sloCode) {
		this.sloCode = sloCode;
	}

	public String getSloName() {
		return sloName;
	}

	public void setSloName(String sloName) {
		this.sloName = sloName;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public String getSloTitle() {
		return sloTitle;
	}

	public void setSloTitle(String sloTitle) {
		this.sloTitle = sloTitle;
	}

	public int getNoOfLogInQuestion() {
		return noOfLogInQuestion;
	}

	public void setNoOfLogInQuestion(int noOfLogInQuestion) {
		this.noOfLogInQuestion = noOfLogInQuestion;
	}

	public int getNoOfLoggedOutQuestion() {
		return noOfLoggedOutQuestion;
	}

	public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
		this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
	}

	public int getNoOfActivity() {
		return noOfActivity;
	}

	public void setNoOfActivity(int noOfActivity) {
		this.noOfActivity = noOfActivity;
	}

	public int getNoOfRevisionNotes() {
		return noOfRevisionNotes;
	}

	public void setNoOfRevisionNotes(int noOfRevisionNotes) {
		this.noOfRevisionNotes = noOfRevisionNotes;
	}

	public int getNoOfPracticeQuestion() {
		return noOfPracticeQuestion;
	}

	public void setNoOfPracticeQuestion(int noOfPracticeQuestion) {
		this.noOfPracticeQuestion = noOfPracticeQuestion;
	}

	public List<Integer> getChapterIds() {
		return chapterIds;
	}

	public void setChapterIds(List<Integer> chapterIds) {
		this.chapterIds = chapterIds;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public List<ChapterDetails> getChapterDetails() {
		return chapterDetails;
	}

	public void setChapterDetails(List<ChapterDetails> chapterDetails) {
		this.chapterDetails = chapterDetails;
	}

	/**
	 * Returns the same static CREATOR, so callers can reach it through a method.
	 */
	public static Parcelable.Creator<ChapterSlosData> getCREATOR() {
		return CREATOR;
	}

	/**
	 * Leaves every int at 0 and every reference, including both lists, at null until the setters
	 * run.
	 */
	public ChapterSlosData() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: sloId, gloId, sloNumber, sloFlow, sloCode,
	 * sloName, sloTitle, isActive, the five noOf counts, isUpdate, then chapterDetails. Moving a
	 * read or write on one side only shifts every later value into the wrong field. Fields not
	 * read here, such as hasWorksheet, score, zoneId or sloDefaultThumbnail, come back at 0 or
	 * null.
	 */
	public ChapterSlosData(Parcel parcel) {
		sloId = parcel.readString();
		gloId = parcel.readInt();
		sloNumber = parcel.readInt();
		sloFlow = parcel.readInt();
		sloCode = parcel.readString();
		sloName = parcel.readString();
		sloTitle = parcel.readString();
		isActive = parcel.readInt();
		noOfLogInQuestion = parcel.readInt();
		noOfLoggedOutQuestion = parcel.readInt();
		noOfActivity = parcel.readInt();
		noOfRevisionNotes = parcel.readInt();
		noOfPracticeQuestion = parcel.readInt();
		isUpdate = parcel.readInt();
		// Each element is rebuilt by ChapterDetails.CREATOR. A null list written by writeTypedList
		// comes back as null.
		chapterDetails = parcel.createTypedArrayList(ChapterDetails.CREATOR);
	}

	/**
	 * Counterpart of the Parcel constructor. Any field added here needs a matching read at the
	 * same position there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sloId);
		dest.writeInt(gloId);
		dest.writeInt(sloNumber);
		dest.writeInt(sloFlow);
		dest.writeString(sloCode);
		dest.writeString(sloName);
		dest.writeString(sloTitle);
		dest.writeInt(isActive);
		dest.writeInt(noOfLogInQuestion);
		dest.writeInt(noOfLoggedOutQuestion);
		dest.writeInt(noOfActivity);
		dest.writeInt(noOfRevisionNotes);
		dest.writeInt(noOfPracticeQuestion);
		dest.writeInt(isUpdate);
		
		dest.writeTypedList(chapterDetails);
	}

	/**
	 * Returns 0 because nothing special, such as a file descriptor, is written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by name when unparcelling. newArray only allocates an
	 * empty array of the requested size.
	 */
	public static final Parcelable.Creator<ChapterSlosData> CREATOR = new Parcelable.Creator<ChapterSlosData>() {
		@Override
		public ChapterSlosData createFromParcel(Parcel parcel) {
			return new ChapterSlosData(parcel);
		}

		@Override
		public ChapterSlosData[] newArray(int size) {
			return new ChapterSlosData[size];
		}
	};
}
