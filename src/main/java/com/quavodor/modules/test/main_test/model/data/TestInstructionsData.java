package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Instructions of a test before it starts: name, duration (minutes, or seconds for generated
 * tests), question count and the instructions HTML. For a generated test the server also returns
 * the test user id and feature of the test it created.
 */
public class TestInstructionsData extends AppData {

    private String testName;
    private String orgTestId;
    private int duration;
    private String instructions;
    private int noOfQuestions;
    private String feature;
    private int testUserId;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setOrgTestId(String orgTestId) {
        this.orgTestId = orgTestId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public void setNoOfQuestions(int noOfQuestions) {
        this.noOfQuestions = noOfQuestions;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }
}
