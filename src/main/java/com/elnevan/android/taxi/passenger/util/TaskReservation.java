/*
 * Submits a reservation order built from MyApp's stored detail array as HTTP GET parameters. It
 * treats a reply made of digits with a positive value as the new reservation id. The handler of
 * ActivityReservationSubmit gets 19 with the id in a Bundle, 20 for any other reply and 21 when
 * the HTTP call fails.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservationSubmit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskReservation implements Runnable, Constant {

    Context mContext;
    ActivityReservationSubmit activityReservationSubmit;
    MyApp myApp;

    public TaskReservation(Context context) {
        this.mContext = context;
        this.activityReservationSubmit = (ActivityReservationSubmit) mContext;
        this.myApp = (MyApp) activityReservationSubmit.getApplication();
        Log.d("TAXI_PASSENGER", "Thread TaskReservation started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.send_reservation_order_url);
            try {
                // Indices 0 to 7 map, in order, to use_time, from_addr, destination, is_share,
                // request_filter, the two start coordinates and tips. Only the two addresses are
                // URL-encoded as UTF-8.
                String[] reservationDetail = myApp.getReservationOrderDetail();
                url += "?passenger_id=" + myApp.getPassengerId();
                url += "&use_time=" + reservationDetail[0];
                url += "&from_addr=" + URLEncoder.encode(reservationDetail[1], "utf-8");
                url += "&destination=" + URLEncoder.encode(reservationDetail[2], "utf-8");
                url += "&is_share=" + reservationDetail[3];
                url += "&request_filter=" + reservationDetail[4];
                url += "&from_addr_lati=" + reservationDetail[5];
                url += "&from_addr_longi=" + reservationDetail[6];
                url += "&tips=" + reservationDetail[7];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.d("TAXI_PASSENGER", "url:" + url);
            HttpGet request = new HttpGet(url);
            Message msg = new Message();
            msg.what = 20;
            try {
                //先清理掉由于发送订单需要携带的订单数据
                myApp.setReservationOrderDetail(null);
                String response = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);

                //为空表示http访问返回的是空，多半时查询失败
                if (response != null) {
                    response = response.trim();
                    // The whole trimmed reply must be digits: "123" gives 19 with id 123, while
                    // "0" or "ok" leaves 20.
                    Pattern pattern = Pattern.compile("[0-9]+");
                    if(pattern.matcher(response).matches() && Integer.parseInt(response) > 0) {
                        Log.i("TAXI_PASSENGER", "----new reservation id:" + response);
                        msg.what = 19;

                        Bundle b = new Bundle();
                        // The handler reads the id from the key "new_reservation_id".
                        b.putInt("new_reservation_id", Integer.parseInt(response));
                        msg.setData(b);
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                msg.what = 21;
            } catch (IOException e) {
                e.printStackTrace();
                // Protocol errors and IO errors both report 21.
                msg.what = 21;
            } finally {
                // Exactly one message is sent per run, whatever the outcome.
                activityReservationSubmit.getHandler().sendMessage(msg);
            }
        }
    }
}
