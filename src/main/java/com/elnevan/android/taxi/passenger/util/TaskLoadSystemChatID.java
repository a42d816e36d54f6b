/*
 * Fetches the system chat account from a URL in a string resource and saves it into MyApp's shared
 * preferences under sys_id and sys_phone.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

//获取系统聊天id
public class TaskLoadSystemChatID implements Runnable, Constant
{
	Context  mContext;
	MyApp    myApp;
	public TaskLoadSystemChatID(Context context)
	{
	    mContext = context; 	
	    myApp = (MyApp)((Activity) context).getApplication();
	    Log.d(TAXI_PASSENGER,"Thread TaskCheckNewsVersion started...");
	}
	
	public void run()
	{
		if(Thread.currentThread().isInterrupted())
			return;
		HttpClient httpclient = new DefaultHttpClient();
		
		String url = mContext.getResources().getString(R.string.system_chat_id_url);
		Log.d(TAXI_PASSENGER, "url:" + url);
		
		HttpGet request = new HttpGet(url);
		try
		{
			// Get the response
			String response = httpclient.execute(request,new BasicResponseHandler());
			Log.d(TAXI_PASSENGER,"response text:"+response);

			// A non-blank reply is split on "@", so "8@123" stores sys_id "8" and sys_phone "123".
			// A reply with no "@" makes temp[1] throw before commit, so neither key is written,
			// and the catch only prints the trace.
			if(response != null && !response.trim().equals(""))
			{
				String temp[] = response.trim().split("@");

				SharedPreferences.Editor editor = myApp.prefs.edit();
				editor.putString("sys_id", temp[0]);
				editor.putString("sys_phone", temp[1]);
				editor.commit();
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
