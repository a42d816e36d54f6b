/*
 * Sends an HTTP GET to the confirm-get-on address from the string resources and only logs the
 * response. No message is sent back to ActivityConfirmGetOn, so the activity is told neither of
 * success nor of failure.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityConfirmGetOn;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * ConfirmGetOnTask:提交确认上车响应结果线程
 */
public class ConfirmGetOnTask implements Runnable, Constant {
	Context mContext;
	ActivityConfirmGetOn activityConfirmGetOn;
	MyApp myApp;
	private boolean confirmResult;
	
	public ConfirmGetOnTask(Context context, boolean confirm){
		mContext=context;
		
		activityConfirmGetOn=(ActivityConfirmGetOn)mContext;
		myApp=(MyApp)activityConfirmGetOn.getApplication();
		this.confirmResult=confirm;
		
		Log.d("TAXI_PASSENGER", "Thread ConfirmGetOnTask started...");
	}
	
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {

	    	HttpClient httpclient = new DefaultHttpClient();  
	    	// The URL carries no query parameters, so every run sends the same request.
	    	String url=mContext.getResources().getString(R.string.confirm_get_on_url);
	    	Log.d("TAXI_PASSENGER","url:"+url);
	    	        
	    	HttpGet request = new HttpGet(url);
	    	
	        try{
		        // A status of 300 or above makes BasicResponseHandler throw, and that exception is
		        // caught and only printed.
		        String response = httpclient.execute(request, new BasicResponseHandler()); 
		        Log.d("TAXI_PASSENGER", "response text:"+response);
	        	
		        if(response!=null && response.trim().equals("ok")){
		        	Log.d("TAXI_PASSENGER","confirm_get_on_online_suc");
		        }
		        
	    	}catch (ClientProtocolException e) {
	    		e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	        	// Shutting down the connection manager in finally releases the client whether the
	        	// request succeeded or threw.
	        	httpclient.getConnectionManager().shutdown();
	        }
		}
	}
}
