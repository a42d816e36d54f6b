/*
 * Fetches the server's current news version and compares it with the float saved in preferences
 * under "news_version". If the server value is higher, it sets myApp.hadNewNews and stores the
 * number in myApp.news_version. It sends nothing to any activity, so callers must read those MyApp
 * fields after the task has run.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskCheckNewsVersion implements Runnable, Constant {

	Context mContext;
	MyApp myApp;

	public TaskCheckNewsVersion(Context context) {
		mContext = context;
		// The context must be an Activity whose application is MyApp.
		myApp = (MyApp) ((Activity) context).getApplication();
		Log.d("TAXI_PASSENGER", "Thread TaskCheckNewsVersion started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.system_news_version_url);
		
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);

			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// An empty reply is skipped, and a non-numeric one makes parseFloat throw
				// NumberFormatException, which the general catch below swallows.
				if (response != null && !response.trim().equals("")) {
					//版本信息有效
					Float i = Float.parseFloat(response);
					// A missing preference counts as 0.0, so on first run a reply of "1.2" counts
					// as new. An equal value leaves the flag alone, and this task never resets the
					// flag to false.
					if(i > myApp.prefs.getFloat("news_version", 0.0f)){
						//有新版本
						myApp.hadNewNews = true;
						myApp.news_version = i;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}

	}

}
