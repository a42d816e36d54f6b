/*
 * Checks a phone number against a key through a GET request and passes the result to the
 * registration or forgot-password screen as a Message code. The key, phone number and type are
 * appended to the api_http_url resource. The JSON Result is mapped to a code: SM0009 is fixed at
 * 10009 and every other value goes through SMresultEnum. The model string selects the receiving
 * activity.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;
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
 * 验证手机号 （GET）
 *
 */
public class AuthenticatePhoneByCodeTask implements Runnable,Constant {

	Context mContext;
	
	MyApp myApp;
	
	Activity activity;
	
	private String phoneNum;
	private String key;
	private String model;//页面情况，注册或忘记密码，需要判断
	private String type;

	public AuthenticatePhoneByCodeTask(Context context,String phoneNum,String key,String model,String type) {
		super();
		this.mContext = context;
		this.myApp = ((MyApp) ((Activity)mContext).getApplication());
		this.activity = (Activity)context;
		this.phoneNum = phoneNum;
		this.key = key;
		this.model = model;
		this.type = type;
		
		Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			
			url += "&module=Public&action=AuthenticatePhoneByCode" + "&key="
					+ key + "&PhoneNo=" + phoneNum + "&type=" + type;
			
			Message msg = new Message();
			
			try {
				HttpGet request = new HttpGet(url);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);

				// debug
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();

				// Only a body that is exactly "error" after trimming counts as the server error;
				// any other text goes to JSON parsing.
				if (response.equals("error")) {
					msg.what=10000;
				} else { 
					//解析JSON
					try {
						JSONObject jsonObj = new JSONObject(response);
						// getString throws when Result is absent, and the catch turns that into
						// 10000.
						String result = jsonObj.getString("Result");
						
						if(result.equals("SM0009")){
							msg.what=10009;
						} else {
							// The value that SMresultEnum returns for any other Result code
							// becomes msg.what unchanged.
							int resultInt = SMresultEnum.getCodeIntByCode(result); 
							msg.what=resultInt;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=10000;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what=10000;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what=10000;
			}
			
			// "regist" goes to ActivityRegister and "forgetPassword" goes to
			// ForgetPasswordActivity. The context must be that activity, and any other model sends
			// nothing.
			if(model.equals("regist")){ // 注册
				 ((ActivityRegister) activity).getHandler().sendMessage(msg);
			} else if(model.equals("forgetPassword")){ // 忘记密码
				((ForgetPasswordActivity) activity).getHandler().sendMessage(msg);
			}
		}
	}

	
	
	
}
