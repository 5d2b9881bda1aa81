/*
 * Supplies what CacheEntity needs to key and expire a reply: the request URL, its expiry time and
 * the context owning the cache directory.
 */
package com.zalveno.appbase.cache;

import android.content.Context;

/**
 * A request whose reply may be kept; a value above 0 enables caching.
 */
public interface ICacheable {
	/**
	 * When a kept reply expires, as epoch milliseconds (Volley's Cache.Entry.ttl meaning);
	 * -1 or 0 = do not cache.
	 */
	long getCacheTtl();

	/** The cache key. */
	String getRequestUrl();

	Context getContext();
}
