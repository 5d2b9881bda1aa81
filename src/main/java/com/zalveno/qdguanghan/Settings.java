/*
 * Stores the preferred rate code in its own private preferences file, separate from Config's
 * "settings".
 */
package com.zalveno.qdguanghan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's play settings: the preferred rate (quality) code chosen in the player menu.
 */
public class Settings {
	private static final String PREFS_NAME = "com.zalveno.prefs.play";
	private static final String KEY_TAG_RATE = "tag_rate";

	private final SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The preferred rate code; 0 when none was chosen yet.
	 */
	public int getTagRate() {
		return preferences.getInt(KEY_TAG_RATE, 0);
	}

	public void setTagRate(int rate) {
		// apply updates memory at once and writes to disk in the background, so a following
		// getTagRate already sees the new code.
		preferences.edit().putInt(KEY_TAG_RATE, rate).apply();
	}
}
