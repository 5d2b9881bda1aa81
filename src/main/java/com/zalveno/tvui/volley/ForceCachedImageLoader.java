/*
 * Loads images through a Volley RequestQueue with two cache levels. get first checks a memory
 * LruCache keyed by the size limits and URL and answers at once on a hit. On a miss it queues a
 * ForcedCacheImageRequest whose disk-cache expiry is pushed far ahead; on success the bitmap goes
 * into memory and into the ImageContainer already returned. Callers keep the container to read the
 * bitmap later or to cancel the request.
 */
package com.zalveno.tvui.volley;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;

/**
 * Image loader on a Volley queue that keeps every fetched image in the disk cache for 30 days
 * whatever the server's cache headers say, and decoded bitmaps in a memory cache.
 */
public class ForceCachedImageLoader {

    /** Told the image (immediate when it came from memory) or the error. */
    public interface ImageListener extends Response.ErrorListener {
        /**
         * isImmediate is true when the call happens inside get, before get returns.
         */
        void onResponse(ImageContainer imageContainer, boolean isImmediate);
    }

    /** One image request and, once loaded, its bitmap. */
    public class ImageContainer {
        /**
         * On a miss, filled in by the network callback after get has returned.
         */
        private Bitmap bitmap;
        private BitmapDrawable drawable;
        private final String requestUrl;
        private Request<?> request;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** The bitmap as a drawable, or null before it is loaded. */
        public BitmapDrawable getBitmapDrawable() {
            if (drawable == null && bitmap != null) {
                // Built once and then reused; while the bitmap is still null this returns null,
                // and a later call builds the drawable.
                drawable = new BitmapDrawable(resources, bitmap);
            }
            return drawable;
        }

        public BitmapDrawable getDrawable() {
            return getBitmapDrawable();
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public void cancelRequest() {
            if (request != null) {
                // A cancelled Volley request delivers nothing, so neither listener is called
                // afterwards.
                request.cancel();
            }
        }
    }

    /**
     * 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, beyond the int range, hence the long literal.
     */
    private static final long FORCED_TTL = 30L * 24 * 3600 * 1000;

    private final RequestQueue requestQueue;
    private final Resources resources;
    private final LruCache<String, Bitmap> memoryCache;

    public ForceCachedImageLoader(RequestQueue requestQueue, Resources resources) {
        this.requestQueue = requestQueue;
        this.resources = resources;
        // An eighth of the VM heap limit in KB, the unit sizeOf also uses; for example, a 256 MB
        // limit gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A 100×100 ARGB_8888 bitmap is 40000 bytes, counted as 39 KB.
                return value.getByteCount() / 1024;
            }
        };
    }

    public ImageContainer get(String url, ImageListener listener) {
        return get(url, listener, 0, 0);
    }

    /** Loads url scaled down to fit maxWidth x maxHeight (0: no limit). */
    public ImageContainer get(String url, final ImageListener listener, int maxWidth, int maxHeight) {
        // The size limits are part of the key, so one URL fetched at two sizes keeps two bitmaps.
        final String key = maxWidth + "x" + maxHeight + "#" + url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, url);
            if (listener != null) {
                listener.onResponse(container, true);
            }
            return container;
        }
        // A miss returns an empty container now; the listener later receives this same object with
        // its bitmap set.
        final ImageContainer container = new ImageContainer(null, url);
        Request<Bitmap> request = new ForcedCacheImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                memoryCache.put(key, response);
                container.bitmap = response;
                if (listener != null) {
                    listener.onResponse(container, false);
                }
            }
        }, maxWidth, maxHeight, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
        // Stored before queueing so that cancelRequest works right after get returns.
        container.request = request;
        requestQueue.add(request);
        return container;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /** ImageRequest whose cache entry is kept (and served without revalidation) for 30 days. */
    static class ForcedCacheImageRequest extends ImageRequest {
        ForcedCacheImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                                Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                    errorListener);
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            // ImageRequest decodes and scales the bitmap first; failures are passed on untouched.
            Response<Bitmap> parsed = super.parseNetworkResponse(response);
            if (!parsed.isSuccess()) {
                return parsed;
            }
            Cache.Entry entry = parsed.cacheEntry;
            // Falls back to the server's cache headers and, if they give no entry, to a bare entry
            // holding the raw body and headers.
            if (entry == null) {
                entry = HttpHeaderParser.parseCacheHeaders(response);
            }
            if (entry == null) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
            }
            long now = System.currentTimeMillis();
            // softTtl equals ttl, so within the period the entry is never treated as
            // stale-but-usable; both are absolute wall-clock times.
            entry.ttl = now + FORCED_TTL;
            entry.softTtl = now + FORCED_TTL;
            // The decoded bitmap is kept; only the cache entry is replaced.
            return Response.success(parsed.result, entry);
        }
    }
}
