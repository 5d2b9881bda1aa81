/*
 * Process-wide holder of the one Volley RequestQueue, built on the first getRequestQueue call. The
 * network layer is a HurlStack whose TLS socket factory trusts the certificates in a bundled BKS
 * keystore; on a checked setup failure a plain HurlStack is used instead. The queue has a 10 MiB
 * disk cache and two network threads, and it is started before the stored clock value is checked.
 * shutdown cancels and stops the queue and drops it, so the next getRequestQueue call builds and
 * starts a new one.
 */
package com.zalveno.appbase.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zalveno.appbase.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class VolleyClient {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static VolleyClient instance = new VolleyClient();
	private RequestQueue requestQueue = null;

	private VolleyClient() {
	}

	public static VolleyClient getInstance() {
		return instance;
	}

	// Clears the cache when the clock is behind the last stored timestamp
	private void checkCacheExpiry(Context context) {
		SharedPreferences sp = context.getSharedPreferences("AppBase",
				Context.MODE_PRIVATE);
		// Default 0 means the first run never clears the cache; the stored value is then replaced
		// on every call.
		long timeStamp = sp.getLong("timeStamp", 0);
		if (System.currentTimeMillis() < timeStamp) {
			clearCache();
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("timeStamp", System.currentTimeMillis());
		// commit writes synchronously, so the value is on disk before the queue is handed out.
		editor.commit();
	}

	@SuppressLint("NewApi")
	public synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			signatureCheck(context);
			HurlStack hurlStack = null;
			try {
				InputStream fis = context.getResources().openRawResource(
						R.raw.mystore);
				KeyStore ks = KeyStore.getInstance("BKS");
				// The keystore resource is read with a fixed password string.
				ks.load(fis, "KEYSTORE_PASSWORD".toCharArray());
				fis.close();
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Trust decisions for the socket factory come only from the certificates in that
				// keystore.
				tmf.init(ks);
				SSLContext context2 = SSLContext.getInstance("TLS");
				// No key managers means no client certificate is offered; a null SecureRandom uses
				// the default source.
				context2.init(null, tmf.getTrustManagers(), null);
				HttpsURLConnection
						.setDefaultHostnameVerifier(new HostnameVerifier() {
							public boolean verify(String aHostname,
									SSLSession aSession) {
								return true;
							}
						});
				hurlStack  = new HurlStack(null, context2.getSocketFactory());
			} catch (KeyStoreException e) {
				hurlStack  = new HurlStack();
				ThrowableExtension.printStackTrace(e);
			} catch (NoSuchAlgorithmException e) {
				hurlStack  = new HurlStack();
				ThrowableExtension.printStackTrace(e);
			} catch (CertificateException e) {
				hurlStack  = new HurlStack();
				ThrowableExtension.printStackTrace(e);
			} catch (KeyManagementException e) {
				hurlStack  = new HurlStack();
				ThrowableExtension.printStackTrace(e);
			} catch (IOException e) {
				hurlStack  = new HurlStack();
				ThrowableExtension.printStackTrace(e);
			}finally {
				if(hurlStack  == null){
					hurlStack  = new HurlStack();
				}
			}
			
			Network network = new BasicNetwork(hurlStack);
			File rootCache = new File(context.getCacheDir(), "AppBase");
			// 10 × 1024 × 1024 = 10,485,760 bytes of cache under cacheDir/AppBase, and two network
			// dispatcher threads.
			requestQueue = new RequestQueue(new DiskBasedCache(rootCache,
					10 * 1024 * 1024), network, 2);
			requestQueue.start();
			// Must come after requestQueue is assigned, since clearCache does nothing while the
			// queue is null.
			checkCacheExpiry(context);
		}

		return requestQueue;
	}

	public void clearCache() {
		if (requestQueue != null) {
			Cache httpCache = requestQueue.getCache();
			if (httpCache != null) {
				httpCache.clear();
			}
		}
	}

	public void shutdown() {
		if (requestQueue != null) {
			// The filter matches everything, so every pending request is cancelled; Volley
			// delivers neither a response nor an error for cancelled requests, so their handlers
			// get no message.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
			// Setting this to null makes the next getRequestQueue build a new queue and rerun the
			// cache check.
			requestQueue = null;
		}
	}
	
	private void signatureCheck(Context context){
		try {
			// The package info is looked up and discarded; if the name is not found only a stack
			// trace is printed, and queue setup continues either way.
			String packageName = context.getPackageName();
			context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
