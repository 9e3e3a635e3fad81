/*
 * Events a video player reports to its host: duration, next/previous, full screen, initialisation
 * and finish.
 */
package com.quavodor.modules.content.model.data;

public interface VideoPlayerCallbacks {
    void videoDuration(int duration);

    void onNextClicked();

    void onPrevClicked();

    void onFullScreen(boolean zoom);

    void onPlayerInitialized();

    void onVideoFinished(final VideoEndCallback callback);
}
