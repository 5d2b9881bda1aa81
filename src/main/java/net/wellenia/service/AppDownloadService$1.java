package net.wellenia.service;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalveno.download.DownloadManager;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.db.AppItem;

import java.io.File;

import org.json.JSONObject;

class AppDownloadService$1 implements Runnable {
    AppDownloadService service;
    String contentId;
    String md5;
    String name;
    String url;

    private void setDestination(String url, DownloadManager.Request request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File f = new File("/storage/emulated/0/location");
            if (false == f.exists()) {
                f.mkdirs();
            }
            request.setDestinationUri(Uri.fromFile(new File("/storage/emulated/0/location" + File.separator + AppDownloadService.fileNameFor(service, url))));
        } else {
            //set destination to sdcard download dir
            File file2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!file2.exists()) {
                if (!file2.mkdir()) {
                    return;
                }
            }
            if (file2.canWrite()) {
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
            request.addRequestHeader("zalveno_tvid", Config.getInstance().getTvId());
            File apk = null;
            //set destination from /location file
            String sPath2 = Wellenia.getInstance().getDownloadDir(service.context);
            Log.i("AppDownloadService", "location: " + sPath2);
            if (null == sPath2) {
                setDestination(url, request);
            } else {
                File f = new File(sPath2);
                Log.i("AppDownloadService", "location: " + sPath2 + " f.extists() : " + f.exists() + " f.canWrite()" + f.canWrite());
                if (f.exists()) {
                    if (f.canWrite()) {
                        apk = new File(sPath2 + File.separator + AppDownloadService.fileNameFor(service, url));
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
            try {
                object.put("needmove", false);
                object.put("targetPath", "");
                request.setExtras(object.toString());
                downloadId = service.downloadManager.enqueue(request);
            } catch (SecurityException e2) {
                e2.printStackTrace();
                setDestination(url, request);
                object.put("needmove", apk != null);
                object.put("targetPath", apk != null ? apk.getAbsolutePath() : "");
                request.setExtras(object.toString());
                downloadId = service.downloadManager.enqueue(request);
            }

            service.lock.writeLock().lock();
            try {
                AppItem.insertDownload(downloadId, 1, url, null, md5, name, contentId);
                AppDownloadService.saveDownloadId(service, downloadId);
                AppDownloadService.startTracking(service, downloadId);
            } finally {
                service.lock.writeLock().unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
