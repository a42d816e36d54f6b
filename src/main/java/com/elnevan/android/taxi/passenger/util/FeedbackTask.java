/*
 * Submits the passenger's feedback text through an HTTP GET and reports the result to the
 * ActivityFeedbacking handler. The query holds the passenger id and the UTF-8 encoded feedback. It
 * adds the real name and phone only when they differ from the name_hint and phone_hint resource
 * strings. The message is always sent from finally: 302 when the trimmed body is "ok", 304 on any
 * exception, and 301 otherwise.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityFeedbacking;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * FeedbackTask:意见反馈线程
 */
public class FeedbackTask implements Runnable, Constant {
	private Context mContext;
	private String feedbackContent;
	private ActivityFeedbacking activityFeedbacking;
	private MyApp myApp;
	
	public FeedbackTask(Context context, String content){
		mContext=context;
		feedbackContent=content;
		
		activityFeedbacking=(ActivityFeedbacking)mContext;
		myApp=(MyApp)activityFeedbacking.getApplication();
	
		Log.d("TAXI_PASSENGER","Thread FeedbackTask started...");
	}

	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {

	    	HttpClient httpclient = new DefaultHttpClient();  
	    	String url=mContext.getResources().getString(R.string.feedback_url);
	    	url+="?passenger_id="+myApp.getPassengerId();    	
	    	// This placeholder is kept if UTF-8 encoding throws. In that case the real name is
	    	// also left out, since both encodings share one try block.
	    	String encodedContentStr="encode_error";
	    	try {
				encodedContentStr=URLEncoder.encode(feedbackContent,"utf-8");
	    		if(!myApp.getAccount()[0].equals(activityFeedbacking.getResources().getString(R.string.name_hint))){
	    			url+="&real_name="+URLEncoder.encode(myApp.getAccount()[0],"utf-8");
	    		}
	    	} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	    	if(!myApp.getAccount()[1].equals(activityFeedbacking.getResources().getString(R.string.phone_hint))){
	    		// The phone number is appended without URL encoding, unlike the name and the
	    		// feedback text.
	    		url+="&phone_num="+myApp.getAccount()[1];
	    	}
	    	
	    	url+="&feedback_content="+encodedContentStr;
	    	Log.d ("TAXI_PASSENGER","url:"+url);
	    	        
	    	HttpGet request = new HttpGet(url);
	    	
	        Message readCurrentOrderMsg=new Message();
	        readCurrentOrderMsg.what=301;
	        try{
		        // Status codes of 300 and above make BasicResponseHandler throw, so they are
		        // reported as 304 rather than 301.
		        String response = httpclient.execute(request, new BasicResponseHandler()); 
		        Log.d("TAXI_PASSENGER", "response text:"+response);
	        	
		        if(response!=null && response.trim().equals("ok")){
		        	readCurrentOrderMsg.what=302;
		        }
	        	
	    	}catch (ClientProtocolException e) {
	    		e.printStackTrace();
	    		readCurrentOrderMsg.what=304;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	readCurrentOrderMsg.what=304;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	readCurrentOrderMsg.what=304;
	        } finally{
	        	httpclient.getConnectionManager().shutdown();
	        	activityFeedbacking.getHandler().sendMessage(readCurrentOrderMsg);
	        }
		}
	}
}
