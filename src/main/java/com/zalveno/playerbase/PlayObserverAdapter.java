/*
 * A do-nothing IPlayObserver: subclasses override only the callbacks they care about. Its boolean
 * callbacks return false.
 */
package com.zalveno.playerbase;

import android.media.MediaPlayer;

public class PlayObserverAdapter implements IPlayObserver {

	@Override
	public void onTimeChanged(int current, int duration, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onSeeking(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPreparing(MediaPlayer player, boolean isPlaying) {
	}

	@Override
	public void onUrlChanged(String url) {
	}

	/**
	 * The false has no effect through PlayObservers, which returns true from onError whatever
	 * observers answer.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onAudioFocusChange(MediaPlayer mp, int sec) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onStart(MediaPlayer mp) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onPausePlaying(MediaPlayer mp) {
	}

	@Override
	public void onResumePlaying(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}


	@Override
	public void onStopPlaying() {
	}
}
