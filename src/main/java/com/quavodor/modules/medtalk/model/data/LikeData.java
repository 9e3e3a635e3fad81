package com.quavodor.modules.medtalk.model.data;

/**
 * Result of a like or unlike: the feed row it belongs to and the new state (1 liked, 0 not).
 */
public class LikeData {

    private int position;
    private int likeStatus;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }
}
