// Stand-in for the JW Player Android SDK: sent when the control bar is shown or hidden.
package com.longtailvideo.jwplayer.events;

public class ControlBarVisibilityEvent {

    private final boolean visible;

    public ControlBarVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
