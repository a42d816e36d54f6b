/*
 * Submits a passenger's feedback text with a GET request and reports the result to
 * ActivityFeedBackUploading's Handler. run appends the account phone number, the URI-encoded
 * message and operatorType=p to the configured feedback URL. It then sends a Message from a
 * finally block: 402 if the trimmed body equals "success", otherwise 401.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityFeedBackUploading;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadFeedBackTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	String message;

	public UploadFeedBackTask(Context context, String _message) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		message = _message;
		Log.d("TAXI_PASSENGER", "Thread UploadFeedBackTask started...");

	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.upload_feedback_url);
			// Uri.encode escapes the free text, so "a b&c" becomes "a%20b%26c" and cannot break
			// the query, while the phone number is appended as is.
			Url += "?phone_num=" + myApp.getAccount()[1]
					+ "&message=" + Uri.encode(message) + "&operatorType=p";
			
			Log.d("TAXI_PASSENGER", "Url:" + Url);
			HttpGet request = new HttpGet(Url);
			Message msg = new Message();
			// 401 is the default so that protocol errors, I/O errors and non-2xx statuses, which
			// BasicResponseHandler throws as exceptions, all reach the Handler as 401.
			msg.what = 401;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					if (response.trim().equals("success")) {
						// 告诉客户端更新界面
						msg.what = 402;
						Log.d("TAXI_PASSENGER", "upload location infomation success");
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			
			} catch (IOException e) {
				e.printStackTrace();
				
			}finally{
				((ActivityFeedBackUploading) mContext).getHandler().sendMessage(msg);// 向Handler发送消息
			}

		}

	}

}
