/*
 * Mutable holder for one record's detail data: ids, question counts, int flags, a thumbnail string
 * and text. Each field is reachable only through its plain getter/setter pair, with no validation
 * or cross-field logic.
 */
package com.quavodor.modules.content.model.data;

public class SloDetailsData {

    /**
     * The two flags are ints, not booleans, and no setter restricts them to 0 or 1, so callers
     * decide what counts as set.
     */
    private int hasPracticeQuestion;
    private int hasWorksheet;
    private String sloDefaultThumbnail;
    private int chapterId;
    private String description;
    private String name;
    private int classId;
    private int id;
    private int sloId;
    /**
     * Both question counts accept any int, including negatives; nothing here checks them against
     * each other.
     */
    private int noOfLoggedOutQuestion;
    private int noOfLogInQuestion;
    private int flow;

    public int getHasPracticeQuestion() {
        return hasPracticeQuestion;
    }

    public void setHasPracticeQuestion(int hasPracticeQuestion) {
        this.hasPracticeQuestion = hasPracticeQuestion;
    }

    public int getHasWorksheet() {
        return hasWorksheet;
    }

    public void setHasWorksheet(int hasWorksheet) {
        this.hasWorksheet = hasWorksheet;
    }

    public String getSloDefaultThumbnail() {
        return sloDefaultThumbnail;
    }

    public void setSloDefaultThumbnail(String sloDefaultThumbnail) {
        this.sloDefaultThumbnail = sloDefaultThumbnail;
    }

    public int getNoOfLoggedOutQuestion() {
        return noOfLoggedOutQuestion;
    }

    public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
        this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
    }

    public int getNoOfLogInQuestion() {
        return noOfLogInQuestion;
    }

    public void setNoOfLogInQuestion(int noOfLogInQuestion) {
        this.noOfLogInQuestion = noOfLogInQuestion;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getSloId() {
        return sloId;
    }


    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public int getChapterId ()
    {
        return chapterId;
    }

    public void setChapterId (int chapterId)
    {
        this.chapterId = chapterId;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public int getClassId ()
    {
        return classId;
    }

    public void setClassId (int classId)
    {
        this.classId = classId;
    }



    @Override
    public String toString()
    {
        // Only sloId, description and name appear in the output, and sloId is printed under the
        // label id; the other fields are left out.
        return "ClassPojo [id = "+sloId+", description = "+description+", name = "+name+"]";
    }

}
