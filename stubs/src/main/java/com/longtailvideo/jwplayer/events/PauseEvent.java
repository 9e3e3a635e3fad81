// Stand-in for the JW Player Android SDK: sent when playback pauses; carries the state the player
// left.
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.PlayerState;

public class PauseEvent {

    private final PlayerState oldState;

    public PauseEvent(PlayerState oldState) {
        this.oldState = oldState;
    }

    public PlayerState getOldState() {
        return oldState;
    }
}
