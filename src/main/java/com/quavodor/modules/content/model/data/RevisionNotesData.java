/*
 * Holds the revision notes for one slo: the html, a file name, paid and active markers kept as
 * strings, and a flow number. It is carried as a Parcelable. The Parcel constructor reads five
 * strings in the order writeToParcel writes them: revNotesHtml, revNoteFileName, isRevNotePaid,
 * isRevNoteActive, sloId.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class RevisionNotesData extends AppData implements Parcelable {
	/**
	 * flow is not part of the parcel, so an unparcelled copy has flow 0.
	 */
	private int flow;
	private String sloId;
	private String revNoteFileName;
	private String revNotesHtml;
	/**
	 * The paid and active markers are strings, so callers compare them as text rather than as
	 * numbers or booleans.
	 */
	private String isRevNotePaid;
	private String isRevNoteActive;

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public String getRevNotesHtml() {
		return revNotesHtml;
	}

	public void setRevNotesHtml(String revNotesHtml) {
		this.revNotesHtml = revNotesHtml;
	}

	public String getRevNoteFileName() {
		return revNoteFileName;
	}

	public void setRevNoteFileName(String revNoteFileName) {
		this.revNoteFileName = revNoteFileName;
	}

	public String getIsRevNotePaid() {
		return isRevNotePaid;
	}

	public void setIsRevNotePaid(String isRevNotePaid) {
		this.isRevNotePaid = isRevNotePaid;
	}

	public String getIsRevNoteActive() {
		return isRevNoteActive;
	}

	public void setIsRevNoteActive(String isRevNoteActive) {
		this.isRevNoteActive = isRevNoteActive;
	}

	public String getSloId() {
		return sloId;
	}

	public void setSloId(String sloId) {
		this.sloId = sloId;
	}

	public RevisionNotesData() {

	}

	protected RevisionNotesData(Parcel in) {
		this.revNotesHtml = in.readString();
		this.revNoteFileName = in.readString();
		this.isRevNotePaid = in.readString();
		this.isRevNoteActive = in.readString();
		this.sloId = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.revNotesHtml);
		dest.writeString(this.revNoteFileName);
		dest.writeString(this.isRevNotePaid);
		dest.writeString(this.isRevNoteActive);
		dest.writeString(this.sloId);
	}

	/**
	 * Android finds this static field by name. createFromParcel goes through the protected Parcel
	 * constructor, so the field order defined there applies.
	 */
	public static final Parcelable.Creator<RevisionNotesData> CREATOR = new Parcelable.Creator<RevisionNotesData>() {
		@Override
		public RevisionNotesData createFromParcel(Parcel source) {
			return new RevisionNotesData(source);
		}

		@Override
		public RevisionNotesData[] newArray(int size) {
			return new RevisionNotesData[size];
		}
	};
}
