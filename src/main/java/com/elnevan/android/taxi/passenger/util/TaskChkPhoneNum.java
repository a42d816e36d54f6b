/*
 * Checks at registration whether a phone number is already in use by sending it as a GET
 * parameter. It always reports exactly one code to ActivityRegister's handler: 601 for
 * "phone_num_exists", 603 for any exception, and 602 otherwise.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskChkPhoneNum implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	private String phoneNum;

	public TaskChkPhoneNum(Context context, String phoneNum) {
		mContext = context;
		this.phoneNum = phoneNum;
		// Only an Activity is required here, but run casts the context to ActivityRegister when it
		// sends. Another activity type therefore fails only after the request has been made.
		myApp = (MyApp) ((Activity) context).getApplication();
		Log.d("TAXI_PASSENGER", "Thread TaskChkPhoneNum started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.chk_phone_num_url);
			url += "?phone_num=" + phoneNum;	
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);

			// Defaulting to 602 means any reply except the exact trimmed "phone_num_exists",
			// including an empty body, is reported as usable.
			Message msg = new Message();
			msg.what = 602;// 手机号码可以使用
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null && response.trim().equals("phone_num_exists")) {
					msg.what = 601;//手机号码已经被使用过
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 603;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 603;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 603;
			} finally {
				((ActivityRegister) mContext).getHandler().sendMessage(msg);
			}

		}

	}

}
