/*
 * Single shared configuration handed to every network protocol. Each getter reads the "settings"
 * preferences afresh on every call, so a changed setting applies to the next request, and it falls
 * back to a string or integer resource when the value is missing or empty. From the server URL it
 * derives further addresses. It also picks a device id with a stored fallback, maps the channel
 * code to a ChannelEnum and opens the system network settings.
 */
package com.zalveno.qdguanghan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;
import com.zalveno.appbase.prj.shcmcc.protocol.IShcmccProtocolConfig;
import com.zalveno.appbase.prj.upm.protocol.IUpmProtocolConfig;
import com.zalveno.appbase.utils.HostSettings;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.data.ChannelEnum;

import java.util.UUID;

/**
 * The app's configuration, handed to every protocol of the network library.
 * <p>
 * Where the app talks to comes from the app's settings, never from code: SharedPreferences
 * "settings", key "server_url" (the bmtv servlet; default: string resource server_url), and for
 * each host named in code a key "host.&lt;host&gt;" = "host[:port]" to use instead (absent = the
 * named host). The channel comes from key "channel" (default: string resource channel).
 */
public class Config implements IProtocolConfig, IUpmProtocolConfig, IShcmccProtocolConfig,
		com.zalveno.appbase.prj.gochinatv.protocol.IProtocolConfig,
		com.zalveno.appbase.prj.wasuplayer.protocol.IProtocolConfig,
		com.zalveno.appbase.prj.update.protocol.IProtocolConfig {

	public static final String PREFS_SETTINGS = "settings";
	public static final String KEY_SERVER_URL = "server_url";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_CHANNEL_TYPE = "channel_type";
	public static final String KEY_TVID = "tvid";
	public static final String KEY_AD_LINKS_URL = "ad_links_url";
	public static final String KEY_UPM_ENCRYPT_DISABLED = "upm_encrypt_disabled";

	private static Config instance;

	private Config() {
	}

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	/**
	 * The running application, looked up on each use (a new process, or a new test, has a new one).
	 */
	private static Context context() {
		return Wellenia.getInstance();
	}

	private SharedPreferences getSettings() {
		return context().getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
	}

	// ================================================================================================================
	// Server addresses
	// ================================================================================================================

	/**
	 * The bmtv servlet URL (".../action.do").
	 */
	@Override
	public String getServerUrl() {
		String url = getSettings().getString(KEY_SERVER_URL, null);
		// An empty stored string counts as unset, just like a missing key.
		if (TextUtils.isEmpty(url)) {
			url = context().getString(R.string.server_url);
		}
		return url;
	}

	/**
	 * The server URL without its servlet name: "http://host/path" for "http://host/path/action.do".
	 * The gochinatv protocols append their paths to it.
	 */
	@Override
	public String getBaseUrl() {
		String url = getServerUrl();
		int slash = url.lastIndexOf('/');
		// The cut happens only at a slash past the scheme's "//". For an "http" URL, indexOf("//")
		// is 5, so the last slash must be at index 7 or later. A bare scheme-and-host URL has its
		// last slash at 6 and is returned whole.
		return slash > url.indexOf("//") + 1 ? url.substring(0, slash) : url;
	}

	/**
	 * Where the wasu player asks for its ad links: setting "ad_links_url", else the server's
	 * "adlinks" beside the servlet.
	 */
	@Override
	public String getAdLinksUrl() {
		String url = getSettings().getString(KEY_AD_LINKS_URL, null);
		// The fallback is rebuilt from the current server URL on every call.
		return TextUtils.isEmpty(url) ? getBaseUrl() + "/adlinks" : url;
	}

	/**
	 * Update check mode sent with CheckUpdate: 0 = normal.
	 */
	@Override
	public int getMode() {
		return 0;
	}

	/**
	 * The URL as the settings route it: its host is replaced by setting "host.&lt;host&gt;" when present.
	 */
	public String passThrough(String url) {
		return HostSettings.map(context(), url);
	}

	/**
	 * The page a web ad view shows when its own address fails.
	 */
	public String getDefaultAdUrl() {
		return "file:///android_asset/html/ad_default.html";
	}

	/**
	 * The about page used when the server gives none (or the given one fails).
	 */
	public String getAboutAdUrl() {
		return "file:///android_asset/html/about.html";
	}

	// ================================================================================================================
	// Device
	// ================================================================================================================

	/**
	 * The device id sent as "tvid": setting "tvid" if given, else the Android id, else an id made once
	 * and kept.
	 */
	@Override
	public synchronized String getTvId() {
		Context context = context();
		String id = getSettings().getString(KEY_TVID, null);
		// The Android id is used only when no override is stored in the settings.
		if (TextUtils.isEmpty(id)) {
			id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			// The generated id lives in its own preferences file, so it is reused on later calls
			// and is not touched by edits to "settings".
			SharedPreferences device = context.getSharedPreferences("com.zalveno.prefs.device", Context.MODE_PRIVATE);
			id = device.getString(KEY_TVID, null);
			if (TextUtils.isEmpty(id)) {
				// A random UUID without its four hyphens: 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				// commit writes synchronously, so the id is stored before it is returned, and the
				// method's lock stops two first callers from storing different ids.
				device.edit().putString(KEY_TVID, id).commit();
			}
		}
		return id;
	}

	public String getDeviceId() {
		return getTvId();
	}

	@Override
	public String getSiteId() {
		// The site id sent to protocols is the channel code itself.
		return getChannelCode();
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}

	/**
	 * UPM bodies go RSA-encrypted unless setting "upm_encrypt_disabled" is true.
	 */
	@Override
	public boolean isEncryptDisabled() {
		return getSettings().getBoolean(KEY_UPM_ENCRYPT_DISABLED, false);
	}

	// ================================================================================================================
	// Channel
	// ================================================================================================================

	/**
	 * The channel code as configured ("official" for the own package).
	 */
	public String getChannelCode() {
		String code = getSettings().getString(KEY_CHANNEL, null);
		if (TextUtils.isEmpty(code)) {
			code = context().getString(R.string.channel);
		}
		return code;
	}

	/**
	 * The channel of the configured code; a code no constant has counts as the own package.
	 */
	public ChannelEnum getChannelEnum() {
		String code = getChannelCode();
		for (ChannelEnum channel : ChannelEnum.values()) {
			// Matching ignores case, so any casing of a constant's code selects that constant.
			if (channel.getCode().equalsIgnoreCase(code)) {
				return channel;
			}
		}
		return ChannelEnum.CHANNEL_OFFICIAL;
	}

	public ChannelEnum getChannel() {
		return getChannelEnum();
	}

	/**
	 * Layout variant of the channel: 1 selects the alternative search layouts, 0 the usual ones.
	 */
	public int getChannelType() {
		// A stored value wins; otherwise the integer resource gives the default.
		return getSettings().getInt(KEY_CHANNEL_TYPE, context().getResources().getInteger(R.integer.channel_type));
	}

	/**
	 * True for a channel build (any channel but the own package).
	 */
	public boolean isEnabled() {
		// An unknown code maps to CHANNEL_OFFICIAL and therefore gives false.
		return getChannelEnum() != ChannelEnum.CHANNEL_OFFICIAL;
	}

	public String getAppName() {
		return context().getString(R.string.app_name);
	}

	// ================================================================================================================
	// System
	// ================================================================================================================

	/**
	 * Opens the system's network settings.
	 */
	public void openNetworkSettings(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK is required because the given context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				// Devices without a wireless settings screen get the main settings instead; if
				// that is missing too, only a stack trace is printed.
				context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e2) {
				e2.printStackTrace();
			}
		}
	}
}
