package com.zalveno.appbase.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Routes a host named in code through the app's settings: SharedPreferences "settings", key
 * "host.&lt;host&gt;" = "host[:port]" to use instead. Without that key the URL is kept as given.
 */
public class HostSettings {
	private HostSettings() {
	}

	public static String map(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return url;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return url;
		}
		String target = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("host." + host, null);
		if (TextUtils.isEmpty(target)) {
			return url;
		}
		return uri.buildUpon().encodedAuthority(target).build().toString();
	}
}
