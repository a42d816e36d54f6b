/*
 * Fetches the current passenger's wallet summary by HTTP GET and copies its money, card, gold-bean
 * and coupon counts onto the passenger held by MyApp. Both constructors cast the context to
 * Activity and its application to MyApp, so an Activity of that app must be passed. run builds the
 * URL from the api_http_url resource and the current passenger's id, so a current passenger must
 * already be set. The outcome goes to MyAcountWalletActivity's handler as a Message, and only when
 * the two-argument constructor was given a non-null fromActivity.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.MyAcountWalletActivity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取数据
 * 
 */

public class GetWalletDetailTask implements Runnable, Constant {
    /**
     * Must be an Activity: run reads resources through it and, when fromActivity is set, casts it
     * to MyAcountWalletActivity to reach its handler.
     */
    Context mContext;
    MyApp myApp;
    /**
     * Stays null with the one-argument constructor, which turns off the final handler message; run
     * only tests it against null.
     */
    private String fromActivity;
    private String companyid;



    public GetWalletDetailTask(Context context) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
        companyid = ((Activity) this.mContext).getResources().getString(
                R.string.companyid);
    }
    public GetWalletDetailTask(Context context,String fromActivity) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        Log.d("TAXI_PASSENGER", "Thread GetWalletDetailTask started...");
        companyid = ((Activity) this.mContext).getResources().getString(
                R.string.companyid);

        this.fromActivity = fromActivity;
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            myApp.getCurPassenger();
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.api_http_url);
            url += "&module=User&action=GetUserCashInfo&userId="+myApp.getCurPassenger().getId();
            System.out.println("url:" + url);
            Message msg = new Message();

            try {
                HttpGet request = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpclient.execute(request, responseHandler);
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                // 10000 is the fallback. It stays for an "error" reply, for a body that isn't
                // JSON, and for an empty dataList, because getJSONObject(0) then throws
                // JSONException.
                msg.what = 10000;
                if (response.indexOf("error") > -1) {
                    msg.what = 10000;
                } else {
                    try {
                    	JSONObject jsonObj = new JSONObject(response);
						if (jsonObj != null) {
		                    // Only the first dataList entry is read; any further entries are
		                    // ignored.
		                    JSONArray array = jsonObj.getJSONArray("dataList");
		                    JSONObject obj = array.getJSONObject(0);
		                    Passenger mPassenger = myApp.getCurPassenger();
		                    // Each field is copied only when its key is present. A reply carrying
		                    // only Money updates the balance and keeps the passenger's earlier
		                    // card, bean and coupon counts.
		                    if (obj.has("Money")) {
								String Money = obj.getString("Money");
								mPassenger.setRMBMoney(Money);
							}
		                    if (obj.has("CardCounts")) {
		                    	String CardCounts = obj.getString("CardCounts");
		                    	mPassenger.setCardCounts(CardCounts);
		                    }
		                    if (obj.has("Kingtou")) {
		                    	String Kingtou = obj.getString("Kingtou");
		                    	mPassenger.setKingdouNum(Kingtou);
		                    }
		                    if (obj.has("CoupoCounts")) {
		                    	String CoupoCounts = obj.getString("CoupoCounts");
		                    	mPassenger.setCoupoCounts(CoupoCounts);
		                    }
		                    
		                    // 20006 is set only after the present fields are copied and the
		                    // passenger is stored back. The activity therefore sees it only with
		                    // the updated values already in MyApp.
		                    myApp.SetCurPassenger(mPassenger);
		                    msg.what = 20006;
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // If execute threw, msg.what is still the Message default of 0, since 10000 is
            // assigned only after a response arrives.
            if (fromActivity != null) {
				((MyAcountWalletActivity) mContext).getHandler().sendMessage(
						msg);
			}
        }
    }
}
