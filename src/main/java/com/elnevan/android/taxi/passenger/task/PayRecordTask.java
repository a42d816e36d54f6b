/*
 * Reports a payment outcome for an order to the server by HTTP GET, carrying order id, pay status,
 * pay mode and wallet. It then turns the server's Result code into a Message for the screen that
 * started it. run makes a blocking network call. The context must be the Activity named by
 * fromActivity, because the reply is sent through that activity's handler after a cast.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.PayResultActivity;
import com.elnevan.android.taxi.passenger.activity.WallectPayWayActivity;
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
 * 支付记录
 * 
 */

public class PayRecordTask implements Runnable, Constant {
    Context mContext;
    MyApp myApp;
    Activity activity;
    private String wallet;
    private String payStatus;
    private String payModel;
    private String fromActivity;
	private String orderId;



    /**
     * All values are stored as given and appended to the URL unchanged. fromActivity must be
     * non-null, since run calls equals on it after the request.
     */
    public PayRecordTask(Context context,String wallet,String payStatus,String payModel,String fromActivity,String orderId) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;
        this.wallet = wallet;
        this.payStatus = payStatus;
        this.payModel = payModel;
        this.fromActivity = fromActivity;
        this.orderId = orderId;
        Log.d("TAXI_PASSENGER", "Thread PayRecordTask started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            myApp.getCurPassenger();
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.api_http_url);
            url += "&module=Pocket&action=PayRecord&orderID="+orderId+"&payStatus="+payStatus+"&payMode="+payModel+"&wallet="+wallet;
            System.out.println("url:" + url);
            Message msg = new Message();

            try {
                HttpGet request = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpclient.execute(request, responseHandler);
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                // 10000 covers an "error" reply, an unparsable body, a missing Result and any code
                // not listed below. An exception from execute instead leaves the Message default
                // of 0.
                msg.what = 10000;
                if (response.indexOf("error") > -1) {
                    msg.what = 10000;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Result maps one to one: PK0001 to 40001, PK0002 to 40002, PK0006 to
                        // 40006, PK0007 to 40007. For example, {"Result":"PK0006"} yields 40006.
                        String result = jsonObj.getString("Result");
                        if (result.equals("PK0001")) {
                            msg.what = 40001;
                        } else if (result.equals("PK0002")) {
                            msg.what = 40002;
                        }else if (result.equals("PK0006")) {
                            msg.what = 40006;
                        }else if (result.equals("PK0007")) {
                            msg.what = 40007;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including exceptions, so the client's connections are
                // released before the result is dispatched.
                httpclient.getConnectionManager().shutdown();
            }

            // Any fromActivity other than these two simple class names drops the message without
            // telling a screen.
            if(fromActivity.equals("PayResultActivity")){
            	((PayResultActivity) activity).getHandler().sendMessage(msg);
            }else if(fromActivity.equals("WallectPayWayActivity")){
            	((WallectPayWayActivity) activity).getHandler().sendMessage(msg);
            }
        }
    }
}
