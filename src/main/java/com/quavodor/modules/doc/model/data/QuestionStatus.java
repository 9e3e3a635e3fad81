package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A question sent to an expert that no expert has accepted yet, keyed by questionId: when it was
 * posted, so the waiting screen can resume its countdown, and whether the chat was accepted.
 */
@DatabaseTable(tableName = "question_status")
public class QuestionStatus {

    @DatabaseField(id = true)
    private int questionId;
    @DatabaseField
    private boolean chatAcceptStatus;
    @DatabaseField
    private long postedTime;

    public QuestionStatus() {
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public boolean isChatAcceptStatus() {
        return chatAcceptStatus;
    }

    public void setChatAcceptStatus(boolean chatAcceptStatus) {
        this.chatAcceptStatus = chatAcceptStatus;
    }

    public long getPostedTime() {
        return postedTime;
    }

    public void setPostedTime(long postedTime) {
        this.postedTime = postedTime;
    }
}
