/*
 * Parses an upgrade reply from XML into a version, an upgrade strategy, a file address, an MD5 and
 * a response code, and answers the updater's questions from those fields. Call parseXml first,
 * because isUpdateAvailable compares the stored version with the installed versionName and returns
 * false unless the reply's RespCode was 200.
 */
package com.zalveno.appbase.prj.shcmcc.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.XMLHelper;
import com.zalveno.appbase.update.IUpdateModel;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateData implements IModel, IUpdateModel {
	
	private String version;
	private String description;
	private String upgradeStrategy;
	private String fileUrl;
	private String md5;
	/**
	 * Stays 0 until a RespCode element is read, so a reply without one never counts as successful
	 * or as offering an update.
	 */
	private int respCode = 0;
	
	@Override
	public boolean parseXml(XMLHelper helper) {
		if (helper == null) 
			return false;

		try {
			for (int eventType = helper.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = helper.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = helper.getName();
					if ("RespCode".equals(name)) {
						respCode = Integer.parseInt(helper.nextText());
					}
					else if("VersionNumber".equals(name)){
						version = helper.nextText();
						if (version == null || version.trim().equals("")) 
							version = "0.0.0.0";
						version = version.trim();
					}
					else if ("UpgradeStrategy".equals(name)){
						upgradeStrategy = helper.nextText();
					}
					else if("VersionFileURL".equals(name)){
						fileUrl = helper.nextText();
					}
					else if ("MD5".equals(name)) {
						md5 = helper.nextText();
					}
				}
					break;
				}
			}
			
			// Getting here means the whole document was read; the result depends only on the code,
			// so a 200 reply with some fields missing still returns true.
			if (200 == respCode) {
				return true;
			}
		} catch (XmlPullParserException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return false;
	}

	@Override
	public boolean parseJson(JSONObject json) {
		return false;
	}

	@Override
	public boolean parseJsonArray(JSONArray json) {
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isForceUpdate() {
		// Only the value 0, with surrounding spaces allowed, marks a forced update; null or any
		// other value, such as 1, leaves the update optional.
		return upgradeStrategy != null && "0".equals(upgradeStrategy.trim());
	}

	@Override
	public boolean isUpdateAvailable(Context context) {
		if (respCode != 200) {
			return false;
		}
		
		try {
			
			String[] current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName.trim().split("\\.");
			String[] update = version.split("\\.");
	
			// a part one version lacks counts as 0 (1.0.0 == 1.0.0.0)
			for (int i = 0, len = Math.max(current.length, update.length); i < len; i++) {
				int c = i < current.length ? Integer.valueOf(current[i]) : 0;
				int u = i < update.length ? Integer.valueOf(update[i]) : 0;
				if (u != c) {
					return u > c;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (NumberFormatException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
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

	public int getRespCode() {
		return respCode;
	}
}
