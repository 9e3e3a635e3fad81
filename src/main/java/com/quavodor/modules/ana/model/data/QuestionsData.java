package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.List;

/**
 * One question from a question list, with liked-by user ids and a key.
 */
public class QuestionsData extends AppData implements Parcelable {
    private String questionId;

    private String url;

    private String userId;

    private String questionHtml;

    private String boardId;

    private String gradeId;

    /**
     * Stored as a String while noOfAnswers is an int. The parcel uses writeString and writeInt for
     * them, and the reads must keep the same types.
     */
    private String noOfThumbsUp;
    
    private String subjectName;
    
    private int noOfAnswers;
    
    private String lastAsked;
    
    private List<String> likedByUserIdsList;
    
    private int isExpert;
    
    private int hasExpertUp;
    
    /**
     * This class defines no compareTo, so sorting by key needs an explicit Comparator.
     */
    private int key;

    /**
     * @return the lastAsked
     */
    public String getLastAsked() {
        return lastAsked;
    }

    /**
     * @param lastAsked the lastAsked to set
     */
    public void setLastAsked(String lastAsked) {
        this.lastAsked = lastAsked;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the isExpert
     */
    public int getIsExpert() {
        return isExpert;
    }

    /**
     * @param isExpert the isExpert to set
     */
    public void setIsExpert(int isExpert) {
        this.isExpert = isExpert;
    }

    /**
     * @return the hasExpertUp
     */
    public int getHasExpertUp() {
        return hasExpertUp;
    }

    /**
     * @param hasExpertUp the hasExpertUp to set
     */
    public void setHasExpertUp(int hasExpertUp) {
        this.hasExpertUp = hasExpertUp;
    }

    /**
     * @return the likedByUserIdsList
     */
    public List<String> getLikedByUserIdsList() {
        // Returns the stored list itself, so changes through it show in this object.
        return likedByUserIdsList;
    }

    /**
     * @param likedByUserIdsList the likedByUserIdsList to set
     */
    public void setLikedByUserIdsList(List<String> likedByUserIdsList) {
        this.likedByUserIdsList = likedByUserIdsList;
    }

    /**
     * @return the questionId
     */
    public String getQuestionId() {
        return questionId;
    }

    /**
     * @param questionId the questionId to set
     */
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the questionHtml
     */
    public String getQuestionHtml() {
        return questionHtml;
    }

    /**
     * @param questionHtml the questionHtml to set
     */
    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    /**
     * @return the boardId
     */
    public String getBoardId() {
        return boardId;
    }

    /**
     * @param boardId the boardId to set
     */
    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    /**
     * @return the gradeId
     */
    public String getGradeId() {
        return gradeId;
    }

    /**
     * @param gradeId the gradeId to set
     */
    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    /**
     * @return the noOfThumbsUp
     */
    public String getNoOfThumbsUp() {
        return noOfThumbsUp;
    }

    /**
     * @param noOfThumbsUp the noOfThumbsUp to set
     */
    public void setNoOfThumbsUp(String noOfThumbsUp) {
        this.noOfThumbsUp = noOfThumbsUp;
    }

    /**
     * @return the subjectName
     */
    public String getSubjectName() {
        return subjectName;
    }

    /**
     * @param subjectName the subjectName to set
     */
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * @return the noOfAnswers
     */
    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    /**
     * @param noOfAnswers the noOfAnswers to set
     */
    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable under this name; newArray only allocates, leaving every slot null.
     */
    public static final Creator<QuestionsData> CREATOR = new Creator<QuestionsData>() {
        @Override
        public QuestionsData createFromParcel(Parcel in) {
            return new QuestionsData(in);
        }

        @Override
        public QuestionsData[] newArray(int size) {
            return new QuestionsData[size];
        }
    };

    public QuestionsData() {

    }

    /**
     * Fourteen values in writeToParcel order: seven strings, the answer count, the liked-by list,
     * then url, lastAsked, isExpert, hasExpertUp and key.
     * Both methods must change together, since a mismatch shifts every later read.
     */
    protected QuestionsData(Parcel in) {
        questionId = in.readString();
        userId = in.readString();
        questionHtml = in.readString();
        boardId = in.readString();
        gradeId = in.readString();
        noOfThumbsUp = in.readString();
        subjectName = in.readString();
        noOfAnswers = in.readInt();
        // Read back as an ArrayList of String. A null list written by writeList comes back as
        // null, and an empty one comes back empty.
        likedByUserIdsList = in.readArrayList(null);
        url = in.readString();
        lastAsked = in.readString();
        isExpert = in.readInt();
        hasExpertUp = in.readInt();
        key = in.readInt();
    }

    /**
     * Writes in the order the Parcel constructor reads, so new fields go at the end of both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(questionId);
        parcel.writeString(userId);
        parcel.writeString(questionHtml);
        parcel.writeString(boardId);
        parcel.writeString(gradeId);
        parcel.writeString(noOfThumbsUp);
        parcel.writeString(subjectName);
        parcel.writeInt(noOfAnswers);
        parcel.writeList(likedByUserIdsList);
        parcel.writeString(url);
        parcel.writeString(lastAsked);
        parcel.writeInt(isExpert);
        parcel.writeInt(hasExpertUp);
        parcel.writeInt(key);
    }

    /**
     * @return the key
     */
    public int getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(int key) {
        this.key = key;
    }
}
