/*
 * Holds one per-question timing row, with a flow value, chapter name, time taken, an average time
 * and question HTML, and passes it between Android components as a Parcelable. writeToParcel
 * writes an int, a string, two ints and a string, and the Parcel constructor reads them back in
 * that same order, so both sides must change together.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class TestTimeReportData extends AppData implements Parcelable {

    private int    flow;
    private String chapterName;
    private int    avgTimeTaken;
    private int    timeTaken;
    private String queHtml;

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public void setAvgTimeTaken(int avgTimeTaken) {
        this.avgTimeTaken = avgTimeTaken;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getQueHtml() {
        return queHtml;
    }

    public void setQueHtml(String queHtml) {
        this.queHtml = queHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flow);
        dest.writeString(this.chapterName);
        dest.writeInt(this.avgTimeTaken);
        dest.writeInt(this.timeTaken);
        dest.writeString(this.queHtml);
    }

    public TestTimeReportData() {
    }

    /**
     * avgTimeTaken and timeTaken are adjacent ints, so swapping them on only one side would
     * silently exchange the two values.
     */
    protected TestTimeReportData(Parcel in) {
        this.flow = in.readInt();
        this.chapterName = in.readString();
        this.avgTimeTaken = in.readInt();
        this.timeTaken = in.readInt();
        this.queHtml = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<TestTimeReportData> CREATOR = new Parcelable.Creator<TestTimeReportData>() {
        public TestTimeReportData createFromParcel(Parcel source) {
            return new TestTimeReportData(source);
        }

        public TestTimeReportData[] newArray(int size) {
            return new TestTimeReportData[size];
        }
    };
}
