/*
 * Sends a GET to the reservation_request_cancel_has_known_url address for one reservation order.
 * The request carries passenger id, phone number, hashed password and the order id. It runs on a
 * worker thread and posts code 9001 to ActivityReservationDetail's handler only when the reply is
 * not "error". Failures are only printed, so in those cases the activity receives no message.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservationDetail;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskCancelHasKnown implements Runnable, Constant {

	private Context mContext;
	private ActivityReservationDetail activityReservation;
	private MyApp myApp;
	private int reservationOrderId;

	/**
	 * The context must be an ActivityReservationDetail, because the handler is taken from that
	 * type in run.
	 */
	public TaskCancelHasKnown(Context context,int reservationOrderId) {
		mContext = context;
		activityReservation = (ActivityReservationDetail) mContext;
		myApp = (MyApp) activityReservation.getApplication();
		this.reservationOrderId = reservationOrderId;
		Log.d("TAXI_PASSENGER", "Thread TaskCancelHasKnown started...");
	}
	
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.reservation_request_cancel_has_known_url);
			Url += "?passenger_id=" + myApp.getPassengerId();
			Url += "&phone_num=" + myApp.getAccount()[1];
			Url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			// The id is appended as a decimal int, so 42 gives "&reservation_order_id=42".
			Url += "&reservation_order_id=" + reservationOrderId;			
			// the password hash is masked in the log
			Log.d("TAXI_PASSENGER", "Url:" + Url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(Url);
			
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// Only the trimmed literal "error" is rejected, so an empty body also produces
				// 9001.
				if (response != null && !response.trim().equals("error")) {
					Message msg = new Message();
					msg.what = 9001;//成功
					activityReservation.getHandler().sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				// Neither catch branch sends a message, so the activity must not wait for one
				// after a network or status failure.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

}
