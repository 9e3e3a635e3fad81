// Stand-in for the JW Player Android SDK: sent when the current playlist item has played to its
// end. The app reads nothing from it.
package com.longtailvideo.jwplayer.events;

public class CompleteEvent {
}
