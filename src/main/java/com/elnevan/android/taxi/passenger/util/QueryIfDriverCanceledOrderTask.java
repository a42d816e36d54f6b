/*
 * Polls a URL taken from resources over HTTP to learn whether the driver cancelled the pending
 * order, and posts message 18 to Activity01 when so. Each run opens its own client and shuts its
 * connection manager in finally.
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

public class QueryIfDriverCanceledOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity01 activity01;

	public QueryIfDriverCanceledOrderTask(Context context) {
		mContext = context;
		activity01 = (Activity01) mContext;
		myApp = (MyApp) activity01.getApplication();
		Log.d("TAXI_PASSENGER", "Thread QueryIfDriverCanceledOrderTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		HttpClient httpclient = new DefaultHttpClient();
		String url = activity01.getResources().getString(R.string.query_if_driver_canceled_order_url);
		Log.d("TAXI_PASSENGER","url:"+url);
		HttpGet request = new HttpGet(url);
		String response = null;
		try {
			// BasicResponseHandler returns the body for a 2xx status and throws
			// HttpResponseException, a ClientProtocolException, for status 300 or above, which is
			// only logged.
			response = httpclient.execute(request,new BasicResponseHandler());
			Log.d("TAXI_PASSENGER","response text:"+response);
			// The countdown flag is cleared as soon as any body arrives, before the body is
			// checked.
			myApp.setNewOrderCountDown(false);
 
			if(response==null||response.trim().equals("error")||response.trim().equals("forbidden")){
				return;
			}
			// "C": order cancelled by the driver while waiting for approval
			if(response.trim().equals("C")){
				// A "C" reply is acted on only while the app status is 3.
				if(myApp.getAppStatus()==3){			
					Message msg = new Message();
					msg.what = 18;
					activity01.getHandler().sendMessage(msg);
				}
			}
 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}
