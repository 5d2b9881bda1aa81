/*
 * Downloads APK files through the zalveno DownloadManager, checks each finished file's md5, opens
 * the system installer, and clears the download record once the package is installed. A caller
 * either calls startDownload with an Intent or binds and calls download directly. EnqueueTask then
 * picks a destination, enqueues the request, stores an AppItem row, and hands the id to
 * QueryThread, which polls progress once a second for the DownloadWatcher. A DOWNLOAD_COMPLETE
 * broadcast starts queryDownloadStatus, then handleDownloadFinished, then installApk, and
 * onPackageAdded removes the file and the row. The read-write lock serializes AppItem writes, and
 * the id saved in SharedPreferences decides which download the watcher hears about.
 */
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.app.IAppObserver;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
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

import org.json.JSONObject;

/**
 * Acts as an IAppObserver to learn about installs and as an IAppBaseCallback for the ReportStatus
 * requests it sends.
 */
@SuppressLint("NewApi")
public class AppDownloadService extends Service implements IAppBaseCallback, IAppObserver {

    private final String logTag = "AppDownloadService";
    private AppBaseHandler handler;

    /**
     * Static cache for isLetvHardware: -1 means not yet read, 0 means the property is absent, 1
     * means present.
     */
    private static int letvHwState = -1;
    /**
     * Only one watcher is held; setDownloadWatcher replaces it, and null silences all progress and
     * status callbacks.
     */
    private DownloadWatcher watcher;
    DownloadManager downloadManager;
    Context context;

    /**
     * Polls the one download it is told about and turns byte counts into a percentage, sleeping on
     * its own monitor while it has no id.
     */
    class QueryThread extends Thread {
        public QueryThread() {
            query = new Query();
        }

        /**
         * An id of -1 leaves the earlier filter on the shared Query in place, so the filter only
         * changes to real ids.
         */
        private void setDownloadId(long id) {
            downloadId = id;
            if (downloadId != -1L) {
                query.setFilterById(downloadId);
            }
        }

        private void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Releases the wait() in run; it locks the same monitor (this) that run waits on.
         */
        public void wakeUp() {
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void run() {
            // Each pass opens a fresh cursor, and the finally block closes it, so no cursor
            // outlives one iteration.
            while (running) {
                try {
                    if (downloadId != -1) {
                        cursor = downloadManager.query(query);
                        // If the row is not there yet, the thread retries after a second rather
                        // than quitting.
                        if (null == cursor || !cursor.moveToFirst()) {
                            Thread.sleep(1000);
                            continue;
                        }
                        currentBytes = cursor.getInt(cursor.getColumnIndex("current_bytes"));
                        totalBytes = cursor.getInt(cursor.getColumnIndex("total_bytes"));
                        // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. When the total is 0,
                        // the previous progress value is kept.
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
                        // Blocks until trackDownload calls wakeUp with a real id; an interrupt is
                        // only printed and the loop goes round again.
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

        /**
         * -1 means nothing is being tracked, which sends run into the wait branch.
         */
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
        // download ids enqueue in order, so the latest one overwrites the earlier one and becomes
        // the only one the watcher is told about.
        editor.putLong("currentDownloadID", downloadId);
        editor.commit();
    }

    private long getCurrentDownloadId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when nothing was saved, which matches no real download.
        return pref.getLong("currentDownloadID", -1);
    }

    /**
     * The write lock covers inserting, finishing and deleting AppItem rows. The read lock covers
     * the update in saveAppItem, which runs while the same thread already holds the write lock, as
     * a ReentrantReadWriteLock allows.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private void saveAppItem(final long downloadId, final String filePath, final int status) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                lock.readLock().lock();
                try {
                    String packageName = "";
                    try {
                        // Reads the package name from the downloaded archive. If the file cannot
                        // be parsed, info is null, the exception is caught, and the name stays
                        // empty.
                        PackageInfo info = Wellenia.getInstance().getApplicationContext().getPackageManager().getPackageArchiveInfo(filePath, 1);
                        packageName = info.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Records the final status and path for this id, whether or not the package
                    // name was found.
                    AppItem.updateDownload(downloadId, status, filePath, packageName);

                    // The statistics event uses the first row that matches the package name, and
                    // only when the Config flag is on.
                    if (Config.getInstance().isEnabled()) {
                        List<AppItem> list = AppItem.queryByPackageName(packageName);
                        if (null != list) {
                            if (!list.isEmpty()) {
                                AppItem appItem = list.get(0);
                                if (null != appItem) {
                                    TongJi.onEvent(getBaseContext(), "downloadComplete", appItem.getName(), appItem.getContentId());
                                }
                            }
                        }
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        });
        // run() executes the Runnable on the calling thread. The row is therefore updated before
        // handleDownloadFinished goes on to installApk.
        thread.run();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients use MyBinder.getService to reach setDownloadWatcher and download on this
        // instance.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public AppDownloadService getService() {
            return AppDownloadService.this;
        }
    }

    public void setDownloadWatcher(DownloadWatcher watcher) {
        this.watcher = watcher;
    }

    /** Starts downloading url (an APK) on a worker thread; the item is recorded with its md5. */
    public void download(String url, String name, String contentId, String md5) {
        // The fields are filled before the thread starts, and the call returns at once; failures
        // inside the task are only printed.
        EnqueueTask task = new EnqueueTask();
        task.service = this;
        task.url = url;
        task.name = name;
        task.contentId = contentId;
        task.md5 = md5;
        new Thread(task, "app-download-enqueue").start();
    }

    /** Asks the service to download and install one APK. */
    public static void startDownload(Context context, String url, String name, String contentId, String md5) {
        // startService creates the service if needed, and onStartCommand then passes these extras
        // on to download.
        Intent intent = new Intent(context, AppDownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        intent.putExtra(EXTRA_MD5, md5);
        context.startService(intent);
    }

    /**
     * Starts the downloads of BatchCheckUpdate's list: each app installed here with an older
     * version than the list names.
     */
    public static void downloadUpdates(Context context, List<BatchCheckUpdateData.Content> updates) {
        // A null list does nothing, and an empty list starts nothing.
        if (updates == null) {
            return;
        }
        for (BatchCheckUpdateData.Content c : updates) {
            try {
                PackageInfo installed = context.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                // Example: installed versionCode 12 against a listed 15 starts a download, while
                // 15 against 15 does not. The package name is passed as both the name and the
                // contentId.
                if (installed.versionCode < c.getVersionCode() && !TextUtils.isEmpty(c.getUrl())) {
                    startDownload(context, c.getUrl(), c.getPackageName(), c.getPackageName(), c.getMd5());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed here: nothing to update
            }
        }
    }

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_CONTENT_ID = "contentId";
    public static final String EXTRA_MD5 = "md5";

    private QueryThread queryThread;

    @Override
    public void onCreate() {
        // downloadManager must exist before trackDownload can make QueryThread query it. The
        // receiver is registered here so completions are caught while the service lives.
        context = this.getBaseContext();
        downloadManager = new DownloadManager(getContentResolver(), getPackageName());
        registerReceiver(downloadReceiver, new IntentFilter("com.zalveno.action.DOWNLOAD_COMPLETE"));
        startQueryThread();
        AppManager.registerAppObserver(this, this);
        // ReportStatus requests in reportOperType report back through this handler to the empty
        // protocol callbacks below.
        handler = new AppBaseHandler(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An Intent that is null or has no URL starts no download, so a restart without extras
        // does nothing.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_URL))) {
            download(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_NAME),
                    intent.getStringExtra(EXTRA_CONTENT_ID), intent.getStringExtra(EXTRA_MD5));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (null != queryThread) {
            // Clearing running ends the polling loop after its current pass, and nulling the field
            // lets a later startQueryThread make a new thread.
            queryThread.setRunning(false);
            queryThread = null;
        }
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    final boolean isLetvHardware() {
        // The system property is read once per process; later calls use the cached 0 or 1.
        if (letvHwState < 0) {
            String version = AppManager.getSystemProperty("letv.hw.ver");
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
        // An empty path or a missing file fails the check outright.
        if (filePath == null || "".equals(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (false == file.exists() || false == file.isFile()) {
            return false;
        }
        // A null or empty expected md5 skips hashing and counts as valid.
        if (null != md5 && !md5.equals("")) {
            File opaque = new File(filePath);
            String fileMd5 = MD5sum.md5(opaque);
            // The comparison ignores case, so an uppercase expected hash matches the lowercase
            // result of the same bytes.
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
        // The write lock is held through verification, the row update and the installer launch, so
        // no insert or delete of a row runs in between.
        lock.writeLock().lock();
        try {
            String filePath = destFilePath;
            // When moving, the file is copied to targetPath and the temporary file is deleted, and
            // every later step uses the new path.
            if (needMove) {
                FileUtils.copyFile(destFilePath, targetPath);
                new File(destFilePath).delete();
                filePath = targetPath;
            }
            // If no row exists for this id, the md5 check is skipped and the file still counts as
            // finished.
            List<AppItem> list = AppItem.queryByDownloadId(id);
            if (null != list && list.size() > 0) {
                AppItem appitem = list.get(0);
                boolean valid = verifyMd5(appitem.getMd5(), filePath);
                // On a mismatch the watcher gets status -2, the row is left as it was, and nothing
                // is installed.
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
            // Status 2 reaches the watcher only when this id is the current download; older
            // downloads finish silently.
            if (null != watcher) {
                if (id == getCurrentDownloadId()) {
                    watcher.onStatusChanged(2, filePath);
                }
            }
            // Status 2 is stored with the final path, which onPackageAdded later reads as the save
            // place.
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
                // The delete runs on its own thread, so it waits for the write lock while another
                // finish or insert holds it.
                lock.writeLock().lock();
                try {
                    AppItem.deleteByUrl(url);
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
                    query.setFilterById(id);
                    cursor = downloadManager.query(query);
                    // With no row for this id the thread ends, and the watcher gets no callback.
                    if (null == cursor || !cursor.moveToFirst()) {
                        return;
                    }
                    // _data holds the local file path, and status holds a numeric DownloadManager
                    // code as text.
                    destUri = cursor.getString(cursor.getColumnIndex("_data"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    // a status other than success is only reported to the watcher
                    if (!TextUtils.isEmpty(status) && DownloadManager.STATUS_SUCCESS != Integer.parseInt(status)) {
                        if (null != watcher) {
                            if (id == getCurrentDownloadId()) {
                                watcher.onStatusChanged(Integer.parseInt(status), destUri);
                            }
                        }
                        // This return still runs the finally block, so the cursor is closed on
                        // every path.
                        return;
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }
                // Runs after the cursor is closed, with needMove false, so the file is checked
                // where the download manager left it.
                handleDownloadFinished(id, destUri, false, null);
            }
        });
        thread.start();
    }

    private void reportOperType(String contentId, OperType OperType) {
        // Sends contentId with the operation type to the server; the result comes back through
        // handler to callbacks that do nothing.
        new ReportStatus(this, Config.getInstance()).setStatus(contentId, OperType).execute(handler);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra gives id 0.
            long id = intent.getLongExtra("zalveno_extra_download_id", 0);
            String action = intent.getAction();
            // The filter registered in onCreate admits only this action, so every registered
            // broadcast reaches queryDownloadStatus.
            if (action.equals("com.zalveno.action.DOWNLOAD_COMPLETE")) {
                queryDownloadStatus(id);
            }
        }
    };

    /**
     * Status values sent are -2 for an md5 mismatch, 2 for a verified file, and otherwise the
     * download manager's own status code.
     */
    public interface DownloadWatcher {
        public void onProgress(int progress);

        public void onStatusChanged(int status, String destUri);
    }

    private void installApk(String apkPath) {
        File file = new File(apkPath);
        // Makes the file readable by every user so the installer, in another process, can open it.
        file.setReadable(true, false);
        Uri uri = Uri.parse("file://" + apkPath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // A Service context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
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
        // Takes the text after the last slash; a URL with no slash gives index 0, so the whole URL
        // is kept.
        String tmpUri = url.substring(url.lastIndexOf("/") + 1, url.length());
        // Example: ".../apps/game.apk" keeps "game.apk", while ".../get?id=3" becomes "<current
        // millis>_<0–9999>.apk", a new name on every call.
        if (!tmpUri.endsWith(".apk")) {
            long curTime = System.currentTimeMillis();
            int rand = (int) (Math.random() * 10000);
            tmpUri = curTime + "_" + rand + ".apk";
        }
        return tmpUri;
    }

    // accessors for the download task, EnqueueTask
    static String fileNameFor(AppDownloadService service, String url) {
        // Static helpers that the static EnqueueTask calls with its service reference.
        return service.buildFileName(url);
    }

    static void saveDownloadId(AppDownloadService service, long downloadId) {
        service.saveCurrentDownloadId(downloadId);
    }

    static void startTracking(AppDownloadService service, long downloadId) {
        service.trackDownload(downloadId);
    }

    private void startQueryThread() {
        // Creates a thread only when none exists, so repeated calls share one poller.
        if (null == queryThread) {
            queryThread = new QueryThread();
            queryThread.start();
        }
    }

    private void trackDownload(long id) {
        // Points the poller at the new id and wakes it if it is waiting; any earlier download
        // stops being polled.
        startQueryThread();
        queryThread.setDownloadId(id);
        queryThread.wakeUp();
    }

    @Override
    public void onPackageAdded(Intent intent, String packageName) {
        // Every row with the installed package name is handled: its saved APK is deleted, the
        // install is reported, and the row is removed.
        List<AppItem> list = AppItem.queryByPackageName(packageName);
        for (AppItem appItem : list) {
            // Each row has its own try, so a bad path or report on one row does not stop the rest.
            try {
                File oldFile = new File(appItem.getSavePlace());
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                reportOperType(appItem.getContentId(), OperType.InstallSucc);
                removeAppItem(appItem.getDownloadUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPackageRemoved(Intent intent, String packageName) {
    }

    @Override
    public void onPackageReplaced(Intent intent, String packageName) {
    }

    /**
     * The four protocol and package callbacks below are empty, so ReportStatus outcomes and
     * package removals or replacements have no effect.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
    }

    /** Enqueues one APK download with the download manager and records it, off the main thread. */
    static class EnqueueTask implements Runnable {
        /**
         * Set by download before the thread starts and only read afterwards.
         */
        AppDownloadService service;
        String contentId;
        String md5;
        String name;
        String url;

        private void setDestination(String url, DownloadManager.Request request) {
            // From KITKAT on, files go to a fixed folder on primary storage, which is created
            // first if missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File f = new File("/storage/emulated/0/location");
                if (false == f.exists()) {
                    f.mkdirs();
                }
                request.setDestinationUri(Uri.fromFile(new File("/storage/emulated/0/location" + File.separator + AppDownloadService.fileNameFor(service, url))));
            } else {
                //set destination to sdcard download dir
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // If the Downloads folder cannot be created, no destination is set and the
                // download manager picks one.
                if (!downloadsDir.exists()) {
                    if (!downloadsDir.mkdir()) {
                        return;
                    }
                }
                if (downloadsDir.canWrite()) {
                    // On hardware where the letv.hw.ver property is present, no destination is set
                    // either.
                    if (!service.isLetvHardware()) {
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppDownloadService.fileNameFor(service, url));
                        Log.i("AppDownloadService", " downloadpath :Environment.DIRECTORY_DOWNLOADS " + AppDownloadService.fileNameFor(service, url));
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                DownloadManager.Request request = new DownloadManager.Request(url);
                // Every request carries the TV id from Config as a header.
                request.addRequestHeader("zalveno_tvid", Config.getInstance().getTvId());
                File apk = null;
                //set destination from /location file
                String downloadDir = Wellenia.getInstance().getDownloadDir(service.context);
                Log.i("AppDownloadService", "location: " + downloadDir);
                // The directory from Wellenia is used only if it exists and is writable; otherwise
                // setDestination decides.
                if (null == downloadDir) {
                    setDestination(url, request);
                } else {
                    File f = new File(downloadDir);
                    Log.i("AppDownloadService", "location: " + downloadDir + " f.extists() : " + f.exists() + " f.canWrite()" + f.canWrite());
                    if (f.exists()) {
                        if (f.canWrite()) {
                            apk = new File(downloadDir + File.separator + AppDownloadService.fileNameFor(service, url));
                            request.setDestinationUri(Uri.fromFile(apk));
                            Log.i("AppDownloadService", "downloadpath: " + apk.getAbsolutePath());
                        } else {
                            setDestination(url, request);
                        }
                    } else {
                        setDestination(url, request);
                    }
                }

                long downloadId;
                JSONObject object = new JSONObject();
                // The extras JSON stores needmove and targetPath with the request, first as false
                // and empty.
                try {
                    object.put("needmove", false);
                    object.put("targetPath", "");
                    request.setExtras(object.toString());
                    downloadId = service.downloadManager.enqueue(request);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    setDestination(url, request);
                    object.put("needmove", apk != null);
                    object.put("targetPath", apk != null ? apk.getAbsolutePath() : "");
                    request.setExtras(object.toString());
                    downloadId = service.downloadManager.enqueue(request);
                }

                // Taking the write lock means a completion for this id, whose handler also takes
                // the write lock, waits until the row with its md5 exists. Saving and tracking
                // then make this download the current one.
                service.lock.writeLock().lock();
                try {
                    AppItem.insertDownload(downloadId, 1, url, null, md5, name, contentId);
                    AppDownloadService.saveDownloadId(service, downloadId);
                    AppDownloadService.startTracking(service, downloadId);
                } finally {
                    service.lock.writeLock().unlock();
                }
            } catch (Exception e) {
                // Any failure, including one in the fallback enqueue, is only printed, and no row
                // is written.
                e.printStackTrace();
            }


        }
    }
}
