/*
 * Holds one chapter's metadata and flags as an ORMLite row of table Chapter, and lets the same
 * object pass between Android components through a Parcel or Java serialization. Only fields
 * annotated with DatabaseField become columns. The rest are runtime values that callers set
 * through setters after loading. writeToParcel and the Parcel constructor are a pair that must
 * write and read fields in the same order, and CREATOR is the entry point Android uses to rebuild
 * an instance. The textbook name and id, the slo list and the offline icon path are not written to
 * the parcel.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "Chapter")
public class ChapterData extends AppData implements Serializable, Parcelable{
	/**
	 * Fixed so that Java serialization keeps accepting streams written by earlier builds of this
	 * class; changing it makes those streams fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1839045755539892126L;
	/**
	 * Primary key that ORMLite assigns when the row is created, because generatedId is set; unlike
	 * the other fields it is package-private.
	 */
	@DatabaseField(generatedId = true)
	int id;
	@DatabaseField
	private int chapterNo;
	@DatabaseField
	private int chapterId;
	@DatabaseField
	private long chapterTextbookId;
	@DatabaseField
	private String chapterName;
	/**
	 * Stored and parceled as a plain int. The class puts no range on it or on the has and is flags
	 * below, which are int columns passed through unchanged rather than booleans.
	 */
	@DatabaseField
	private int flow;
	@DatabaseField
	private int hasChapterTest;
	@DatabaseField
	private int hasPretest;
	@DatabaseField
	private int hasPaper;
	@DatabaseField
	private int hasTranslation;
	@DatabaseField
	private int hasRevisionNotes;
	@DatabaseField
	private int hasPracticeQues;
	@DatabaseField
	private int hasSolvedExamples;
	@DatabaseField
	private int hasAccess;
	@DatabaseField
	private int hasLp;
	@DatabaseField
	private int isExtra;
	@DatabaseField
	private int hasCurr;
	@DatabaseField
	private int isFree;
	@DatabaseField
	private int isSolutionPaid;
	@DatabaseField
	private int isActive;
	/**
	 * A long column separate from chapterTextbookId; nothing in the class keeps the two values in
	 * step.
	 */
	@DatabaseField
	private long listingTextbookId;
	@DatabaseField
	private int hasBoardPaperQuestion;
	@DatabaseField
	private int hasSolvedPaperQuestion;
	@DatabaseField
	private int hasPuzzle;
	@DatabaseField
	private int numberOfLessons;
	@DatabaseField
	private int noOfWrittenTest;
	@DatabaseField
	private int noOfMCQTest;
	@DatabaseField
	private String imageUrl;
	/**
	 * Runtime-only because it has no DatabaseField, so it is false after a database load, yet it
	 * is carried through a parcel as one byte.
	 */
	private boolean pressed;
	/**
	 * Neither stored nor parceled, so it is null both after a database load and after rebuilding
	 * from a parcel until setTextBookName is called.
	 */
	private String textbookName;
	@DatabaseField
	private int videoCount;
	/**
	 * From here to videoViewCount, apart from the slo list, the values are not columns but are
	 * written to the parcel. They survive passing between components but not a trip through the
	 * database. The class does not fix their units.
	 */
	private long avgTimeSpentLp;
	private long timeSpentLp;
	private long avgTimeSpentRn;
	private long timeSpentRn;
	private int tgTestStcMapId;
	private int diagState;
        /**
         * Starts as an empty list and is neither stored nor parceled, so a rebuilt copy comes back
         * with a new empty list. The getter returns this live list and the setter replaces the
         * reference, so a caller shares whatever list it passes in.
         */
        ArrayList<ChapterSlosData> chapterSloDetails= new ArrayList<ChapterSlosData>();
	private double chapterHotness;
	private int totalQ;
	private long duration;
	private int avgPerQuestion;
	private int videoViewCount;

	/**
	 * Not a column, but it is parceled between videoViewCount and the pressed byte.
	 */
	private int hasOnlineTuition;
	public String getTextbookName() {
		return textbookName;
	}

	public void setTextBookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public int getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	/**
	 * textbookId is neither stored nor parceled and reads 0 after either round trip. isTextBook is
	 * not stored but travels in the parcel as a byte.
	 */
	private int textbookId;
    private boolean isTextBook;

	/**
	 * From here to lPVideoCount the counts are columns. They are also the last values written to
	 * the parcel, in declaration order.
	 */
	@DatabaseField
	 private int liveTestSeriesCount;
	@DatabaseField
	private int samplePaperCount;
	@DatabaseField
	private int chapterTestCount;
	@DatabaseField
	private int revisionNotesCount;
	@DatabaseField
	private int lpCount;
	@DatabaseField
	private int solvedPaperVideoCount;
	@DatabaseField
	private int ncertVideoCount;
	@DatabaseField
	private int lPVideoCount;
        /**
         * Neither stored nor parceled, so it is null after a database load or a parcel rebuild
         * until it is set.
         */
        private String offlineIconImgPath;

        public String getOfflineIconImgPath() {
            return offlineIconImgPath;
        }

        public void setOfflineIconImgPath(String offlineIconImgPath) {
            this.offlineIconImgPath = offlineIconImgPath;
        }
	/**
	 * Needed because declaring the Parcel constructor removes Java's implicit no-arg constructor,
	 * and ORMLite builds rows through a no-arg constructor.
	 */
	public ChapterData() {
		this.pressed = false;
	}

    public ArrayList<ChapterSlosData> getChapterSloDetails() {
        return chapterSloDetails;
    }

    public void setChapterSloDetails(ArrayList<ChapterSlosData> chapterSloDetails) {
        this.chapterSloDetails = chapterSloDetails;
    }
	public double getChapterHotness() {
		return chapterHotness;
	}

	public void setChapterHotness(double chapterHotness) {
		this.chapterHotness = chapterHotness;
	}

	public int getTotalQ() {
		return totalQ;
	}

	public void setTotalQ(int totalQ) {
		this.totalQ = totalQ;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getAvgPerQuestion() {
		return avgPerQuestion;
	}

	public void setAvgPerQuestion(int avgPerQuestion) {
		this.avgPerQuestion = avgPerQuestion;
	}

	public int getVideoViewCount() {
		return videoViewCount;
	}

	public void setVideoViewCount(int videoViewCount) {
		this.videoViewCount = videoViewCount;
	}

	public long getTimeSpentLp() {
		return timeSpentLp;
	}

	public void setTimeSpentLp(long timeSpentLp) {
		this.timeSpentLp = timeSpentLp;
	}

	public long getAvgTimeSpentRn() {
		return avgTimeSpentRn;
	}

	public void setAvgTimeSpentRn(long avgTimeSpentRn) {
		this.avgTimeSpentRn = avgTimeSpentRn;
	}

	public long getTimeSpentRn() {
		return timeSpentRn;
	}

	public void setTimeSpentRn(long timeSpentRn) {
		this.timeSpentRn = timeSpentRn;
	}

	public int getTgTestStcMapId() {
		return tgTestStcMapId;
	}

	public void setTgTestStcMapId(int tgTestStcMapId) {
		this.tgTestStcMapId = tgTestStcMapId;
	}

	public int getDiagState() {
		return diagState;
	}

	public void setDiagState(int diagState) {
		this.diagState = diagState;
	}

	public long getAvgTimeSpentLp() {
		return avgTimeSpentLp;
	}

	public void setAvgTimeSpentLp(long avgTimeSpentLp) {
		this.avgTimeSpentLp = avgTimeSpentLp;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public int getHasPuzzle() {
		return hasPuzzle;
	}

	/**
	 * Unlike the other setters it returns this, so calls can be chained, as in new
	 * ChapterData().setHasPuzzle(1).
	 */
	public ChapterData setHasPuzzle(int hasPuzzle) {
		this.hasPuzzle = hasPuzzle;
		return this;
	}

	public int getHasBoardPaperQuestion() {
		return hasBoardPaperQuestion;
	}

	public void setHasBoardPaperQuestion(int hasBoardPaperQuestion) {
		this.hasBoardPaperQuestion = hasBoardPaperQuestion;
	}

	public int getHasSolvedPaperQuestion() {
		return hasSolvedPaperQuestion;
	}

	public void setHasSolvedPaperQuestion(int hasSolvedPaperQuestion) {
		this.hasSolvedPaperQuestion = hasSolvedPaperQuestion;
	}

	public int getHasOnlineTuition() {
		return hasOnlineTuition;
	}

	public void setHasOnlineTuition(int hasOnlineTuition) {
		this.hasOnlineTuition = hasOnlineTuition;
	}

	public int getNoOfWrittenTest() {
		return noOfWrittenTest;
	}

	public void setNoOfWrittenTest(int noOfWrittenTest) {
		this.noOfWrittenTest = noOfWrittenTest;
	}

	public long getListingTextbookId() {
		return listingTextbookId;
	}

	public void setListingTextbookId(long listingTextbookId) {
		this.listingTextbookId = listingTextbookId;
	}

	public int getNoOfMCQTest() {
		return noOfMCQTest;
	}

	public void setNoOfMCQTest(int noOfMCQTest) {
		this.noOfMCQTest = noOfMCQTest;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean getIsTextBook() {
		return isTextBook;
	}

	public void setIsTextBook(boolean isTextBook) {
		this.isTextBook = isTextBook;
	}

	/**
	 * Returns numberOfLessons, the value written by setNumberOfLessons and stored in that column.
	 */
	public int getNoOfLessons() {
		return numberOfLessons;
	}

	public void setNumberOfLessons(int numberOfLessons) {
		this.numberOfLessons = numberOfLessons;
	}

	public int getIsSolutionPaid() {
		return isSolutionPaid;
	}

	public void setIsSolutionPaid(int isSolutionPaid) {
		this.isSolutionPaid = isSolutionPaid;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getHasChapterTest() {
		return hasChapterTest;
	}

	public void setHasChapterTest(int hasChapterTest) {
		this.hasChapterTest = hasChapterTest;
	}

	public int getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(int chapterNo) {
		this.chapterNo = chapterNo;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getHasPretest() {
		return hasPretest;
	}

	public void setHasPretest(int hasPretest) {
		this.hasPretest = hasPretest;
	}

	public int getHasPaper() {
		return hasPaper;
	}

	public void setHasPaper(int hasPaper) {
		this.hasPaper = hasPaper;
	}

	public int getHasTranslation() {
		return hasTranslation;
	}

	public void setHasTranslation(int hasTranslation) {
		this.hasTranslation = hasTranslation;
	}

	public int getHasRevisionNotes() {
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes(int hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}

	public int getHasPracticeQues() {
		return hasPracticeQues;
	}

	public void setHasPracticeQues(int hasPracticeQues) {
		this.hasPracticeQues = hasPracticeQues;
	}

	public int getHasSolvedExamples() {
		return hasSolvedExamples;
	}

	public void setHasSolvedExamples(int hasSolvedExamples) {
		this.hasSolvedExamples = hasSolvedExamples;
	}

	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public int getHasLp() {
		return hasLp;
	}

	public void setHasLp(int hasLp) {
		this.hasLp = hasLp;
	}

	public int getHasCurr() {
		return hasCurr;
	}

	public void setHasCurr(int hasCurr) {
		this.hasCurr = hasCurr;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public int getIsExtra() {
		return isExtra;
	}

	public void setIsExtra(int isExtra) {
		this.isExtra = isExtra;
	}

	public void setPressed(boolean p) {
		pressed = p;
	}

	public boolean getPressed() {
		return pressed;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getChapterTextbookId() {
		return chapterTextbookId;
	}

	public void setChapterTextbookId(long chapterTextbookId) {
		this.chapterTextbookId = chapterTextbookId;
	}

	public int getLiveTestSeriesCount() {
		return liveTestSeriesCount;
	}

	public void setLiveTestSeriesCount(int liveTestSeriesCount) {
		this.liveTestSeriesCount = liveTestSeriesCount;
	}

	public int getSamplePaperCount() {
		return samplePaperCount;
	}

	public void setSamplePaperCount(int samplePaperCount) {
		this.samplePaperCount = samplePaperCount;
	}

	public int getChapterTestCount() {
		return chapterTestCount;
	}

	public void setChapterTestCount(int chapterTestCount) {
		this.chapterTestCount = chapterTestCount;
	}

	public int getRevisionNotesCount() {
		return revisionNotesCount;
	}

	public void setRevisionNotesCount(int revisionNotesCount) {
		this.revisionNotesCount = revisionNotesCount;
	}

	public int getLpCount() {
		return lpCount;
	}

	public void setLpCount(int lpCount) {
		this.lpCount = lpCount;
	}

	public int getSolvedPaperVideoCount() {
		return solvedPaperVideoCount;
	}

	public void setSolvedPaperVideoCount(int solvedPaperVideoCount) {
		this.solvedPaperVideoCount = solvedPaperVideoCount;
	}

	public int getNcertVideoCount() {
		return ncertVideoCount;
	}

	public void setNcertVideoCount(int ncertVideoCount) {
		this.ncertVideoCount = ncertVideoCount;
	}

	public int getLpVideoCount() {
		return lPVideoCount;
	}

	public void setLpVideoCount(int lPVideoCount) {
		this.lPVideoCount = lPVideoCount;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only ints, longs, a double, strings and bytes, with
		// no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// This sequence is the wire format, because a Parcel carries no field names. The Parcel
		// constructor reads in exactly this order, so an added field must go in at the same
		// position in both places, or every later value lands in the wrong field.
		parcel.writeInt(id);
		parcel.writeInt(chapterNo);
		parcel.writeInt(chapterId);
		parcel.writeLong(chapterTextbookId);
		// writeString accepts null and readString then returns null, so a missing name or image
		// url survives the trip.
		parcel.writeString(chapterName);
		parcel.writeInt(flow);
		parcel.writeInt(hasChapterTest);
		parcel.writeInt(hasPretest);
		parcel.writeInt(hasPaper);
		parcel.writeInt(hasTranslation);
		parcel.writeInt(hasRevisionNotes);
		parcel.writeInt(hasPracticeQues);
		parcel.writeInt(hasSolvedExamples);
		parcel.writeInt(hasAccess);
		parcel.writeInt(hasLp);
		parcel.writeInt(isExtra);
		parcel.writeInt(hasCurr);
		parcel.writeInt(isFree);
		parcel.writeInt(isSolutionPaid);
		parcel.writeInt(isActive);
		parcel.writeLong(listingTextbookId);
		parcel.writeInt(hasBoardPaperQuestion);
		parcel.writeInt(hasSolvedPaperQuestion);
		parcel.writeInt(hasPuzzle);
		parcel.writeInt(numberOfLessons);
		parcel.writeInt(noOfWrittenTest);
		parcel.writeInt(noOfMCQTest);
		parcel.writeString(imageUrl);
		parcel.writeInt(videoCount);
		parcel.writeLong(avgTimeSpentLp);
		parcel.writeLong(timeSpentLp);
		parcel.writeLong(avgTimeSpentRn);
		parcel.writeLong(timeSpentRn);
		parcel.writeInt(tgTestStcMapId);
		parcel.writeInt(diagState);
		// The only double in the sequence, read back with readDouble at the same position.
		parcel.writeDouble(chapterHotness);
		parcel.writeInt(totalQ);
		parcel.writeLong(duration);
		parcel.writeInt(avgPerQuestion);
		parcel.writeInt(videoViewCount);
		parcel.writeInt(hasOnlineTuition);
		// Each boolean goes as a single byte, 1 or 0, and the reader turns any nonzero byte back
		// into true.
		parcel.writeByte((byte) (pressed ? 1 : 0));
		parcel.writeByte((byte) (isTextBook ? 1 : 0));
		parcel.writeInt(liveTestSeriesCount);
		parcel.writeInt(samplePaperCount);
		parcel.writeInt(chapterTestCount);
		parcel.writeInt(revisionNotesCount);
		parcel.writeInt(lpCount);
		parcel.writeInt(solvedPaperVideoCount);
		parcel.writeInt(ncertVideoCount);
		parcel.writeInt(lPVideoCount);
	}

	/**
	 * Field initializers run before this body, so chapterSloDetails is a new empty list.
	 * textbookName, textbookId and offlineIconImgPath keep their defaults because nothing is read
	 * for them.
	 */
	protected ChapterData(Parcel in) {
		id = in.readInt();
		chapterNo = in.readInt();
		chapterId = in.readInt();
		chapterTextbookId = in.readLong();
		chapterName = in.readString();
		flow = in.readInt();
		hasChapterTest = in.readInt();
		hasPretest = in.readInt();
		hasPaper = in.readInt();
		hasTranslation = in.readInt();
		hasRevisionNotes = in.readInt();
		hasPracticeQues = in.readInt();
		hasSolvedExamples = in.readInt();
		hasAccess = in.readInt();
		hasLp = in.readInt();
		isExtra = in.readInt();
		hasCurr = in.readInt();
		isFree = in.readInt();
		isSolutionPaid = in.readInt();
		isActive = in.readInt();
		listingTextbookId = in.readLong();
		hasBoardPaperQuestion = in.readInt();
		hasSolvedPaperQuestion = in.readInt();
		hasPuzzle = in.readInt();
		numberOfLessons = in.readInt();
		noOfWrittenTest = in.readInt();
		noOfMCQTest = in.readInt();
		imageUrl = in.readString();
		videoCount = in.readInt();
		avgTimeSpentLp = in.readLong();
		timeSpentLp = in.readLong();
		avgTimeSpentRn = in.readLong();
		timeSpentRn = in.readLong();
		tgTestStcMapId = in.readInt();
		diagState = in.readInt();
		chapterHotness = in.readDouble();
		totalQ = in.readInt();
		duration = in.readLong();
		avgPerQuestion = in.readInt();
		videoViewCount = in.readInt();
		hasOnlineTuition = in.readInt();
		pressed = in.readByte() != 0;
		isTextBook = in.readByte() != 0;
		liveTestSeriesCount = in.readInt();
		samplePaperCount = in.readInt();
		chapterTestCount = in.readInt();
		revisionNotesCount = in.readInt();
		lpCount = in.readInt();
		solvedPaperVideoCount = in.readInt();
		ncertVideoCount = in.readInt();
		lPVideoCount = in.readInt();
	}

	/**
	 * Android finds this public static final field by the name CREATOR when it rebuilds instances;
	 * it hands each parcel to the Parcel constructor.
	 */
	public static final Creator<ChapterData> CREATOR = new Creator<ChapterData>() {
		@Override
		public ChapterData createFromParcel(Parcel in) {
			return new ChapterData(in);
		}

		@Override
		public ChapterData[] newArray(int size) {
			// Returns an array of nulls of the requested size for the framework to fill.
			return new ChapterData[size];
		}
	};
}
