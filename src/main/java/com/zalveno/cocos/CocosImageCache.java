package com.zalveno.cocos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Local image files shared with the Cocos gallery: files/cocos/<md5 of url>.<ext>, the directory
 * the Cocos engine is given as a search path.
 */
public class CocosImageCache {

    /** Told the bitmap read in the background (null when the file could not be read). */
    public interface LoadCallback {
        void onCompleted(Bitmap bitmap);
    }

    private static final CocosImageCache instance = new CocosImageCache();

    private File cacheDir;

    private CocosImageCache() {
    }

    public static CocosImageCache getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        cacheDir = new File(context.getFilesDir(), "cocos");
        cacheDir.mkdirs();
    }

    private synchronized File dir() {
        if (cacheDir == null) {
            cacheDir = new File(System.getProperty("java.io.tmpdir"), "cocos");
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /** Deletes every cached image file. */
    public void clearLocalCache() {
        File[] files = dir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /** The cache file name for url: md5 of the url plus the url's image extension (else .jpg). */
    public static String getFileName(String url) {
        String ext = ".jpg";
        if (url != null) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                String e = path.substring(dot).toLowerCase();
                if (e.equals(".png") || e.equals(".jpg") || e.equals(".jpeg") || e.equals(".gif") || e.equals(".webp")) {
                    ext = e;
                }
            }
        }
        return md5(url == null ? "" : url) + ext;
    }

    public String getCacheFilePath(String url) {
        return new File(dir(), getFileName(url)).getAbsolutePath();
    }

    /** True when url's file is in the cache and not empty. */
    public boolean isImageFileValid(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        File f = new File(getCacheFilePath(url));
        return f.isFile() && f.length() > 0;
    }

    public Bitmap readFileToBitmap(String filePath) {
        if (filePath == null) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    /** Decodes a cached image, given either its file path or its url. */
    public Bitmap loadLocalImage(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        File f = new File(pathOrUrl);
        if (f.isFile()) {
            return readFileToBitmap(pathOrUrl);
        }
        if (isImageFileValid(pathOrUrl)) {
            return readFileToBitmap(getCacheFilePath(pathOrUrl));
        }
        return null;
    }

    /** Decodes url's cached image on a worker thread and hands it to callback there. */
    public void loadLocalImageSync(final String url, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadLocalImage(url);
                if (callback != null) {
                    callback.onCompleted(bitmap);
                }
            }
        }, "cocos-image-load").start();
    }

    /** Writes bitmap as url's cache file (PNG for .png urls, else JPEG); false on failure. */
    public boolean saveBitmapSync(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return false;
        }
        String path = getCacheFilePath(url);
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(s.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
