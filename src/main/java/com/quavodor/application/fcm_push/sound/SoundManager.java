package com.quavodor.application.fcm_push.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Plays short UI sounds from raw resources. A sound is loaded once with addSound and then played
 * by its resource id. Loading is asynchronous: a sound played before its load has finished starts
 * as soon as it is ready.
 */
public class SoundManager {

    private static final int MAX_STREAMS = 4;

    private final SoundPool soundPool;
    /**
     * Raw resource id to SoundPool sound id.
     */
    private final SparseIntArray soundIds = new SparseIntArray();
    /**
     * SoundPool sound ids whose load has completed.
     */
    private final SparseBooleanArray loadedSounds = new SparseBooleanArray();
    /**
     * SoundPool sound ids asked to play before they were loaded.
     */
    private final SparseBooleanArray pendingPlays = new SparseBooleanArray();

    @SuppressWarnings("deprecation")
    public SoundManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status != 0) {
                    return;
                }
                synchronized (SoundManager.this) {
                    loadedSounds.put(sampleId, true);
                    if (!pendingPlays.get(sampleId)) {
                        return;
                    }
                    pendingPlays.delete(sampleId);
                }
                play(sampleId);
            }
        });
    }

    /**
     * Loads the raw resource; a resource already added is not loaded again.
     */
    public synchronized void addSound(Context context, int rawResId) {
        if (soundIds.indexOfKey(rawResId) < 0) {
            soundIds.put(rawResId, soundPool.load(context, rawResId, 1));
        }
    }

    /**
     * Plays a sound added before; a resource never added is ignored.
     */
    public void playSound(int rawResId) {
        int soundId;
        synchronized (this) {
            soundId = soundIds.get(rawResId, 0);
            if (soundId == 0) {
                return;
            }
            if (!loadedSounds.get(soundId)) {
                pendingPlays.put(soundId, true);
                return;
            }
        }
        play(soundId);
    }

    private void play(int soundId) {
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
