/*
 * Reloads the current passenger's details from the server and reports the outcome to whichever
 * wallet or credit screen started the task. Both constructors read the company id from resources.
 * Only the two-argument constructor sets fromActivity, which run later uses to pick the receiving
 * activity, so a task built with the one-argument constructor fetches and stores the passenger but
 * posts no message. run needs a current passenger on the application, since its id goes into the
 * GET query, and on success it replaces that passenger with the parsed response.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ExchangeCreditActivity;
import com.elnevan.android.taxi.passenger.activity.MyAcountWalletActivity;
import com.elnevan.android.taxi.passenger.activity.WalletActivity;
import com.elnevan.android.taxi.passenger.entity.Passenger;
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

public class GetClientDetailTask implements Runnable,Constant {
	private String fromActivity;
	private String companyid;
	Context mContext;
	MyApp myApp;
	public GetClientDetailTask(Context mContext) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
		companyid = ((Activity)mContext).getResources().getString(R.string.companyid);
	}
	
	/**
	 * fromActivity must match one of the three names tested at the end of run, and the context
	 * must be that activity, because the context is cast to it before posting.
	 */
	public GetClientDetailTask(Context mContext,String fromActivity) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
		companyid = ((Activity)mContext).getResources().getString(R.string.companyid);
		this.fromActivity = fromActivity;
	}

	@Override
	public void run() {
		
		if(!Thread.currentThread().isInterrupted()){
			
			Passenger curPassenger= myApp.getCurPassenger();			
			HttpClient httpclient = new DefaultHttpClient();		
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			url +="&module=User&action=GetClientDetail&WorkNo";
			url +="="+curPassenger.getId();
			url +="&companyid="+companyid;
			
			System.out.println("url:"+url);
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				String result = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + result);
				result = result.trim();
				// The code becomes 0x2710 once a response arrives; if execute throws first, the
				// message keeps its default code of 0.
				msg.what = 0x2710;
				if(result!=null && result.indexOf("error")>-1){
					msg.what = 0x2710;
				}else{					
					try {
						JSONObject json= new JSONObject(result);
						if(json!=null){
							Passenger passenger = new Passenger(json);
							myApp.SetCurPassenger(passenger);
							// 20006 is set only when the body parsed as JSON and the new Passenger
							// was stored on the application.
							msg.what = 20006;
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
			// A name other than the three tested, or a null name, sends nothing.
			if(fromActivity!=null){
				if(fromActivity.equals("wallectActivity")){
					((WalletActivity)mContext).getHandler().sendMessage(msg);
				}else if(fromActivity.equals("exchangeCredit")){
					((ExchangeCreditActivity)mContext).getHandler().sendMessage(msg);
				}else if(fromActivity.equals("myAcountWallectActivity")){
					((MyAcountWalletActivity)mContext).getHandler().sendMessage(msg);
				}
			}
			
			
		}
		
		
	}

}
