/*
 * Wraps MobclickAgent for analytics: plain events, timed events and page tracking. Positional
 * string params become a map keyed name, id, then param3 onward. Timed events started with
 * onEventStart are keyed by the event id joined with its params, so onEventEnd must pass identical
 * values. LongEvent keeps its own start time and properties instead.
 */
package com.zalveno.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics on Umeng (MobclickAgent). Event parameters are passed as name, then id.
 */
public class TongJi {

    /**
     * Keys for the first two positional params; later params are named by their position.
     */
    private static final String[] PARAM_KEYS = {"name", "id"};

    /**
     * Start times of pending timed events; the map is shared by all callers and guarded by locking
     * on the map itself.
     */
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    private TongJi() {
    }

    /** Umeng reads its app key and channel from the manifest; pages are reported by onResume/onPause. */
    public static void init(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity tracking is off, so pages are reported only through onResume and
        // onPause here.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onEvent(Context context, String eventId, String... params) {
        if (params == null || params.length == 0) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, toMap(params));
        }
    }

    /** Starts timing an event; onEventEnd with the same id and params reports its duration. */
    public static void onEventStart(Context context, String eventId, String... params) {
        synchronized (startTimes) {
            startTimes.put(key(eventId, params), System.currentTimeMillis());
        }
    }

    public static void onEventEnd(Context context, String eventId, String... params) {
        Long start;
        synchronized (startTimes) {
            // remove makes each start report only once; a second onEventEnd, or one with no
            // matching start, reports nothing.
            start = startTimes.remove(key(eventId, params));
        }
        if (start == null) {
            return;
        }
        // Whole seconds, truncated, e.g. 2999 ms elapsed reports 2.
        int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
        MobclickAgent.onEventValue(context, eventId, toMap(params), seconds);
    }

    public static void onResume(Context context, String pageName) {
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(context);
    }

    private static Map<String, String> toMap(String... params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params == null) {
            return map;
        }
        for (int i = 0; i < params.length; i++) {
            // e.g. params ("Movie", "42", "hd") map to name=Movie, id=42, param3=hd; null values
            // become empty strings.
            String k = i < PARAM_KEYS.length ? PARAM_KEYS[i] : "param" + (i + 1);
            map.put(k, params[i] == null ? "" : params[i]);
        }
        return map;
    }

    private static String key(String eventId, String... params) {
        StringBuilder sb = new StringBuilder(eventId);
        if (params != null) {
            for (String p : params) {
                // e.g. eventId play with params ("Movie", "42") gives the key play|Movie|42.
                sb.append('|').append(p);
            }
        }
        return sb.toString();
    }

    /**
     * An event with a duration: timing starts when it is made (and again on start()), end()
     * reports the seconds since with the properties added.
     */
    public static class LongEvent {
        private final Context context;
        private final String eventId;
        private final Map<String, String> props = new HashMap<String, String>();
        /**
         * Set when the event is made and reset by start, so end measures from whichever came last.
         */
        private long startTime;

        public LongEvent(Context context, String eventId) {
            this.context = context;
            this.eventId = eventId;
            this.startTime = System.currentTimeMillis();
        }

        public LongEvent addProp(String key, String value) {
            props.put(key, value == null ? "" : value);
            return this;
        }

        public void start() {
            startTime = System.currentTimeMillis();
        }

        public void end() {
            int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // Sends a copy of the properties; end can be called more than once, and each call
            // reports the time since the last start.
            MobclickAgent.onEventValue(context, eventId, new HashMap<String, String>(props), seconds);
        }
    }
}
