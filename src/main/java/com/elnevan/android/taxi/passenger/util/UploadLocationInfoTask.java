/*
 * Reports the passenger's current coordinates to the server from the location service with a GET
 * request. run appends passenger_id from MyApp and the lati and longi values to the configured
 * upload URL. The outcome is only logged, with "ok" counted as success, and nothing is sent back
 * to the service.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadLocationInfoTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	ServiceBdLocation service;
	double longi;
	double lati;

	public UploadLocationInfoTask(Context context, double _longi, double _lati) {
		mContext = context;
		// The context must be the ServiceBdLocation itself, since its application supplies MyApp.
		service = (ServiceBdLocation) mContext;
		myApp = (MyApp) service.getApplication();
		longi = _longi;
		lati = _lati;
		Log.d("TAXI_PASSENGER", "Thread UploadLocationInfoTask started...");

	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.upload_location_url);
			// Doubles are appended by string concatenation, so 31.2 and 121.5 give
			// "&lati=31.2&longi=121.5", while very small values appear in exponent form, such as
			// 1.0E-4.
			Url += "?passenger_id=" + myApp.getPassengerId() + "&lati=" + lati
					+ "&longi=" + longi;
			Log.d("TAXI_PASSENGER", "Url:" + Url);
			HttpGet request = new HttpGet(Url);
			try {

				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					if (response.trim().equals("ok")) {
						Log.d("TAXI_PASSENGER", "upload location infomation success");
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

}
