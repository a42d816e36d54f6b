/*
 * Fetches, by HTTP GET, the list of ride-share companions for one reservation and rebuilds the
 * companion list of ActivityReservationDetail from the JSON reply. Each array element is a
 * comma-separated string that becomes one HashMap. run() posts exactly one message to the
 * activity's handler: 3101 when parsing completes, 3102 when the server answers "error" or the
 * JSON is invalid, and 3103 when the HTTP call fails. The context must be an
 * ActivityReservationDetail.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityReservationDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class TaskQueryShareCarFriends implements Runnable, Constant {
    private Context mContext;
    private ActivityReservationDetail activityReservation;
    private MyApp myApp;
    private int reservationOrderId;

    /**
     * 构造函数
     * @param context
     * @param reservationOrderId
     */
    public TaskQueryShareCarFriends(Context context, int reservationOrderId) {
        this.mContext = context;
        this.activityReservation = (ActivityReservationDetail) mContext;
        this.myApp = (MyApp) activityReservation.getApplication();
        this.reservationOrderId = reservationOrderId;
        Log.d("TAXI_PASSENGER", "Thread TaskQueryShareCarFriends started...");
    }

    @Override
    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            //拼接发送到服务器的请求URL
            HttpClient httpclient = new DefaultHttpClient();
            String Url = mContext.getResources().getString(R.string.query_share_car_friends_url);
            // The query carries the passenger id, account element 1 as the phone, the MD5 of
            // account element 2 and the reservation id, and these values are appended without URL
            // encoding.
            Url += "?passenger_id=" + myApp.getPassengerId()
                    + "&phone_num=" + myApp.getAccount()[1]
                    + "&password=" + MD5.makeMD5Str(myApp.getAccount()[2])
                    + "&reservation_order_id=" + reservationOrderId;

            // The log line masks the password value up to the next "&".
            Log.d("TAXI_PASSENGER", "Url:" + Url.replaceAll("password=[^&]*", "password=***"));
            HttpGet request = new HttpGet(Url);

            // The message starts at 3102, so an "error" body or invalid JSON reaches the handler
            // with that code.
            Message msg = new Message();
            msg.what = 3102;
            try {
                String response = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);

                //如果查询友邻乘车队友失败，则返回error
                if (response == null || response.trim().equals("error")) {
                    //为空表情http访问返回的是空，多半时查询失败

                }
                //请求正确返回的是json
                else {
                    try {
                        JSONArray array = new JSONArray(response);
                        //首先清空友邻乘车队友列表
                        activityReservation.setListShareCarFriends(new ArrayList<HashMap<String, String>>());

                        for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
                            //一个乘客信息，各字段以逗号分隔
                            String[] strArray = array.opt(i).toString().split(",");
                            HashMap<String, String> detailMap = new HashMap<String, String>();
                            detailMap.put("relation_p2p_id", strArray[0]);//relation_p2p_id 大列表条目的标识
                            detailMap.put("passenger_id", strArray[1]);
                            // The image_type key is left out of the map when its field is empty.
                            if (strArray[2] != null && !strArray[2].equals("")) {
                                detailMap.put("image_type", strArray[2]);
                            }
                            detailMap.put("name", strArray[3]);
                            detailMap.put("type", strArray[4]);
                            detailMap.put("distance", strArray[5]);
                            detailMap.put("one_sentence", strArray[6]);
                            // A label is stored only when there are exactly eight fields. Because
                            // split drops trailing empty strings, a row ending in "," yields seven
                            // fields and an empty label.
                            if (strArray.length == 8 && strArray[7] != null && !strArray.equals("")) {
                                detailMap.put("label", strArray[7]);
                            }
                            else {
                                detailMap.put("label", "");
                            }
                            activityReservation.getListShareCarFriends().add(detailMap);
                        }
                        //程序执行到这里说明返回数据解释没有什么意外
                        msg.what = 3101;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // Protocol errors and IO errors both report 3103.
                msg.what = 3103;
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = 3103;
            } finally {
                // The finally block sends exactly one message per run, whatever the outcome.
                activityReservation.getHandler().sendMessage(msg);
            }
        }
    }
}
