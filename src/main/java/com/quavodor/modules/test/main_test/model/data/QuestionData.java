/*
 * Holds one board-paper question as parsed, with its place in the test (part, section, flow), its
 * marks and its exam details. A parser fills it through the setters. Getters exist for only some
 * fields: the question text, the solution, the first four options, type, testQuestionFlow and the
 * exam name, type and year. Every other field can be written but not read back through this class.
 * Like the other response types here, it extends AppData.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * A board paper question (contentapi questions with questionFeatureId 4), shown one per page
 * with its solution. marks and negativeMark hold the parsed numbers as text ("4.0"); sloMap is
 * the question's SLO ids joined with ','. Ids that were missing are -1.
 */
public class QuestionData extends AppData {

    private int testStcMapId;
    private int id;
    private String question;
    private String solution;
    /**
     * option1 to option4 have getters; option5 is stored through setOption5 only.
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String option5;
    /**
     * The setters for this flag and for isTemplate are named setIsActive and setIsTemplate, not
     * setActive.
     */
    private boolean isActive;
    private int type;
    private boolean isTemplate;
    /**
     * Spelled difficutyLevel here and in its setter; keep both names in step if one is renamed.
     */
    private int difficutyLevel;
    /**
     * A text field kept apart from the int type field; only type can be read back.
     */
    private String qtype;
    private String setNo;
    private String column1;
    private String column2;
    private String answer;
    /**
     * testType and feature are ints here, while TestQuestionData keeps feature as a String.
     */
    private int testType;
    private int feature;
    /**
     * A single SLO id and its map row; the full set of the question's SLO ids is in sloMap.
     */
    private int sloId;
    private int questionSloMapId;
    private boolean questionSloMapIsActive;
    private int rcId;
    /**
     * These ids place the question in its test; none of them has a getter here.
     */
    private int testQuestionId;
    private int testId;
    private int testPartId;
    private String testPartName;
    private int testSectionId;
    private boolean testQuestionIsActive;
    private int testQuestionFlow;
    private int testPartSubjectId;
    /**
     * Text, not a number, so any sum of marks must parse it first; "4.0" parses as a double, but
     * Integer.parseInt rejects it.
     */
    private String marks;
    private String negativeMark;
    /**
     * The three exam fields are among the few with both getters and setters.
     */
    private String examName;
    private String examType;
    private String examYear;
    private String sloMap;

    public void setTestStcMapId(int testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public void setDifficutyLevel(int difficutyLevel) {
        this.difficutyLevel = difficutyLevel;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public void setSetNo(String setNo) {
        this.setNo = setNo;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public void setQuestionSloMapId(int questionSloMapId) {
        this.questionSloMapId = questionSloMapId;
    }

    public void setQuestionSloMapIsActive(boolean questionSloMapIsActive) {
        this.questionSloMapIsActive = questionSloMapIsActive;
    }

    public void setRcId(int rcId) {
        this.rcId = rcId;
    }

    public void setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setTestPartId(int testPartId) {
        this.testPartId = testPartId;
    }

    public void setTestPartName(String testPartName) {
        this.testPartName = testPartName;
    }

    public void setTestSectionId(int testSectionId) {
        this.testSectionId = testSectionId;
    }

    public void setTestQuestionIsActive(boolean testQuestionIsActive) {
        this.testQuestionIsActive = testQuestionIsActive;
    }

    /**
     * Apart from getType, this is the only int getter in the class.
     */
    public int getTestQuestionFlow() {
        return testQuestionFlow;
    }

    public void setTestQuestionFlow(int testQuestionFlow) {
        this.testQuestionFlow = testQuestionFlow;
    }

    public void setTestPartSubjectId(int testPartSubjectId) {
        this.testPartSubjectId = testPartSubjectId;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public void setNegativeMark(String negativeMark) {
        this.negativeMark = negativeMark;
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

    public void setSloMap(String sloMap) {
        this.sloMap = sloMap;
    }
}
