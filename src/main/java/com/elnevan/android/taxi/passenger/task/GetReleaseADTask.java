/*
 * Downloads the current advertisement for the home screen. run sends one GET built from the base
 * URL, parses the body into an Advertisement and stores it on the application object. It then
 * posts the outcome to HomeActivity's handler, so the context passed in must be a HomeActivity.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.entity.Advertisement;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReleaseADTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	public GetReleaseADTask(Context mContext) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		this.activity = (Activity)mContext;
		Log.d("TAXI_PASSENGER", "Thread GetReleaseADTask started...");
	}

	@Override
	public void run() {
		
		if(!Thread.currentThread().isInterrupted()){
			
			HttpClient httpclient = new DefaultHttpClient();
		
			String url = mContext.getResources().getString(R.string.api_http_url);
			url +="&module=Public&action=GetReleaseAD";
			System.out.println("url:"+url);
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				String result = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + result);
				result = result.trim();
				// Unlike the other tasks, this one treats only a body that is exactly "error"
				// after trimming as a server error, giving 0x2710; anything else is parsed as
				// JSON.
				if(result.equals("error")){
					msg.what = 0x2710;
				}else{		
					System.out.println("response:"+result);
					try {
						JSONObject json= new JSONObject(result);
						if(json!=null){
							Advertisement advertisement = new Advertisement(json);
							myApp.setAdvertisement(advertisement);						
							// 20009 is set only after the parsed advertisement has been stored.
							msg.what = 20009;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} catch (ClientProtocolException e) {
				// Network failures are only logged; the message below is still sent, with its
				// default code 0.
				e.printStackTrace();
			}  catch (IOException e) {
				e.printStackTrace();
			}
			((HomeActivity)activity).getHandler().sendMessage(msg);
			
		}
		
		
	}

}
