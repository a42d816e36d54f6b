/*
 * Fetches the passenger's order history with an HTTP GET on a worker thread, stores the parsed
 * JSONArray in MyApp and tells ActivityHistoryOrders the outcome through its Handler. The
 * constructor clears the stored history first, so MyApp holds null until run has parsed a new
 * reply; the handler message then says whether that worked.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityHistoryOrders;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class ReadHistoryOrderTask implements Runnable, Constant {

	Context mContext;
	ActivityHistoryOrders activityHistoryOrders;
	MyApp myApp;
	/**
	 * The context must be an ActivityHistoryOrders, or this cast throws ClassCastException when
	 * the task is built.
	 */
	public ReadHistoryOrderTask(Context context) {
		mContext = context;
		activityHistoryOrders = (ActivityHistoryOrders) mContext;
		myApp = (MyApp) activityHistoryOrders.getApplication();
		Log.d("TAXI_PASSENGER", "Thread ReadHistoryOrderTask started...");
		// Clearing here means a failed fetch leaves the history null instead of showing the
		// previous list.
		myApp.setHistoryOrders(null);
	}
	
	@Override
	public void run() {
		// Interruption is checked once before the request; an interrupt that arrives during the
		// request does not stop it.
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.history_order_url);
			Url += "?passenger_id=" + myApp.getPassengerId();
			Url += "&phone_num=" + myApp.getAccount()[1];
			Url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			// the password hash is masked in the log
			Log.d("TAXI_PASSENGER", "Url:" + Url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(Url);
			
			// The code starts at 10 and becomes 9 only after the JSON parse succeeds, so every
			// exception path reports 10.
			Message msg = new Message();
			msg.what = 10;//错误

			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// A trimmed body of exactly "error" counts as failure; a non-2xx status makes
				// BasicResponseHandler throw, which lands in the ClientProtocolException branch.
				if (response != null && !response.trim().equals("error")) {
					try {
						myApp.setHistoryOrders(new JSONArray(response));
						msg.what = 9;//成功
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				// Sending from finally means the activity hears back even when the request or the
				// parse throws.
				activityHistoryOrders.getHandler().sendMessage(msg);
			}

		}
	}
}
