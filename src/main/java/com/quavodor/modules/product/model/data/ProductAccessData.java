package com.quavodor.modules.product.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * One access entry of the user's paid orders (orderSearch paid_info). ProductManager queries it
 * by userId, courseId, subjectId, isLive and isDoubtsOnChat; a positive isLive or isDoubtsOnChat
 * grants live classes or doubts on chat for the subject.
 */
@DatabaseTable(tableName = "product_access")
public class ProductAccessData extends AppData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long userId;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int isLive;

    @DatabaseField
    private int isDoubtsOnChat;

    public ProductAccessData() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setIsDoubtsOnChat(int isDoubtsOnChat) {
        this.isDoubtsOnChat = isDoubtsOnChat;
    }
}
