/*
 * Checks whether a URL answers an HTTP HEAD request, either synchronously through isHostReachable
 * or as an AsyncTask. doInBackground passes the first parameter with a 5000 ms timeout for both
 * connect and read. onPostExecute then hands the boolean to the callback given at construction.
 */
package net.wellenia.tools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HostContactTask extends AsyncTask<String, Integer, Boolean>
{

	public interface IContactHostCallback
	{
		void onResult(boolean result);
	}

	public static boolean isHostReachable(String url, int timeout) {
		// Rewrites the first "https" found anywhere in the string, which turns an https scheme
		// into http.
		url = url.replaceFirst("https", "http");
		
		HttpURLConnection con = null;
		try {
			
			Log.i("HostContactTask", "contacting "+url);
			URL u = new URL(url);
		
			con = (HttpURLConnection) u.openConnection();
			Log.i("HostContactTask", "http connection openned.");
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("HEAD");
			int code = con.getResponseCode();	
			
			Log.i("HostContactTask", "contact result: " + code);
			// Any status from 200 through 500 counts as reachable, including 404; 1xx, statuses
			// above 500 and IO failures all give false.
			if ((200 <= code && code <=500)) {
				return true;
			}
		} catch (IOException e) {				
			Log.i("HostContactTask", "contact failed." );	
			e.printStackTrace();
		}	
		return false;
	}

	private IContactHostCallback callback;

	public HostContactTask(IContactHostCallback cb)
	{
		this.callback = cb;
	}

	protected Boolean checkHost(String... params)
	{
		return isHostReachable(params[0],5000);
	}

	protected void notifyResult(Boolean result)
	{
		if (this.callback != null)
			this.callback.onResult(result);

		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		return checkHost(params);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		notifyResult(result);
	}
}
