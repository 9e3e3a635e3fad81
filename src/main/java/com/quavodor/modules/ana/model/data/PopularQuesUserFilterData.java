package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One question card with its author's details, ordered by key when sorted.
 */
public class PopularQuesUserFilterData extends AnaCardTypeData implements Parcelable,Comparable<PopularQuesUserFilterData> {
    private String questionId;

    private String url;

    private String questionHtml;

    /**
     * Count kept as a String, unlike noOfAnswers, so callers must parse it before doing
     * arithmetic.
     */
    private String noOfThumbsUp;
    
    private String userId;
    
    private String userFullName;
    
    private String userImage;
    
    private String userSchoolName;
    
    private String questionSubjectName;
        
    private int noOfAnswers;
        
    private String lastAsked;
        
    private List<String> likedByUserIdsList;
        
    private int isExpert;
        
    private int hasExpertUp;
        
    private boolean isShowHeader;
        
    /**
     * Sort key read only by compareTo; larger keys sort later.
     */
    private int key;

    /**
     * @return the isShowHeader
     */
    public boolean isShowHeader() {
        return isShowHeader;
    }

    /**
     * @param isShowHeader the isShowHeader to set
     */
    public void setShowHeader(boolean isShowHeader) {
        this.isShowHeader = isShowHeader;
    }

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
     * @return the likedByUserIdsList
     */
    public List<String> getLikedByUserIdsList() {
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
     * @return the userImage
     */
    public String getUserImage() {
        return userImage;
    }
    
    /**
     * @param userImage the userImage to set
     */
    public void setUserImageUrl(String userImage) {
        this.userImage = userImage;
    }

    /**
     * @param userImage the userImage to set
     */
    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    /**
     * @return the userFullName
     */
    public String getUserFullName() {
        return userFullName;
    }

    /**
     * @param userFullName the userFullName to set
     */
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    /**
     * @return the userSchoolName
     */
    public String getUserSchoolName() {
        return userSchoolName;
    }

    /**
     * @param userSchoolName the userSchoolName to set
     */
    public void setUserSchoolName(String userSchoolName) {
        this.userSchoolName = userSchoolName;
    }

    /**
     * @return the questionSubjectName
     */
    public String getQuestionSubjectName() {
        return questionSubjectName;
    }

    /**
     * @param questionSubjectName the questionSubjectName to set
     */
    public void setQuestionSubjectName(String questionSubjectName) {
        this.questionSubjectName = questionSubjectName;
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
          
    public PopularQuesUserFilterData() {
        
    }

    /**
     * Twelve values in writeToParcel order: eight strings, the answer count, the liked-by list,
     * then the two expert ints. Any change must be made identically in both methods, because a
     * mismatch shifts every later read.
     */
    protected PopularQuesUserFilterData(Parcel in) {
        questionId = in.readString();
        questionHtml = in.readString();
        noOfThumbsUp = in.readString();
        userId = in.readString();
        userImage = in.readString();
        userFullName = in.readString();
        questionSubjectName = in.readString();
        userSchoolName = in.readString();
        noOfAnswers = in.readInt();
        // writeList tags each element with its type, so String entries are rebuilt without a class
        // loader. A null list comes back as null.
        likedByUserIdsList = in.readArrayList(null);
        isExpert = in.readInt();
        hasExpertUp = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(questionId);
        parcel.writeString(questionHtml);
        parcel.writeString(noOfThumbsUp);
        parcel.writeString(userId);
        parcel.writeString(userImage);
        parcel.writeString(userFullName);
        parcel.writeString(questionSubjectName);
        parcel.writeString(userSchoolName);
        parcel.writeInt(noOfAnswers);
        parcel.writeList(likedByUserIdsList);
        parcel.writeInt(isExpert);
        parcel.writeInt(hasExpertUp);        
    }    

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Android finds this creator by the exact name CREATOR.
     */
    public static final Creator<PopularQuesUserFilterData> CREATOR = new Creator<PopularQuesUserFilterData>() {
        @Override
        public PopularQuesUserFilterData createFromParcel(Parcel in) {
            return new PopularQuesUserFilterData(in);
        }

        @Override
        public PopularQuesUserFilterData[] newArray(int size) {
            return new PopularQuesUserFilterData[size];
        }
    };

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
    
    /**
     * Ascending order by key: returns -1 when this key is smaller, 0 when equal and 1 when larger.
     * Keys 3, 1, 2 sort to 1, 2, 3, and cards with equal keys keep their relative order under a
     * stable sort such as Collections.sort. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(PopularQuesUserFilterData another) {
        // Compares the keys instead of subtracting them, so no overflow can flip the sign. For
        // example, 2147483647 - (-1) would wrap to a negative number.
        if (another.getKey() > this.getKey()) {
            return -1;
        } else if (another.getKey() == this.getKey()) {
            return 0;
        } else {
            return 1;
        }
    }

    
}
