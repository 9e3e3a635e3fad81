package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.List;

/**
 * Question page payload passed as a Parcelable. The parcel carries the two typed lists, the total,
 * the server time and the filter list, in that fixed order.
 */
public class PopularQuesData extends AppData implements Parcelable {
    
    private List<QuestionsData> questionsList;

    private List<PopularQuesUserData> quesUserDataList;

    private int totalNoOfQuestions;

    private String currentServerTime;
    
    private List<PopularQuesUserFilterData> quesUserFilterDataList;

    /**
     * @return the quesUserFilterDataList
     */
    public List<PopularQuesUserFilterData> getQuesUserFilterDataList() {
        return quesUserFilterDataList;
    }

    /**
     * @param quesUserFilterDataList the quesUserFilterDataList to set
     */
    public void setQuesUserFilterDataList(List<PopularQuesUserFilterData> quesUserFilterDataList) {
        this.quesUserFilterDataList = quesUserFilterDataList;
    }

    /**
     * @return the currentServerTime
     */
    public String getCurrentServerTime() {
        return currentServerTime;
    }

    /**
     * @param currentServerTime the currentServerTime to set
     */
    public void setCurrentServerTime(String currentServerTime) {
        this.currentServerTime = currentServerTime;
    }

    /**
     * @return the totalNoOfQuestions
     */
    public int getTotalNoOfQuestions() {
        return totalNoOfQuestions;
    }

    /**
     * @param totalNoOfQuestions the totalNoOfQuestions to set
     */
    public void setTotalNoOfQuestions(int totalNoOfQuestions) {
        this.totalNoOfQuestions = totalNoOfQuestions;
    }

    /**
     * @return the quesUserDataList
     */
    public List<PopularQuesUserData> getQuesUserDataList() {
        return quesUserDataList;
    }

    /**
     * @param quesUserDataList the quesUserDataList to set
     */
    public void setQuesUserDataList(List<PopularQuesUserData> quesUserDataList) {
        this.quesUserDataList = quesUserDataList;
    }

    /**
     * @return the questionsList
     */
    public List<QuestionsData> getQuestionsList() {
        return questionsList;
    }

    /**
     * @param questionsList the questionsList to set
     */
    public void setQuestionsList(List<QuestionsData> questionsList) {
        this.questionsList = questionsList;
    }

    /**
     * The write order here must match the reads in the Parcel constructor step for step, because a
     * reordered or inserted value shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList records a null list as -1, which createTypedArrayList turns back into
        // null rather than an empty list.
        parcel.writeTypedList(questionsList);
        parcel.writeTypedList(quesUserDataList);
        parcel.writeInt(totalNoOfQuestions);
        parcel.writeString(currentServerTime);
        parcel.writeTypedList(quesUserFilterDataList);
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, so
     * renaming it breaks unparcelling.
     */
    public static final Creator<PopularQuesData> CREATOR = new Creator<PopularQuesData>() {
        @Override
        public PopularQuesData createFromParcel(Parcel in) {
            return new PopularQuesData(in);
        }

        @Override
        public PopularQuesData[] newArray(int size) {
            return new PopularQuesData[size];
        }
    };

    public PopularQuesData() {

    }

    /**
     * Reads in the same order writeToParcel writes: questions, user data, total, server time,
     * filter data.
     */
    protected PopularQuesData(Parcel in) {
        questionsList = in.createTypedArrayList(QuestionsData.CREATOR);
        quesUserDataList = in.createTypedArrayList(PopularQuesUserData.CREATOR);
        totalNoOfQuestions = in.readInt();
        currentServerTime = in.readString();
        quesUserFilterDataList = in.createTypedArrayList(PopularQuesUserFilterData.CREATOR);
    }
}
