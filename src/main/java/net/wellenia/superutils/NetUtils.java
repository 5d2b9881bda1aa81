/*
 * Keeps a cached code for the device's current connection kind in static fields that every caller
 * shares. init stores the first context it gets, registers a receiver for connectivity-change
 * broadcasts and computes the code once. Each broadcast and each getConnectionType call recomputes
 * the code, so the returned value reflects the moment of the call. init must run before any other
 * call, because the update and stopListening both read appContext.
 */
package net.wellenia.superutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

public class NetUtils
{
	private static String logTag = NetUtils.class.getSimpleName();
	private static Context appContext;
	/**
	 * Holds 2 until the first update runs; the codes are listed above updateConnectionType.
	 */
	private static int connectionType = 2;
	private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NetUtils.onConnectivityChanged();
		}
	};

	public static void init(Context context)
	{
		// Only the first context is kept and later calls do nothing, so the receiver is registered
		// at most once through init.
		if (appContext == null)
		{
			appContext = context;
			registerReceiver();
		}
	}

	public static void stopListening()
	{
		if (connectivityReceiver != null)
		{
			appContext.unregisterReceiver(connectivityReceiver);
			// Clearing the field makes a second call do nothing and keeps registerReceiver from
			// registering it again.
			connectivityReceiver = null;
		}
	}

	public static int getConnectionType()
	{
		updateConnectionType();
		return connectionType;
	}

	static void onConnectivityChanged()
	{
		updateConnectionType();
	}

	private static void registerReceiver()
	{
		if (connectivityReceiver != null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			appContext.registerReceiver(connectivityReceiver, filter);
		}
		updateConnectionType();
	}

	// connection type: 0 wifi with an address, 1 other network with an address,
	// 2 other network without an address, 3 no network
	private static void updateConnectionType()
	{
		// Starts at 3 so each branch below only has to set a higher-priority code; with no wifi
		// address and no available active network it stays 3.
		connectionType = 3;
		boolean flag = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		//wifi
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		//active
		NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

		if (wifiInfo != null && wifiInfo.isAvailable())
		{
			WifiManager wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null)
			{
				WifiInfo info = wifiMgr.getConnectionInfo();
				int ip = info.getIpAddress();
				// An integer address of 0 counts as no wifi address, so the code falls through to
				// the active-network check.
				if (ip != 0)
				{
					flag = true;
					connectionType = 0;
				}
			}
		}
		// flag keeps a wifi result from being overwritten; for example, wifi with an address plus
		// an available mobile network still reports 0.
		if (!flag && activeInfo != null && activeInfo.isAvailable())
		{
			String lineId =	com.zalveno.appbase.utils.NetUtils.getIpAddress(true);
			if(!TextUtils.isEmpty(lineId)){
				connectionType = 1;
			}else{
				connectionType = 2;
			}
		}

		Log.v(logTag, "connection type:" + connectionType);

	}
}
