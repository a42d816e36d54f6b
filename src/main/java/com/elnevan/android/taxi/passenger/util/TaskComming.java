/*
 * Reports the passenger's position to the server. run first sends a GET to the set_open_time URL
 * with the passenger id. Only if the body trims to "ok" does it start a Timer whose task reads
 * myApp.myLocation and uploads it to the upload_location URL. The type string picks the schedule,
 * and the fields timer, longi, lati and counter i are shared between run and the timer task, which
 * runs on the Timer's own thread. Network and protocol errors are printed and otherwise dropped.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.Activity01;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskComming implements Runnable, Constant {
	Timer timer;
	Context mContext;
	MyApp myApp;
	String type;
	double longi;
	double lati;
	/**
	 * Number of location uploads the timer task has made; once it reaches 30, the next tick
	 * cancels the timer instead of uploading.
	 */
	int i=0;
	public TaskComming(Context context,String type) {
		this.mContext=context;
		// The context must be an Activity01, or this cast throws ClassCastException at
		// construction.
		myApp=(MyApp)((Activity01)mContext).getApplication();
		this.type=type;
        Log.d("TAXI_PASSENGER", "Thread TaskComming started...");
	}

	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){	    			
			// Formatting to six decimals and parsing back shortens the coordinates, e.g.
			// 116.3974512 becomes 116.397451.
			final DecimalFormat dcmFmt = new DecimalFormat("0.000000");
			longi=Double.parseDouble(dcmFmt.format(myApp.myLocation.getLongitude()));
			lati=Double.parseDouble(dcmFmt.format(myApp.myLocation.getLatitude()));
			HttpClient httpclient = new DefaultHttpClient();
			String Url=mContext.getResources().getString(R.string.set_open_time);
			Url+="?id="+myApp.getPassengerId();
			Log.d("TAXI_PASSENGER", "Url:"+Url);
			HttpGet request = new HttpGet(Url);
			// 创建ResponseHandler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				final String response = httpclient.execute(request,responseHandler); 
				Log.d("TAXI_PASSENGER", "response text:"+response);		    	
				// Any body other than "ok" after trimming, or an exception, means no timer is
				// created and no location is sent.
				if(response!=null&&response.trim().equals("ok")){
					TimerTask task = new TimerTask() {
			           public void run() {
			        	   // timer is assigned before schedule is called, so it is already set
			        	   // when the first tick runs here.
			        	   if(i>=30){
			        		   timer.cancel();
			        	   }else{
				        	   longi=Double.parseDouble(dcmFmt.format(myApp.myLocation.getLongitude()));
				        	   lati=Double.parseDouble(dcmFmt.format(myApp.myLocation.getLatitude()));
				        	   HttpClient httpclient = new DefaultHttpClient();
				        	   		String Url=mContext.getResources().getString(R.string.upload_location_url);
									Url+="?passenger_id="+myApp.getPassengerId()
									+"&lati="+lati
									+"&longi="+longi;
									Log.d("TAXI_PASSENGER", "Url:"+Url);
									HttpGet request = new HttpGet(Url);
									// 创建ResponseHandler
									ResponseHandler<String> responseHandler = new BasicResponseHandler();
									try {
										String response = httpclient.execute(request,responseHandler); 
										Log.d("TAXI_PASSENGER", "response text:"+response);		    	
										if(response!=null&&response.trim().equals("ok")){
											Log.d("TAXI_PASSENGER", "upload location infomation success");	
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// The counter grows whether or not the upload succeeded, so
									// failed uploads also count toward the limit of 30.
									i++;
									System.err.println(i);
									// With "here" the timer is cancelled after the first upload,
									// whatever its result.
									if(type.equals("here")){
										timer.cancel();
									}
			        	   }
			           } 
			        };
			        
					// "comming": upload every 30 s (up to 30 times); "here": upload once
					if(type.equals("comming")){
				        timer = new Timer();
				        timer.schedule(task,0,30000);
					}else if(type.equals("here")){
						timer = new Timer();
				        timer.schedule(task,0);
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
