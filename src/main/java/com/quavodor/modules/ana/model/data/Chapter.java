package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.content.model.data.Lesson;

import java.io.Serializable;
import java.util.List;

/**
 * Chapter details plus its lessons, kept as a plain Serializable bean. Each has* field, isFree and
 * hasAccess are ints holding whatever value the source supplied, and nothing here checks their
 * range.
 */
public class Chapter implements Serializable {

    /**
     * Fixed stream version. Keeping this value lets instances written before a field change still
     * be read, while changing it makes every earlier stream fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1839045755539892126L;
    private int chapterNo;
    private int chapterId;
    private String chapterName;
    private int hasPretest;
    private int hasPaper;
    private int hasTranslation;
    private int hasRevisionNotes;
    private int hasPracticeQues;
    private int hasSolvedExamples;
    /**
     * Serializing a chapter also writes this list, so each Lesson must be Serializable or
     * writeObject throws NotSerializableException.
     */
    private List<Lesson> lessioList;
    /**
     * Boxed and defaults to false rather than null. setPressed(null) is accepted, and unboxing the
     * result into a boolean would then throw NullPointerException.
     */
    private Boolean pressed = false;
    private int hasAccess;
    private int isFree;
    private int hasCurr;
    /**
     * Capitalised field name, exposed by the accessors below as hasChapterTest.
     */
    private int HasChapterTest;
    private int hasFat;
    private int hasPuzzle;
    private int hasLp;

    public Boolean getPressed() {
        return pressed;
    }

    public void setPressed(Boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * @return the hasChapterTest
     */
    public int getHasChapterTest() {
        return HasChapterTest;
    }

    /**
     * @param hasChapterTest the hasChapterTest to set
     */
    public void setHasChapterTest(int hasChapterTest) {
        this.HasChapterTest = hasChapterTest;
    }

    /**
     * @return the chapterNo
     */
    public int getChapterNo() {
        return chapterNo;
    }

    /**
     * @param chapterNo the chapterNo to set
     */
    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    /**
     * @return the chapterId
     */
    public int getChapterId() {
        return chapterId;
    }

    /**
     * @param chapterId the chapterId to set
     */
    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * @return the chapterName
     */
    public String getChapterName() {
        return chapterName;
    }

    /**
     * @param chapterName the chapterName to set
     */
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * @return the hasPretest
     */
    public int getHasPretest() {
        return hasPretest;
    }

    /**
     * @param hasPretest the hasPretest to set
     */
    public void setHasPretest(int hasPretest) {
        this.hasPretest = hasPretest;
    }

    /**
     * @return the hasPaper
     */
    public int getHasPaper() {
        return hasPaper;
    }

    /**
     * @param hasPaper the hasPaper to set
     */
    public void setHasPaper(int hasPaper) {
        this.hasPaper = hasPaper;
    }

    /**
     * @return the hasTranslation
     */
    public int getHasTranslation() {
        return hasTranslation;
    }

    /**
     * @param hasTranslation the hasTranslation to set
     */
    public void setHasTranslation(int hasTranslation) {
        this.hasTranslation = hasTranslation;
    }

    /**
     * @return the hasRevisionNotes
     */
    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    /**
     * @param hasRevisionNotes the hasRevisionNotes to set
     */
    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    /**
     * @return the hasPracticeQues
     */
    public int getHasPracticeQues() {
        return hasPracticeQues;
    }

    /**
     * @param hasPracticeQues the hasPracticeQues to set
     */
    public void setHasPracticeQues(int hasPracticeQues) {
        this.hasPracticeQues = hasPracticeQues;
    }

    /**
     * @return the hasSolvedExamples
     */
    public int getHasSolvedExamples() {
        return hasSolvedExamples;
    }

    /**
     * @param hasSolvedExamples the hasSolvedExamples to set
     */
    public void setHasSolvedExamples(int hasSolvedExamples) {
        this.hasSolvedExamples = hasSolvedExamples;
    }

    /**
     * 
     * @return hasAccess 
     */
    public int getHasAccess() {
        return hasAccess;
    }

    /**
     * 
     * @param hasAccess 
     */
    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    /**
     * 
     * @return isFree 
     */
    public int getIsFree() {
        return isFree;
    }

    /**
     * 
     * @param isFree 
     */
    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    /**
     * 
     * @return hasLp
     */
    public int getHasLp() {
        return hasLp;
    }

    /**
     * 
     * @param hasLp 
     */
    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    /**
     * 
     * @return hasCurr
     */
    public int getHasCurr() {
        return hasCurr;
    }

    /**
     * 
     * @param hasCurr 
     */
    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    /**
     * @return the lessioList
     */
    public List<Lesson> getLessioList() {
        // Returns the stored list itself, so changes made through it alter this chapter.
        return lessioList;
    }

    /**
     * @param lessioList
     */
    public void setLessioList(List<Lesson> lessioList) {
        // Keeps the caller's reference without copying, and stores null as is.
        this.lessioList = lessioList;
    }
}
