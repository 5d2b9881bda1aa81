package com.zalveno.playerbase;

import android.media.MediaPlayer;

/**
 * No-op implementation of every callback; error and info report unhandled (false). Subclass it and
 * override only the events needed.
 */
public class PlayObserverAdapter implements IPlayObserver {

	@Override
	public void onTimeChanged(int current, int duration, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPlayingChanged(MediaPlayer player, boolean isPlaying) {
	}

	@Override
	public void onUrlChanged(String url) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp, int sec) {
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
	public void onPause2(MediaPlayer mp) {
	}

	@Override
	public void onResume2(MediaPlayer mp) {
	}

	@Override
	public void onStop2(MediaPlayer mp) {
	}


	@Override
	public void onRefresh() {
	}
}
