/*
 * Holds one textbook's record: ids for the textbook, course, curriculum, grade and subject,
 * display strings, integer availability flags, offline details, per-content counts and a chapter
 * list. Setters fill the fields and getters return them unchanged. Instances travel through
 * Android Parcels. writeToParcel streams the fields in a fixed order that starts with fileName
 * rather than following the declarations, and the Parcel constructor, reached through CREATOR,
 * reads them back in exactly that order. SubjectData uses this CREATOR to rebuild its textbook
 * lists, so this layout is nested inside SubjectData's parcel.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.content.model.data.ChapterData;

import java.io.Serializable;
import java.util.List;

public class TextbookData extends AppData implements Serializable,Parcelable {

	/**
	 * Pinned so Java serialization keeps one id for the class; changing it makes data serialized
	 * under the old value fail to deserialize.
	 */
	private static final long	serialVersionUID	= 9064571445359354202L;

	private int					textbookId;
	private int					id;
	/**
	 * Written first in the parcel, ahead of textbookId, even though it is declared third; the
	 * parcel order comes from writeToParcel, not from declaration order.
	 */
	private String fileName;
	private String				name;
	private String				title;
	private int					flow;
	private int					hasFat;
	private int					hasLp;
	private int					hasCurr;
	private int					hasPuzzle;
	/**
	 * An int here, while SubjectData keeps a boolean of the same name; no conversion between the
	 * two happens in this class.
	 */
	private int					hasRevisionNotes;
	private int					isSolutionPaid;
	private String				textbookSolutionName;
	private int					hasTranslation;
	private int					hasChapterTest;
	private int					hasModelTest;
	private int					hasBoardTest;
	private int					hasProficiencyTest;
	private int					hasTestGenerator;
	private int					hasLiveTestSeries;
	private int					hasAccess;
	private int					curriculunId;
	private int					gradeId;
	private int					subjectId;
	private int					hasTextbookSolution;
	/**
	 * Kept as a separate pair from curriculunId and gradeId; both pairs are parcelled, and nothing
	 * here copies one into the other.
	 */
	private int userCurriculunId;
	private int userGradeId;
	private int hideInAskAns;
	private int courseId;
	private int 					hasOnlineTuition;

	// offline textbook
	private boolean isAvailableOffline;
	private int hasPracticeQues;
	/**
	 * A plain string; nothing here checks that the path exists, and a null survives the parcel
	 * round trip.
	 */
	private String offlineIconImgPath;
	private List<ChapterData>	chapterDataList;
	/**
	 * The nine counts from here to chapterCount are parcelled in this declared order, right after
	 * chapterDataList. Their setters accept any int, negatives included, without checks.
	 */
	private int lpVideoCount;
	private int ncertVideoCount;
	private int solvedPaperVideoCount;
	private int lpCount;
	private int revisionNotesCount;
	private int chapterTestCount;
	private int samplePaperCount;
	private int liveTestSeriesCount;
	private int chapterCount;
	
	
	/**
	 * Initialized so a new instance returns a non-null string until it is set; the Parcel
	 * constructor overwrites it with whatever was written, null included.
	 */
	private String metaData= "";
	/**
	 * Stored as given; nothing in this class parses or validates it as a colour.
	 */
	private String bgColorCode;
	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}
	
	public String getBgColorCode() {
		return bgColorCode;
	}

	public void setBgColorCode(String bgColorCode) {
		this.bgColorCode = bgColorCode;
	}
	public String getOfflineIconImgPath() {
		return offlineIconImgPath;
	}

	public void setOfflineIconImgPath(String offlineIconImgPath) {
		this.offlineIconImgPath = offlineIconImgPath;
	}
	
	public int getHasPracticeQues() {
		return hasPracticeQues;
	}

	public void setHasPracticeQues(int hasPracticeQues) {
		this.hasPracticeQues = hasPracticeQues;
	}
	

	public boolean isAvailableOffline() {
		return isAvailableOffline;
	}

	/**
	 * Boolean property whose getter keeps the is- prefix while the setter drops it, the pairing
	 * bean-style tools expect for a boolean.
	 */
	public void setAvailableOffline(boolean isAvailableOffline) {
		this.isAvailableOffline = isAvailableOffline;
	}
	
	public int getHasOnlineTuition() {
		return hasOnlineTuition;
	}

	public void setHasOnlineTuition(int hasOnlineTuition) {
		this.hasOnlineTuition = hasOnlineTuition;
	}
	
	public int getUserCurriculunId() {
		return userCurriculunId;
	}

	public void setUserCurriculunId(int userCurriculunId) {
		this.userCurriculunId = userCurriculunId;
	}

	public int getUserGradeId() {
		return userGradeId;
	}

	public void setUserGradeId(int userGradeId) {
		this.userGradeId = userGradeId;
	}

	
	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getCurriculunId() {
		return curriculunId;
	}

	public void setCurriculunId(int curriculunId) {
		this.curriculunId = curriculunId;
	}

	public String getTextbookSolutionName() {
		return textbookSolutionName;
	}

	public void setTextbookSolutionName(String textbookSolutionName) {
		this.textbookSolutionName = textbookSolutionName;
	}

	public int getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasFat() {
		return hasFat;
	}

	public void setHasFat(int hasFat) {
		this.hasFat = hasFat;
	}

	public int getHasCurr() {
		return hasCurr;
	}

	public void setHasCurr(int hasCurr) {
		this.hasCurr = hasCurr;
	}

	public int getHasLp() {
		return hasLp;
	}

	public void setHasLp(int hasLp) {
		this.hasLp = hasLp;
	}

	public int getHasPuzzle() {
		return hasPuzzle;
	}

	public void setHasPuzzle(int hasPuzzle) {
		this.hasPuzzle = hasPuzzle;
	}

	public int getHasRevisionNotes() {
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes(int hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}

	public int getIsSolutionPaid() {
		return isSolutionPaid;
	}

	public void setIsSolutionPaid(int isSolutionPaid) {
		this.isSolutionPaid = isSolutionPaid;
	}

	public int getHasTranslation() {
		return hasTranslation;
	}

	public void setHasTranslation(int hasTranslation) {
		this.hasTranslation = hasTranslation;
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

	public int getHasBoardTest() {
		return hasBoardTest;
	}

	public void setHasBoardTest(int hasBoardTest) {
		this.hasBoardTest = hasBoardTest;
	}

	public int getHasProficiencyTest() {
		return hasProficiencyTest;
	}

	public void setHasProficiencyTest(int hasProficiencyTest) {
		this.hasProficiencyTest = hasProficiencyTest;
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

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHasTextbookSolution() {
		return hasTextbookSolution;
	}

	public void setHasTextbookSolution(int hasTextbookSolution) {
		this.hasTextbookSolution = hasTextbookSolution;
	}
	public List<ChapterData> getChapterDataList() {
		return chapterDataList;
	}

	public void setChapterDataList(List<ChapterData> chapterDataList) {
		this.chapterDataList = chapterDataList;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public int getHideInAskAns() {
		return hideInAskAns;
	}

	public void setHideInAskAns(int hideInAskAns) {
		this.hideInAskAns = hideInAskAns;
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

	public int getSolvedPaperVideoCount() {
		return solvedPaperVideoCount;
	}

	public void setSolvedPaperVideoCount(int solvedPaperVideoCount) {
		this.solvedPaperVideoCount = solvedPaperVideoCount;
	}

	public int getLpCount() {
		return lpCount;
	}

	public void setLpCount(int lpCount) {
		this.lpCount = lpCount;
	}

	public int getRevisionNotesCount() {
		return revisionNotesCount;
	}

	public void setRevisionNotesCount(int revisionNotesCount) {
		this.revisionNotesCount = revisionNotesCount;
	}

	public int getChapterTestCount() {
		return chapterTestCount;
	}

	public void setChapterTestCount(int chapterTestCount) {
		this.chapterTestCount = chapterTestCount;
	}

	public int getSamplePaperCount() {
		return samplePaperCount;
	}

	public void setSamplePaperCount(int samplePaperCount) {
		this.samplePaperCount = samplePaperCount;
	}

	public int getLiveTestSeriesCount() {
		return liveTestSeriesCount;
	}

	public void setLiveTestSeriesCount(int liveTestSeriesCount) {
		this.liveTestSeriesCount = liveTestSeriesCount;
	}
	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * Leaves ints at 0, the offline flag false and references null, apart from metaData's initial
	 * value, until setters run.
	 */
	public TextbookData(){

	}

	
	/**
	 * Must mirror writeToParcel read for read: 44 values in the same sequence. For example,
	 * swapping the reads of textbookId and courseId would silently store each in the other field,
	 * since both are ints.
	 */
	protected TextbookData(Parcel in) {
		fileName = in.readString();
		textbookId = in.readInt();
		courseId = in.readInt();
		name = in.readString();
		title = in.readString();
		flow = in.readInt();
		hasFat = in.readInt();
		hasLp = in.readInt();
		hasCurr = in.readInt();
		hasPuzzle = in.readInt();
		hasRevisionNotes = in.readInt();
		isSolutionPaid = in.readInt();
		textbookSolutionName = in.readString();
		hasTranslation = in.readInt();
		hasChapterTest = in.readInt();
		hasModelTest = in.readInt();
		hasBoardTest = in.readInt();
		hasProficiencyTest = in.readInt();
		hasTestGenerator = in.readInt();
		hasLiveTestSeries = in.readInt();
		hasAccess = in.readInt();
		curriculunId = in.readInt();
		gradeId = in.readInt();
		subjectId = in.readInt();
		hasTextbookSolution = in.readInt();
		userCurriculunId = in.readInt();
		userGradeId = in.readInt();
		hideInAskAns = in.readInt();
		hasOnlineTuition = in.readInt();

		// One byte per boolean; any nonzero byte reads as true, matching the 1 or 0 that
		// writeToParcel writes.
		isAvailableOffline = in.readByte() != 0x00;
		hasPracticeQues = in.readInt();
		offlineIconImgPath = in.readString();
		// Rebuilds each chapter through ChapterData.CREATOR; a list written as null comes back as
		// null, not empty.
		chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);
		lpVideoCount = in.readInt();
		ncertVideoCount  = in.readInt();
		solvedPaperVideoCount  = in.readInt();
		lpCount  = in.readInt();
		revisionNotesCount  = in.readInt();
		chapterTestCount  = in.readInt();
		samplePaperCount  = in.readInt();
		liveTestSeriesCount  = in.readInt();
		chapterCount  = in.readInt();
		// The last two strings in the layout; anything appended to writeToParcel must be read
		// after these.
		metaData = in.readString();
		bgColorCode = in.readString();
	}

	/**
	 * Defines the byte layout that both this class's Parcel constructor and SubjectData's nested
	 * list reads depend on, so any change here must be matched in the constructor in the same
	 * position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeInt(textbookId);
		dest.writeInt(courseId);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeInt(flow);
		dest.writeInt(hasFat);
		dest.writeInt(hasLp);
		dest.writeInt(hasCurr);
		dest.writeInt(hasPuzzle);
		dest.writeInt(hasRevisionNotes);
		dest.writeInt(isSolutionPaid);
		dest.writeString(textbookSolutionName);
		dest.writeInt(hasTranslation);
		dest.writeInt(hasChapterTest);
		dest.writeInt(hasModelTest);
		dest.writeInt(hasBoardTest);
		dest.writeInt(hasProficiencyTest);
		dest.writeInt(hasTestGenerator);
		dest.writeInt(hasLiveTestSeries);
		dest.writeInt(hasAccess);
		dest.writeInt(curriculunId);
		dest.writeInt(gradeId);
		dest.writeInt(subjectId);
		dest.writeInt(hasTextbookSolution);
		dest.writeInt(userCurriculunId);
		dest.writeInt(userGradeId);
		dest.writeInt(hideInAskAns);
		dest.writeInt(hasOnlineTuition);
		// Written as a byte rather than an int, so the reader must use readByte at this position
		// or every later value misaligns.
		dest.writeByte((byte) (isAvailableOffline ? 1 : 0));
		dest.writeInt(hasPracticeQues);
		dest.writeString(offlineIconImgPath);
		// writeTypedList writes a length and then each ChapterData through its own writeToParcel;
		// a null list is written as length -1.
		dest.writeTypedList(chapterDataList);
		dest.writeInt(lpVideoCount);
		dest.writeInt(ncertVideoCount);
		dest.writeInt(solvedPaperVideoCount);
		dest.writeInt(lpCount);
		dest.writeInt(revisionNotesCount);
		dest.writeInt(chapterTestCount);
		dest.writeInt(samplePaperCount);
		dest.writeInt(liveTestSeriesCount);
		dest.writeInt(chapterCount);
		dest.writeString(metaData);
		dest.writeString(bgColorCode);
	}

	/**
	 * 0 declares that no file descriptors are among the written values.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The public static CREATOR field Android requires for Parcelable; createFromParcel delegates
	 * to the Parcel constructor, and newArray only allocates an array of nulls.
	 */
	public static final Creator<TextbookData> CREATOR = new Creator<TextbookData>() {
		@Override
		public TextbookData createFromParcel(Parcel in) {
			return new TextbookData(in);
		}

		@Override
		public TextbookData[] newArray(int size) {
			return new TextbookData[size];
		}
	};
}
