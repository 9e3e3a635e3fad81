/*
 * Holds one test-response summary and passes it between Android components as a Parcelable. It
 * carries identifiers, the user's correct, attempted and total question counts, and time totals
 * for correct, incorrect and skipped questions, with matching topper counts and times. It also has
 * two strength values, three text fields, a start time and a hotness score. The getters and
 * setters have no logic, while writeToParcel and the Parcel constructor share one fixed field
 * order that CREATOR depends on. compareTo ranks instances by hotness from highest to lowest, so
 * sorting a list puts the largest hotness first.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class TestResponseSummariesData extends AppData implements Parcelable, Comparable<TestResponseSummariesData> {

    /**
     * Sort key for compareTo; although declared first, it is the last value written to and read
     * from the parcel, after startDateTime.
     */
    private double hotness;
    private int ectrsId;
    private int classId ;
    private int batchId  ;
    private int subjectId ;
    private int userId ;
    private int correctQuestionCount;
    private int attemptedQuestionCount;
    private int totalQuestionCount ;
    private int totalCorrectQuestionTime;
    private int totalInCorrectQuestionTime;
    private int totalSkippedQuestionTime;
    /**
     * The topper count and the three topper time totals are written to the parcel directly after
     * the user's own time totals, in this declared order.
     */
    private int topperAttemptedQuestionCount;
    private int totalTopperCorrectQuestionTime;
    private int totalTopperInCorrectQuestionTime;
    private int totalTopperSkippedQuestionTime;
    /**
     * Both strengths are written as floats after all fifteen int fields and before the strings.
     */
    private float ectrStrength;
    private float toppersStrength;

    private String title;
    private String chapterName;
    private String description;
    
    private long startDateTime;
    
    
    public double getHotness() {
        return hotness;
    }

    public void setHotness(double hotness) {
        this.hotness = hotness;
    }

    public int getTopperAttemptedQuestionCount() {
		return topperAttemptedQuestionCount;
	}

	public void setTopperAttemptedQuestionCount(int topperAttemptedQuestionCount) {
		this.topperAttemptedQuestionCount = topperAttemptedQuestionCount;
	}

	public int getTotalTopperCorrectQuestionTime() {
		return totalTopperCorrectQuestionTime;
	}

	public void setTotalTopperCorrectQuestionTime(int totalTopperCorrectQuestionTime) {
		this.totalTopperCorrectQuestionTime = totalTopperCorrectQuestionTime;
	}

	public int getTotalTopperInCorrectQuestionTime() {
		return totalTopperInCorrectQuestionTime;
	}

	public void setTotalTopperInCorrectQuestionTime(
			int totalTopperInCorrectQuestionTime) {
		this.totalTopperInCorrectQuestionTime = totalTopperInCorrectQuestionTime;
	}

	public int getTotalTopperSkippedQuestionTime() {
		return totalTopperSkippedQuestionTime;
	}

	public void setTotalTopperSkippedQuestionTime(int totalTopperSkippedQuestionTime) {
		this.totalTopperSkippedQuestionTime = totalTopperSkippedQuestionTime;
	}

	public float getToppersStrength() {
		return toppersStrength;
	}

	public void setToppersStrength(float toppersStrength) {
		this.toppersStrength = toppersStrength;
	}

	public float getEctrStrength() {
		return ectrStrength;
	}

	public void setEctrStrength(float ectrStrength) {
		this.ectrStrength = ectrStrength;
	}

	public int getEctrsId() {
		return ectrsId;
	}

	public void setEctrsId(int ectrsId) {
		this.ectrsId = ectrsId;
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

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getCorrectQuestionCount() {
		return correctQuestionCount;
	}

	public void setCorrectQuestionCount(int correctQuestionCount) {
		this.correctQuestionCount = correctQuestionCount;
	}

	public int getAttemptedQuestionCount() {
		return attemptedQuestionCount;
	}

	public void setAttemptedQuestionCount(int attemptedQuestionCount) {
		this.attemptedQuestionCount = attemptedQuestionCount;
	}

	public int getTotalQuestionCount() {
		return totalQuestionCount;
	}

	public void setTotalQuestionCount(int totalQuestionCount) {
		this.totalQuestionCount = totalQuestionCount;
	}

	public int getTotalCorrectQuestionTime() {
		return totalCorrectQuestionTime;
	}

	public void setTotalCorrectQuestionTime(int totalCorrectQuestionTime) {
		this.totalCorrectQuestionTime = totalCorrectQuestionTime;
	}

	public int getTotalInCorrectQuestionTime() {
		return totalInCorrectQuestionTime;
	}

	public void setTotalInCorrectQuestionTime(int totalInCorrectQuestionTime) {
		this.totalInCorrectQuestionTime = totalInCorrectQuestionTime;
	}

	public int getTotalSkippedQuestionTime() {
		return totalSkippedQuestionTime;
	}

	public void setTotalSkippedQuestionTime(int totalSkippedQuestionTime) {
		this.totalSkippedQuestionTime = totalSkippedQuestionTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(long startDateTime) {
		this.startDateTime = startDateTime;
	}

	/**
	 * No file descriptors are written, so the contents bitmask is zero.
	 */
	@Override
	public int describeContents() {
	    return 0;
	}

	/**
	 * The sequence is fifteen ints, two floats, three strings, then the long start time and the
	 * double hotness. The Parcel constructor reads in exactly this sequence, so reordering one
	 * side alone shifts every later value into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ectrsId);
    	dest.writeInt(this.classId);
    	dest.writeInt(this.batchId);
    	dest.writeInt(this.subjectId);
    	dest.writeInt(this.userId);
    	dest.writeInt(this.correctQuestionCount);
    	dest.writeInt(this.attemptedQuestionCount);
    	dest.writeInt(this.totalQuestionCount);
    	dest.writeInt(this.totalCorrectQuestionTime);
        dest.writeInt(this.totalInCorrectQuestionTime);
        dest.writeInt(this.totalSkippedQuestionTime);
        dest.writeInt(this.topperAttemptedQuestionCount);
        dest.writeInt(this.totalTopperCorrectQuestionTime);
        dest.writeInt(this.totalTopperInCorrectQuestionTime);
        dest.writeInt(this.totalTopperSkippedQuestionTime);
        dest.writeFloat(this.ectrStrength);
        dest.writeFloat(this.toppersStrength);
        // Strings may be null; writeString records the null and readString returns it as null.
        dest.writeString(this.title);
        dest.writeString(this.chapterName);
        dest.writeString(this.description);
        
        dest.writeLong(this.startDateTime);
        dest.writeDouble(this.hotness);
	}

	/**
	 * Leaves every number at zero and every string null until the setters fill them.
	 */
	public TestResponseSummariesData() {
	}
	
	/**
	 * Rebuilds an instance from a parcel made by writeToParcel, reading values in the same order;
	 * CREATOR calls it.
	 */
	protected TestResponseSummariesData(Parcel in) {
		this.ectrsId = in.readInt();
        this.classId = in.readInt();
        this.batchId = in.readInt();
        this.subjectId = in.readInt();
        this.userId = in.readInt();
        this.correctQuestionCount = in.readInt();
        this.attemptedQuestionCount = in.readInt();
        this.totalQuestionCount = in.readInt();
        this.totalCorrectQuestionTime = in.readInt();
        this.totalInCorrectQuestionTime = in.readInt();
        this.totalSkippedQuestionTime = in.readInt();
        this.topperAttemptedQuestionCount = in.readInt();
        this.totalTopperCorrectQuestionTime = in.readInt();
        this.totalTopperInCorrectQuestionTime = in.readInt();
        this.totalTopperSkippedQuestionTime = in.readInt();
        this.ectrStrength = in.readFloat();
        this.toppersStrength = in.readFloat();
        this.title = in.readString();
        this.chapterName = in.readString();
        this.description = in.readString();
        
        this.startDateTime = in.readLong();
        this.hotness = in.readDouble();
	}

	/**
	 * Android looks up this static field by name to rebuild instances and arrays when reading from
	 * a parcel.
	 */
	public static final Parcelable.Creator<TestResponseSummariesData> CREATOR = new Parcelable.Creator<TestResponseSummariesData>() {
	    @Override
	    public TestResponseSummariesData createFromParcel(Parcel source) {
	        return new TestResponseSummariesData(source);
	    }

	    @Override
	    public TestResponseSummariesData[] newArray(int size) {
	        // The array holds only nulls; the framework fills the slots.
	        return new TestResponseSummariesData[size];
	    }
	};

    /**
     * The arguments are swapped from natural order, which gives descending hotness. With this at
     * 2.0 and another at 5.0, Double.compare(5.0, 2.0) returns 1, so this sorts after the hotter
     * item. Double.compare ranks NaN above every number, so a NaN hotness sorts first, and it
     * orders -0.0 before 0.0.
     */
    @Override
    public int compareTo(TestResponseSummariesData another) {
        return Double.compare(another.getHotness(), getHotness());
    }
}
