/*
 * Adds a per-screen observer list on top of the appbase activity. The constructor registers one
 * dispatcher with the base class, and observers added through this class are kept here and reached
 * only through that dispatcher. Each life-cycle call iterates a copy, and the list empties once
 * the screen is destroyed. Screens that opt in get a Home watcher that runs only between resume
 * and pause, and every screen reports resume and pause to TongJi under its page name.
 */
package com.zalveno.qdguanghan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.utils.HomeWatcher;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.utils.TongJi;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: life-cycle observers that can also leave again, the page name under
 * which TongJi records the screen, toasts, and the Home key for screens that ask for it.
 */
public abstract class ActivityBase extends com.zalveno.appbase.activity.ActivityBase {

	/**
	 * Observers of this screen only; filled by addActivityObserver and emptied on destroy.
	 */
	private final List<IActivityObserver> observers = new ArrayList<IActivityObserver>();
	private HomeWatcher homeWatcher;

	/**
	 * Passes the base class's life-cycle calls on to this screen's observers.
	 */
	private final IActivityObserver dispatcher = new IActivityObserver() {
		@Override
		public void onActivityCreated(Activity activity) {
			for (IActivityObserver o : snapshot()) {
				o.onActivityCreated(activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			for (IActivityObserver o : snapshot()) {
				o.onActivityStarted(activity);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			for (IActivityObserver o : snapshot()) {
				o.onActivityResumed(activity);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			for (IActivityObserver o : snapshot()) {
				o.onActivityPaused(activity);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			for (IActivityObserver o : snapshot()) {
				o.onActivityStopped(activity);
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			for (IActivityObserver o : snapshot()) {
				o.onActivityDestroyed(activity);
			}
			// Cleared after the last dispatch, so the destroyed screen no longer holds its
			// observers.
			observers.clear();
		}
	};

	public ActivityBase() {
		// super is called directly because this class overrides addActivityObserver to store
		// locally; going through the override would put the dispatcher into its own list, where
		// nothing would ever call it. The field initializers have run by this point, so dispatcher
		// is not null.
		super.addActivityObserver(dispatcher);
	}

	private List<IActivityObserver> snapshot() {
		// A copy lets an observer unregister itself or others during a callback without disturbing
		// the loop.
		return new ArrayList<IActivityObserver>(observers);
	}

	/**
	 * Name under which TongJi records this screen's pause and resume.
	 */
	protected abstract String getPageName();

	/**
	 * Screens answering true leave the app when Home is pressed while they show.
	 */
	protected boolean shouldHandleHomeKey() {
		return false;
	}

	@Override
	public void addActivityObserver(IActivityObserver observer) {
		// Null and already present observers are ignored, so each observer is called once per
		// event.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void registerActivityObserver(IActivityObserver observer) {
		addActivityObserver(observer);
	}

	public void unregisterActivityObserver(IActivityObserver observer) {
		observers.remove(observer);
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldHandleHomeKey()) {
			// Only screens that opt in create a watcher; for the others homeWatcher stays null and
			// the resume and pause steps skip it.
			homeWatcher = new HomeWatcher(this);
			homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					// As in the player: BFGW keeps the app's screens open, other channels close them.
					if (Config.getInstance().getChannelEnum() != ChannelEnum.CHANNEL_BFGW) {
						com.zalveno.appbase.activity.ActivityBase.finishAllActivities();
					}
				}

				@Override
				public void onHomeLongPressed() {
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (homeWatcher != null) {
			// Watching runs only while the screen is in front, so only the visible screen reacts
			// to Home.
			homeWatcher.startWatch();
		}
		// Resume and pause are reported in pairs under the same page name.
		TongJi.onResume(this, getPageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
		}
		TongJi.onPause(this, getPageName());
	}
}
