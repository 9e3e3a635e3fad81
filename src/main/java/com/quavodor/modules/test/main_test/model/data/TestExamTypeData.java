package com.quavodor.modules.test.main_test.model.data;

/**
 * An exam type the user follows (testengineapi examtype); its id filters the test lists.
 */
public class TestExamTypeData {

    private int examNameTypeId;

    public int getExamNameTypeId() {
        return examNameTypeId;
    }

    public void setExamNameTypeId(int examNameTypeId) {
        this.examNameTypeId = examNameTypeId;
    }
}
