/*
 * Holds one multiple-choice question, its option html, answer, chosen option and solution, and can
 * be sent by Java serialization or as a Parcelable. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them. Lesson rebuilds its lists of these questions through
 * CREATOR.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class McQuestion implements Serializable, Parcelable {
	private static final long serialVersionUID = -8781911360240285420L;
	public static final Parcelable.Creator<McQuestion> CREATOR = new Parcelable.Creator<McQuestion>() {
		@Override
		public McQuestion createFromParcel(Parcel parcel) {
			return new McQuestion(parcel);
		}

		@Override
		public McQuestion[] newArray(int size) {
			return new McQuestion[size];
		}
	};
	private Integer questionId;
	private String questionHtml;
	private List<String> optionsHtml;
	private int answer;
	/**
	 * Starts at -1 until setChoosenOption is called. The parcel carries the value unchanged, so a
	 * copy also keeps -1.
	 */
	private int choosenOption = -1;
	private String solution;
	private int questionIndex;
	private boolean isImageContained;

	public McQuestion() {
	}

	protected McQuestion(Parcel parcel) {
		// The writeValue and readValue pair lets a null questionId survive the round trip, which
		// writeInt could not do.
		questionId = (Integer) parcel.readValue(Integer.class.getClassLoader());
		questionHtml = parcel.readString();
		// Mirrors writeStringList and keeps element order, so each option stays at the same
		// position in optionsHtml after the copy.
		optionsHtml = parcel.createStringArrayList();
		answer = parcel.readInt();
		choosenOption = parcel.readInt();
		solution = parcel.readString();
		questionIndex = parcel.readInt();
		// The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
		// as true.
		isImageContained = parcel.readByte() != 0;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public boolean isImageContained() {
		return isImageContained;
	}

	public void setImageContained(boolean isImageContained) {
		this.isImageContained = isImageContained;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public int getChoosenOption() {
		return choosenOption;
	}

	public void setChoosenOption(int choosenOption) {
		this.choosenOption = choosenOption;
	}

	public Integer getQuestionId() {
		return questionId;
	}

	public void setQuestionId(Integer questionId) {
		this.questionId = questionId;
	}

	public String getQuestionHtml() {
		return questionHtml;
	}

	public void setQuestionHtml(String questionHtml) {
		this.questionHtml = questionHtml;
	}

	public List<String> getOptionsHtml() {
		return optionsHtml;
	}

	public void setOptionsHtml(List<String> optionsHtml) {
		this.optionsHtml = optionsHtml;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(questionId);
		dest.writeString(questionHtml);
		dest.writeStringList(optionsHtml);
		dest.writeInt(answer);
		dest.writeInt(choosenOption);
		dest.writeString(solution);
		dest.writeInt(questionIndex);
		dest.writeByte((byte) (isImageContained ? 1 : 0));
	}
}
