/*
 * Fetches the latest published version record and stores it on the application object for the
 * About or home screen. run sends one GET with fixed platform and product parameters and builds a
 * Version from the JSON body. It posts 20005 on success or 0x2710 on an error body.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityAbout;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.entity.Version;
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

public class GetVersionNowTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	public GetVersionNowTask(Context mContext) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		this.activity = (Activity)mContext;
		Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
	}

	@Override
	public void run() {
		
		if(!Thread.currentThread().isInterrupted()){
			myApp.getCurPassenger();			
			HttpClient httpclient = new DefaultHttpClient();		
			String url = mContext.getResources().getString(R.string.api_http_url);
			url +="&module=User&action=GetVesionNow&platform=0";
			url +="&productType=1";
			System.out.println("url:"+url);
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				String result = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + result);
				result = result.trim();
				// The code is set only after a response arrives; a network failure leaves the
				// default code 0.
				msg.what = 0x2710;
				// A body containing "error" anywhere is treated as a failure and not parsed.
				if(result.indexOf("error")>-1){
					msg.what = 0x2710;
				}else{					
					try {
						JSONObject json= new JSONObject(result);
						if(json!=null){
							Version version = new Version(json);
							myApp.setVersion(version);						
							msg.what = 20005;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}  catch (IOException e) {
				e.printStackTrace();
			}
			// The message goes to ActivityAbout's handler when the context is one; otherwise the
			// failed cast, or any other exception here, is caught and the message goes to
			// HomeActivity's handler.
			try{
				((ActivityAbout)activity).getHandler().sendMessage(msg);
			}catch(Exception e){
				((HomeActivity)activity).getHandler().sendMessage(msg);
				e.printStackTrace();
			}
			
			
		}
		
		
	}

}
