package com.zalveno.appbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences holding strings; a missing key reads as "".
 */
public class Preference {
	private final SharedPreferences prefs;

	public Preference(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
