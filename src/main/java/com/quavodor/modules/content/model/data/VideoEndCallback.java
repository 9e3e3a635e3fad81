package com.quavodor.modules.content.model.data;

/**
 * Handed to the player's host when a video finishes; the host calls end() to have the player show
 * its end-of-video screen.
 */
public interface VideoEndCallback {

    void end();
}
