/*
 * Reads whether the device ringer is in normal mode, taking its context from
 * Wellenia.getInstance() at construction. updateSoundState sets soundMuted to true for any other
 * ringer mode, such as silent or vibrate, and fetches the audio service only on first use.
 */
package net.wellenia.tools;

import android.content.Context;
import android.media.AudioManager;

import com.zalveno.qdguanghan.activity.Wellenia;

public class SoundManager {
	private Context context=null;
	private static SoundManager instance;	
	private boolean soundMuted;
	private final float defaultVolume=-1f;
	private AudioManager audioManager;
	/**
	 * Wellenia's instance must exist before construction, since the context comes from it.
	 */
	private SoundManager(){
		context=Wellenia.getInstance().getBaseContext();
		updateSoundState();
	}
	public void updateSoundState(){
		if(audioManager==null){
			audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}
		soundMuted=audioManager.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL;
	}
	
}
