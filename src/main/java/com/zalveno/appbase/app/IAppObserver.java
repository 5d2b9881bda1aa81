/*
 * Callbacks for package changes; packageName is the intent data's scheme-specific part, or null
 * when the intent carries no data.
 */
package com.zalveno.appbase.app;

import android.content.Intent;

/**
 * Told about packages installed, removed or replaced on the device (see AppManager).
 */
public interface IAppObserver {
	void onPackageAdded(Intent intent, String packageName);

	void onPackageRemoved(Intent intent, String packageName);

	void onPackageReplaced(Intent intent, String packageName);
}
