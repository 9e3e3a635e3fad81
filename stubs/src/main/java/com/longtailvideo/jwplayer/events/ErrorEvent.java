// Stand-in for the JW Player Android SDK: sent when the media of the playlist item cannot be
// opened.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {

    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
