package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * One chapter of a test's syllabus. position is the list row the syllabus was asked for. An error
 * response is carried as a single entry with the error set.
 */
public class TestSyllabusData extends AppData {

    private String chapterId;
    private String chapterName;
    private String textbookname;
    private int position;

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * The syllabus response names no textbook, so this stays null.
     */
    public String getTextbookname() {
        return textbookname;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
