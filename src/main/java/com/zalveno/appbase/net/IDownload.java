/*
 * Declares only the callbacks a download reports: progress sizes, the completed local path, or an
 * error code and message.
 */
package com.zalveno.appbase.net;

public interface IDownload {
    public interface IDownloadListener {
        public void onProgress(long totalSize, long downloadedSize);

        public void onComplete(String localPath);

        public void onError(int errCode, String errMsg);
    }
}
