/*
 * Submits a passenger's complaint about an order as a UTF-8 form POST and reports the outcome to
 * ComplaintActivity's Handler. The user ID comes from the application's current passenger and the
 * complaint text from complaintEntibity.getPassenger(). The order and driver IDs come from the
 * Order. The message code starts at 703, becomes 40101, 40102 or 40103 for results CP0001, CP0002
 * and CP0003, and becomes 202 for any other result or a non-200 status. The message is sent in the
 * finally block, so the activity hears back after a caught exception too.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ComplaintActivity;
import com.elnevan.android.taxi.passenger.entity.ComplaintEntibity;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.Passenger;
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

public class Complaint implements Runnable,Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	ComplaintEntibity complaintEntibity;
	Order order;
	public Complaint(Context context, ComplaintEntibity complaintEntibity,Order order) {

		this.order=order;
		this.mContext = context;
		// The context must be an Activity. Later, run also casts it to ComplaintActivity.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.complaintEntibity = complaintEntibity;

		Log.d("TAXI_PASSENGER", "Thread EvaluationAddTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			// If there is no current passenger, passenger.getId() below throws before the try
			// block, so no message is sent.
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);


			// 封装到一个list集合中
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			NameValuePair paramsAction = new BasicNameValuePair("module",
					"Complaint");

			params.add(paramsAction);

			paramsAction = new BasicNameValuePair("action",
					"ComplaintionAdd");
			params.add(paramsAction);
			paramsAction = new BasicNameValuePair("userID",
					passenger.getId());
			params.add(paramsAction);

			paramsAction = new BasicNameValuePair("orderID",
					order.getOrderID());
			params.add(paramsAction);
			paramsAction = new BasicNameValuePair("content",
					complaintEntibity.getPassenger());
			params.add(paramsAction);

			paramsAction = new BasicNameValuePair("driversID",
					order.getDriversID());
			params.add(paramsAction);
			// This debug print builds the same six pairs again to show their values; it sends
			// nothing.
			System.out.println("测试是否为空"+new BasicNameValuePair("module","Complaint")+"-1-"+new BasicNameValuePair("action","ComplaintionAdd")+"-2-"+new BasicNameValuePair("userID",passenger.getId())+"-3-"+""+new BasicNameValuePair("orderID",order.getOrderID())+"-4-"+""+new BasicNameValuePair("content",complaintEntibity.getPassenger())+"-5-"+""+new BasicNameValuePair("driversID",order.getDriversID())+"-6-");
			Message msg = new Message();
			// 703 is what the handler receives when an IOException or JSONException cuts the flow
			// short, because neither catch block sets a code.
			msg.what = 703;
			try {
				// If the charset is not supported, UrlEncodedFormEntity throws
				// UnsupportedEncodingException, an IOException, which leaves 703.
				HttpEntity	httpentity = new UrlEncodedFormEntity(params, "utf-8");
				System.out.println("发送"+httpRequest);
				httpRequest.setEntity(httpentity);
				System.out.println("发送请求"+httpRequest);
				System.out.println("测试1");
				// 取得HTTP response
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回"+httpRequest);
                System.out.println("测试2");
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					System.out.println("测试3");
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i("response", strResult);
					System.out.println("测试4");
					// A null body skips parsing and leaves the code at 703.
					if (strResult != null) {
						System.out.println("测试5");
						strResult = strResult.trim();
						// 返回json对象
						JSONObject jsonObj = new JSONObject(strResult);
						// getString throws JSONException when Result is absent, which also leaves
						// 703.
						String result = jsonObj.getString("Result");
						System.out.println("测试result："+result);
						if (result.equals("CP0001")) {
							msg.what = 40101;
						} else if (result.equals("CP0002")) {
							msg.what = 40102;
						} else if (result.equals("CP0003")) {
							msg.what = 40103;
						}else{
							msg.what = 202;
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
				((ComplaintActivity) activity).getHandler().sendMessage(msg);
				// Shutdown comes after sendMessage here, so the handler is notified first.
				httpclient.getConnectionManager().shutdown();
			}

		}

	}
}
