// Stand-in for the JW Player Android SDK: sent once per playlist item when playback first starts.
// The app reads nothing from it.
package com.longtailvideo.jwplayer.events;

public class FirstFrameEvent {
}
