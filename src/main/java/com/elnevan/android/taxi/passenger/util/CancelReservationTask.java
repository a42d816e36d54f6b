/*
 * Cancels one reservation order through an HTTP GET and reports the result to the
 * ActivityReservationCancel handler. The URL is a string resource followed by the passenger id,
 * the reservation id given to the constructor, the account phone number and an MD5 digest of the
 * account password. The message is always sent from the finally block. It carries 2101 when the
 * trimmed body is exactly "ok", 2103 on any exception, and 2102 otherwise.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservationCancel;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * CancelReservationTask:取消预约订单线程
 */
public class CancelReservationTask implements Runnable, Constant {
	private Context mContext;
	private int orderId;
	private ActivityReservationCancel activityReservationCancel;
	private MyApp myApp;
	
	public CancelReservationTask(Context context, int orderId){
		mContext=context;
		this.orderId=orderId;
		
		activityReservationCancel=(ActivityReservationCancel)mContext;
		myApp=(MyApp)activityReservationCancel.getApplication();
	
		Log.d("TAXI_PASSENGER","Thread CancelReservationTask started...");
	}

	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {

	    	//1.发送取消预约订单命令
	    	HttpClient httpclient = new DefaultHttpClient();  
	    	
	    	String url=mContext.getResources().getString(R.string.cancel_reservation_order_url);
	    	url+="?passenger_id="+myApp.getPassengerId();
	    	url+="&reservation_order_id="+orderId;
	    	url+="&phone_num="+myApp.getAccount()[1];
	    	
	    	// The password goes into the query as its MD5 digest rather than as typed, and the log
	    	// line below masks the whole password parameter.
	    	url+="&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
	    	
	    	//日志中隐藏密码
	    	Log.d("TAXI_PASSENGER","url:"+url.replaceAll("password=[^&]*", "password=***"));
	    	        
	    	HttpGet request = new HttpGet(url);
	    	
	        Message readMyOrderMsg=new Message();
	        readMyOrderMsg.what=2102;
	        try{
		        // BasicResponseHandler throws for status codes of 300 and above, so a non-success
		        // status ends in the catch blocks as 2103 rather than 2102.
		        String response = httpclient.execute(request, new BasicResponseHandler()); 
		        Log.d("TAXI_PASSENGER", "response text:"+response);
	        	
		        if(response!=null && response.trim().equals("ok")){
		        	readMyOrderMsg.what=2101;
		        }
		        
	    	}catch (ClientProtocolException e) {
	    		e.printStackTrace();
	    		readMyOrderMsg.what=2103;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	readMyOrderMsg.what=2103;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	readMyOrderMsg.what=2103;
	        } finally{
	        	// The connection manager is shut down before the message is sent, so each run
	        	// releases its own client whatever the outcome.
	        	httpclient.getConnectionManager().shutdown();
	        	activityReservationCancel.getHandler().sendMessage(readMyOrderMsg);
	        }
		}
	}
}
