/*
 * Asks the server by HTTP GET to send a verification code to a phone number, with type passed as a
 * query value, and forwards the Result code to the screen named by model. model chooses both the
 * handler and the cast: regist, forgetPassword, verficationLogin and bindPhone are handled. The
 * context must be the matching activity. The client's connection manager is shut down on every
 * path before the message is sent.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.MyBaseActivity;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;
import com.elnevan.android.taxi.passenger.activity.BindPhoneActivity;
import com.elnevan.android.taxi.passenger.activity.ForgetPasswordActivity;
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
 * 获取验证码
 * 
 */

public class SendAuthCodeTask implements Runnable, Constant {
    Context mContext;
    MyApp myApp;
    Activity activity;
    private String phoneNum;
    private String model;
    /**
     * Sent unchanged as the type query parameter.
     */
    private int type;

    public SendAuthCodeTask(Context context,String phoneNum,String model,int type) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;
        this.phoneNum = phoneNum;
        this.model = model;
        this.type = type;
        Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.api_http_url);
            url += "&module=Public&action=SendAuthCode&PhoneNo="+phoneNum+"&type="+type;
            System.out.println("url:" + url);
            Message msg = new Message();

            try {
                HttpGet request = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpclient.execute(request, responseHandler);
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                // Only a body that is exactly "error" after trimming counts as failure here. A
                // longer body containing that word is parsed as JSON.
                if (response.equals("error")) {
                    msg.what = 10000;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A JSON object without Result, or a body that isn't JSON, leaves msg.what
                        // at the Message default of 0, not 10000.
                        if (jsonObj.has("Result")) {
                        	String result = jsonObj.getString("Result");
                        	// SM0002 goes straight to 10002. Every other code, for example SM0001,
                        	// is mapped by SMresultEnum.
                        	if (result.equals("SM0002")) {
                        		msg.what = 10002;
                        	}else{
                        		int resultInt =  SMresultEnum.getCodeIntByCode(result);
                        		msg.what = resultInt;
                        	}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // Protocol and network failures are reported as 10000, so the screen still
                // receives an answer.
                msg.what = 10000;
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = 10000;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            
            // An unmatched model value sends no message.
            if(model.equals("regist")){
            	((ActivityRegister) activity).getHandler().sendMessage(msg);
            } else if(model.equals("forgetPassword")) {
            	((ForgetPasswordActivity) activity).getHandler().sendMessage(msg);
    		} else if(model.equals("verficationLogin")) {
    			((MyBaseActivity) activity).getHandler().sendMessage(msg); // ActivityLogin or VerficationLoginActivity
    		}else if(model.equals("bindPhone")){ //绑定手机号
    			((BindPhoneActivity) activity).getHandler().sendMessage(msg);
    		}
        }
    }
}
