/*
 * Describes one test and its stats, stored as a row in the ORMLite table test_stats_table keyed by
 * testId and also passed between Android components as a Parcelable. Fields marked @DatabaseField
 * are persisted; attemptHistory, rank, refRank, isStrictTime and test_group_percentile exist only
 * in memory. writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds
 * instances from it. The getters and setters store and return values without checks.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "test_stats_table")
public class TestStatsData extends AppData implements Parcelable {

    /**
     * testId is the primary key, so it must be unique within the table; ORMLite uses it for
     * id-based lookups, updates and deletes.
     */
    @DatabaseField (columnName="testId", id=true)
    private int testId;
    /**
     * Annotated fields without a columnName take the field name as their column name.
     */
    @DatabaseField
    private int isAttempted;
    @DatabaseField
    private int testStcMapId;
    @DatabaseField
    private String testName;
    /**
     * Not annotated, so it is never stored in the table; it starts as an empty list and travels
     * only through the parcel.
     */
    private List<AttemptHistoryData> attemptHistory = new ArrayList<AttemptHistoryData>();
    @DatabaseField
    private int maxTime;
    @DatabaseField
    private int order;
    @DatabaseField
    private int maxAttempt;
    @DatabaseField
    private int totalQuestions;
    @DatabaseField
    private int testType;
    @DatabaseField
    private int subjectId;
    /**
     * Boxed so that a missing value can be null; the parcel uses writeValue and readValue to keep
     * that null.
     */
    @DatabaseField
    private Float maxMarks;
    @DatabaseField
    private String title;
    @DatabaseField
    private String subtitle;
    @DatabaseField
    private boolean hasTestAccess;
    
    @DatabaseField
    private long startDate;
    @DatabaseField
    private long enddate;
    @DatabaseField
    private String percentile;
    @DatabaseField
    private int testExpirationId;
    
    private String test_group_percentile;
    /**
     * Boxed Boolean, so getIsStrictTime returns null until it is set.
     */
    private Boolean isStrictTime;
    private String  refRank;
    private String  rank;
    
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRefRank() {
        return refRank;
    }

    public void setRefRank(String refRank) {
        this.refRank = refRank;
    }
    

    

    public Boolean getIsStrictTime() {
        return isStrictTime;
    }

    public void setIsStrictTime(Boolean isStrictTime) {
        this.isStrictTime = isStrictTime;
    }

    /*getter and setter for Percentile*/
    public String getPercentile() {
        return percentile;
    }

    public void setPercentile(String percentile) {
        this.percentile = percentile;
    }

    public String getTest_group_percentile() {
        return test_group_percentile;
    }

    public void setTest_group_percentile(String test_group_percentile) {
        this.test_group_percentile = test_group_percentile;
    }
    
    
    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEnddate() {
        return enddate;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }
    
    /**
     * These exam fields are declared mid-class but are persisted like the annotated fields above.
     */
    @DatabaseField
    private int examNameId;
    @DatabaseField   
    private String examName;
    @DatabaseField
    private String examNameType;
    @DatabaseField
    private int examNameTypeId;

    public int getOrder() {return order;}
    public void setOrder(int order) {this.order = order;}

    public int getExamNameId() {return examNameId;
    }

    public void setExamNameId(int examNameId) {this.examNameId = examNameId;}

    public String getExamName() {return examName;}
    public void setExamName(String examName) {this.examName = examName;}

    public String getExamNameType() {return examNameType;}
    public void setExamNameType(String examNameType) {this.examNameType = examNameType;}

    public int getExamNameTypeId() {return examNameTypeId;}
    public void setExamNameTypeId(int examNameTypeId) {this.examNameTypeId = examNameTypeId;}
    
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isHasTestAccess() {
        return hasTestAccess;
    }

    public void setHasTestAccess(boolean hasTestAccess) {
        this.hasTestAccess = hasTestAccess;
    }

	public int getTestType() {
		return testType;
	}

	public void setTestType(int testType) {
		this.testType = testType;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getIsAttempted () {
		return isAttempted;
	}
	
	public void setIsAttempted (int isAttempted) {
		this.isAttempted = isAttempted;
	}
	
	public int getTestStcMapId () {
		return testStcMapId;
	}
	
	public void setTestStcMapId (int testStcMapId) {
		this.testStcMapId = testStcMapId;
	}
	
	public String getTestName () {
		return testName;
	}
	
	public void setTestName (String testName) {
		this.testName = testName;
	}
	
	public List<AttemptHistoryData> getAttemptHistory () {
		return attemptHistory;
	}
	
	public void setAttemptHistory (List<AttemptHistoryData> attemptHistory) {
		this.attemptHistory = attemptHistory;
	}
	
	public int getMaxTime () {
		return maxTime;
	}
	
	public void setMaxTime (int maxTime) {
		this.maxTime = maxTime;
	}
	
	public int getMaxAttempt () {
		return maxAttempt;
	}
	
	public void setMaxAttempt (int maxAttempt) {
		this.maxAttempt = maxAttempt;
	}
	
	public int getTestId () {
		return testId;
	}
	
	public void setTestId (int testId) {
		this.testId = testId;
	}
	
	public int getTotalQuestions () {
		return totalQuestions;
	}
	
	public void setTotalQuestions (int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}
	public Float getMaxMarks () {
		return maxMarks;
	}
	
	
	public void setMaxMarks (Float maxMarks) {
		this.maxMarks = maxMarks;
	}
	
	
	public int getTestExpirationId() {
        return testExpirationId;
    }

    public void setTestExpirationId(int testExpirationId) {
        this.testExpirationId = testExpirationId;
    }
    
	@Override
	public String toString() {
		// Builds a debug string from a subset of fields; attemptHistory prints through the list's
		// own toString.
		return "ClassPojo [isAttempted = "+isAttempted+", testStcMapId = "+testStcMapId+", testName = "+testName+", attemptHistory = "+attemptHistory+", maxTime = "+maxTime+", maxAttempt = "+maxAttempt+", testId = "+testId+", totalQuestions = "+totalQuestions+", maxMarks = "+maxMarks+"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel layout is nine ints, three strings, a byte for hasTestAccess, the maxMarks value
	 * and the attempt list. These are followed by the exam type fields, the two dates, percentile
	 * and the expiration id. Fields not written here are not transferred, and the constructor must
	 * read in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.isAttempted);
		dest.writeInt(this.testStcMapId);
		dest.writeInt(this.maxTime);
		dest.writeInt(this.order);
		dest.writeInt(this.maxAttempt);
		dest.writeInt(this.testId);
		dest.writeInt(this.totalQuestions);
		dest.writeInt(this.testType);
		dest.writeInt(this.subjectId);
		dest.writeString(this.testName);
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		// A boolean is sent as one byte, 1 for true and 0 for false, and the reader treats any
		// non-zero byte as true.
		dest.writeByte(this.hasTestAccess ? (byte) 1 : (byte) 0);
		// writeValue tags the type first, so a null maxMarks is written and read back as null.
		dest.writeValue(this.maxMarks);
		// writeList writes each element through writeValue, so AttemptHistoryData elements must be
		// a type Parcel can write.
		dest.writeList(this.attemptHistory);
		dest.writeString(this.examNameType);
		dest.writeInt(this.examNameTypeId);
		dest.writeLong(this.startDate);
		dest.writeLong(this.enddate);
		dest.writeString(this.percentile);
		dest.writeInt(this.testExpirationId);
		
	}
	
	/**
	 * ORMLite needs this no-argument constructor to build objects from query results.
	 */
	public TestStatsData(){} 

	protected TestStatsData(Parcel in) {
		this.isAttempted = in.readInt();
		this.testStcMapId = in.readInt();
		this.maxTime = in.readInt();
		this.order = in.readInt();
		this.maxAttempt = in.readInt();
		this.testId = in.readInt();
		this.totalQuestions = in.readInt();
		this.testType = in.readInt();
		this.subjectId = in.readInt();
		this.testName = in.readString();
		this.title = in.readString();
		this.subtitle = in.readString();
		this.hasTestAccess = in.readByte() != 0;
		// readValue needs a class loader; the cast holds because writeValue stored either a Float
		// or null.
		this.maxMarks = (Float) in.readValue(Float.class.getClassLoader());
		// readList fills the list it is given, so a non-null list is created first; the
		// AttemptHistoryData class loader lets its elements be instantiated.
		this.attemptHistory = new ArrayList<AttemptHistoryData>();
		in.readList(attemptHistory, AttemptHistoryData.class.getClassLoader());
		this.examNameType = in.readString();
		this.examNameTypeId = in.readInt();
		this.startDate = in.readLong();
		this.enddate = in.readLong();
		this.percentile = in.readString();
		this.testExpirationId = in.readInt();
	}

	/**
	 * Android reads this static CREATOR to rebuild TestStatsData objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<TestStatsData> CREATOR = new Parcelable.Creator<TestStatsData>() {
		@Override
		public TestStatsData createFromParcel(Parcel source) {
			return new TestStatsData(source);
		}

		@Override
		public TestStatsData[] newArray(int size) {
			return new TestStatsData[size];
		}
	};
}
