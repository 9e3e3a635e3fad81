/*
 * Plain OrmLite row class: each @DatabaseField becomes a column of chat_message_info, and the
 * setters fill a row before it is stored.
 */
package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message to an expert that is waiting to be sent (SendMessageIntentService sends and then
 * deletes it). Rows get a generated "id".
 */
@DatabaseTable(tableName = "chat_message_info")
public class ChatMessageInfo {

    /**
     * generatedId makes the database assign the key on insert, so a new object reads 0 here until
     * it has been created; there is no setter.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String questionId;
    @DatabaseField
    private String chatMsg;
    @DatabaseField
    private String imgFilePath;
    /**
     * Kept apart from imgFilePath; nothing here ties the flag to whether a path is set.
     */
    @DatabaseField
    private boolean hasImage;
    @DatabaseField
    private long timeStamp;

    /**
     * OrmLite builds objects through this no-argument constructor when reading rows.
     */
    public ChatMessageInfo() {
    }

    public int getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(String chatMsg) {
        this.chatMsg = chatMsg;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
