/*
 * Submits a comment on an order with a GET carrying the order id, comment type, type and the
 * account credentials, then reports to ActivitySubmitComment's handler. The reply maps to 102 for
 * success or 101 for failure, and 401 marks a request that threw. Sending from finally guarantees
 * one message per run past the interrupt check.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivitySubmitComment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskCommentDriver implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	private int orderId;
	private String commentType;
	private String type;
	public TaskCommentDriver(Context context,int orderId,String commentType, String type) {
		mContext = context;
		// MyApp comes from getApplicationContext, so construction accepts any context. run,
		// however, casts it to ActivitySubmitComment when it sends.
		myApp = (MyApp) context.getApplicationContext();
		this.orderId = orderId;
		this.commentType = commentType;
		this.type = type;
		Log.d("TAXI_PASSENGER", "Thread CommentDriverTask started...");
	}
	
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.submit_comment_url);
			// The three caller-supplied values are appended exactly as given, before the
			// credentials.
			url += "?order_id=" + orderId;
			url += "&comment_type=" + commentType;
			url += "&type=" + type;			
			url += "&phone_num=" + myApp.getAccount()[1];
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			// the password hash is masked in the log
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);

			Message msg = new Message();
			// Starting at 101 makes a null body or an unlisted reply such as "pending" count as a
			// failed submission.
			msg.what = 101;//提交失败
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);							
				if (response != null) {
					response = response.trim(); 
					// Both "ok" and "done" are accepted as success.
					if(response.equals("ok") || response.equals("done")){
						msg.what = 102;//提交成功
					}else if(response.equals("error")){
						msg.what = 101;//提交失败
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Using 401 for thrown exceptions lets the activity tell network or protocol
				// trouble apart from a server reply that rejected the comment.
				msg.what = 401;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 401;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 401;
			} finally {
				((ActivitySubmitComment)mContext).getHandler().sendMessage(msg);
			}

		}

	}

}
