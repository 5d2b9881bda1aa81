/*
 * Static helpers that read system properties, package info, channel settings and network
 * interfaces to answer yes/no questions about the device and to format dates, versions and MAC
 * addresses. exitApp ties this class to BylReport by stopping its report service before ending the
 * process. The getters that catch failures fall back to 0 or an empty string instead of throwing.
 */
package com.zalveno.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

	/**
	 * Throwing here blocks instantiation, even through reflection, so only the static methods are
	 * usable.
	 */
	private AppUtils() {
		throw new IllegalStateException("AppUtils class");
	}

	public static void exitApp(Context context) {
		// Only the two channels below stop the report service and kill the process; any other
		// channel returns without doing anything.
		switch (Config.getInstance().getChannelEnum()) {
			case CHANNEL_XSJ:
			case CHANNEL_CVTE:
				Context appContext = context.getApplicationContext();
				appContext.stopService(new Intent(appContext,
						BylReport.ReportService.class));
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
		}

	}

	public static String getDateTimeFromMillisecond(Long millisecond) {
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(millisecond));
	}

	public static int getHeapSize() {
		int result = 0;
		try {
			// A value such as "512m" becomes "512" and parses to 512; an empty value passes
			// isDigitsOnly, which is true for "", so parseInt throws and the catch returns 0.
			String heapSize = AppManager.getSystemProperty("dalvik.vm.heapsize").replaceAll("m", "");
			if (TextUtils.isDigitsOnly(heapSize)) {
				result = Integer.parseInt(heapSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	public static String getMacAddr() {
		String mac = null;
		// Tries the wired interface first, then wireless, then whatever NetUtils picks for null,
		// stripping colons at each step.
		mac = NetUtils.getMacAddress("eth0").replaceAll(":", "");
		if (TextUtils.isEmpty(mac))
			mac = NetUtils.getMacAddress("wlan0").replaceAll(":", "");
		if (TextUtils.isEmpty(mac))
			mac = NetUtils.getMacAddress(null).replaceAll(":", "");
		return mac;
	}

	public static int getVersionCode(Context context) {
		int result = 0;
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	public static String getVersionName(Context context) {
		String builder = "";
		try {
			builder = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					0).versionName.trim();
		} catch (Exception e) {
			e.printStackTrace();
			builder = "";
		}
		return builder;
	}

	public static String getWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6
		// into Constants.weeks; a Wednesday gives 4 - 1 = 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return Constants.weeks[w];
	}

	public static boolean isAmlogic() {
		String shareDate = AppManager.getSystemProperty("ro.boot.hardware");
		return shareDate.contains("amlogic");
	}

	public static boolean isAndroid42() {
		// True only on API level 17 itself, not on any later release.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isChinaMobile() {
		String TARGET_FLAG = "ro.product.target";
		String SHCMCC = "shcmcc";

		String target = AppManager.getSystemProperty(TARGET_FLAG);
		if (!TextUtils.isEmpty(target) && target.contains(SHCMCC))
			return true;
		else
			return false;
	}

	public static boolean isHuan() {
		// Either the plain channel code string or the channel enum can mark this channel.
		return Config.getInstance().getChannelCode().equals("huan")
				|| Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_HUAN_CH;
	}

	public static boolean supportSmallScreen() {
		boolean result = true;
		// Only one channel can turn the answer false, when either chip property contains its
		// substring; every other channel gets true.
		switch (Config.getInstance().getChannelEnum()) {
			case CHANNEL_SHARP: {
				String chipName = AppManager.getSystemProperty("ro.board.chip.name");
				if (!TextUtils.isEmpty(chipName) && chipName.contains("hi3751v600"))
					result = false;
				String ro_hardware = AppManager.getSystemProperty("ro.hardware");
				if (!TextUtils.isEmpty(ro_hardware) && ro_hardware.contains("hi3751"))
					result = false;
				break;
			}
			default:
				result = true;
		}
		return result;
	}

	public static boolean supportTextureSmallScreen() {

		String product = AppManager.getSystemProperty("ro.build.product");
		String hardware = AppManager.getSystemProperty("ro.boot.hardware");

		// Both properties must contain their substrings; a miss on either returns false.
		if (product.contains("p212") && hardware.contains("amlogic"))
			return true;
		
		return false;
	}
}
