/*
 * Carries a chapter id with its map id, map active flag, flow and cover image url between Android
 * components through a Parcel. Unlike ChapterData it has no database mapping.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class ChapterDetails extends AppData implements Parcelable{
	private int chapterId;
	private int mapId;
	private int mapIsActive;
	private int flow;
	private String chapterCoverImgUrl;
	public String getChapterCoverImgUrl() {
		return chapterCoverImgUrl;
	}
	public void setChapterCoverImgUrl(String chapterCoverImgUrl) {
		this.chapterCoverImgUrl = chapterCoverImgUrl;
	}
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	public int getMapId() {
		return mapId;
	}
	public void setMapId(int mapId) {
		this.mapId = mapId;
	}
	public int getMapIsActive() {
		return mapIsActive;
	}
	public void setMapIsActive(int mapIsActive) {
		this.mapIsActive = mapIsActive;
	}
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The wire order is chapterId, mapId, mapIsActive, flow, then the cover url. The Parcel
		// constructor reads in this order, so both must change together.
		parcel.writeInt(chapterId);
		parcel.writeInt(mapId);
		parcel.writeInt(mapIsActive);
		parcel.writeInt(flow);
		parcel.writeString(chapterCoverImgUrl);
	}
	/**
	 * writeString allows a null url, which readString returns as null.
	 */
	protected ChapterDetails(Parcel in) {
		chapterId = in.readInt();
		mapId = in.readInt();
		mapIsActive = in.readInt();
		flow = in.readInt();
		chapterCoverImgUrl = in.readString();
	}

	public static final Creator<ChapterDetails> CREATOR = new Creator<ChapterDetails>() {
		@Override
		public ChapterDetails createFromParcel(Parcel in) {
			return new ChapterDetails(in);
		}

		@Override
		public ChapterDetails[] newArray(int size) {
			return new ChapterDetails[size];
		}
	};
	/**
	 * Declared because the Parcel constructor removes Java's implicit no-arg constructor; the
	 * fields start at 0 and null.
	 */
	public ChapterDetails() {
		super();
	}
}
