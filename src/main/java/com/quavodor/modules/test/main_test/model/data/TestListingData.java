/*
 * Holds one test in a listing as a row of the ORMLite table TestData, keyed by testId. Fields
 * marked @DatabaseField are stored. Notes, URLs, course and class ids, grade, location, the
 * attempt list and the clicked position stay only on the object. Several accessor pairs share one
 * field under different names, such as getTestmarks and getMax_marks, so a write through one is
 * read back through the other. clone produces a copy for callers that need one.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.List;

@DatabaseTable(tableName = "TestData")
public class TestListingData extends AppData {

	@DatabaseField
	private int testUserId;

	/**
	 * testId is the String id column, so rows are found and replaced by it. Saving another object
	 * with the same testId overwrites the stored row.
	 */
	@DatabaseField(id = true)
	private String testId;

	/**
	 * Exposed only as getNoOfQuestions and setNoOfQuestions, not under its field name.
	 */
	@DatabaseField
	private String total_questions;

	@DatabaseField
	private String testType;

	/**
	 * Note the defaults here: testFeature and testEndDate start as "", while hasAccess and
	 * testStartDate start as a single space. " ".isEmpty() is false, so an emptiness check treats
	 * those two as set until they are overwritten.
	 */
	@DatabaseField
	private String testFeature = "";

	@DatabaseField
	private String hasAccess = " ";

	@DatabaseField
	private String maxAttempt;

	@DatabaseField
	private String isPaid;

	@DatabaseField
	private String testStartDate = " ";

	@DatabaseField
	private String testEndDate = "";

	@DatabaseField
	private String max_marks;

	@DatabaseField
	private String max_time;

	@DatabaseField
	private String testName;

	@DatabaseField
	private String testDisplayName;

	/**
	 * Starts at 1 rather than 0, so a freshly built object and the fallback from clone both carry
	 * 1 here.
	 */
	@DatabaseField
	private int testStateStatus = 1;

	@DatabaseField
	private int testIndex;

	private String isLogged;

	private String testModified;

	private String IsAssigned;

	private String testActualName;

	private String Location;

	/**
	 * Stored here as a String, while AttemptHistoryData keeps a field of the same name as an int.
	 * Comparing the two needs a conversion.
	 */
	@DatabaseField
	private String testExpirationId;

	private String testGradeId;

	@DatabaseField
	private String testCanStart;

	@DatabaseField
	private int examTypeId;

	@DatabaseField
	private int examNameId;

	@DatabaseField
	private String examName;

	/**
	 * These millisecond columns are stored independently of the testStartDate and testEndDate
	 * strings. Setting one form never updates the other.
	 */
	@DatabaseField
	private long testStartTimeInMillis;

	@DatabaseField
	private long testEndTimeInMillis;

	@DatabaseField
	private int isPause;

	@DatabaseField
	private int isTestCompleted;

	/**
	 * Starts as null and is not persisted, so getAttemptsList returns null until setAttemptsList
	 * is called, including after a reload.
	 */
	private List<AttemptHistoryData> attempts = null;

	@DatabaseField
	private int testCategory;

	private String postNotesVideoUrl;

	private String postNotesVideoThumbnailUrl;

	private String classId;

	private String postNotes;

	private int difficultyLevel;

	private String preNotes;

	@DatabaseField
	private float percentage;

	private String courseId;

	/**
	 * In-memory only; it keeps a list position on the object and is not written to the table.
	 */
	private int clickedItemPosition;

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public int getTestStateStatus() {
		return testStateStatus;
	}

	public void setTestStateStatus(int testStateStatus) {
		this.testStateStatus = testStateStatus;
	}

	public int getExamTypeId() {
		return examTypeId;
	}

	public void setExamTypeId(int examTypeId) {
		this.examTypeId = examTypeId;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public int getExamNameId() {
		return examNameId;
	}

	public void setExamNameId(int examNameId) {
		this.examNameId = examNameId;
	}

	public long getTestStartTimeInMillis() {
		return testStartTimeInMillis;
	}

	public void setTestStartTimeInMillis(long testStartTimeInMillis) {
		this.testStartTimeInMillis = testStartTimeInMillis;
	}

	public long getTestEndTimeInMillis() {
		return testEndTimeInMillis;
	}

	public void setTestEndTimeInMillis(long testEndTimeInMillis) {
		this.testEndTimeInMillis = testEndTimeInMillis;
	}

	public int getIsTestCompleted() {
		return isTestCompleted;
	}

	public void setIsTestCompleted(int isTestCompleted) {
		this.isTestCompleted = isTestCompleted;
	}

	public String getMax_marks() {
		return max_marks;
	}

	public void setMax_marks(String max_marks) {
		this.max_marks = max_marks;
	}

	public int getClickedItemPosition() {
		return clickedItemPosition;
	}

	public void setClickedItemPosition(int clickedItemPosition) {
		this.clickedItemPosition = clickedItemPosition;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public String getTestFeature() {
		return testFeature;
	}

	public void setTestFeature(String testFeature) {
		this.testFeature = testFeature;
	}

	public String getPostNotesVideoUrl() {
		return postNotesVideoUrl;
	}

	public void setPostNotesVideoUrl(String postNotesVideoUrl) {
		this.postNotesVideoUrl = postNotesVideoUrl;
	}

	public String getPostNotesVideoThumbnailUrl() {
		return postNotesVideoThumbnailUrl;
	}

	public void setPostNotesVideoThumbnailUrl(String postNotesVideoThumbnailUrl) {
		this.postNotesVideoThumbnailUrl = postNotesVideoThumbnailUrl;
	}

	public int getTestCategory() {
		return testCategory;
	}

	public void setTestCategory(int testCategory) {
		this.testCategory = testCategory;
	}

	public String getPostNotes() {
		return postNotes;
	}

	public void setPostNotes(String postNotes) {
		this.postNotes = postNotes;
	}

	public int getDifficultyLevel() {
		return difficultyLevel;
	}

	public void setDifficultyLevel(int difficultyLevel) {
		this.difficultyLevel = difficultyLevel;
	}

	public String getPreNotes() {
		return preNotes;
	}

	public void setPreNotes(String preNotes) {
		this.preNotes = preNotes;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getNoOfQuestions() {
		return total_questions;
	}

	public void setNoOfQuestions(String total_questions) {
		this.total_questions = total_questions;
	}

	public int getTestIndex() {
		return testIndex;
	}

	public void setTestIndex(int testIndex) {
		this.testIndex = testIndex;
	}

	public String getTestDisplayName() {
		return testDisplayName;
	}

	public void setTestDisplayName(String testDisplayName) {
		this.testDisplayName = testDisplayName;
	}

	public String getTestStartDate() {
		return testStartDate;
	}

	public void setTestStartDate(String testStartDate) {
		this.testStartDate = testStartDate;
	}

	public String getTestEndDate() {
		return testEndDate;
	}

	public void setTestEndDate(String testEndDate) {
		this.testEndDate = testEndDate;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	/**
	 * This getter and setter pair is an alias for max_marks, the same field behind getMax_marks.
	 * For example, setTestmarks("100") makes getMax_marks return "100".
	 */
	public String getTestmarks() {
		return max_marks;
	}

	public void setTestmarks(String max_marks) {
		this.max_marks = max_marks;
	}

	/**
	 * Duration is read from and written to max_time; there is no separate duration field.
	 */
	public String getDuration() {
		return max_time;
	}

	public void setDuration(String max_time) {
		this.max_time = max_time;
	}

	public String getIsLogged() {
		return isLogged;
	}

	public void setIsLogged(String isLogged) {
		this.isLogged = isLogged;
	}

	public String getIsPaid() {
		return isPaid;
	}

	public void setIsPaid(String isPaid) {
		this.isPaid = isPaid;
	}

	public String getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(String hasAccess) {
		this.hasAccess = hasAccess;
	}

	/**
	 * This accessor pair reads and writes the persisted maxAttempt column.
	 */
	public String getTestmaxAttempts() {
		return maxAttempt;
	}

	public void setTestmaxAttempts(String maxAttempt) {
		this.maxAttempt = maxAttempt;
	}

	public String getTestModified() {
		return testModified;
	}

	public void setTestModified(String testModified) {
		this.testModified = testModified;
	}

	public String getIsAssigned() {
		return IsAssigned;
	}

	public void setIsAssigned(String IsAssigned) {
		this.IsAssigned = IsAssigned;
	}

	public String getTestActualName() {
		return testActualName;
	}

	public void setTestActualName(String testActualName) {
		this.testActualName = testActualName;
	}

	public String getTestExpirationId() {
		return testExpirationId;
	}

	public void setTestExpirationId(String testExpirationId) {
		this.testExpirationId = testExpirationId;
	}

	public String getTestGradeId() {
		return testGradeId;
	}

	public void setTestGradeId(String testGradeId) {
		this.testGradeId = testGradeId;
	}

	public String getTestCanStart() {
		return testCanStart;
	}

	public void setTestCanStart(String testCanStart) {
		this.testCanStart = testCanStart;
	}

	public List<AttemptHistoryData> getAttemptsList() {
		return attempts;
	}

	public void setAttemptsList(List<AttemptHistoryData> attempts) {
		this.attempts = attempts;
	}

	public String getLocation() {
		return Location;
	}

	/**
	 * Writes the capitalised Location field, which is not a database column.
	 */
	public void setLocation(String location) {
		this.Location = location;
	}

	/**
	 * Widens clone to public. When super.clone resolves to Object.clone, fields are copied
	 * shallowly, so the attempts list and all strings are shared with the original rather than
	 * duplicated.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// On CloneNotSupportedException the trace is printed and a new default object is
			// returned instead of a copy. That object has testStateStatus 1, hasAccess " ", a null
			// testId and none of the original's data, and the caller cannot tell it apart by type.
			return new TestListingData();
		}
	}

	public int getIsPause() {
		return isPause;
	}

	public void setIsPause(int isPause) {
		this.isPause = isPause;
	}
}
