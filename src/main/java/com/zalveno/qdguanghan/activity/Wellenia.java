/*
 * Process-wide application object, exposed as a singleton once onCreate runs. On start it builds
 * the icon cache and launcher model and opens two databases. It copies a bundled area database
 * into the app's databases directory once and starts the auto-location manager. The launcher model
 * is reloaded through a content observer and also receives package and external-app broadcasts;
 * both registrations are undone in onTerminate. It also stores the user's chosen province, city
 * and district in a preferences file, and resolves the city name and a download directory from
 * preferences.
 */
package com.zalveno.qdguanghan.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.db.DlbDb;
import com.zalveno.qdguanghan.db.ZlDb;
import com.zalveno.utils.BylReport;
import com.zalveno.utils.TongJi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import net.wellenia.tools.AutoLocationManager;
import net.wellenia.ui.app.IconCache;
import net.wellenia.ui.app.LauncherModel;

public class Wellenia extends Application {

	private static Wellenia instance;

	private IconCache iconCache;
	private DlbDb dlbDb;
	private ZlDb zlDb;
	private LauncherModel launcherModel;

	public ZlDb getZlDb() {
		return zlDb;
	}

	/**
	 * new Handler() binds to the looper of the thread constructing the application, so onChange
	 * runs on that thread.
	 */
	private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Any change under the launcher content URI, including descendants, triggers a
			// launcher reload.
			launcherModel.startLoader(Wellenia.this, false);
		}
	};

	/**
	 * 从asset目录复制数据库 areas_v1.db 到 data/databases 目录
	 * */
	private void copyAreaDatabase(Context context) {
		String dir = "/data/data/" + context.getPackageName() + "/databases/";
		// An existing file skips the copy entirely, so a newer asset with the same name is never
		// copied over it.
		if(new File(dir + "areas_v1.db").exists()) {
			return;
		}
		File file = new File(dir);
		if(!file.exists()) {
			file.mkdirs();
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = getBaseContext().getAssets().open("areas_v1.db");
			outputStream = new FileOutputStream(dir + "areas_v1.db");
			// A read returning 0 or -1 ends the loop; a failure midway is logged and the partial
			// file is removed so that a later run copies it again.
			int count = -1;
			byte[] buffer = new byte[1024];
			while((count = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			new File(dir + "areas_v1.db").delete();
		} finally {
			if(null != outputStream) {
				try {
					outputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			if(null != inputStream) {
				try {
					inputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Throws until onCreate has assigned the instance, so callers must not use it before the
	 * application is created.
	 */
	public static Wellenia getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Not yet initialized");
		}
		return instance;
	}

	/**
	 * 选择城市
	 * */
	public boolean saveSelectedArea(GetAreaListData.Area province, GetAreaListData.Area city, GetAreaListData.Area district) {
		// Returns true only when no exception is thrown. Each null argument removes its keys so
		// values from an earlier selection do not linger.
		boolean result = false;
		try {
			// Names are joined with "|", e.g. province "A", city "B", district id 5 named "C"
			// gives "A|B|C"; a null province with city "B" gives "|B".
			StringBuilder builder = new StringBuilder();
			SharedPreferences sharedPreferences = getSharedPreferences("com.zalveno.prefs.city", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(null != province) {
				editor.putInt("parent_id", province.getId());
				builder.append(province.getName());
			} else {
				editor.remove("parent_id");
			}
			if(null != city) {
				editor.putInt("id", city.getId());
				editor.putString("name", city.getName());
				builder.append("|");
				builder.append(city.getName());
			} else {
				editor.remove("id");
				editor.remove("name");
			}
			// A district with id 0 or below counts as no district.
			if(null != district && district.getId() > 0) {
				editor.putInt("district_id", district.getId());
				builder.append("|");
				builder.append(district.getName());
			} else {
				editor.remove("district_id");
			}
			// The joined name is pushed to LocationData before the preferences are committed.
			LocationData.setCustomLocation(builder.toString());
			editor.commit();
			result = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public DlbDb getDlbDb() {
		return dlbDb;
	}

	/**
	 * A null or empty storage root is returned unchanged. The match is case-insensitive, and
	 * "sdcard" is tested before "data", so a root containing both takes the public Downloads
	 * branch.
	 */
	public String getDownloadDir(Context context) {
		String rootDir = getStorageRoot();
		if(TextUtils.isEmpty(rootDir)) {
			return rootDir;
		}
		if(rootDir.toLowerCase().contains("sdcard")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(dir.exists()) {
				// The permission calls' results are not checked; only canWrite decides whether
				// this directory is used.
				dir.setWritable(true, false);
				dir.setReadable(true, false);
				if(dir.canWrite()) {
					return dir.getPath();
				}
			}
		} else if (rootDir.toLowerCase().contains("data")) {
			File dir = context.getFilesDir();
			if(dir.exists()) {
				dir.setWritable(true);
				dir.setReadable(true, false);
				if(dir.canWrite()) {
					return dir.getPath();
				}
			}
		}
		// Reached when the root matches neither keyword or the chosen directory is missing or not
		// writable, e.g. root "/mnt/usb" yields "/mnt/usb/Download", created if absent.
		rootDir += File.separator + "Download";
		File dir = new File(rootDir);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		dir.setWritable(true);
		dir.setReadable(true, false);
		return rootDir;
	}

	/**
	 * Null when no root has been stored yet.
	 */
	public String getStorageRoot() {
		return  getSharedPreferences("com.zalveno.prefs.storage", Context.MODE_PRIVATE).getString(
				"root", null);
	}
	
	public String getCityName() {
		try {
			SharedPreferences sp = getSharedPreferences("com.zalveno.prefs.city", Context.MODE_PRIVATE);
			return sp.getString("name", null);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getCityOrDefault() {
		String city = Wellenia.getInstance().getCityName();
		// Both a null and an empty stored name fall back to the city from LocationData.
		return  city == null || "".equals(city) ? LocationData.getCity() : city;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code run by the following init calls can already use getInstance.
		instance = this;
		initExtras();
		initComponents();
		// The database copy runs synchronously during application start.
		copyAreaDatabase(this);

		TongJi.init(this);
		BylReport.instance(this.getApplicationContext());
		BylReport.addEvent("开启应用", new Date(), "开启应用");
		// Only the ZNDS channel initializes the ad manager; any other channel skips it.
		switch (Config.getInstance().getChannelEnum()){
			case CHANNEL_ZNDS:
				DangbeiAdManager.init(this, "YOUR_DANGBEI_APP_KEY", "YOUR_DANGBEI_APP_SECRET", "znds");
				break;
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (launcherModel != null) {
			unregisterReceiver(launcherModel);
		}
		getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	private void initComponents() {
		iconCache = new IconCache(this);
		launcherModel = new LauncherModel(this, iconCache);
		getContentResolver().registerContentObserver(LauncherModel.CONTENT_URI, true, contentObserver);
		
		final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data URI, so this filter needs the scheme to match
		// them.
		packageFilter.addDataScheme("package");
		registerReceiver(launcherModel, packageFilter);
		
		// The external-apps broadcasts carry no data URI, so they need a separate filter without a
		// scheme; the same receiver is registered under both filters.
		final IntentFilter sdFilter = new IntentFilter();
		sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		registerReceiver(launcherModel, sdFilter);

		dlbDb = new DlbDb(this);
		zlDb = new ZlDb(this);
		AutoLocationManager.getInstance().initialize(this);
	}

	private void initExtras() {
	}
	
}
