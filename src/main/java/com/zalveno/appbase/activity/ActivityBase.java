/*
 * Base activity that passes its life-cycle callbacks on to observers. It also records every live
 * instance in a static list, so finishAllActivities can close them all. Create, start and resume
 * reach observers after the framework's super call; pause, stop and destroy reach them before it.
 * Each dispatch iterates over a copy of the observer list, so an observer may add another observer
 * during a callback without a ConcurrentModificationException.
 */
package com.zalveno.appbase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that tells its observers about its life cycle and keeps a list of the live instances,
 * so {@link #finishAllActivities()} can close them all.
 */
public class ActivityBase extends FragmentActivity implements IActivityHost {
	/**
	 * Shared across instances and guarded by its own monitor; an activity is present from onCreate
	 * until onDestroy.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	private final List<IActivityObserver> observers = new ArrayList<IActivityObserver>();

	public static void finishAllActivities() {
		List<Activity> copy;
		synchronized (activities) {
			// Iterating a copy keeps the lock short and tolerates the list changing while
			// activities are finished.
			copy = new ArrayList<Activity>(activities);
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	@Override
	public void addActivityObserver(IActivityObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	private List<IActivityObserver> snapshot() {
		return new ArrayList<IActivityObserver>(observers);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (activities) {
			activities.add(this);
		}
		for (IActivityObserver o : snapshot()) {
			o.onActivityCreated(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (IActivityObserver o : snapshot()) {
			o.onActivityStarted(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityObserver o : snapshot()) {
			o.onActivityResumed(this);
		}
	}

	@Override
	protected void onPause() {
		for (IActivityObserver o : snapshot()) {
			o.onActivityPaused(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (IActivityObserver o : snapshot()) {
			o.onActivityStopped(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (IActivityObserver o : snapshot()) {
			o.onActivityDestroyed(this);
		}
		// Observers are dropped so the finished activity no longer holds references to them.
		observers.clear();
		synchronized (activities) {
			activities.remove(this);
		}
		super.onDestroy();
	}
}
