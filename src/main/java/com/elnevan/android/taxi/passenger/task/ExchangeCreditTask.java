/*
 * Places an order for one unit of the item in materialDetail, with the recipient's name, address,
 * phone and note, and reports the server's answer to ExchangeCreditActivity's handler. run() reads
 * the user ID from MyApp's current passenger and the item ID and chargeKingtou value from
 * materialDetail, posts them as a UTF-8 form, then maps the JSON "Result" code. KS0001, KS0002,
 * PK0005 and PK0008 map to 501, 502, 505 and 508. Other codes and non-200 statuses give 202, and
 * an exception leaves 703.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ExchangeCreditActivity;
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
 * 兑换实物商品
 */
public class ExchangeCreditTask implements Runnable, Constant{
	Context mContext = null;
	MyApp myApp;
	Activity activity;                  // 调用线程的Activity
	private MaterialDetail materialDetail ;
	String name, // 收货人名字
		   address, // 收货地址
		   phone, // 收货人电话
		   marks; // 备注说明
	
	/**
	 * materialDetail must be non-null and the context must be ExchangeCreditActivity, because
	 * run() dereferences the first and casts to the second.
	 */
	public ExchangeCreditTask(Context context, MaterialDetail materialDetail,String name,String address,String phone,String marks){
		mContext = context;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity)context;
		this.materialDetail = materialDetail;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.marks = marks;
		Log.d("TAXI_PASSENGER", "Thread ExchangeCreditTask started...");
	}
	
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			
			HttpClient httpclient = new DefaultHttpClient();
			// run() needs a current passenger; getId() fills userID before the try, so a failure
			// here sends no message.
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
			params.add(new BasicNameValuePair("module","KongtouStore"));
			params.add(new BasicNameValuePair("action","MaterialEntityPurchase"));
			params.add(new BasicNameValuePair("userID",passenger.getId()));
			params.add(new BasicNameValuePair("materialID",materialDetail.getMaterialID()));
			// The quantity is fixed at one per request, and chargeKingtou is passed through from
			// materialDetail.getKingtouAmount() without any calculation here.
			params.add(new BasicNameValuePair("amounts","1"));
			params.add(new BasicNameValuePair("chargeKingtou",materialDetail.getKingtouAmount()));
			params.add(new BasicNameValuePair("name",this.name));
			params.add(new BasicNameValuePair("address",this.address));
			params.add(new BasicNameValuePair("phone",this.phone));
			params.add(new BasicNameValuePair("marks",this.marks));
			Message msg = new Message();
			// Stays 703 if execute, reading the body or parsing throws, including when the body
			// has no "Result".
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
						String result = jsonObj.getString("Result");
						// For example, {"Result":"PK0005"} yields 505, while an unlisted code such
						// as "XX" gives 202.
						if(result.equals("KS0001")){
							msg.what = 501;
						}else if(result.equals("KS0002")){
							msg.what = 502;
						}else if(result.equals("PK0005")){
							msg.what = 505;
						}else if(result.equals("PK0008")){
							msg.what = 508;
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
				// The reply is posted from the worker thread to the Activity's Handler, which
				// processes it on that handler's Looper thread once the connections are released.
				httpclient.getConnectionManager().shutdown();
				((ExchangeCreditActivity)activity).getHandler().sendMessage(msg);
			}	
		}
	}
}
