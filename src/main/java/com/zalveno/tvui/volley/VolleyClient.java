/*
 * Process-wide singleton that lazily builds one Volley RequestQueue with a 30 MB disk cache in the
 * app cache directory and two network dispatcher threads. getRequestQueue is synchronized: the
 * first call creates and starts the queue, then checks the stored time stamp and clears the cache
 * if the device clock has gone backwards; later calls return the same queue. clearCache does
 * nothing until that first call.
 */
package com.zalveno.tvui.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * RequestQueue管理
 */
public class VolleyClient {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static VolleyClient instance = new VolleyClient();
	private RequestQueue requestQueue = null;

	private VolleyClient() {
	}

	public static VolleyClient getInstance() {
		return instance;
	}

	// Clears the cache when the clock is earlier than the last stored time stamp
	private void clearCacheIfExpired(Context context) {
		SharedPreferences sp = context.getSharedPreferences("TVUI",
				Context.MODE_PRIVATE);
		// Defaults to 0 when no stamp is stored, so the first run never clears the cache.
		long lastTimeStamp = sp.getLong("timeStamp", 0);
		// Example: stored stamp 5000, clock now 4000, meaning the clock was set back since the
		// last check, so cached entries are dropped.
		if (System.currentTimeMillis() < lastTimeStamp) {
			clearCache();
		}
		SharedPreferences.Editor editor = sp.edit();
		// Rewritten on every check so the next comparison is against this launch; commit writes
		// synchronously.
		editor.putLong("timeStamp", System.currentTimeMillis());
		editor.commit();
	}

	@SuppressLint("NewApi")
	public synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			try {
				String packageName = context.getPackageName();
				PackageInfo info = context.getPackageManager().getPackageInfo(
						packageName, 0);
				String userAgent = packageName + "/" + info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			HurlStack stack = null;
			// HurlStack is only built on API level 9 and above; lower levels get a
			// RuntimeException.
			if (Build.VERSION.SDK_INT < 9)
				throw new RuntimeException("android version is too low");
			else
				stack = new HurlStack(null, null);

			BasicNetwork network = new BasicNetwork(stack);
			File dir = new File(context.getCacheDir(), "TVUI");
			// 30 * 1024 * 1024 is 31457280 bytes of disk cache; the 2 is the network thread pool
			// size.
			requestQueue = new RequestQueue(new DiskBasedCache(dir,
					30 * 1024 * 1024), network, 2);
			requestQueue.start();
			// Runs after requestQueue is assigned because clearCache reaches the cache through it
			// and is a no-op while it is null.
			clearCacheIfExpired(context);
		}

		return requestQueue;
	}

	public void clearCache() {
		if (requestQueue != null) {
			Cache cache = requestQueue.getCache();
			if (cache != null) {
				cache.clear();
			}
		}
	}
}
