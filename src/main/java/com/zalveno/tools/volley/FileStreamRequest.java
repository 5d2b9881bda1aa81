/*
 * Downloads a url with a Volley GET and stores the body at the path CocosImageCache gives for that
 * url. parseNetworkResponse writes the file on Volley's worker thread and returns its path.
 * deliverResponse then passes the path and the request's key to ListenerEx on the delivery thread.
 * Network failures and file errors both reach ListenerEx.onError.
 */
package com.zalveno.tools.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalveno.cocos.CocosImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley request that saves the downloaded body as the url's file in the local image cache
 * (CocosImageCache) and hands back that file's path with the caller's key.
 */
public class FileStreamRequest extends Request<String> {

    public interface ListenerEx {
        void onError(VolleyError error);

        /** The file was written; key is the one given to the request. */
        void onFileReady(String filePath, String key);
    }

    /**
     * Opaque to this class; it is only passed back so callers can match results to requests.
     */
    private final String key;
    private final ListenerEx listener;

    public FileStreamRequest(String url, String key, final ListenerEx listener) {
        // Volley needs an ErrorListener up front, so errors are forwarded to the listener given
        // here.
        super(Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        this.key = key;
        this.listener = listener;
        // The file itself is the cache.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String path = CocosImageCache.getInstance().getCacheFilePath(getUrl());
        File file = new File(path);
        // Writing to a side file and then renaming it means the final path never holds a partly
        // written body.
        File tmp = new File(path + ".tmp");
        FileOutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(tmp);
            out.write(response.data);
            out.close();
            // Set to null so the finally block does not close it again.
            out = null;
            if (file.exists()) {
                // The old file is removed first so the rename can put the new one in its place.
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                return Response.error(new ParseError(new IOException("cannot write " + path)));
            }
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Cache headers are parsed only for the response object, since caching is turned off for
        // this request.
        return Response.success(path, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String filePath) {
        if (listener != null) {
            listener.onFileReady(filePath, key);
        }
    }

    public String getKey() {
        return key;
    }
}
