/*
 * Serializable holder for a chapter selection: chapter and textbook ids, their names and an
 * isTextBook flag, with plain getters and setters.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

public class AskAnswerChapterSelectData implements Serializable {
	/**
	 * Keep this at 1 unless a field change should make previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private int chapterId;
	private int textbookId;
	private String ChapterName;
	private boolean isTextBook;
	private String textBookName;
	
	
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	public int getTextbookId() {
		return textbookId;
	}
	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}
	public String getChapterName() {
		return ChapterName;
	}
	/**
	 * Writes the capitalised ChapterName field. The parameter name differs only in case, so the
	 * assignment needs no this qualifier.
	 */
	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	public boolean isTextBook() {
		return isTextBook;
	}
	public void setTextBook(boolean isTextBook) {
		this.isTextBook = isTextBook;
	}
	public String getTextBookName() {
		return textBookName;
	}
	public void setTextBookName(String textBookName) {
		this.textBookName = textBookName;
	}
	
}
