// Stand-in for the JW Player Android SDK: sent when play is asked for before the media is ready.
// The app reads nothing from it.
package com.longtailvideo.jwplayer.events;

public class BufferEvent {
}
