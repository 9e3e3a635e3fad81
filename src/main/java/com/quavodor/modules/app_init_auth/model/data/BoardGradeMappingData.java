package com.quavodor.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One board-grade pair: grade gradeId is offered under board boardId. A grade under several boards
 * has one row per board, so rows get a generated id. AuthManager queries and groups by the
 * "boardId" and "gradeId" columns.
 */
@DatabaseTable(tableName = "board_grade_mapping")
public class BoardGradeMappingData {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;

    public BoardGradeMappingData() {
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }
}
