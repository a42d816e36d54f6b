/*
 * Exchanges gold beans for the current passenger by HTTP GET with the passenger id, credit amount
 * and TouType. The outcome is reported through MyApp toasts rather than a handler message. On
 * success it starts a GetClientDetailTask on a new thread to reload the passenger's details,
 * including the bean count.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 兑换金豆
 * 
 */

public class UpdateCreditsTask implements Runnable, Constant {
    Context mContext;
    MyApp myApp;
    Activity activity;
    private String credit;
    private String touType;



    public UpdateCreditsTask(Context context,String credit,String touType) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;
        this.credit = credit;
        this.touType = touType;
        Log.d("TAXI_PASSENGER", "Thread UpdateCreditsTask started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            // A current passenger must be set in MyApp, as its id is read into the URL.
            Passenger passenger = myApp.getCurPassenger();
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.api_http_url);
            // credit and touType are appended as given. Per the KS0005 toast text, a non-integer
            // credit is rejected by the server.
            url += "&module=KongtouStore&action=UpdateCredits&userID="+passenger.getId()+"&credit="+credit+"&TouType="+touType;
            System.out.println("url:" + url);
            Message msg = new Message();

            try {
                HttpGet request = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpclient.execute(request, responseHandler);
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                msg.what = 10000;
                if (response.indexOf("error") > -1) {
                    msg.what = 10000;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String result = jsonObj.getString("Result");
                        // KS0003 starts the detail refresh on its own thread, so this task returns
                        // without waiting for the new balance. KS0004 reports a failed record,
                        // KS0005 an invalid non-integer amount, and KS0008 too few beans. Any
                        // other code, an "error" body or bad JSON shows nothing.
                        if (result.equals("KS0003")) {
                            //兑换成功，更新乘客金豆数量
                            new Thread(new GetClientDetailTask(mContext)).start();
                        } else if (result.equals("KS0004")) {
                            myApp.displayToast("兑换记录失败");
                        } else if (result.equals("KS0005")) {
                            myApp.displayToast("金豆值非法，必须为整型");
                        } else if (result.equals("KS0008")) {
                            myApp.displayToast("金豆不足");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // Only protocol and network failures show the general exchange-failed toast.
                myApp.displayToast("兑换金豆失败");
            } catch (IOException e) {
                e.printStackTrace();
                myApp.displayToast("兑换金豆失败");
            }
        }
    }
}
