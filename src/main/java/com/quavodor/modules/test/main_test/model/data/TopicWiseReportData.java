/*
 * Holds one chapter's report row, with its question count, attempted and correct counts, a
 * percentage and a quesFlows string, and passes it between Android components as a Parcelable. The
 * percentage is stored as given and is not computed from the counts here. writeToParcel and the
 * Parcel constructor share the order string, float, int, int, int, string, and CREATOR rebuilds
 * instances from it.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class TopicWiseReportData extends AppData implements Parcelable {

    private String chapterName;
    private float  percentage;
    private int    noOfQuestion;
    private int    attempted;
    private int    correct;
    private String quesFlows;

    public String getQuesFlows() {
        return quesFlows;
    }

    public void setQuesFlows(String quesFlows) {
        this.quesFlows = quesFlows;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getNoOfQuestion() {
        return noOfQuestion;
    }

    public void setNoOfQuestion(int noOfQuestion) {
        this.noOfQuestion = noOfQuestion;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chapterName);
        dest.writeFloat(this.percentage);
        dest.writeInt(this.noOfQuestion);
        dest.writeInt(this.attempted);
        dest.writeInt(this.correct);
        dest.writeString(this.quesFlows);
    }

    public TopicWiseReportData() {
    }

    /**
     * noOfQuestion, attempted and correct are three adjacent ints, so reordering them on one side
     * would mix them up without any error.
     */
    protected TopicWiseReportData(Parcel in) {
        this.chapterName = in.readString();
        this.percentage = in.readFloat();
        this.noOfQuestion = in.readInt();
        this.attempted = in.readInt();
        this.correct = in.readInt();
        this.quesFlows = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<TopicWiseReportData> CREATOR = new Parcelable.Creator<TopicWiseReportData>() {
        public TopicWiseReportData createFromParcel(Parcel source) {
            return new TopicWiseReportData(source);
        }

        public TopicWiseReportData[] newArray(int size) {
            return new TopicWiseReportData[size];
        }
    };
}
