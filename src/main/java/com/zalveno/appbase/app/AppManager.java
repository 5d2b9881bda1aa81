/*
 * Static utilities for device-level information. getSystemProperty reads
 * android.os.SystemProperties through reflection. A single lazily created BroadcastReceiver turns
 * package add, remove and replace broadcasts into IAppObserver calls. Observers live in a static
 * list guarded by the class monitor; registerAppObserver and dispatch both lock it, and dispatch
 * delivers to a copy. The receiver is registered on the application context, so it is tied to the
 * process rather than to any one activity.
 */
package com.zalveno.appbase.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Device-wide helpers: system properties, and package install/remove/replace events passed on to
 * {@link IAppObserver}s.
 */
public class AppManager {
	private static final List<IAppObserver> observers = new ArrayList<IAppObserver>();
	private static BroadcastReceiver packageReceiver;

	private AppManager() {
	}

	/** A system property (android.os.SystemProperties), "" when unset or unreadable. */
	public static String getSystemProperty(String key) {
		try {
			// Reflection is used because the class is not part of the public SDK; any lookup or
			// invocation failure falls through to the empty-string result.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			Object value = get.invoke(null, key, "");
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Adds an observer of package events; the first call registers the package receiver on the
	 * context's application context.
	 */
	public static synchronized void registerAppObserver(Context context, IAppObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
		// Only the first call registers the receiver, even when that call's observer was null or
		// already present.
		if (packageReceiver == null) {
			packageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					dispatch(intent);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			context.getApplicationContext().registerReceiver(packageReceiver, filter);
		}
	}

	private static void dispatch(Intent intent) {
		Uri data = intent.getData();
		String packageName = data == null ? null : data.getSchemeSpecificPart();
		// A package update broadcasts REMOVED and ADDED with EXTRA_REPLACING true, then REPLACED.
		// Skipping the flagged pair reports each update once, as onPackageReplaced.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		List<IAppObserver> copy;
		synchronized (AppManager.class) {
			copy = new ArrayList<IAppObserver>(observers);
		}
		String action = intent.getAction();
		for (IAppObserver o : copy) {
			if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				o.onPackageReplaced(intent, packageName);
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
				o.onPackageAdded(intent, packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
				o.onPackageRemoved(intent, packageName);
			}
		}
	}
}
