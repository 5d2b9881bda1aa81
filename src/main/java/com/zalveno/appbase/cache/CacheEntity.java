/*
 * Keeps reply bodies on disk for the net/ path. setCacheable must be called first, since getFile
 * derives the file from the cacheable's context and URL. After that, save writes a reply and load
 * returns it until the ttl passes. Every failure reads as an empty string, so callers treat that
 * as a miss.
 */
package com.zalveno.appbase.cache;

import android.content.Context;

import com.zalveno.appbase.utils.MD5sum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File cache for the net/ path: one file per request URL under cacheDir/AppBaseNet, kept until the
 * request's {@link ICacheable#getCacheTtl()} (epoch ms) has passed.
 */
public class CacheEntity {
	private ICacheable cacheable;

	public CacheEntity() {
	}

	public void setCacheable(ICacheable cacheable) {
		this.cacheable = cacheable;
	}

	/**
	 * Returns null when no cacheable, context or URL is set, and load and save then do nothing.
	 * The directory is created on demand. The file name is MD5sum.md5 of the URL.
	 */
	private File getFile() {
		if (cacheable == null || cacheable.getContext() == null
				|| cacheable.getRequestUrl() == null) {
			return null;
		}
		Context context = cacheable.getContext();
		File dir = new File(context.getCacheDir(), "AppBaseNet");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, MD5sum.md5(cacheable.getRequestUrl()));
	}

	/** The kept reply, or "" when there is none or it has expired. */
	public String load() {
		File file = getFile();
		if (file == null || !file.exists()) {
			return "";
		}
		// The ttl is an absolute time: with ttl 1000000 and now 1000001, the file is deleted and
		// the call misses.
		if (System.currentTimeMillis() > cacheable.getCacheTtl()) {
			file.delete();
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so it loops until the buffer is full or the
			// stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void save(String content) {
		File file = getFile();
		if (file == null || content == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
