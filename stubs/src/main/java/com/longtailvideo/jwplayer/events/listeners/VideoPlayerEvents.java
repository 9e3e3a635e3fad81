// Stand-in for the JW Player Android SDK: the listener interfaces JWPlayerView calls on player events.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.CustomButtonClickEvent;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;

public interface VideoPlayerEvents {

    interface OnPlayListener {
        void onPlay(PlayEvent playEvent);
    }

    interface OnPauseListener {
        void onPause(PauseEvent pauseEvent);
    }

    interface OnBufferListener {
        void onBuffer(BufferEvent bufferEvent);
    }

    interface OnDisplayClickListener {
        void onDisplayClick(DisplayClickEvent displayClickEvent);
    }

    interface OnFirstFrameListener {
        void onFirstFrame(FirstFrameEvent firstFrameEvent);
    }

    interface OnSeekListener {
        void onSeek(SeekEvent seekEvent);
    }

    interface OnSeekedListener {
        void onSeeked(SeekedEvent seekedEvent);
    }

    interface OnCompleteListener {
        void onComplete(CompleteEvent completeEvent);
    }

    interface OnErrorListener {
        void onError(ErrorEvent errorEvent);
    }

    interface OnControlBarVisibilityListener {
        void onControlBarVisibilityChanged(ControlBarVisibilityEvent event);
    }

    interface OnFullscreenListener {
        void onFullscreen(FullscreenEvent fullscreenEvent);
    }

    interface OnCustomButtonClickListener {
        void onCustomButtonClick(CustomButtonClickEvent customButtonClickEvent);
    }
}
