/*
 * Asks the server whether a request was sent and answered for one reservation order, and reports
 * the answer to the ActivityReservationDetail handler. The constructor requires the context to be
 * that activity. run builds a GET URL from a string resource, the passenger id, the account
 * credentials and the order id, then executes it. Its finally block posts exactly one Message,
 * whose code depends on the outcome.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservationDetail;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskIfSendRequestAndReply implements Runnable, Constant
{
	private Context  mContext;
	private MyApp    myApp;
	private ActivityReservationDetail activityReservation;
	private int      reservationOrderId;
	
			
     public  TaskIfSendRequestAndReply(Context context, int reservationOrderId)
	 {
	     this.mContext = context; 	
	     activityReservation = (ActivityReservationDetail)mContext;
	     myApp = (MyApp)activityReservation.getApplication();
	     this.reservationOrderId=reservationOrderId;
	     Log.d(TAXI_PASSENGER,"Thread TaskIfSendRequestAndReply started...");
	 }
		
	public void run()
	{
		if(Thread.currentThread().isInterrupted())
			return;
		
		HttpClient httpclient = new DefaultHttpClient();
		
		String Url = mContext.getResources().getString(R.string.query_if_sent_request_and_reply_url);
		Url+="?";
		Url+="passenger_id="+myApp.getPassengerId();
		Url+="&phone_num="+myApp.getAccount()[1]+"&password="+MD5.makeMD5Str(myApp.getAccount()[2]);;
		Url+="&reservation_order_id="+reservationOrderId;
		
		// 日志中隐藏密码
		Log.d(TAXI_PASSENGER,"Url:"+Url.replaceAll("password=[^&]*", "password=***"));

		HttpGet request = new HttpGet(Url);
		Message msg = new Message(); 
		// 1102 is the default and stays when the reply is null or "error". A usable reply changes
		// it to 1101, and an HTTP or I/O exception to 1103.
		msg.what=1102;
		
		try 
		{
			String response = httpclient.execute(request,new BasicResponseHandler());
			Log.d(TAXI_PASSENGER,"response text:"+response);
			
			if(	(response !=null) && !response.trim().equals( "error"))  
			{
			    // The code is set before parsing, so if parseInt below fails, finally still sends
			    // 1101, but with no data attached, and the exception leaves run.
			    msg.what=1101;

				String [] responseArray=response.trim().split(",");
				
				Bundle b=new Bundle();
				
				// A two-field reply such as "17,yes" gives request_p2p_id 17 and result "yes". Any
				// other field count passes the whole trimmed reply as the result, with no id.
				if(responseArray.length==2)
				{
					b.putString("query_if_sent_request_and_reply_result", responseArray[1]);
					b.putInt("request_p2p_id", Integer.parseInt(responseArray[0]));
				}
				else
				{
					b.putString("query_if_sent_request_and_reply_result", response.trim());
				}
				
				msg.setData(b);
			}
		}catch(ClientProtocolException e)
		{
			e.printStackTrace();
			msg.what=1103;
		}catch(IOException e)
		{
			e.printStackTrace();
			msg.what=1103;
		} finally
		{
			activityReservation
			.getHandler()
			.sendMessage(msg); 		
		}
	}
}
