package com.quavodor.application.controller;

/**
 * Callbacks of HomeWatcher.
 */
public interface OnHomePressedListener {

    /**
     * The user pressed the Home key.
     */
    void onHomePressed();

    /**
     * The user opened the recent-apps screen.
     */
    void onHomeLongPressed();
}
