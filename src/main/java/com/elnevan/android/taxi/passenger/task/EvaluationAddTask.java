/*
 * Submits a passenger's evaluation of an order and reports the server's verdict to
 * EvaluationAddActivity's handler. run() takes the user ID from MyApp's current passenger, posts
 * order ID, level and contents as a UTF-8 form, and maps the JSON "Result" code to a message code.
 * The codes EL0001, EL0002 and EL0003 map to 40101, 40102 and 40103. Any other code or a non-200
 * status gives 202, and an exception during the request or parsing leaves 703.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.EvaluationAddActivity;
import com.elnevan.android.taxi.passenger.entity.MaterialDetail;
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

/**
 * 提交订单评价
 */
public class EvaluationAddTask implements Runnable, Constant{
	Context mContext = null;
	MyApp myApp;
	Activity activity;                  // 调用线程的Activity
	String level;                     // 评价级别
	private String orderId;              // 订单ID
	private String contents;              // 评论内容
	private MaterialDetail materialDetail ;
	
	/**
	 * The context must be the EvaluationAddActivity, because run() casts activity to it when
	 * replying.
	 */
	public EvaluationAddTask(Context context, String level, String orderId,String contents){
		mContext = context;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity)context;
		this.level = level;
		this.orderId = orderId;
		this.contents = contents;
		Log.d("TAXI_PASSENGER", "Thread EvaluationAddTask started...");
	}
	
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			
			HttpClient httpclient = new DefaultHttpClient();
			// run() needs a current passenger here; its getId() supplies userID, and this happens
			// before the try, so a failure at this point sends no message.
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			/***
			 * (1). 使用NameValuePair来保存要传递的Post参数.
			 * (2). 然后将参数设置到HttpPost对象中
			 * (3）.使用HttpClient对象发送请求,并获取HttpRespons对象.
			 * (4). 如果服务器成功地返回响应(通过HttpStatus.SC_OK设置), 如果完成返回的结果.
			 */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module","Evaluation"));
			params.add(new BasicNameValuePair("action","EvaluationAdd_New"));
			params.add(new BasicNameValuePair("userID",passenger.getId()));
			params.add(new BasicNameValuePair("orderID",this.orderId));
			System.out.println("提交评论：orderID:"+this.orderId);
			params.add(new BasicNameValuePair("driversID",null));
			params.add(new BasicNameValuePair("level",this.level));
			params.add(new BasicNameValuePair("contents", this.contents));
			Message msg = new Message();
			// 703 survives only when the request, reading the body or the JSON handling throws;
			// every completed response overwrites it.
			msg.what = 703;         // 无返回
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				// 发出HTTP request
				httpRequest.setEntity(httpentity);
				// 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出回应字符串
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.d("TAXI_PASSENGER", "response text:"+response);
					if(response != null){
						response = response.trim();
						JSONObject jsonObj = new JSONObject(response);
						// getString throws when "Result" is missing; the catch below then leaves
						// 703.
						String result = jsonObj.getString("Result");
						// For example, {"Result":"EL0002"} yields 40102, while {"Result":"OK"}
						// falls through to 202.
						if(result.equals("EL0001")){
							msg.what = 40101;
						}else if(result.equals("EL0002")){
							msg.what = 40102;
						}else if(result.equals("EL0003")){
							msg.what = 40103;
						}else{
							msg.what = 202;
						}
		    		}
				} else {
					msg.what = 202;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				// Runs even after a caught exception, so once the try was entered the screen
				// receives exactly one message.
				httpclient.getConnectionManager().shutdown();
				((EvaluationAddActivity)activity).getHandler().sendMessage(msg);
			}	
		}
	}
}
