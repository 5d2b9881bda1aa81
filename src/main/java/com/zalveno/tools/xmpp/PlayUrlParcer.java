/*
 * Decides whether a play url is a JSON launch description and, if so, builds an Intent from it and
 * starts the named app. The target is chosen in order: an explicit classname, then an action
 * limited to the package, then the package's launcher activity. A uri and extras are added on top.
 */
package com.zalveno.tools.xmpp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads a play url that hands playback to another app: a JSON object naming "packagename" (and
 * optionally "classname", "action", "uri" and "extras"). Such a url starts that app; a plain
 * media url is left to the app's own player.
 */
public class PlayUrlParcer {

    private PlayUrlParcer() {
    }

    /** True when playUrl named another app and it was started. */
    public static boolean handlePlayUrl(Context context, String playUrl) {
        // Only text that starts with '{' after trimming is tried as JSON; anything else returns
        // false at once.
        if (context == null || TextUtils.isEmpty(playUrl) || !playUrl.trim().startsWith("{")) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(playUrl);
        } catch (JSONException e) {
            return false;
        }
        // optString gives an empty string for a missing key, so absent and empty values are
        // treated alike.
        String packageName = json.optString("packagename");
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent;
        String className = json.optString("classname");
        String action = json.optString("action");
        if (!TextUtils.isEmpty(className)) {
            intent = new Intent();
            intent.setClassName(packageName, className);
        } else if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action);
            intent.setPackage(packageName);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
        }
        // Adds the action to a classname intent. A launch intent already has an action, so it
        // keeps its own.
        if (!TextUtils.isEmpty(action) && intent.getAction() == null) {
            intent.setAction(action);
        }
        String uri = json.optString("uri");
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every extra is put as a string, so a JSON value 5 arrives as "5".
                intent.putExtra(key, extras.optString(key));
            }
        }
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
