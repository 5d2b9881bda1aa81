/*
 * Callback set mirroring the Activity life cycle; each method receives the host activity, and
 * ActivityBase calls them in order from create to destroy.
 */
package com.zalveno.appbase.activity;

import android.app.Activity;

/**
 * Follows the life cycle of the activity hosting it (see {@link IActivityHost}).
 */
public interface IActivityObserver {
	void onActivityCreated(Activity activity);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivityDestroyed(Activity activity);
}
