package com.quavodor.modules.ana.model.data;

/**
 * One step of a question's journey (getquestionjourney): the step ("asked_question",
 * "assigned_question", "closed_question", ...) and its local date ("dd MMM") and time ("hh:mm a").
 */
public class QuestionStatus {

	private String state;
	private String date;
	private String time;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
