package com.quavodor.modules.content.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * The revision notes of a chapter. type is "pdf" when the notes are a single file, and then
 * revisionNotesHtml holds the file's address; it is "html" when they are markup, and then
 * revisionNotesHtml holds the complete page, already wrapped and processed by the parser.
 */
public class ChapterRevisionNote extends AppData {

    private String type;
    private String revisionNotesHtml;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRevisionNotesHtml() {
        return revisionNotesHtml;
    }

    public void setRevisionNotesHtml(String revisionNotesHtml) {
        this.revisionNotesHtml = revisionNotesHtml;
    }

    /**
     * @return the page to load in the WebView. The parser prepares html notes when it stores them,
     *         so this is the stored page itself.
     */
    public String getHashedRevNoteHtml() {
        return revisionNotesHtml;
    }
}
