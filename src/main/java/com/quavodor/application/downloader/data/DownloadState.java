/*
 * Keeps a record of one file download, keyed by its download URL, with the target path, byte
 * progress and an integer state code. ORMLite maps the annotated fields to the downloading_state
 * table. The same fields also pass between Android components through Parcelable, and the Parcel
 * constructor and writeToParcel must read and write them in the same order.
 */
package com.quavodor.application.downloader.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/*
* @Table For storing downloading status about the specific file, which is accessed by its download URL
 */
@DatabaseTable(tableName = "downloading_state")
public class DownloadState implements Serializable, Parcelable {

    /**
     * Row key the database fills in on insert; it is 0 on a new object until saved, and it travels
     * through parcels so a rebuilt copy still refers to its row.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * Unique column, so the database rejects a second row with the same URL and each download URL
     * has at most one row.
     */
    @DatabaseField(unique = true)
    private String downloadUrl;
    @DatabaseField
    private String downloadFilePath;
    /**
     * Both byte counters start at 0 on a new record, so a fraction downloaded cannot be computed
     * until totalBytes is set.
     */
    @DatabaseField
    private long downloadedBytesSoFar = 0;
    @DatabaseField
    private long totalBytes = 0;
    @DatabaseField
    private int downloadState;

    public DownloadState() {
        // Default Constructor
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; swapping the two long reads
     * alone would report the total size as progress.
     */
    protected DownloadState(Parcel in) {
        _id = in.readInt();
        downloadUrl = in.readString();
        downloadFilePath = in.readString();
        downloadedBytesSoFar = in.readLong();
        totalBytes = in.readLong();
        downloadState = in.readInt();
    }

    /**
     * Factory the platform looks up by this exact field name to rebuild instances from a Parcel.
     */
    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel in) {
            return new DownloadState(in);
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public long getDownloadedBytesSoFar() {
        return downloadedBytesSoFar;
    }

    public void setDownloadedBytesSoFar(long downloadedBytesSoFar) {
        this.downloadedBytesSoFar = downloadedBytesSoFar;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(downloadUrl);
        dest.writeString(downloadFilePath);
        dest.writeLong(downloadedBytesSoFar);
        dest.writeLong(totalBytes);
        dest.writeInt(downloadState);
    }
}
