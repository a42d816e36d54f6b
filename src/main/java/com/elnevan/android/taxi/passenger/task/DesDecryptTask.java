/*
 * Asks the server to DES-decrypt a text and reports the outcome to the calling screen through a
 * Handler message. The constructor captures the Activity and a screen tag. run() builds a GET URL
 * from the api_http_url resource, reads the JSON "Result", URL-encodes a non-empty result, then
 * picks the target Activity's handler by comparing fromActivity against four fixed tags. Only the
 * WaitPayOrder path carries the decrypted text in the message; the other screens get just a status
 * code.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.activity.StatusFinishOrder;
import com.elnevan.android.taxi.passenger.activity.StatusNoFinishOrder;
import com.elnevan.android.taxi.passenger.activity.WaitPayOrder;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过服务器对文本进行DES解密
 */
public class DesDecryptTask implements Runnable, Constant{
	Context mContext = null;
	MyApp myApp;
	Activity activity;
	private String text;           // 待解密文本
	private String fromActivity;   // 来自的Activity
	/**
	 * Used only for the WaitPayOrder reply; it stays 0 when the three-argument constructor is
	 * used.
	 */
	private int handWhat;		// 消息

	public DesDecryptTask(Context context, String text, String fromActivity){
		mContext = context;
		// The context must be an Activity whose Application is MyApp, or these casts throw
		// ClassCastException while the task is being built.
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity)context;
		this.text = text;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread DesDecryptTask started...");
	}
	
	/**
	 * Same as the other constructor plus handWhat, which replaces the success code 20007 when
	 * fromActivity is "WaitPayOrder".
	 */
	public DesDecryptTask(Context context, String text, String fromActivity, int handWhat){
		mContext = context;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity)context;
		this.text = text;
		this.fromActivity = fromActivity;
		this.handWhat = handWhat;
		Log.d("TAXI_PASSENGER", "Thread DesDecryptTask started...");
	}
	
	@Override
	public void run() {
		// If the thread is already interrupted, nothing is requested and no message is sent, so
		// the caller's handler never hears back.
		if(!Thread.currentThread().isInterrupted()){
			
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// text is appended to the query string exactly as given, so the caller must pass it in
			// a form that can go into a URL.
			url = url + "&module=Public&action=DesDecrypt&text="+this.text;
			System.out.println("url:"+url);
			// msg.what starts at 0 and keeps that value when the request throws, the JSON does not
			// parse, or "Result" is absent; that message is still sent below.
			Message msg = new Message();
			try{
				HttpGet request = new HttpGet(url);
			    ResponseHandler<String> responseHandler = new BasicResponseHandler();  
			    String response = httpclient.execute(request, responseHandler);  
			    Log.d("TAXI_PASSENGER", "response text:"+response);
				response = response.trim();
				// The body is compared after trimming, so "error" followed by a newline also maps
				// to 10000.
				if(response.equals("error")){
					msg.what = 10000;    // 无返回
				}else{
					System.out.println("response:"+response);
					try {
						JSONObject jsonObj = new JSONObject(response.trim());
						if(jsonObj.has("Result")){
							String decryptText = jsonObj.getString("Result");
							// An empty Result gives 20008. A non-empty one is URL-encoded as UTF-8
							// before it is reported, e.g. "a b" becomes "a+b".
							if(!CommMethod.isEmpty(decryptText)){
								// 对解密结果进行URL编码
								decryptText = URLEncoder.encode(decryptText, "UTF-8");
								System.out.println("编译后："+decryptText);
								msg.what = 20007;   // 解密成功
								// For WaitPayOrder the text goes into the Bundle under "result",
								// and msg.what is overwritten with handWhat, so that screen
								// recognises the reply by its own code instead of 20007.
								if (this.fromActivity.equals("WaitPayOrder")) {
									Bundle bundle = new Bundle();
									bundle.putString("result", decryptText);
									msg.setData(bundle);
									msg.what = handWhat;
								}
							}else{
								msg.what = 20008;  // 解密结果为空
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				// Releases the per-run client's connections whether the request succeeded or
				// threw.
				httpclient.getConnectionManager().shutdown();
			}
			// fromActivity must match the real Activity class or the cast throws; a tag matching
			// none of the four sends no message.
			if(this.fromActivity.equals("HomeActivity")){
				((HomeActivity)activity).getHandler().sendMessage(msg);
			}else if(this.fromActivity.equals("StatusNoFinishOrder")){
				((StatusNoFinishOrder)activity).getHandler().sendMessage(msg);
			}else if(this.fromActivity.equals("StatusFinishOrder")){
				((StatusFinishOrder)activity).getHandler().sendMessage(msg);
			}else if (this.fromActivity.equals("WaitPayOrder")) {
				((WaitPayOrder)activity).getHandler().sendMessage(msg);
			}
		}
	}
}
