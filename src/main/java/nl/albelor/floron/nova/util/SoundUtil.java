/*
 * Mutes and unmutes the ring, alarm, music and system audio streams together and remembers which
 * it did last. API 23 and up use adjustStreamVolume with mute or unmute; older devices use
 * setStreamMute. soundoff follows the calls made on this instance, not the device's actual audio
 * state.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class SoundUtil {

	/**
	 * Fetched once from the activity in the constructor.
	 */
	private AudioManager audioManager;

	/**
	 * False until turnoffSound runs; reflects only the last call on this instance.
	 */
	private boolean soundoff;
	
	public SoundUtil(Activity act) {
		audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
	}

	public void turnoffSound() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_REMOVE_SOUND_AND_VIBRATE is passed to each mute call; the unmute calls in
			// turnonSound pass 0.
			audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		else {
			audioManager.setStreamMute(AudioManager.STREAM_RING, true);
			audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		}
		setSoundoff(true);
	}
	
	public void turnonSound() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A flags value of 0 asks for no UI or sound with the change.
			audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
			audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
			audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
		}
		else {
			audioManager.setStreamMute(AudioManager.STREAM_RING, false);
			audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		}
		setSoundoff(false);
	}

	public boolean isSoundoff() {
		return soundoff;
	}

	private void setSoundoff(boolean soundoff) {
		this.soundoff = soundoff;
	}
}
