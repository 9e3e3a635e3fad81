// Stand-in for the JW Player Android SDK: the states JWPlayerView moves through.
package com.longtailvideo.jwplayer;

public enum PlayerState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETE,
    ERROR
}
