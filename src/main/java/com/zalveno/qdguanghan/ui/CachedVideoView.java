/*
 * Plays a looping sequence of videos downloaded into the app cache directory and keeps download
 * state in a SQLite table. setCaches deletes every unfinished row, inserts the given entries
 * unless they are already completed, and starts a background thread that downloads pending rows
 * one by one. It then polls every five seconds until a completed file exists to play, after which
 * each finished video starts the next completed one in order, wrapping round. Rows move from
 * status -1 (pending) to 0 (downloading) and then to 1 (done) or -2 (failed). The file name, cid
 * plus type, ties each row to its cached file.
 */
package com.zalveno.qdguanghan.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.Model;
import com.zalveno.qdguanghan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedVideoView extends FrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    private VideoView videoView;
    private MaskView maskView;

    /**
     * The list most recently passed to setCaches.
     */
    private List<CacheEntry> caches;
    /**
     * Completed rows are read again on every playNext call, so downloads finished in the meantime
     * join the rotation.
     */
    private List<CacheEntry> entries;
    private int currentIndex;

    private CacheTaskQueue taskQueue;

    public CachedVideoView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        Log.i("PlayVideoView", "init");
        LayoutInflater.from(getContext()).inflate(R.layout.view_cached_videoview, this);
        videoView = (VideoView) this.findViewById(R.id.videoView);

        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        maskView = (MaskView) findViewById(R.id.mask);
        taskQueue = new CacheTaskQueue(getContext());
    }

    public boolean playNext() {
        entries = taskQueue.getCompleted();
        if (entries == null || entries.size() <= 0) {
            return false;
        }
        // Increments, then wraps: starting from 0 with three entries, successive calls play
        // indexes 1, 2, 0, 1 and so on.
        currentIndex = ++currentIndex % entries.size();
        CacheEntry entry = entries.get(currentIndex);
        // Plays the cached file written in download.
        videoView.setVideoPath(new File(getContext().getCacheDir(), entry.cid + entry.type).getAbsolutePath());
        videoView.start();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i("PlayVideoView", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("PlayVideoView", "onCompletion(" + mp + ")");
        // Chains playback so each finished video starts the next completed one.
        playNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i("PlayVideoView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("PlayVideoView", "onError(" + mp + ", " + what + ", " + extra + ")");
        // Returning false leaves the error unhandled here, so VideoView's own error handling runs.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("PlayVideoView", "onInfo(" + mp + ", " + what + ", " + extra + ")");
        String s = null;
        // Maps known info codes to their constant names for the log; every path returns false.
        switch (what) {

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                s = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                s = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                s = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                s = "MEDIA_INFO_BUFFERING_END";
                break;

            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                s = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                s = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                s = "MEDIA_INFO_METADATA_UPDATE";
                break;

            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                s = "MEDIA_INFO_UNKNOWN";
                break;
        }
        if (null != s) {
            Log.i("PlayVideoView", s);
            return false;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("PlayVideoView", "onPrepared(" + mp + ")");
        Log.i("PlayVideoView", "getVideoWidth():" + mp.getVideoWidth());
        Log.i("PlayVideoView", "getVideoHeight():" + mp.getVideoHeight());
        Log.i("PlayVideoView", "getDuration():" + mp.getDuration());
    }

    public void setCaches(List<CacheEntry> caches) {
        this.caches = caches;
        // Deletes every row not yet completed before inserting, so interrupted or failed downloads
        // start over as pending.
        taskQueue.resetPending();
        for (CacheEntry video : this.caches) {
            taskQueue.saveEntry(video);
        }
        // Each call starts a new download thread.
        taskQueue.start();
        // Tries playback at once; the handler keeps retrying until a file is ready.
        handler.sendEmptyMessage(10000);
    }

    /**
     * Message 10000 calls playNext and posts itself again after 5000 ms while nothing is
     * completed; it stops once a video starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                if (!playNext()) {
                    sendEmptyMessageDelayed(10000, 5000);
                }
            }
            super.handleMessage(msg);
        }
    };

    static class CacheDB extends SampleDB {
        public CacheDB(Context context) {
            super(context, table_name, 1);
            // Registers the table with CacheEntry as its row type, so rows map through
            // CacheEntry's column methods.
            addTable(table_name, new Table(table_name, CacheEntry.class, this));
        }

        public void saveEntry(CacheEntry entry) {
            Table table = findTable(table_name);
            if (table == null) {
                Log.d("PlayVideoView", "no table:" + table_name);
                return;
            }
            // Rows are matched on cid and url together, so the same clip from another URL is a
            // separate row.
            Map<String, String> conditions = new HashMap<String, String>();
            conditions.put("cid", entry.cid);
            conditions.put("url", entry.url);
            table.saveOrUpdate(entry, conditions);
        }

        public Table getTable() {
            return findTable(table_name);
        }

        private static final String table_name = "videoCache";
    }

    static class CacheTaskQueue {
        public CacheTaskQueue(Context context) {
            this.context = context;
            db = new CacheDB(context);
        }

        private void download(CacheEntry entry) {
            // Status 0 marks the row as in progress, which takes it out of nextPending's status -1
            // query.
            entry.status = 0;
            db.saveEntry(entry);
            // Five retries after the first attempt, so at most six tries; each attempt rewrites
            // the file from the start.
            int retryTimes = 5;
            while (true) {
                try {
                    Log.i("PlayVideoView", "download has started...retry:" + retryTimes);
                    URL url = new URL(entry.url);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.connect();
                    // Get the size in bytes of the file we're downloading.
                    entry.size = conn.getContentLength();
                    db.saveEntry(entry);

                    // Download as we go, keeping track of the number of bytes
                    // we've read so far.
                    InputStream in = conn.getInputStream();
                    String cacheDir = context.getCacheDir().getAbsolutePath();
                    // Uses the same cid plus type name that playNext opens, e.g. intro.mp4 in the
                    // cache directory.
                    File file = new File(cacheDir, entry.cid + entry.type);
                    OutputStream bos = new FileOutputStream(file);
                    byte[] block = new byte[8192];
                    int byteRead = 0;
                    int read;
                    while ((read = in.read(block)) != -1) {
                        bos.write(block, 0, read);
                        byteRead += read;
                    }
                    Log.i("PlayVideoView", "downloading..." + byteRead + "/" + entry.size);
                    in.close();
                    bos.close();
                    entry.status = 1;
                    db.saveEntry(entry);
                    Log.i("PlayVideoView", "download has finished...");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only IOExceptions are retried; the counter is tested before it is
                    // decremented, so the sixth failure ends the loop.
                    if (retryTimes-- > 0)
                        continue;
                }
                break;
            }
            // Any run that did not reach status 1 is stored as -2, which neither nextPending nor
            // getCompleted selects.
            if (1 != entry.status) {
                Log.i("PlayVideoView", "video download has failed.");
                entry.status = -2;
                db.saveEntry(entry);
            }
        }

        private CacheEntry nextPending() {
            // Pending rows have status -1, the value the CacheEntry(String) constructor sets.
            String[] fields = {"-1"};
            Map<String, String> whereData = new HashMap<String, String>();
            whereData.put("status", fields[0]);
            List<? extends IRecord> entities = db.getTable().query(whereData);
            // Returns the first pending row; the download thread loops on this until it returns
            // null.
            if (entities.size() > 0)
                return (CacheEntry) entities.get(0);
            return null;
        }

        public void resetPending() {
            // Removes pending (-1), in-progress (0) and failed (-2) rows, keeping only completed
            // ones.
            String whereClause = "status<?";
            String[] fields = {"1"};
            db.getTable().delete(whereClause, fields);
        }

        public boolean saveEntry(CacheEntry entry) {
            if (null == entry)
                return false;
            Map<String, String> whereData = new HashMap<String, String>();
            whereData.put("cid", entry.cid);
            whereData.put("url", entry.url);
            whereData.put("status", "1");
            // Returns true without inserting when a completed row with the same cid and url
            // exists; otherwise the result reports whether the insert gave a positive row id.
            if (db.getTable().query(whereData).size() > 0)
                return true;
            long id = db.getTable().insert(entry);
            return (0 < id);
        }

        @SuppressWarnings("unchecked")
        public List<CacheEntry> getCompleted() {
            String[] fields = {"1"};
            Map<String, String> whereData = new HashMap<String, String>();
            whereData.put("status", fields[0]);
            return (List<CacheEntry>) db.getTable().query(whereData);
        }

        public void start() {
            // Rows are downloaded one after another on this thread; the loop ends when no status
            // -1 row is left.
            new Thread() {
                @Override
                public void run() {
                    CacheEntry entry = null;
                    while (null != (entry = nextPending())) {
                        download(entry);
                    }
                }
            }.start();
        }

        private CacheDB db;
        private Context context;
    }

    public static class CacheEntry extends Model {
        public CacheEntry() {
        }

        public CacheEntry(String url) {
            this.url = url;
            // Takes cid from the last path segment without its extension: for a URL ending in
            // /clips/intro.mp4, cid is intro and type is .mp4. If no such segment exists, a tmp
            // name with the current time is used.
            int start = url.lastIndexOf("/") + 1;
            int end = url.lastIndexOf(".");
            this.cid = (0 < start && start < end) ? url.substring(start, end)
                    : "tmp" + System.currentTimeMillis();
            // Size -1 and status -1 mark a new pending row whose length is not yet known.
            this.size = -1;
            this.status = -1;
            this.type = url.substring(url.lastIndexOf("."));
        }

        @Override
        public void fillValues(ContentValues values) {
            // Column names come from Fields, shared with readCursor and getColumnDefinitions so
            // that all three stay in step.
            super.fillValues(values);
            values.put(Fields.url, this.url);
            values.put(Fields.cid, this.cid);
            values.put(Fields.type, this.type);
            values.put(Fields.size, this.size);
            values.put(Fields.status, this.status);
        }

        @Override
        public void readCursor(Cursor cursor) {
            super.readCursor(cursor);
            this.url = cursor.getString(cursor.getColumnIndex(Fields.url));
            this.cid = cursor.getString(cursor.getColumnIndex(Fields.cid));
            this.type = cursor.getString(cursor.getColumnIndex(Fields.type));
            this.size = cursor.getInt(cursor.getColumnIndex(Fields.size));
            this.status = cursor.getInt(cursor.getColumnIndex(Fields.status));
        }

        @Override
        public void getColumnDefinitions(ArrayList<String> columns) {
            super.getColumnDefinitions(columns);
            columns.add(Fields.url + " TEXT");
            columns.add(Fields.cid + " TEXT");
            columns.add(Fields.type + " TEXT");
            columns.add(Fields.size + " INTEGER");
            columns.add(Fields.status + " INTEGER");
        }

        public String getUrl() {
            return url;
        }

        private String url;
        private String cid;
        private String type;
        private int size;
        private int status;

        public interface Fields extends Model.Fields {
            public static final String url = "url";
            public static final String type = "type";
            public static final String size = "size";
            public static final String cid = "cid";
            public static final String status = "status";
        }
    }
}
