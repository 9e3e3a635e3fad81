/*
 * Holds one comment's fields as set through its setters, with no parsing or checks; created stays
 * text, so treating it as a date needs a parse with that pattern.
 */
package com.quavodor.modules.medtalk.model.data;

/**
 * One comment on a MedTalk post. created is the server's "yyyy-MM-dd HH:mm:ss" text.
 */
public class CommentData {

    private String id;
    private String comment;
    private String name;
    private String userImage;
    private String created;

    /**
     * id can be written but has no getter in this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
