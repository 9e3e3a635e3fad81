/*
 * Holds one question together with the user's answer state, and carries it in two forms: as an
 * ORMLite row of table test_question and as a Parcelable. Fields marked @DatabaseField are the
 * stored columns. The other three fields live only in memory and in parcels. The Parcel
 * constructor and writeToParcel must list the same fields in the same order, and CREATOR joins
 * them for Android. In the solutions screen, setAttemptHistory matches questionId against history
 * entries and fills lastresumedQuestionHistory before any page is built.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * A test or practice question with the user's state on it. Rows are kept per user and looked up
 * by userId, courseId, subjectId, textbookId, chapterId, testId, sloId, questionId and
 * attemptStatus. questionFlow is the question's order in its test. The user's answer is
 * userSelectedOptions (option numbers joined with ','); userAnswerStatus tells whether it was
 * right and markQuestionStatus whether the question is marked for review. questionIndex, the
 * changed flag and the resumed history are screen state and are not stored. It travels to the
 * question screens as a Parcelable and to the practice sheets as a Serializable.
 */
@DatabaseTable(tableName = "test_question")
public class TestQuestionData extends AppData implements Parcelable {

    /**
     * ORMLite assigns this on insert; a new object holds 0 until it is created, and a question
     * read back keeps its row id through parcels too.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The only long field; the parcel writes it with writeLong and reads it with readLong, so a
     * change of type has to touch both sides.
     */
    @DatabaseField
    private long userId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int textbookId;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int sloId;

    /**
     * The question's own id; setAttemptHistory matches it against each history entry's test
     * question id.
     */
    @DatabaseField
    private int questionId;

    @DatabaseField
    private int testId;

    @DatabaseField
    private String question;

    @DatabaseField
    private String solution;

    @DatabaseField
    private String option1;

    @DatabaseField
    private String option2;

    @DatabaseField
    private String option3;

    @DatabaseField
    private String option4;

    @DatabaseField
    private String option5;

    @DatabaseField
    private String answer;

    @DatabaseField
    private int type;

    /**
     * Kept as text, unlike QuestionData's int feature; it is stored and parcelled, but this class
     * offers only a setter for it.
     */
    @DatabaseField
    private String feature;

    @DatabaseField
    private String videoIds;

    @DatabaseField
    private int testPartId;

    @DatabaseField
    private String testPartName;

    @DatabaseField
    private int testSectionId;

    @DatabaseField
    private String column1;

    @DatabaseField
    private String column2;

    @DatabaseField
    private String examName;

    @DatabaseField
    private String examType;

    @DatabaseField
    private String examYear;

    @DatabaseField
    private int questionFlow;

    @DatabaseField
    private String underlyingConcept;

    @DatabaseField
    private String ncertReference;

    @DatabaseField
    private String possibleCases;

    /**
     * dR1 to dR4 are plain text columns; their accessors keep the lower-case d, as in getdR1.
     */
    @DatabaseField
    private String dR1;

    @DatabaseField
    private String dR2;

    @DatabaseField
    private String dR3;

    @DatabaseField
    private String dR4;

    @DatabaseField
    private String similarQuestionIds;

    @DatabaseField
    private String startDate;

    @DatabaseField
    private String endDate;

    @DatabaseField
    private int attemptStatus;

    /**
     * Stored as a boolean column but parcelled as one byte, 1 for true.
     */
    @DatabaseField
    private boolean userAnswerStatus;

    @DatabaseField
    private boolean markQuestionStatus;

    /**
     * Example: choosing options 1 and 3 gives "1,3".
     */
    @DatabaseField
    private String userSelectedOptions;

    /**
     * Kept apart from userSelectedOptions; the two are set independently.
     */
    @DatabaseField
    private String matrixMatchChoosenOption;

    /**
     * Both are plain int columns; their unit is whatever the code that writes them uses.
     */
    @DatabaseField
    private int timeTaken;

    @DatabaseField
    private int timeLeft;

    private int questionIndex;

    /**
     * Only a setter exists here; the value is still carried in the parcel.
     */
    private boolean hasObjectStateChanged;

    /**
     * Not a column; it is parcelled with writeParcelable, which also writes null and reads it back
     * as null.
     */
    private QuestionHistoryData lastresumedQuestionHistory;

    /**
     * ORMLite builds each row it reads back through this no-argument constructor.
     */
    public TestQuestionData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected TestQuestionData(Parcel in) {
        // Adding a field means one read here and one write in writeToParcel at the same position;
        // a mismatch shifts every later value, e.g. dropping the readLong for userId would make
        // courseId read part of that long's bytes.
        this.id = in.readInt();
        this.userId = in.readLong();
        this.courseId = in.readInt();
        this.subjectId = in.readInt();
        this.textbookId = in.readInt();
        this.chapterId = in.readInt();
        this.sloId = in.readInt();
        this.questionId = in.readInt();
        this.testId = in.readInt();
        this.question = in.readString();
        this.solution = in.readString();
        this.option1 = in.readString();
        this.option2 = in.readString();
        this.option3 = in.readString();
        this.option4 = in.readString();
        this.option5 = in.readString();
        this.answer = in.readString();
        this.type = in.readInt();
        this.feature = in.readString();
        this.videoIds = in.readString();
        this.testPartId = in.readInt();
        this.testPartName = in.readString();
        this.testSectionId = in.readInt();
        this.column1 = in.readString();
        this.column2 = in.readString();
        this.examName = in.readString();
        this.examType = in.readString();
        this.examYear = in.readString();
        this.questionFlow = in.readInt();
        this.underlyingConcept = in.readString();
        this.ncertReference = in.readString();
        this.possibleCases = in.readString();
        this.dR1 = in.readString();
        this.dR2 = in.readString();
        this.dR3 = in.readString();
        this.dR4 = in.readString();
        this.similarQuestionIds = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.attemptStatus = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 that is written.
        this.userAnswerStatus = in.readByte() != 0;
        this.markQuestionStatus = in.readByte() != 0;
        this.userSelectedOptions = in.readString();
        this.matrixMatchChoosenOption = in.readString();
        this.timeTaken = in.readInt();
        this.timeLeft = in.readInt();
        this.questionIndex = in.readInt();
        this.hasObjectStateChanged = in.readByte() != 0;
        // The class loader lets the parcel find the QuestionHistoryData class when rebuilding it.
        this.lastresumedQuestionHistory = in.readParcelable(QuestionHistoryData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, including the three that are not columns, so a parcelled copy
        // carries screen state that the database row does not.
        dest.writeInt(this.id);
        dest.writeLong(this.userId);
        dest.writeInt(this.courseId);
        dest.writeInt(this.subjectId);
        dest.writeInt(this.textbookId);
        dest.writeInt(this.chapterId);
        dest.writeInt(this.sloId);
        dest.writeInt(this.questionId);
        dest.writeInt(this.testId);
        // writeString accepts null and readString gives null back, so unset text fields survive
        // the round trip.
        dest.writeString(this.question);
        dest.writeString(this.solution);
        dest.writeString(this.option1);
        dest.writeString(this.option2);
        dest.writeString(this.option3);
        dest.writeString(this.option4);
        dest.writeString(this.option5);
        dest.writeString(this.answer);
        dest.writeInt(this.type);
        dest.writeString(this.feature);
        dest.writeString(this.videoIds);
        dest.writeInt(this.testPartId);
        dest.writeString(this.testPartName);
        dest.writeInt(this.testSectionId);
        dest.writeString(this.column1);
        dest.writeString(this.column2);
        dest.writeString(this.examName);
        dest.writeString(this.examType);
        dest.writeString(this.examYear);
        dest.writeInt(this.questionFlow);
        dest.writeString(this.underlyingConcept);
        dest.writeString(this.ncertReference);
        dest.writeString(this.possibleCases);
        dest.writeString(this.dR1);
        dest.writeString(this.dR2);
        dest.writeString(this.dR3);
        dest.writeString(this.dR4);
        dest.writeString(this.similarQuestionIds);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.attemptStatus);
        dest.writeByte(this.userAnswerStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.markQuestionStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.userSelectedOptions);
        dest.writeString(this.matrixMatchChoosenOption);
        dest.writeInt(this.timeTaken);
        dest.writeInt(this.timeLeft);
        dest.writeInt(this.questionIndex);
        dest.writeByte(this.hasObjectStateChanged ? (byte) 1 : (byte) 0);
        // flags are passed on unchanged to the nested history object.
        dest.writeParcelable(this.lastresumedQuestionHistory, flags);
    }

    @Override
    public int describeContents() {
        // 0: nothing in this object is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object from a
     * parcel.
     */
    public static final Creator<TestQuestionData> CREATOR = new Creator<TestQuestionData>() {
        @Override
        public TestQuestionData createFromParcel(Parcel source) {
            // Goes through the protected Parcel constructor, so its read order is the one that
            // counts.
            return new TestQuestionData(source);
        }

        @Override
        public TestQuestionData[] newArray(int size) {
            // The array comes back filled with nulls.
            return new TestQuestionData[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSloId() {
        return sloId;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public int getTestPartId() {
        return testPartId;
    }

    public void setTestPartId(int testPartId) {
        this.testPartId = testPartId;
    }

    public String getTestPartName() {
        return testPartName;
    }

    public void setTestPartName(String testPartName) {
        this.testPartName = testPartName;
    }

    public int getTestSectionId() {
        return testSectionId;
    }

    public void setTestSectionId(int testSectionId) {
        this.testSectionId = testSectionId;
    }

    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public String getColumn2() {
        return column2;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getExamYear() {
        return examYear;
    }

    public void setExamYear(String examYear) {
        this.examYear = examYear;
    }

    public int getQuestionFlow() {
        return questionFlow;
    }

    public void setQuestionFlow(int questionFlow) {
        this.questionFlow = questionFlow;
    }

    public String getUnderlyingConcept() {
        return underlyingConcept;
    }

    public void setUnderlyingConcept(String underlyingConcept) {
        this.underlyingConcept = underlyingConcept;
    }

    public String getNcertReference() {
        return ncertReference;
    }

    public void setNcertReference(String ncertReference) {
        this.ncertReference = ncertReference;
    }

    public String getPossibleCases() {
        return possibleCases;
    }

    public void setPossibleCases(String possibleCases) {
        this.possibleCases = possibleCases;
    }

    public String getdR1() {
        return dR1;
    }

    public void setdR1(String dR1) {
        this.dR1 = dR1;
    }

    public String getdR2() {
        return dR2;
    }

    public void setdR2(String dR2) {
        this.dR2 = dR2;
    }

    public String getdR3() {
        return dR3;
    }

    public void setdR3(String dR3) {
        this.dR3 = dR3;
    }

    public String getdR4() {
        return dR4;
    }

    public void setdR4(String dR4) {
        this.dR4 = dR4;
    }

    public String getSimilarQuestionIds() {
        return similarQuestionIds;
    }

    public void setSimilarQuestionIds(String similarQuestionIds) {
        this.similarQuestionIds = similarQuestionIds;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getAttemptStatus() {
        return attemptStatus;
    }

    public void setAttemptStatus(int attemptStatus) {
        this.attemptStatus = attemptStatus;
    }

    /**
     * Named with get rather than is, unlike isMarkQuestionStatus.
     */
    public boolean getUserAnswerStatus() {
        return userAnswerStatus;
    }

    public void setUserAnswerStatus(boolean userAnswerStatus) {
        this.userAnswerStatus = userAnswerStatus;
    }

    public boolean isMarkQuestionStatus() {
        return markQuestionStatus;
    }

    public void setMarkQuestionStatus(boolean markQuestionStatus) {
        this.markQuestionStatus = markQuestionStatus;
    }

    /**
     * Returns the joined string as stored; splitting it on ',' is left to the caller.
     */
    public String getUserSelectedOptions() {
        return userSelectedOptions;
    }

    public void setUserSelectedOptions(String userSelectedOptions) {
        this.userSelectedOptions = userSelectedOptions;
    }

    public String getMatrixMatchChoosenOption() {
        return matrixMatchChoosenOption;
    }

    public void setMatrixMatchChoosenOption(String matrixMatchChoosenOption) {
        this.matrixMatchChoosenOption = matrixMatchChoosenOption;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    /**
     * Set by the caller and kept apart from questionFlow, which comes with the question.
     */
    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setHasObjectStateChanged(boolean hasObjectStateChanged) {
        this.hasObjectStateChanged = hasObjectStateChanged;
    }

    public QuestionHistoryData getLastresumedQuestionHistory() {
        return lastresumedQuestionHistory;
    }

    /**
     * Called by setAttemptHistory with the matching history entry; questions without a match keep
     * their current value.
     */
    public void setLastresumedQuestionHistory(QuestionHistoryData lastresumedQuestionHistory) {
        this.lastresumedQuestionHistory = lastresumedQuestionHistory;
    }
}
