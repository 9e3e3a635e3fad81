// Stand-in for the JW Player Android SDK: sent when a button added with JWPlayerView.addButton is
// tapped. The app reads nothing from it.
package com.longtailvideo.jwplayer.events;

public class CustomButtonClickEvent {
}
