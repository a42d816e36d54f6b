/*
 * Asks the server by HTTP GET to add a driver to the current passenger's stored drivers, using the
 * passenger id from MyApp and the given driver id. It sends the outcome to the screen named by
 * fromActivity. Four screens are handled, each through a cast of the context, so the context must
 * be the activity whose class name is passed. US0013 becomes 41101 and US0014 becomes 41102; other
 * replies give 10000.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivitycarDetails;
import com.elnevan.android.taxi.passenger.activity.Activityqxorder;
import com.elnevan.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.elnevan.android.taxi.passenger.activity.StatusFinishOrder;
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
 * 收藏司机
 * 
 */

public class StoreDriversTask implements Runnable, Constant {
    Context mContext;
    MyApp myApp;
    Activity activity;
    private String driverId;
    private String fromActivity;



    public StoreDriversTask(Context context,String driverId,String fromActivity) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;
        this.driverId = driverId;
        this.fromActivity = fromActivity;
        Log.d("TAXI_PASSENGER", "Thread StoreDriversTask started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            // A current passenger must be set in MyApp before run, as its id goes into the URL.
            Passenger passenger = myApp.getCurPassenger();
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.api_http_url);
            url += "&module=User&action=StoreDrivers&userID="+passenger.getId()+"&driversID="+driverId;
            System.out.println("url:" + url);
            Message msg = new Message();

            try {
                HttpGet request = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpclient.execute(request, responseHandler);
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                // Assigned only once a response arrives. If execute throws, what keeps the Message
                // default of 0.
                msg.what = 10000;
                if (response.indexOf("error") > -1) {
                    msg.what = 10000;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A reply without Result, or with a code other than the two below, keeps
                        // 10000. For example, {"Result":"US0014"} gives 41102.
                        if (jsonObj.has("Result")) {
                            String result = jsonObj.getString("Result");
    						if (result.equals("US0013")){
    							msg.what = 41101;
    						}else if (result.equals("US0014")) {
    							msg.what = 41102;
    						}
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
            
            // fromActivity is compared with simple class names; an unlisted name sends nothing.
            if(fromActivity.equals("MyOrderHistoryListActivity")){
            	((MyOrderHistoryListActivity) activity).getHandler().sendMessage(msg);
            }else if(fromActivity.equals("ActivitycarDetails")){
            	((ActivitycarDetails) activity).getHandler().sendMessage(msg);
            }else if(fromActivity.equals("Activityqxorder")){
            	((Activityqxorder) activity).getHandler().sendMessage(msg);
            }else if(fromActivity.equals("StatusFinishOrder")){
            	((StatusFinishOrder) activity).getHandler().sendMessage(msg);
            }
        }
    }
}
