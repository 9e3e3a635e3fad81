// Stand-in for the JW Player Android SDK: sent when playback starts. The app reads nothing from it.
package com.longtailvideo.jwplayer.events;

public class PlayEvent {
}
