/*
 * Holds one lesson's title, html body, glossary, flash-test questions and video ids, and can
 * travel both by Java serialization and as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order. The glossary is sent as its size followed by key/value pairs,
 * and the questions go through McQuestion.CREATOR. getHashedLessonHtml wraps the stored html in a
 * full page whose script forwards video and image clicks to a JavaScript object named Android,
 * then passes the page through one of two CommonUtils rewrites.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.utilities.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lesson implements Serializable, Parcelable {
	private static final long serialVersionUID = 6966771064137648597L;
	public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
		@Override
		public Lesson createFromParcel(Parcel parcel) {
			return new Lesson(parcel);
		}

		@Override
		public Lesson[] newArray(int size) {
			return new Lesson[size];
		}
	};
	private Integer lessonId;
	private String lessonTitle;
	private String lessonHtml;
	/**
	 * Starts as an empty map so writeToParcel can call size() on a new lesson. setGlossary must
	 * not be given null for a lesson that will be parcelled.
	 */
	private Map<String, String> glossary = new HashMap<String, String>();
	private List<McQuestion> flashTestQuestions;
	private String commaSepVideoIds;
	private int isLessonActive;
	private int topicTestsFetched;
	/**
	 * Not written to the parcel, so an unparcelled copy reports false.
	 */
	private boolean isVideoReplaced;

	
	
	public boolean getVideoReplaced() {
		return isVideoReplaced;
	}

	public void setVideoReplaced(boolean isVideoReplaced) {
		this.isVideoReplaced = isVideoReplaced;
	}

	public int getTopicTestsFetched() {
		return topicTestsFetched;
	}

	public void setTopicTestsFetched(int topicTestsFetched) {
		this.topicTestsFetched = topicTestsFetched;
	}

	public Lesson() {
	}

	protected Lesson(Parcel parcel) {
		// readValue with the Integer class loader restores a lessonId that may be null, matching
		// writeValue on the write side.
		lessonId = (Integer) parcel.readValue(Integer.class.getClassLoader());
		lessonTitle = parcel.readString();
		lessonHtml = parcel.readString();
		// The size comes first so the loop knows how many pairs follow; for a size of 2 it reads
		// four strings: key, value, key, value.
		int glossarySize = parcel.readInt();
		glossary = new HashMap<String, String>(glossarySize);
		for (int i = 0; i < glossarySize; i++) {
			String key = parcel.readString();
			String value = parcel.readString();
			glossary.put(key, value);
		}
		flashTestQuestions = parcel.createTypedArrayList(McQuestion.CREATOR);
		commaSepVideoIds = parcel.readString();
		isLessonActive = parcel.readInt();
		topicTestsFetched = parcel.readInt();
	}

	public Integer getLessonId() {
		return lessonId;
	}

	public void setLessonId(Integer lessonId) {
		this.lessonId = lessonId;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}

	public String getLessonHtml() {
		return lessonHtml;
	}

	public void setLessonHtml(String lessonHtml) {
		this.lessonHtml = lessonHtml;
	}

	public Map<String, String> getGlossary() {
		return glossary;
	}

	public void setGlossary(Map<String, String> glossary) {
		this.glossary = glossary;
	}

	public List<McQuestion> getFlashTestQuestions() {
		return flashTestQuestions;
	}

	public void setFlashTestQuestions(List<McQuestion> flashTestQuestions) {
		this.flashTestQuestions = flashTestQuestions;
	}

	/**
	 * Places lessonHtml between head and body tags; a null lessonHtml is appended as the text
	 * null. The script's Large and imageClick call Android.showVideo(extension, id, vidSrc) and
	 * Android.imagePath(src), so the WebView showing the page must expose an object under the name
	 * Android. When isVisualAidSelected is true the page goes through manipulateHtml with the
	 * STUDY_MATERIAL content type; otherwise it goes through manipulateHtmlLite.
	 */
	public String getHashedLessonHtml(boolean isVisualAidSelected) {
		StringBuilder formattedHtml = new StringBuilder();
		formattedHtml
				.append("<html><head><title>Lesson</title><meta name='viewport' content='width=device-width'/></head><body>");
		formattedHtml.append(lessonHtml);
		formattedHtml
				.append("</body><script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){  Android.showVideo(extension,id,vidSrc);  } function imageClick(src){  Android.imagePath(src);  }</script></html>");

		return isVisualAidSelected ? CommonUtils.manipulateHtml(
				formattedHtml.toString(),
				CommonConstants.CONTENT_TYPE.STUDY_MATERIAL)
				: CommonUtils.manipulateHtmlLite(formattedHtml.toString());
	}

	private static final String NEXT_LESSON_BUTTON = "<button type='button' class='nextLessonButton' onClick=nextLesson()>Next Lesson</button>";

	public int getIsLessonActive() {
		return isLessonActive;
	}

	public void setIsLessonActive(int isLessonActive) {
		this.isLessonActive = isLessonActive;
	}

	public String getCommaSepVideoIds() {
		return commaSepVideoIds;
	}

	public void setCommaSepVideoIds(String commaSepVideoIds) {
		this.commaSepVideoIds = commaSepVideoIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeValue(lessonId);
		parcel.writeString(lessonTitle);
		parcel.writeString(lessonHtml);
		// HashMap iteration order is not fixed, but the reader puts each pair back by its key, so
		// the order does not matter.
		parcel.writeInt(glossary.size());
		for (Map.Entry<String, String> entry : glossary.entrySet()) {
			parcel.writeString(entry.getKey());
			parcel.writeString(entry.getValue());
		}
		parcel.writeTypedList(flashTestQuestions);
		parcel.writeString(commaSepVideoIds);
		parcel.writeInt(isLessonActive);
		parcel.writeInt(topicTestsFetched);
	}
}
