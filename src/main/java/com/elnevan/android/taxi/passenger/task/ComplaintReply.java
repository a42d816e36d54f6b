/*
 * Posts a passenger's reply to an existing complaint, identified by complaintID, as a UTF-8 form
 * POST, and sends a result code to ComplaintActivity's Handler. The reply text is taken from
 * complaintEntibity.getPassenger(). Code 703 is preset for caught exceptions, result CP0005 gives
 * 40105, any other Result gives 40101, and a non-200 status gives 202. The connection manager is
 * shut down in finally before the message is posted.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ComplaintActivity;
import com.elnevan.android.taxi.passenger.entity.ComplaintEntibity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉回复
 */
public class ComplaintReply implements Runnable,Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	ComplaintEntibity complaintEntibity;
	String complaintID;
	public ComplaintReply(Context context, ComplaintEntibity complaintEntibity,String complaintID) {
		this.mContext = context;
		// The context must be an Activity, and for the final post it must also be a
		// ComplaintActivity.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.complaintEntibity = complaintEntibity;
		this.complaintID=complaintID;
		Log.d("TAXI_PASSENGER", "Thread ComplaintReply started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);

			// 封装到一个list集合中
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			NameValuePair paramsAction = new BasicNameValuePair("module",
					"Complaint");

			params.add(paramsAction);

			paramsAction = new BasicNameValuePair("action",
					"ComplaintionReply");
			params.add(paramsAction);
			paramsAction = new BasicNameValuePair("complaintID",
					complaintID);
			params.add(paramsAction);
			paramsAction = new BasicNameValuePair("contentOfReply",
					complaintEntibity.getPassenger());
			params.add(paramsAction);
			
			Message msg = new Message();
			// This preset survives IOException, JSONException and a null body, because none of
			// those paths assign a code.
			msg.what = 703;
			try {
				HttpEntity	httpentity = new UrlEncodedFormEntity(params, "utf-8");
				System.out.println("发送"+httpRequest);
				httpRequest.setEntity(httpentity);
				System.out.println("发送请求"+httpRequest);
				// 取得HTTP response
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回"+httpRequest);

				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i("response", strResult);
					if (strResult != null) {
						strResult = strResult.trim();
						// 返回json对象
						JSONObject jsonObj = new JSONObject(strResult);
						// A missing Result throws JSONException, which reports 703.
						String result = jsonObj.getString("Result");
						if (result.equals("CP0005")) {
							msg.what = 40105;
						} else {
							// Every result other than CP0005 is reported as 40101, the same number
							// Complaint uses for CP0001.
							msg.what = 40101;
						}
					}
					
				}else{
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				httpclient.getConnectionManager().shutdown();
				((ComplaintActivity) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
