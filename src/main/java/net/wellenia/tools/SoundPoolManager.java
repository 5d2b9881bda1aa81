/*
 * Lazily created singleton that loads four short clips into one SoundPool and plays them in
 * response to key input. Keys 1 to 4 in soundIds map to the clips loaded from R.raw.onmove,
 * onclick, nextpage and error. onKey ignores key-up events and plays clip 3 while state is 1.
 * Otherwise it plays clip 1 for the four directional keys only.
 */
package net.wellenia.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.cvte.shop.R;
import com.zalveno.qdguanghan.activity.Wellenia;

import java.util.HashMap;

public final class SoundPoolManager {
	private SoundPool soundPool=null;
	private HashMap<Integer,Integer> soundIds=null;
	private Context context=null;
	
	private static SoundPoolManager instance;
	
	private SoundPoolManager(){
		context=Wellenia.getInstance().getBaseContext();
		loadSounds();
	}
	
	public static SoundPoolManager getInstance(){
		if(instance==null){
			instance=new SoundPoolManager();
		}
		return instance;
	}

	private void loadSounds(){
		//get sound pool
		soundPool=new SoundPool(1,AudioManager.STREAM_MUSIC,100);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.stop(sampleId);
			}
		});
		soundIds=new HashMap<Integer,Integer>();
		// Each value is the sample id that load returns, which play and resume below take in place
		// of the key.
		soundIds.put(1, soundPool.load(context, R.raw.onmove, 1));
		soundIds.put(2, soundPool.load(context, R.raw.onclick,1));
		soundIds.put(3, soundPool.load(context, R.raw.nextpage,1));
		soundIds.put(4, soundPool.load(context, R.raw.error,1));
	}
	
	public void playSound(int id){
		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Only ids 1 to 4 are valid; any other id gets null from the map, and unboxing it throws
		// NullPointerException.
		soundPool.resume(soundIds.get(id));
		soundPool.play(soundIds.get(id),volume,volume,1,0,1f);		
	}
	public void onKey(int key,KeyEvent event,int state){
		if(event.getAction()==KeyEvent.ACTION_UP)
		{
			return;
		}
		// state 1 means the view is scrolling
		if(1==state){
			playSound(3);
			return;
		}
		switch (key){
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			playSound(1);
			break;
		}
	}
}
