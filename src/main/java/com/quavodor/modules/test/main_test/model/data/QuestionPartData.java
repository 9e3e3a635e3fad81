/*
 * Describes one entry in a list of questions grouped into parts and sections. It holds ids, part
 * and section names, the question's position, an attempt status, and flags for selection, marking
 * and section-header rows. The object lives only in memory.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

public class QuestionPartData extends AppData {

	/**
	 * A boxed Boolean that starts as false. Calling setMarkQuestionStatus(null) makes
	 * isMarkQuestionStatus return null, and a caller that unboxes that result into a boolean then
	 * throws NullPointerException.
	 */
	private Boolean markQuestionStatus = false;
	private int questionFlow;
	private int questionId;
	private int partId;
	private int sectionId;
	private String partName;
	private String sectionName;
	/**
	 * When true, the entry stands for a section heading rather than a question, so its question
	 * fields may be unset.
	 */
	private boolean isSectionHeader;
	private boolean isSelected;
	private int attemptStatus;
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Boolean isMarkQuestionStatus() {
		return markQuestionStatus;
	}

	public void setMarkQuestionStatus(Boolean markQuestionStatus) {
		this.markQuestionStatus = markQuestionStatus;
	}
	public int getAttemptStatus() {
		return attemptStatus;
	}

	public void setAttemptStatus(int attemptStatus) {
		this.attemptStatus = attemptStatus;
	}
	public boolean isSectionHeader() {
		return isSectionHeader;
	}

	public void setIsSectionHeader(boolean isSectionHeader) {
		this.isSectionHeader = isSectionHeader;
	}
	
	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public int getQuestionFlow() {
		return questionFlow;
	}

	public void setQuestionFlow(int questionFlow) {
		this.questionFlow = questionFlow;
	}
	
	public int getPartId() {
		return partId;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	
}
