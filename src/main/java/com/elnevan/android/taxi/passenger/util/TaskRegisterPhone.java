/*
 * Fetches a value from the configured phone URL by HTTP GET and saves the trimmed, non-empty reply
 * body in MyApp's SharedPreferences under "register_phone". No message is posted: failures are
 * only printed and leave the stored value as it was.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskRegisterPhone implements Runnable, Constant {

    Context mContext;
    ActivityRegister activityRegister;
    MyApp myApp;

    public TaskRegisterPhone(Context context) {
        this.mContext = context;
        this.activityRegister = (ActivityRegister) mContext;
        this.myApp = (MyApp) activityRegister.getApplication();
        Log.d("TAXI_PASSENGER", "Thread TaskRegister started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.register_phone_passenger_url);
            Log.d("TAXI_PASSENGER", "url:" + url);
            HttpGet request = new HttpGet(url);
            try {
                String response = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);

                // A null or blank body leaves the earlier stored value untouched.
                if (response != null && !response.trim().equals("")) {
                    response = response.trim();

                    //访问成功，保存在SharedPreferences
                    SharedPreferences.Editor editor = myApp.prefs.edit();
                    editor.putString("register_phone", response);
                    // commit() writes synchronously, which this worker thread can afford.
                    editor.commit();

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
