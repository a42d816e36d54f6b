/*
 * Tells the server that the passenger has seen a driver accept a reservation. run sends a GET with
 * the passenger id, account phone, hashed password and reservation order id. On an "ok" body it
 * posts message 51 to ActivityReservationDetail's handler. Any other body or a network error sends
 * nothing, so the activity gets no signal of failure.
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

public class TaskDriverAcceptedKnown implements Runnable, Constant {
	Context mContext;
	ActivityReservationDetail activityConfirmingCar ;
	MyApp myApp;
	private int reservationOrderId;
	
	public TaskDriverAcceptedKnown(Context context,int reservationOrderId){
		this.mContext=context;
		// The context must be an ActivityReservationDetail, or this cast throws at construction.
		activityConfirmingCar=(ActivityReservationDetail)mContext;
		myApp=(MyApp)activityConfirmingCar.getApplication();
		this.reservationOrderId=reservationOrderId;
        Log.d("TAXI_PASSENGER", "Thread TaskDriverAcceptedKnown started...");
	}

	public void run() {
		if(!Thread.currentThread().isInterrupted()){	    			
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.driver_accepted_known_url);
			url+="?passenger_id="+myApp.getPassengerId();
			url+="&phone_num="+myApp.getAccount()[1];
			url+="&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
			url+="&reservation_order_id="+reservationOrderId;
			// Only the password value, up to the next '&', is masked in the log.
			Log.d("TAXI_PASSENGER", "url:"+url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			
			// 创建ResponseHandler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			
			try {
				// BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
				// for status codes of 300 and above, so those go to the first catch.
				String response = httpclient.execute(request,responseHandler); 
				Log.d("TAXI_PASSENGER", "response text:"+response);
	    	
            	if (response != null&&response.trim().equals("ok")) {
            		Message msg = new Message();
            		msg.what = 51;
            		activityConfirmingCar.getHandler().sendMessage(msg);
    				Log.i("TAXI_PASSENGER","-----已设置司机接单已读-----");
    			}
	        	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
