/*
 * Keeps one ForceCachedImageLoader for the whole process and passes image loads to it. The loader
 * is built on first use from the request queue that VolleyClient returns for the application
 * context.
 */
package com.zalveno.tvui.volley;

import android.content.Context;

/**
 * Entry point for loading an image by URL through the shared ForceCachedImageLoader, on the
 * "TVUI" Volley queue.
 */
public class ImageReq {

    /**
     * Created once by getImageLoader and then shared by every caller; it is only read and written
     * inside that synchronized method.
     */
    private static ForceCachedImageLoader loader;

    public static synchronized ForceCachedImageLoader getImageLoader(Context context) {
        if (loader == null) {
            // Uses the application context so the shared loader does not hold on to an Activity,
            // and falls back to the given context when that returns null.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            loader = new ForceCachedImageLoader(VolleyClient.getInstance().getRequestQueue(app), app.getResources());
        }
        return loader;
    }

    public static ForceCachedImageLoader.ImageContainer load(Context context, String url,
            ForceCachedImageLoader.ImageListener listener) {
        return load(context, url, listener, 0, 0);
    }

    /** Loads url, scaled to fit maxWidth x maxHeight (0: full size); an empty url loads nothing. */
    public static ForceCachedImageLoader.ImageContainer load(Context context, String url,
            ForceCachedImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
        // A null url is treated like an empty one: no request is made, the caller gets null
        // instead of a container, and the listener is never called.
        if (url == null || url.length() == 0) {
            return null;
        }
        return getImageLoader(context).get(url, listener, maxWidth, maxHeight);
    }
}
