package com.zalveno.appbase.prj.update.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.update.IUpdateModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server whether a newer build of this app exists. Sent like the bmtv protocols: a form
 * POST to the config's server URL with action=CheckUpdate, appname, channel, version (installed
 * version name), versioncode and mode; the reply is
 * {"response":{"header":{"errorcode":0,...},"body":{"version","description","fileurl","md5","forced"}}}.
 */
public class CheckUpdate extends Protocol {
	private final IProtocolConfig config;
	private String channel = "";
	private String appName = "";
	private final UpdateModel model = new UpdateModel();

	public CheckUpdate(Context context, IProtocolConfig config) {
		super(context);
		this.config = config;
	}

	public CheckUpdate setChannel(Object channel) {
		this.channel = channel == null ? "" : channel.toString();
		return this;
	}

	public CheckUpdate setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	@Override
	public String getApiUrl() {
		return config.getServerUrl();
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.POST;
	}

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "CheckUpdate");
		params.put("appname", appName);
		params.put("channel", channel);
		params.put("mode", String.valueOf(config.getMode()));
		PackageInfo info = packageInfo(getContext());
		params.put("version", info == null || info.versionName == null ? "" : info.versionName);
		params.put("versioncode", info == null ? "0" : String.valueOf(info.versionCode));
		return params;
	}

	@Override
	public byte[] getRawBody() {
		return null;
	}

	@Override
	public Map<String, String> getExtraHeaders() {
		return null;
	}

	@Override
	public IModel getModel() {
		return model;
	}

	static PackageInfo packageInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The offered update, read from the reply body. */
	public static class UpdateModel extends Model implements IUpdateModel {
		private String version = "";
		private String description = "";
		private String fileUrl = "";
		private String md5 = "";
		private boolean forced;

		@Override
		public boolean parseJson(JSONObject jsonObject) {
			if (!super.parseJson(jsonObject)) {
				return false;
			}
			JSONObject response = jsonObject.optJSONObject("response");
			if (response == null) {
				return false;
			}
			JSONObject header = response.optJSONObject("header");
			if (header == null || header.optInt("errorcode", -1) != 0) {
				return false;
			}
			JSONObject body = response.optJSONObject("body");
			if (body == null) {
				return false;
			}
			version = body.optString("version");
			description = body.optString("description");
			fileUrl = body.optString("fileurl");
			md5 = body.optString("md5");
			forced = body.optInt("forced", 0) == 1;
			return true;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public boolean isForceUpdate() {
			return forced;
		}

		@Override
		public String getVersion() {
			return version;
		}

		@Override
		public String getFileUrl() {
			return fileUrl;
		}

		@Override
		public String getMd5() {
			return md5;
		}

		@Override
		public boolean isUpdateAvailable(Context context) {
			PackageInfo info = packageInfo(context);
			if (info == null || info.versionName == null || version.length() == 0) {
				return false;
			}
			String[] current = info.versionName.trim().split("\\.");
			String[] offered = version.trim().split("\\.");
			for (int i = 0; i < Math.max(current.length, offered.length); i++) {
				int c = i < current.length ? parseInt(current[i]) : 0;
				int o = i < offered.length ? parseInt(offered[i]) : 0;
				if (c != o) {
					return o > c;
				}
			}
			return false;
		}

		private static int parseInt(String s) {
			try {
				return Integer.parseInt(s.replaceAll("[^0-9]", ""));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
