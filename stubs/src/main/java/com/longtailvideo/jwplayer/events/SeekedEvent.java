// Stand-in for the JW Player Android SDK: sent when a seek has finished. The app reads nothing from
// it.
package com.longtailvideo.jwplayer.events;

public class SeekedEvent {
}
