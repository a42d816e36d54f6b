/*
 * Fetches a driver's details as JSON by appending the car number to the driver_url resource and
 * issuing an HTTP GET, then stores the parsed object on MyApp and posts message 6 to Activity01.
 * Network, status and JSON errors are only logged, and nothing is posted then.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.Activity01;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadDriverCommentTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	String carNumber;


	public ReadDriverCommentTask(Context context, String carNumber) {
		mContext = context;
		this.carNumber = carNumber;
		// The context must be an Activity01 whose application is MyApp.
		myApp = (MyApp) ((Activity01) mContext).getApplication();

	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		HttpClient httpclient = new DefaultHttpClient();
		String driverUrl = mContext.getResources().getString(R.string.driver_url);
		driverUrl += carNumber;
		HttpGet request = new HttpGet(driverUrl);
		String response = null;
		try {
			response = httpclient.execute(request,new BasicResponseHandler());
			if(null !=response){
				response = response.trim();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(response);
					// Checked after parsing, so an interrupted task neither overwrites MyApp's
					// driver JSON nor posts.
					if (Thread.currentThread().isInterrupted()) {
						Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
						return;
					}
					Message msg = new Message();
					myApp.setDriverJson(jsonObj);
					msg.what = 6;
					((Activity01) mContext).getHandler().sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
