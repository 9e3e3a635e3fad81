/*
 * Registers the app's four UI sound ids with a SoundManager; all four constants refer to the same
 * raw resource, so every addSound call passes that one id.
 */
package com.quavodor.application.fcm_push.sound;

import android.content.Context;

import com.quavodor.R;

public class SoundConstant {

	public static final int SOUND_OPEN = R.raw.sticky;
	public static final int SOUND_CLOSE = R.raw.sticky;
	public static final int SOUND_LOCKED = R.raw.sticky;
	public static final int SOUND_SELECT = R.raw.sticky;

	public static final void initSoundManager(Context context,SoundManager soundManager) {
		soundManager.addSound(context,SOUND_OPEN);
		soundManager.addSound(context,SOUND_CLOSE);
		soundManager.addSound(context,SOUND_LOCKED);
		soundManager.addSound(context,SOUND_SELECT);
	}


}
