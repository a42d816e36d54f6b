/*
 * Asks the server about new reservation events, sending the passenger id, credentials, the query
 * type and the latest known coordinates. The reply holds two comma-separated flags that set
 * MyApp's "mine has new" and "others has new" markers independently. If either flag is "1", one
 * message with code 500 goes to Activity01's handler. This task only ever sets the markers to true
 * and never clears them.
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskChkNewReservationHint implements Runnable, Constant {

	private Context mContext;
	/**
	 * Despite the field name, this holds an Activity01, and the constructor's cast requires one.
	 */
	private Activity01 activityReservation;
	private MyApp myApp;

	public TaskChkNewReservationHint(Context context) {
		mContext = context;
		activityReservation = (Activity01) mContext;
		myApp = (MyApp) activityReservation.getApplication();
		Log.d("TAXI_PASSENGER", "Thread TaskChkNewReservationHint started...");
	}
	
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.chk_new_reservation_hint_url);
			Url += "?passenger_id=" + myApp.getPassengerId();
			Url += "&phone_num=" + myApp.getAccount()[1];
			Url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			Url += "&type=" + myApp.getQueryType();
			// Index 1 of getLastestPlace() goes out as lati and index 0 as longi, so the array is
			// read as longitude first, then latitude.
			Url += "&lati=" +myApp.getLastestPlace()[1];
			Url += "&longi=" +myApp.getLastestPlace()[0];
			// the password hash is masked in the log
			Log.d("TAXI_PASSENGER", "Url:" + Url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(Url);
			
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null && !response.trim().equals("error")) {
					// "1,0" sets only the mine marker and sends 500; "0,0" sends nothing. "1" or
					// "1,0,1" has the wrong length and is ignored entirely.
					String[] array = response.split(",");
					if (array.length == 2) {
						// Each flag must trim to exactly "1"; any other text, such as "true",
						// counts as no news.
						if (array[0].trim().equals("1")) {
							myApp.setReservationMineHasNew(true);
							Log.i("TAXI_PASSENGER", "-----------------我发布的约车有新申请------------");
						} 
						if (array[1].trim().equals("1")) {
							myApp.setReservationOthersHasNew(true);
							Log.i("TAXI_PASSENGER", "-----------------我申请的约车有新回复------------");								
						}
						// Sending a single message for both flags means the handler must read the
						// MyApp markers to tell which one changed.
						if (array[0].trim().equals("1")
								|| array[1].trim().equals("1")) {
							Message msg = new Message();
							msg.what = 500;// 有新消息
							activityReservation.getHandler().sendMessage(msg);
						}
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
