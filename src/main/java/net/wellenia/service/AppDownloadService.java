package net.wellenia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.app.IAppObserver;
import com.zalveno.appbase.prj.bmtv.model.ReportStatusData.OperType;
import com.zalveno.appbase.prj.bmtv.protocol.ReportStatus;
import com.zalveno.appbase.utils.MD5sum;
import com.zalveno.download.DownloadManager;
import com.zalveno.download.DownloadManager.Query;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.db.AppItem;
import com.zalveno.utils.FileUtils;
import com.zalveno.utils.TongJi;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("NewApi")
public class AppDownloadService extends Service implements IAppBaseCallback, IAppObserver {

    private final String logTag = "AppDownloadService";
    private AppBaseHandler handler;

    private static int letvHwState = -1;
    private DownloadWatcher watcher;
    DownloadManager downloadManager;
    Context context;

    class QueryThread extends Thread {
        public QueryThread() {
            query = new Query();
        }

        private void setDownloadId(long id) {
            downloadId = id;
            if (downloadId != -1L) {
                query.a(downloadId);
            }
        }

        private void setRunning(boolean running) {
            this.running = running;
        }

        public void wakeUp() {
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    if (downloadId != -1) {
                        cursor = downloadManager.a(query);
                        if (null == cursor || !cursor.moveToFirst()) {
                            continue;
                        }
                        currentBytes = cursor.getInt(cursor.getColumnIndex("current_bytes"));
                        totalBytes = cursor.getInt(cursor.getColumnIndex("total_bytes"));
                        if (totalBytes != 0) {
                            progress = (int) ((float) currentBytes / (float) totalBytes * 100);
                        }
                        if (progress >= 0 && null != watcher) {
                            watcher.onProgress(progress);
                        }
                        Thread.sleep(1000);
                    } else {
                        if (null != cursor) {
                            cursor.close();
                            cursor = null;
                        }
                        synchronized (this) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        private long downloadId = -1;
        private boolean running = true;
        int totalBytes = -1;
        int currentBytes = 0;
        int progress = 0;
        Query query = null;
        Cursor cursor = null;
    }

    /**
     * 将当前处理的downloadId保存到shared_preferences中
     */
    private void saveCurrentDownloadId(long downloadId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putLong("currentDownloadID", downloadId);
        editor.commit();
    }

    private long getCurrentDownloadId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getLong("currentDownloadID", -1);
    }

    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private void saveAppItem(final long downloadId, final String filePath, final int status) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                lock.readLock().lock();
                try {
                    String packageName = "";
                    try {
                        PackageInfo info = Wellenia.c().getApplicationContext().getPackageManager().getPackageArchiveInfo(filePath, 1);
                        packageName = info.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppItem.a(downloadId, status, filePath, packageName);

                    if (Config.d().i()) {
                        List<AppItem> list = AppItem.i(packageName);
                        if (null != list) {
                            if (!list.isEmpty()) {
                                AppItem appItem = list.get(0);
                                if (null != appItem) {
                                    TongJi.onEvent(getBaseContext(), "downloadComplete", appItem.f(), appItem.j());
                                }
                            }
                        }
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        });
        thread.run();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
    }

    private QueryThread queryThread;

    @Override
    public void onCreate() {
        context = this.getBaseContext();
        downloadManager = new DownloadManager(getContentResolver(), getPackageName());
        registerReceiver(downloadReceiver, new IntentFilter("com.zalveno.action.DOWNLOAD_COMPLETE"));
        startQueryThread();
        AppManager.a(this);
        handler = new AppBaseHandler(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (null != queryThread) {
            queryThread.setRunning(false);
            queryThread = null;
        }
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    final boolean isLetvHardware() {
        if (letvHwState < 0) {
            String version = AppManager.a("letv.hw.ver");
            if (TextUtils.isEmpty(version)) {
                letvHwState = 0;
            } else {
                letvHwState = 1;
            }
        }
        return letvHwState > 0;
    }

    private boolean verifyMd5(String md5, String filePath) {
        Log.i("AppDownloadService", "checkMd5 filePath= " + filePath);
        if (filePath == null || "".equals(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (false == file.exists() || false == file.isFile()) {
            return false;
        }
        if (null != md5 && !md5.equals("")) {
            File opaque = new File(filePath);
            String fileMd5 = MD5sum.a(opaque);
            if (fileMd5.equalsIgnoreCase(md5)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 下载完成，准备安装
     * 1.md5校验，如果文件校验一致，则下载完成
     * 2.安装
     *
     * @param id 完成下载的id
     */
    private void handleDownloadFinished(long id, String destFilePath, boolean needMove, String targetPath) {
        lock.writeLock().lock();
        try {
            String filePath = destFilePath;
            if (needMove) {
                FileUtils.copyFile(destFilePath, targetPath);
                new File(destFilePath).delete();
                filePath = targetPath;
            }
            List<AppItem> list = AppItem.b(id);
            if (null != list && list.size() > 0) {
                AppItem appitem = list.get(0);
                boolean valid = verifyMd5(appitem.g(), filePath);
                if (!valid) {
                    if (null != watcher) {
                        if (id == getCurrentDownloadId()) {
                            watcher.onStatusChanged(-2, filePath);
                        }
                    }
                    Log.w(logTag, filePath + " download file md5 不一致,下载失败");
                    return;
                }
            }
            if (null != watcher) {
                if (id == getCurrentDownloadId()) {
                    watcher.onStatusChanged(2, filePath);
                }
            }
            saveAppItem(id, filePath, 2);
            installApk(filePath);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void removeAppItem(final String url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                lock.writeLock().lock();
                try {
                    AppItem.j(url);
                } finally {
                    lock.writeLock().unlock();
                }
            }
        });
        thread.start();
    }


    private void queryDownloadStatus(final long id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String destUri = null;
                Cursor cursor = null;
                try {
                    Query query = new Query();
                    query.a(id);
                    cursor = downloadManager.a(query);
                    cursor.moveToFirst();
                    destUri = cursor.getString(cursor.getColumnIndex("_data"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    // status 198 is only reported to the watcher; any other status is handled as finished
                    if (!TextUtils.isEmpty(status) && 198 == Integer.parseInt(status)) {
                        if (null != watcher) {
                            if (id == getCurrentDownloadId()) {
                                watcher.onStatusChanged(198, destUri);
                            }
                        }
                        return;
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }
                handleDownloadFinished(id, destUri, false, null);
            }
        });
        thread.start();
    }

    private void reportOperType(String contentId, OperType OperType) {
        new ReportStatus(this, Config.d()).a(contentId, OperType).a(handler);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("zalveno_extra_download_id", 0);
            String action = intent.getAction();
            if (action.equals("com.zalveno.action.DOWNLOAD_COMPLETE")) {
                queryDownloadStatus(id);
            }
        }
    };

    public interface DownloadWatcher {
        public void onProgress(int progress);

        public void onStatusChanged(int status, String destUri);
    }

    private void installApk(String apkPath) {
        File file = new File(apkPath);
        file.setReadable(true, false);
        Uri uri = Uri.parse("file://" + apkPath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppDownloadService.this.startActivity(install);
    }

    /**
     * 如果可以获得文件名，返回文件名
     * url合法性不做验证
     *
     * @param url 源url
     * @return 目标文件名
     */
    private String buildFileName(String url) {
        String tmpUri = url.substring(url.lastIndexOf("/") + 1, url.length());
        if (!tmpUri.endsWith(".apk")) {
            long curTime = System.currentTimeMillis();
            int rand = (int) (Math.random() * 10000);
            tmpUri = curTime + "_" + rand + ".apk";
        }
        return tmpUri;
    }

    // accessors for the download task in AppDownloadService$1
    static String fileNameFor(AppDownloadService service, String url) {
        return service.buildFileName(url);
    }

    static void saveDownloadId(AppDownloadService service, long downloadId) {
        service.saveCurrentDownloadId(downloadId);
    }

    static void startTracking(AppDownloadService service, long downloadId) {
        service.trackDownload(downloadId);
    }

    private void startQueryThread() {
        if (null == queryThread) {
            queryThread = new QueryThread();
            queryThread.start();
        }
    }

    private void trackDownload(long id) {
        startQueryThread();
        queryThread.setDownloadId(id);
        queryThread.wakeUp();
    }

    @Override
    public void a(Intent intent, String packageName) {
        List<AppItem> list = AppItem.i(packageName);
        for (AppItem appItem : list) {
            try {
                File oldFile = new File(appItem.i());
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                reportOperType(appItem.j(), OperType.InstallSucc);
                removeAppItem(appItem.h());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void b(Intent intent, String packageName) {
    }

    @Override
    public void c(Intent intent, String packageName) {
    }

    @Override
    public void a(IProtocol protocol) {
    }

    @Override
    public void b(IProtocol protocol) {
    }

    @Override
    public void c(IProtocol protocol) {
    }

}
