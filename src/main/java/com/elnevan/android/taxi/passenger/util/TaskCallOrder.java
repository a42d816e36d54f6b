/*
 * Posts a call-order request for one driver, with the account's phone number, the MD5 string of
 * its password, and the start place stored in MyApp as form fields. fromActivityIndex picks the
 * owning activity: 1 means Activity01, any other value means ActivityDriverDetail, and MyApp is
 * reached through that activity. The server reply is logged.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.Activity01;
import com.elnevan.android.taxi.passenger.activity.ActivityDriverDetail;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class TaskCallOrder implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity01 activity01;
	ActivityDriverDetail activityDriverDetail;
	/**
	 * Any value other than 1 requires the context to be an ActivityDriverDetail, or the
	 * constructor's cast throws.
	 */
	int fromActivityIndex = 1;
	String driverId;
	public TaskCallOrder(Context context,int fromActivityIndex, String driverId) {
		mContext = context;
		this.fromActivityIndex = fromActivityIndex;
		this.driverId = driverId;
		if(fromActivityIndex == 1){
			activity01 = (Activity01) mContext;
			myApp = (MyApp) activity01.getApplication();			
		}else{
			activityDriverDetail = (ActivityDriverDetail) mContext;
			myApp = (MyApp) activityDriverDetail.getApplication();			
		}		
		Log.d("TAXI_PASSENGER", "Thread TaskLogin started...");
	}
	
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.call_order_url);	
			Map<String, String> params = new HashMap<String, String>();
			// Elements 1 and 2 of getAccount() serve as the phone number and the password in every
			// task here.
			params.put("phone_num", myApp.getAccount()[1]);
			params.put("password", MD5.makeMD5Str(myApp.getAccount()[2]));
			params.put("from_addr", myApp.getStartPlace());
			params.put("driver_id", driverId);
			Log.d("TAXI_PASSENGER", "url:" + Url);

			// The code stays 703 unless the POST throws, which switches it to 702.
			Message msg = new Message();
			msg.what = 703;//CallOrder错误
			try {
				// The parameters are form-encoded as UTF-8 by StreamUtil, and any exception it
				// raises is caught by the general handler below.
				String response = StreamUtil.sendHttpClientPOSTRequestString(Url, params,"utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 702;//未知错误
			}
		}

	}
}
