/*
 * Polls the server with a GET carrying the passenger id and credentials, and posts code 50 to
 * ActivityReservation's handler only when the trimmed reply is exactly "ok". Any other reply,
 * error status or I/O failure is silent. A caller that runs it repeatedly gets one message for
 * each "ok".
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskChkMyDrivers implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	/**
	 * The context must be an ActivityReservation, or the constructor's cast throws
	 * ClassCastException.
	 */
	ActivityReservation activityConfirmingCar;

	public TaskChkMyDrivers(Context context) {
		mContext = context;
		activityConfirmingCar = (ActivityReservation) mContext;
		myApp = (MyApp) activityConfirmingCar.getApplication();
		Log.d("TAXI_PASSENGER", "Thread TaskChkMyDrivers started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(
					R.string.chk_my_drivers_url);
			url += "?passenger_id=" + myApp.getPassengerId();
			url += "&phone_num=" + myApp.getAccount()[1];			
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
		
			// the password hash is masked in the log
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);

			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// Replies such as "no" or an empty body send nothing, so the activity keeps its
				// current state.
				if (response != null && response.trim().equals("ok")) {
					Message msg = new Message();
					msg.what = 50;// 有新回应
					activityConfirmingCar.getHandler().sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				// A non-2xx status reaches this branch as BasicResponseHandler's
				// HttpResponseException.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

}
