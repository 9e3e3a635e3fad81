/*
 * Describes one entry of a test navigation list. It holds the question's ids, position, part and
 * section names, a section-header flag, and the attempted, reviewed and correct states. The object
 * lives only in memory.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

public class TestDrawerData extends AppData {
	
	private String testPartName;
	
	private int testQuestionFlow;
	private int testQuestionId;
	private int testPartId;
	private int testSectionId;
	private String sectionName;
	/**
	 * A true value marks a heading row. The question ids and state flags of such a row are left at
	 * their defaults unless set.
	 */
	private boolean isSectionHeader;
	/**
	 * All three flags are declared together and start as false until their setters run.
	 */
	private boolean isAttempted,isReviewed,isCorrect;

	public String getTestPartName() {
		return testPartName;
	}

	public void setTestPartName(String testPartName) {
		this.testPartName = testPartName;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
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

	public int getTestSectionId() {
		return testSectionId;
	}

	public void setTestSectionId(int testSectionId) {
		this.testSectionId = testSectionId;
	}

	public int getTestPartId() {
		return testPartId;
	}

	public void setTestPartId(int testPartId) {
		this.testPartId = testPartId;
	}

	public int getTestQuestionId() {
		return testQuestionId;
	}

	public void setTestQuestionId(int testQuestionId) {
		this.testQuestionId = testQuestionId;
	}

	public int getTestQuestionFlow() {
		return testQuestionFlow;
	}

	public void setTestQuestionFlow(int testQuestionFlow) {
		this.testQuestionFlow = testQuestionFlow;
	}
	
	public boolean isAttempted() {
		return isAttempted;
	}

	public void setIsAttempted(boolean isAttempted) {
		this.isAttempted = isAttempted;
	}

	public boolean isReviewed() {
		return isReviewed;
	}

	public void setIsReviewed(boolean isReviewed) {
		this.isReviewed = isReviewed;
	}
}
