/*
 * POSTs a text to the server for DES encryption and hands the result to one of eight screens
 * chosen by the model string. run() sends module, action and text as a UTF-8 form and reads the
 * JSON "Result" from a 200 response. On a non-empty value it calls the matching Activity's setter
 * first, and only afterwards posts msg to that Activity's handler from the finally block. Reply
 * codes are 703 when no usable answer arrives, 20000 on success and 20001 on an empty result.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityLogin;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;
import com.elnevan.android.taxi.passenger.activity.AppointCallOrderActivity;
import com.elnevan.android.taxi.passenger.activity.EndPlaceActivity;
import com.elnevan.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.activity.ReserveActivity;
import com.elnevan.android.taxi.passenger.activity.WallectPayWayActivity;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 通过服务器对密码或金额进行des加密
 */
public class DesEncryptTask implements Runnable, Constant{
	Context mContext = null;
	MyApp myApp;
	Activity activity;                    // 调用线程的Activity
	private String password;             // 密码
	private String model;                // 模式
	
	public DesEncryptTask(Context context, String password,String model){
		mContext = context;
		// The context must be an Activity of the class that model names, because both the setter
		// call and the reply cast depend on it.
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity)context;
		this.password = password;
		this.model = model;
		Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	}
	
	@Override
	public void run() {
		// Interrupted before starting means no request and no message.
		if(!Thread.currentThread().isInterrupted()){
			
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			/***
			 * (1). 使用NameValuePair来保存要传递的Post参数.
			 * (2). 然后将参数设置到HttpPost对象中
			 * (3）.使用HttpClient对象发送请求,并获取HttpRespons对象.
			 * (4). 如果服务器成功地返回响应(通过HttpStatus.SC_OK设置), 如果完成返回的结果.
			 */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module","Public"));
			params.add(new BasicNameValuePair("action","DesEncrypt"));
			params.add(new BasicNameValuePair("text",this.password));
			// Builds a URL for logging only; the POST itself goes to the bare api_http_url with
			// the parameters in the body. The text value is masked, so the printed URL ends
			// "&module=Public&action=DesEncrypt&text=***".
			for(NameValuePair pair:params){
				// 明文不写入日志
				httpUrl += "&"+pair.getName()+"="+(pair.getName().equals("text") ? "***" : pair.getValue());
			}
			System.out.println(httpUrl);
			Message msg = new Message();
			// This default survives a non-200 status, an empty body, JSON without "Result", and
			// any caught exception.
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
					Log.i("response", response);
					// A body that is empty or only whitespace leaves 703.
					if(response != null){
						response = response.trim();
						if(!response.equals("")){
							JSONObject jsonObj = new JSONObject(response);
							if(jsonObj.has("Result")){
								String desEncryptResult = jsonObj.getString("Result");
								if(!CommMethod.isEmpty(desEncryptResult)){
									System.out.println("编译后："+desEncryptResult);
									// The model tag picks which Activity setter receives the
									// ciphertext, and the cast assumes activity is that class. A
									// tag matching none still reaches 20000 without storing
									// anything.
									if(model.equals("regist")){
										((ActivityRegister)activity).setPasswordDesEncrypt(desEncryptResult);
									}else if(model.equals("login")){
										((ActivityLogin)activity).setPasswordDesEncrypt(desEncryptResult);
									}else if(model.equals("forgetPasswordNext")){
										((ForgetPasswordNextActivity)activity).setPasswordDesEncrypt(desEncryptResult);
									}else if(model.equals("updateWallect")){
										((WallectPayWayActivity)activity).setPayPriceDesEncrypt(desEncryptResult);
									}else if(model.equals("tipPrice")){
										((EndPlaceActivity)activity).setPayTipPriceDesEncrypt(desEncryptResult);
									}else if(model.equals("reserveTipPrice")){
										((ReserveActivity) activity).setPayTipPriceDesEncrypt(desEncryptResult);
									}else if (model.equals("homeTipPrice")) {
										((HomeActivity)activity).setPayTipPriceDesEncrypt(desEncryptResult);
									}else if (model.equals("waitAccept")) {
										((AppointCallOrderActivity)activity).setPayTipPriceDesEncrypt(desEncryptResult);
									}
									// Set only after the setter has returned, so a handler that
									// sees 20000 finds the value already stored on the Activity.
									msg.what = 20000;    
								}else{
									msg.what = 20001;
								}
							}
						}
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// This broad catch also covers a JSONException or a ClassCastException from a
				// mismatched model, which leaves msg.what at 703.
				e.printStackTrace();
			} finally{
				// Connections are released before the reply is posted, on every path that entered
				// the try.
				httpclient.getConnectionManager().shutdown();
				// Uses the same eight tags as the setter dispatch; a tag matching none sends no
				// message at all.
				if(model.equals("regist")){
					((ActivityRegister)activity).getHandler().sendMessage(msg);
				}else if(model.equals("login")){
					((ActivityLogin)activity).getHandler().sendMessage(msg);
				}else if(model.equals("forgetPasswordNext")){
					((ForgetPasswordNextActivity)activity).getHandler().sendMessage(msg);
				}else if(model.equals("updateWallect")){
					((WallectPayWayActivity)activity).getHandler().sendMessage(msg);
				}else if(model.equals("tipPrice")){
					((EndPlaceActivity)activity).getHandler().sendMessage(msg);
				}else if(model.equals("reserveTipPrice")){
					((ReserveActivity)activity).getHandler().sendMessage(msg);
				}else if(model.equals("homeTipPrice")){
					((HomeActivity)activity).getHandler().sendMessage(msg);
				}else if(model.equals("waitAccept")){
					((AppointCallOrderActivity)activity).getHandler().sendMessage(msg);
				}
			}	
		}
	}
}
