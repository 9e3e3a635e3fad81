package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Which textbook a chapter was listed under. Keyed by chapterId, so writing a chapter again with
 * createOrUpdate replaces its row.
 */
@DatabaseTable(tableName = "textbook_chapter_mapping")
public class TextbookChapterMapping {

    @DatabaseField(id = true)
    private int chapterId;
    @DatabaseField
    private long textbookId;

    public TextbookChapterMapping() {
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setTextbookId(long textbookId) {
        this.textbookId = textbookId;
    }
}
