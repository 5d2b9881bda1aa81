/*
 * Collects app events into one JSON report, keeps a copy of it in shared preferences, and posts
 * that stored copy to a stats endpoint with Volley. instance() must run first: it stores the
 * application context that every preference and network call uses, then the constructor fills in
 * client details and, in mode 2, starts ReportService, whose hourly alarm fires ReportReceiver and
 * so report(). addEvent appends to the in-memory events array and usually saves the whole report.
 * A successful post removes the events that were sent, and a failed one is retried through the
 * handler.
 */
package com.zalveno.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.appbase.utils.HostSettings;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.BootBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BylReport {

	/**
	 * Counts delayed retries since the last alarm-driven report; reReport stops scheduling at 3,
	 * and ReportReceiver resets it to 0.
	 */
	private static int reportingCount = 0;

	/**
	 * Value 2 takes the service and hourly alarm path in startReporting and stopReport; 1 would
	 * register a boot receiver instead.
	 */
	private static int reportMode = Constants.TWO;

	private static BylReport instance = null;

	private static ReportReceiver reportReceiver;

	private static Context context;

	/**
	 * After initReportData, "events" in report refers to the current events array, and
	 * removeEvents keeps that true by putting each new array back in.
	 */
	private static JSONObject report = new JSONObject();

	private static JSONArray events = new JSONArray();

	/**
	 * Set when addEvent posts an older stored copy, so the next success saves the current report
	 * instead of removing events.
	 */
	private static boolean reportPending = false;

	private static RequestQueue requestQueue;

	/**
	 * The events array that the saved copy was last taken from, and how many of its events that
	 * copy holds.
	 */
	private static JSONArray savedEvents;
	private static int savedCount;

	/**
	 * The handler is bound to the looper of the thread that loads this class; message 0 is the
	 * delayed retry, and removing queued 0 messages first collapses several waiting retries into
	 * one report.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				handler.removeMessages(0);
				report();
			}
		}
	};

	public BylReport(Context context) {
		initReportData(context);
		startReporting();
	}

	public static void addEvent(String title, Date time, String extra) {
		// Type 1 events carry one time, type 2 events a start and an end, all formatted as
		// "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject event = new JSONObject();
		try {
			event.put("type", 1);
			event.put("title", title);
			event.put("time", sdf.format(time));
			event.put("extra", extra);
			addEvent(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addEvent(String title, Date start, Date end, String extra) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject event = new JSONObject();
		try {
			event.put("type", 2);
			event.put("title", title);
			event.put("start", sdf.format(start));
			event.put("end", sdf.format(end));
			event.put("extra", extra);
			addEvent(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addEvent(JSONObject event) {
		try {
			if (events != null) {
				events.put(event);
				// Example: a stored copy with 5 events survives a restart, the fresh array gets 1
				// event, 5 >= 1 makes this true, so the 5 stored events are posted and the new one
				// is saved only when that post succeeds.
				if (isNeedToReport()) {
					report();
					reportPending = true;
				}
				else
					saveReportDate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearReportDate() {
		SharedPreferences sp = context.getSharedPreferences("byl_report", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		Log.d("BylReport", "clear date");
	}

	private void startReporting() {
		switch (reportMode) {
		case 1: {
			Log.d("BylReport", "to register report boot receiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.BOOT_COMPLETED");
			// The receiver is registered with the static application context, so stopReport
			// unregisters it through that same context.
			context.registerReceiver(reportReceiver, filter);
			break;
		}
		case 2: {
			Log.d("BylReport", "to start report service");
			Intent intent = new Intent(context, ReportService.class);
			context.startService(intent);
			break;
		}
		}
	}

	public static String getMac() {
		String mac = null;
		// Unlike AppUtils.getMacAddr, this keeps the colons.
		mac = NetUtils.getMacAddress("eth0");
		if (TextUtils.isEmpty(mac))
			mac = NetUtils.getMacAddress("wlan0");
		if (TextUtils.isEmpty(mac))
			mac = NetUtils.getMacAddress(null);
		return mac;
	}

	public static JSONObject getReport() {
		return report;
	}

	public static String getShareDate() {
		SharedPreferences sp = context.getSharedPreferences("byl_report", 0);
		// Returns "" when nothing is saved, which report and isNeedToReport both treat as no data.
		return sp.getString("report", "");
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

	public static void initReportData(Context context) {
		try {
			JSONObject client = new JSONObject();
			client.put("mac_addr", getMac());
			client.put("app_id", Config.getInstance().getDeviceId());
			client.put("app_version", getVersionName(context));
			client.put("platform", "Android");
			client.put("platform_version", android.os.Build.VERSION.RELEASE);
			client.put("channel", Config.getInstance().getChannel());
			// The events array is stored by reference, so later appends show up in report without
			// putting it again.
			report.put("client", client);
			report.put("events", events);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static BylReport instance(Context context) {
		// Only the first context is kept, as its application context, and the singleton is built
		// only once.
		if (BylReport.context == null)
			BylReport.context = context.getApplicationContext();
		if (reportReceiver == null)
			reportReceiver = new ReportReceiver();
		if (instance == null)
			instance = new BylReport(context);
		return instance;
	}

	public static boolean isNeedToReport() {
		if (events == null)
			return false;
		if (events.length() <= 0)
			return false;
		else {
			try {
				String date = getShareDate();
				boolean isNeedToReport = false;
				if (!TextUtils.isEmpty(date)) {
					JSONObject oldReport = new JSONObject(date);
					JSONArray oldEvents = oldReport.optJSONArray("events");
					// True only when a stored copy has at least as many events as memory; after a
					// normal save the new event makes memory one longer, so this mostly holds
					// after a restart or after the array was reset.
					if (oldEvents != null && oldEvents.length() > 0 && oldEvents.length() >= events.length())
						isNeedToReport = true;
				}
				return isNeedToReport;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	public static void reReport() {
		if (reportingCount < 3) {
			// Example: three failures each schedule a retry 5 seconds later; a fourth schedules
			// nothing until the next alarm resets the count.
			handler.sendEmptyMessageDelayed(0, 5000);
			reportingCount++;
		}
	}

	public static void removeEvents() {
		try {
			if (events != null && report != null) {
				report.remove("events");
				// A new array replaces the old one instead of emptying it, so report() callbacks
				// holding the old array can tell by identity that a reset happened since they
				// posted.
				events = new JSONArray();
				report.put("events", events);
			}
			Log.d("BylReport", "clear events json array");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void report() {
		String date = getShareDate();

		if (!TextUtils.isEmpty(date)) {
			try {
				// The body is the stored copy, not the in-memory report.
				JSONObject jsonReport = new JSONObject(date);
				final JSONArray sentEvents = events;
				// sentCount is how many leading events of the current array the stored copy holds;
				// if the copy came from another array, none of the current events count as sent.
				final int sentCount = savedEvents == events ? savedCount : 0;
				JsonObjectRequest request = new JsonObjectRequest(
						com.android.volley.Request.Method.POST,
						HostSettings.map(context, "http://stats.example/statistic/stat/report.do"),
						jsonReport,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("BylReport", "report success : " + response.toString());
								// After posting an older copy, the current report simply replaces
								// it in storage.
								if (reportPending) {
									reportPending = false;
									saveReportDate();
								}
								else {
									// After a normal success, the sent events are removed from
									// memory and the saved copy. This keeps them from being sent
									// twice, while events added since are kept.
									if (events == sentEvents) {
										JSONArray old = events;
										removeEvents();
										// Example: the copy held 3 events and 2 more arrived
										// during the post, so indexes 3 and 4 are kept and saved;
										// with none arriving, the stored copy is cleared.
										for (int i = sentCount; i < old.length(); i++)
											events.put(old.opt(i));
										if (events.length() > 0)
											saveReportDate();
										else
											clearReportDate();
									}
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("BylReport", "report error : " + error.getMessage());
								reReport();
							}
						}
						);
				if (requestQueue == null)
					requestQueue = Volley.newRequestQueue(context);
				Log.d("BylReport", "the date report to server : " + date);
				requestQueue.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("BylReport", "report date id null");
		}
	}

	public static void report(Context context) {
		BylReport.context = context.getApplicationContext();
		report();
	}

	public static void saveReportDate() {
		SharedPreferences sp = context.getSharedPreferences("byl_report", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("report", getReport().toString());
		editor.commit();
		savedEvents = events;
		savedCount = events.length();
		Log.d("BylReport", "save date : " + getReport().toString());
	}

	public static void setReportingCount(int count) {
		reportingCount = count;
	}

	public static void stopReport() {
		switch (reportMode) {
		case 1: {
			Log.d("BylReport", "unregister report boot receiver");
			context.unregisterReceiver(reportReceiver);
			break;
		}
		case 2: {
			Log.d("BylReport", "stop report alarm");
			Intent intent = new Intent(context, ReportReceiver.class);
			// Same receiver class and request code 0 as in ReportService, so this PendingIntent
			// matches and cancel stops that repeating alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pendingIntent);
		}
		}
	}

	public static class ReportService extends Service {
		@Nullable
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i("BylReport", "setting report alarm to report date");
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent reportIntent = new Intent(this, ReportReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, reportIntent, 0);
			// The first alarm fires one hour after the service starts, then every 3,600,000 ms
			// (one hour), waking the device for it.
			alarm.setRepeating(
					AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 1000 * 3600,
					1000 * 3600,
					pendingIntent
			);
			return super.onStartCommand(intent, flags, startId);
		}
	}

	public static class ReportReceiver extends BootBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			Log.i(
					"BylReport",
					reportMode == 1 ? "boot completed model report" : "hourly report model report"
			);
			BylReport.report(context);
			// Each alarm or boot broadcast starts a fresh budget of three retries.
			setReportingCount(0);
		}
	}
}
