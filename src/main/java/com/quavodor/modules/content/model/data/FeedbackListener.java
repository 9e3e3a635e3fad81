package com.quavodor.modules.content.model.data;

/**
 * Receives the viewer's vote on a video: 0 for down, 1 for up.
 */
public interface FeedbackListener {

    void vote(int voteVal);
}
