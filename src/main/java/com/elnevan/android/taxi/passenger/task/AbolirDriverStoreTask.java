/*
 * Sends a GET request to remove a driver from the current passenger's saved drivers, then reports
 * the outcome to the calling activity's handler as a Message code. The URL is the api_http_url
 * resource plus the passenger and driver ids. The request runs on a one-off HttpClient whose
 * connections are shut down in the finally block, and the JSON Result is mapped to a code. The
 * fromActivity string picks the activity class to cast to, so the context passed in must be an
 * instance of the class that string names.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityCollectList;
import com.elnevan.android.taxi.passenger.activity.ActivitycarDetails;
import com.elnevan.android.taxi.passenger.activity.Activityqxorder;
import com.elnevan.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.elnevan.android.taxi.passenger.activity.StatusFinishOrder;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消收藏司机
 */
public class AbolirDriverStoreTask implements Runnable,Constant {

	Context mContext;
	
	MyApp myApp;
	
	Activity activity;
	
	private String driverId;
	private String fromActivity;
	
	public AbolirDriverStoreTask(Context context,String driverId,String fromActivity) {
		super();
		this.mContext = context;
		// The context must be an Activity, because both the application lookup and the activity
		// field depend on this cast.
		this.myApp = ((MyApp) ((Activity)mContext).getApplication());
		this.activity = (Activity)context;
		this.driverId = driverId;
		this.fromActivity = fromActivity;

		Log.d("TAXI_PASSENGER", "Thread AbolirDriverStoreTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			
			Passenger curPassenger = myApp.getCurPassenger();

			HttpClient httpclient = new DefaultHttpClient();
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			
			url += "&module=User&action=AbolirDriverStore" + "&userID="
					+ curPassenger.getId() + "&driversID="+driverId;
			
			System.out.println("url:" + url);

			// 返回值
			Message msg = new Message();

			try {
				HttpGet request = new HttpGet(url);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);

				// debug
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				
				// 10000 is the default, so an unparseable body, a missing Result or an
				// unrecognised Result value all report 10000.
				msg.what = 10000;
				// A body containing "error" anywhere, not only an exact match, is treated as
				// failure.
				if (response.indexOf("error") > -1) { 
					msg.what = 10000; 
				} else { 
					//解析JSON
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("Result")) {
							String result = jsonObj.getString("Result");
							
							// Only two Result values change the code: US0015 gives 41103 and
							// US0016 gives 41104.
							if(result.equals("US0015")){
								msg.what = 41103;
							} else if(result.equals("US0016")){
								msg.what = 41104;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 10000;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 10000;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			
			// A fromActivity value outside these five names sends nothing, so the caller receives
			// no result.
			if(fromActivity.equals("MyOrderHistoryListActivity")){
				((MyOrderHistoryListActivity)activity).getHandler().sendMessage(msg);
			} else if(fromActivity.equals("ActivityCollectList")){
				((ActivityCollectList)activity).getHandler().sendMessage(msg);
			} else if(fromActivity.equals("ActivitycarDetails")){
				((ActivitycarDetails)activity).getHandler().sendMessage(msg);
			} else if(fromActivity.equals("Activityqxorder")){
				((Activityqxorder)activity).getHandler().sendMessage(msg);
			} else if(fromActivity.equals("StatusFinishOrder")){
				((StatusFinishOrder)activity).getHandler().sendMessage(msg);
			}
		}
	}
	
}
