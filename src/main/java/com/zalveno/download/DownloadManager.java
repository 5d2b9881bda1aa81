package com.zalveno.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.zalveno.qdguanghan.activity.Wellenia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's download manager (after the AOSP one, without its provider): downloads run in this
 * process, one at a time, over HTTP into the request's destination file. A query gives a cursor
 * with the raw columns (_id, uri, _data, status, current_bytes, total_bytes, extras). When a
 * download ends (done or failed) the broadcast {@link #ACTION_DOWNLOAD_COMPLETE} carries its id in
 * {@link #EXTRA_DOWNLOAD_ID}.
 */
public class DownloadManager {

    public static final String ACTION_DOWNLOAD_COMPLETE = "com.zalveno.action.DOWNLOAD_COMPLETE";
    public static final String EXTRA_DOWNLOAD_ID = "zalveno_extra_download_id";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_EXTRAS = "extras";

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 198;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_HTTP_ERROR = 494;
    public static final int STATUS_FILE_ERROR = 492;

    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_URI, COLUMN_DATA, COLUMN_STATUS,
            COLUMN_CURRENT_BYTES, COLUMN_TOTAL_BYTES, COLUMN_EXTRAS};

    private static final Map<Long, Record> records = new LinkedHashMap<Long, Record>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static long nextId = 1;

    private static class Record {
        long id;
        String uri;
        String path;
        int status = STATUS_PENDING;
        long currentBytes;
        long totalBytes = -1;
        String extras;
        Map<String, String> headers;
    }

    private final ContentResolver resolver;
    private final String packageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /** A download of one url into a file. */
    public static class Request {
        private final String url;
        private Uri destination;
        private final Map<String, String> headers = new HashMap<String, String>();
        private String extras;

        public Request(String url) {
            this.url = url;
        }

        /** The file (file:// uri) to write. */
        public Request setDestinationUri(Uri uri) {
            this.destination = uri;
            return this;
        }

        /** The file subPath in the public directory dirType of external storage. */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            this.destination = Uri.fromFile(new File(dir, subPath));
            return this;
        }

        public Request addRequestHeader(String header, String value) {
            headers.put(header, value);
            return this;
        }

        /** Caller data kept with the download (the extras column). */
        public Request setExtras(String extras) {
            this.extras = extras;
            return this;
        }
    }

    /** Selects downloads by id (none given: all). */
    public static class Query {
        private long[] ids;

        public Query setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }
    }

    /** Queues the download and returns its id. */
    public long enqueue(Request request) {
        if (request.destination == null || request.destination.getPath() == null) {
            throw new IllegalArgumentException("no destination for " + request.url);
        }
        final Record r = new Record();
        r.uri = request.url;
        r.path = request.destination.getPath();
        r.extras = request.extras;
        r.headers = new HashMap<String, String>(request.headers);
        synchronized (records) {
            r.id = nextId++;
            records.put(r.id, r);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(r);
            }
        });
        return r.id;
    }

    public Cursor query(Query query) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (records) {
            if (query == null || query.ids == null || query.ids.length == 0) {
                for (Record r : records.values()) {
                    addRow(cursor, r);
                }
            } else {
                for (long id : query.ids) {
                    Record r = records.get(id);
                    if (r != null) {
                        addRow(cursor, r);
                    }
                }
            }
        }
        return cursor;
    }

    /** Forgets the downloads and deletes their files; returns how many were removed. */
    public int remove(long... ids) {
        int n = 0;
        synchronized (records) {
            for (long id : ids) {
                Record r = records.remove(id);
                if (r != null) {
                    new File(r.path).delete();
                    n++;
                }
            }
        }
        return n;
    }

    private static void addRow(MatrixCursor cursor, Record r) {
        cursor.addRow(new Object[]{r.id, r.uri, r.path, r.status, r.currentBytes, r.totalBytes, r.extras});
    }

    private void download(Record r) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            synchronized (records) {
                if (records.get(r.id) != r) {
                    return;
                }
                r.status = STATUS_RUNNING;
            }
            conn = (HttpURLConnection) new URL(r.uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                finish(r, STATUS_HTTP_ERROR);
                return;
            }
            long total = conn.getContentLength();
            File file = new File(r.path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            File dir = file.getParentFile() != null ? file.getParentFile() : new File(".");
            if (total > 0 && dir.exists() && dir.getUsableSpace() > 0 && dir.getUsableSpace() < total) {
                finish(r, STATUS_INSUFFICIENT_SPACE_ERROR);
                return;
            }
            synchronized (records) {
                r.totalBytes = total;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                synchronized (records) {
                    r.currentBytes += n;
                }
            }
            out.close();
            out = null;
            synchronized (records) {
                if (r.totalBytes < 0) {
                    r.totalBytes = r.currentBytes;
                }
            }
            finish(r, STATUS_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            finish(r, STATUS_FILE_ERROR);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(Record r, int status) {
        synchronized (records) {
            r.status = status;
        }
        Context context = Wellenia.getInstance();
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        intent.setPackage(packageName);
        intent.putExtra(EXTRA_DOWNLOAD_ID, r.id);
        context.sendBroadcast(intent);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
