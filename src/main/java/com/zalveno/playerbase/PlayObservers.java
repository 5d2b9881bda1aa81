/*
 * Fans each player callback out to the registered observers in registration order, and drives the
 * handler given at construction with message code 65536. An empty message is sent on start, seek
 * completion and resume; pending ones are removed on seeking, error, pause, completion and stop.
 * The handler step comes before the observers are called, and a null handler skips it. Observers
 * are added without duplicates and removed by equality.
 */
package com.zalveno.playerbase;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayObservers implements IPlayObserver {
	/**
	 * Registration order is dispatch order.
	 */
	private List<IPlayObserver> observers = new ArrayList<IPlayObserver>();
	private PlayEngine.PlayHandler handler;
	
	public PlayObservers(PlayEngine.PlayHandler handler){
		this.handler = handler;
	}

	@Override
	public void onTimeChanged(int current, int duration, int percent) {
		// Indexed loops read size() each pass, so an observer added during dispatch is also
		// called. The for-each loops in onPrepared and onPreparing throw
		// ConcurrentModificationException if the list changes mid-dispatch.
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onTimeChanged(current, duration, percent);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		for (IPlayObserver observer : observers) {
			observer.onPrepared(mp);
		}
	}

	@Override
	public void onSeeking(MediaPlayer mp, int percent) {
		// Removal runs before observers are told, so a message one of them sends from its callback
		// survives.
		if(handler != null){
			handler.removeMessages(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onSeeking(mp, percent);
		}
	}

	@Override
	public void onPreparing(MediaPlayer player, boolean isPlaying) {
		for (IPlayObserver observer : observers) {
			observer.onPreparing(player, isPlaying);
		}
	}

	public void addObserver(IPlayObserver observer) {
		// Null and an observer already present by equals() are ignored, so the same observer added
		// twice is called once per event.
		if (observer != null && observers.indexOf(observer) < 0) {
			observers.add(observer);
		}
	}

	@Override
	public void onUrlChanged(String url) {
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onUrlChanged(url);
		}
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		if(handler != null){
			handler.removeMessages(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onError(mp, what, extra);
		}
		// Observers' return values are ignored; true is returned regardless, as in onInfo.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (handler != null) {
			// Sent before the observers run; with no handler only the observers are called.
			handler.sendEmptyMessage(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onSeekComplete(mp);
		}
	}

	@Override
	public void onAudioFocusChange(MediaPlayer mp, int sec) {
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onAudioFocusChange(mp, sec);
		}
	}

	public void removeObserver(IPlayObserver observer) {
		// Removes the first equal entry; an absent observer is a no-op.
		observers.remove(observer);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		for (int i = 0; i < this.observers.size(); i++) {
			this.observers.get(i).onInfo(mp, what, extra);
		}
		return true;
	}

	@Override
	public void onStart(MediaPlayer mp) {
		if (handler != null) {
			handler.sendEmptyMessage(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onStart(mp);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onVideoSizeChanged(mp, width, height);
		}
	}

	@Override
	public void onPausePlaying(MediaPlayer mp) {
		if (handler != null) {
			handler.removeMessages(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onPausePlaying(mp);
		}
	}

	@Override
	public void onResumePlaying(MediaPlayer mp) {
		if (handler != null) {
			handler.sendEmptyMessage(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onResumePlaying(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (handler != null) {
			handler.removeMessages(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onCompletion(mp);
		}
	}

	@Override
	public void onStopPlaying() {
		if (handler != null) {
			handler.removeMessages(65536);
		}
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onStopPlaying();
		}
	}
	
}
