// Stand-in for the JW Player Android SDK: sent when the player display is tapped. The app reads
// nothing from it.
package com.longtailvideo.jwplayer.events;

public class DisplayClickEvent {
}
