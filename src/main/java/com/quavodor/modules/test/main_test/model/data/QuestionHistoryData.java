/*
 * Holds one question's response within a test attempt. It covers the chosen option, marks,
 * negative marks, time taken, and the correct, skipped and review flags. It implements Parcelable
 * so Android can pass it between components. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. The file field is outside that exchange and comes back null
 * after a round trip.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class QuestionHistoryData extends AppData implements Parcelable {

	private String file;
	private int testUserId;
	private int testQuestionId;
	private boolean isSkipped;
	private float negativeMarks;
	/**
	 * Starts as an empty string rather than null, so a new instance prints and parcels "" until an
	 * option is set.
	 */
	private String choosenOption = "";
	private int timeTaken;
	private float marksObtained;
	private boolean isCorrect;
	private int testUserResponseId;
	private boolean review;
	private long modified;

	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(String file) {
		this.file = file;
	}

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}

	public int getTestQuestionId() {
		return testQuestionId;
	}

	public void setTestQuestionId(int testQuestionId) {
		this.testQuestionId = testQuestionId;
	}

	/**
	 * Boxes the primitive field, so the result is never null. The matching setter unboxes its
	 * Boolean argument and throws NullPointerException if passed null.
	 */
	public Boolean getIsSkipped() {
		return isSkipped;
	}

	public void setIsSkipped(Boolean isSkipped) {
		this.isSkipped = isSkipped;
	}

	public float getNegativeMarks() {
		return negativeMarks;
	}

	public void setNegativeMarks(float negativeMarks) {
		this.negativeMarks = negativeMarks;
	}

	public String getChoosenOption() {
		return choosenOption;
	}

	public void setChoosenOption(String choosenOption) {
		this.choosenOption = choosenOption;
	}

	public int getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(int timeTaken) {
		this.timeTaken = timeTaken;
	}

	public float getMarksObtained() {
		return marksObtained;
	}

	/**
	 * The int argument is widened to the float field, so any value set through this method is a
	 * whole number.
	 */
	public void setMarksObtained(int marksObtained) {
		this.marksObtained = marksObtained;
	}

	public Boolean getIsCorrect() {
		return isCorrect;
	}

	/**
	 * As with setIsSkipped, passing null here throws NullPointerException when it is unboxed into
	 * the boolean field.
	 */
	public void setIsCorrect(Boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public int getTestUserResponseId() {
		return testUserResponseId;
	}

	public void setTestUserResponseId(int testUserResponseId) {
		this.testUserResponseId = testUserResponseId;
	}

	public boolean getIsReview() {
		return review;
	}

	public void setIsReview(boolean review) {
		this.review = review;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	@Override
	public String toString() {
		return "ClassPojo [testQuestionId = " + testQuestionId
				+ ", isSkipped = " + isSkipped + ", negativeMarks = "
				+ negativeMarks + ", choosenOption = " + choosenOption
				+ ", timeTaken = " + timeTaken + ", marksObtained = "
				+ marksObtained + ", isCorrect = " + isCorrect
				+ ", testUserResponseId = " + testUserResponseId
				+ ", review = " + review + ", modified = " + modified + "]";
	}

	public QuestionHistoryData() {

	}

	/**
	 * Reads values in exactly the sequence writeToParcel writes them. Adding, removing or
	 * reordering a field on one side without the other shifts every later read and corrupts the
	 * object.
	 */
	protected QuestionHistoryData(Parcel in) {
		testUserId = in.readInt();
		testQuestionId = in.readInt();
		negativeMarks = in.readFloat();
		choosenOption = in.readString();
		timeTaken = in.readInt();
		marksObtained = in.readFloat();
		testUserResponseId = in.readInt();
		// Booleans travel as single bytes: 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		isCorrect = in.readByte() != 0;
		isSkipped = in.readByte() != 0;
		review = in.readByte() != 0;
		modified = in.readLong();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<QuestionHistoryData> CREATOR = new Parcelable.Creator<QuestionHistoryData>() {
		@Override
		public QuestionHistoryData createFromParcel(Parcel in) {
			return new QuestionHistoryData(in);
		}

		@Override
		public QuestionHistoryData[] newArray(int size) {
			return new QuestionHistoryData[size];
		}
	};

	@Override
	public int describeContents() {
		// A return of 0 declares that the parcel carries no file descriptors or other special
		// objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract the Parcel constructor follows. The file field is not
		// written.
		dest.writeInt(testUserId);
		dest.writeInt(testQuestionId);
		dest.writeFloat(negativeMarks);
		dest.writeString(choosenOption);
		dest.writeInt(timeTaken);
		dest.writeFloat(marksObtained);
		dest.writeInt(testUserResponseId);
		dest.writeByte((byte) (isCorrect ? 1 : 0));
		dest.writeByte((byte) (isSkipped ? 1 : 0));
		dest.writeByte((byte) (review ? 1 : 0));
		dest.writeLong(modified);
	}

}
