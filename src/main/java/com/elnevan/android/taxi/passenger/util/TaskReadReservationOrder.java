/*
 * Loads one page of the passenger's reservation orders by HTTP GET and stores the parsed JSON
 * array in MyApp. The activity's handler then gets 22 on success or 23 otherwise. The constructor
 * clears the history orders at once, on the thread that creates the task, before run() starts.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class TaskReadReservationOrder implements Runnable, Constant {

    private Context mContext;
    private ActivityReservation activityReservation;
    private MyApp myApp;
    private String belong;

    public TaskReadReservationOrder(Context context, String belong) {
        this.mContext = context;
        this.activityReservation = (ActivityReservation) mContext;
        this.myApp = (MyApp) activityReservation.getApplication();
        this.belong = belong;
        Log.d("TAXI_PASSENGER", "Thread TaskReadReservationOrder started...");
        //清空之前的历史订单数据
        myApp.setHistoryOrders(null);
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            //拼接发送到服务器的请求URL
            HttpClient httpclient = new DefaultHttpClient();
            String Url = mContext.getResources().getString(R.string.history_reservation_order_url);
            // Element 1 of the latest place is sent as lati and element 0 as longi. The page
            // number comes from MyApp, so the caller must set the page before starting the task.
            Url += "?passenger_id=" + myApp.getPassengerId()
                    + "&phone_num=" + myApp.getAccount()[1]
                    + "&password=" + MD5.makeMD5Str(myApp.getAccount()[2])
                    + "&lati=" + myApp.getLastestPlace()[1]
                    + "&longi=" + myApp.getLastestPlace()[0]
                    + "&page_num=" + myApp.getReservationCurrentPageNum()
                    + "&belong=" + belong
                    + "&type=" + myApp.getQueryType();

            Log.d("TAXI_PASSENGER", "Url:" + Url.replaceAll("password=[^&]*", "password=***"));
            Log.i("TAXI_PASSENGER", "------- 当前请求，第 " + myApp.getReservationCurrentPageNum() + " 页 ----------");
            HttpGet request = new HttpGet(Url);

            Message msg = new Message();
            // The default 23 covers an "error" body, invalid JSON and network failures alike,
            // since none of the catches below changes the code.
            msg.what = 23;
            try {
                String response = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);

                //如果查询预约历史单失败，则返回error
                if (response == null || response.trim().equals("error")) {
                    //为空表情http访问返回的是空，多半时查询失败

                }
                //请求正确返回的是json
                else {
                    try {
                        // The orders are stored only when parsing succeeds; otherwise the value
                        // MyApp held before is left unchanged.
                        myApp.setReservationOrders(new JSONArray(response));
                        msg.what = 22;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Exactly one message is sent per run.
                activityReservation.getHandler().sendMessage(msg);
            }
        }
    }
}
