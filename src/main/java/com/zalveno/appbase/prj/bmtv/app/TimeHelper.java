/*
 * Keeps the difference between the device clock and the server clock so getCurrentTime returns
 * server-aligned time, through one instance created on first getInstance. setContext and setConfig
 * must be called before requestServerTime. A successful response stores the offset and starts a
 * stale check 5000 ms later; a failure retries after 5000 ms, so requests repeat until one
 * succeeds. stop cancels the pending request and both scheduled runnables.
 */
package com.zalveno.appbase.prj.bmtv.app;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetServerTimeData;
import com.zalveno.appbase.prj.bmtv.protocol.GetServerTime;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;

public class TimeHelper {

    private static class TimeHelperHandler {
        private static TimeHelper instance = new TimeHelper();
    }

    private final String TAG = "TimeHelper";
    private final int retryDelayMs = 5000;
    /**
     * 6000 ms: a check that should run 5000 ms after the last sync but runs more than a second
     * late triggers a new request.
     */
    private final int staleLimitMs = retryDelayMs + 1000;

    private long offsetMs = 0;
    private long lastSyncTime = 0;
    private GetServerTime serverTimeRequest = null;
    private Context context;
    private IProtocolConfig config;
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            requestServerTime();
        }
    };
    private Runnable staleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // When the check runs on time, it only moves lastSyncTime forward and reschedules
            // itself, keeping the cycle going without a request.
            if (System.currentTimeMillis() - lastSyncTime > staleLimitMs) {
                requestServerTime();
            } else {
                lastSyncTime = System.currentTimeMillis();
                scheduleStaleCheck();
            }
        }
    };
    private AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            GetServerTimeData data = (GetServerTimeData) protocol.getModel();
            long serverTime = data.getServerTime();
            // A zero server time keeps the old offset but still counts as a sync. Example: device
            // clock 1,000,500 and server 1,000,000 give an offset of 500, so getCurrentTime
            // subtracts 500.
            if (serverTime != 0) {
                offsetMs = System.currentTimeMillis() - serverTime;
            }
            lastSyncTime = System.currentTimeMillis();
            scheduleStaleCheck();
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            handler.postDelayed(retryRunnable, retryDelayMs);
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            onProtocolFailed(protocol);
        }
    });

    private TimeHelper() {
    }

    public static TimeHelper getInstance() {
        return TimeHelperHandler.instance;
    }

    private void cancelRequest() {
        if (serverTimeRequest != null) {
            serverTimeRequest.release();
            serverTimeRequest = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(IProtocolConfig config) {
        this.config = config;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() - offsetMs;
    }

    public void requestServerTime() {
        if (context == null || config == null) {
            throw new NullPointerException("both mContext and mConfig can't be null");
        }
        // Any earlier request is released and dropped first, so only the newest request is held.
        cancelRequest();
        serverTimeRequest = new GetServerTime(context, config);
        serverTimeRequest.send(handler);
    }

    public void scheduleStaleCheck() {
        handler.postDelayed(staleCheckRunnable, retryDelayMs);
    }

    public void stop() {
        cancelRequest();
        // Both runnables are removed; a pending retry or stale check left in place would start the
        // cycle again after stop.
        handler.removeCallbacks(staleCheckRunnable);
        handler.removeCallbacks(retryRunnable);
    }

}
