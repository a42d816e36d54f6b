/*
 * Checks a phone number with the server and fetches the number to use for password recovery. run
 * makes one GET and maps the outcome to a handler code. The codes are 501 with both numbers in the
 * Bundle, 504 for "not_reg", 503 on any exception, and 502 otherwise. The message goes to
 * ActivityLogin's handler, or to ActivityRegister's when the context is not an ActivityLogin.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityLogin;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskFindPasswordChkAndGetPhoneNum implements Runnable, Constant {
	private Context mContext;
	private MyApp myApp; 
	private String phoneNum;
	
	public TaskFindPasswordChkAndGetPhoneNum(Context context,String phoneNum){	
		this.mContext = context;
        myApp = (MyApp)((Activity)mContext).getApplication();  
        this.phoneNum=phoneNum;
        Log.d("TAXI_PASSENGER", "Thread TaskFindPasswordPhoneNum started...");	
	}
	
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.chk_and_find_password_phone_num_url);
			url+="?phone_num="+phoneNum;
			Log.d("TAXI_PASSENGER", "url:"+url);
			HttpGet request = new HttpGet(url);
			
			// 创建ResponseHandler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			// 502 stays when the body is null, or when it neither matches the pattern nor equals
			// "not_reg".
			msg.what = 502;
			try {
				String response = httpclient.execute(request,responseHandler); 
				Log.d("TAXI_PASSENGER", "response text:"+response);
		            	if (response != null) {
		        			response = response.trim();
		        			// The pattern needs exactly eleven digits starting with 1; an
		        			// eleven-digit string starting with 2, or a twelve-digit one, stays at
		        			// 502.
		        			Pattern pattern = Pattern.compile("1[0-9]{10}");
		        			if(pattern.matcher(response).matches()){	        				
		        				msg.what = 501;
		        				Bundle data=new Bundle();
		        				data.putString("find_password_phone_num", response);
		        				data.putString("reg_phone_num", phoneNum);
		        				msg.setData(data);
		        			}else if(response.equals("not_reg")){
		        				msg.what = 504;
		        			}
		        		}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 503;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 503;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 503;
			}finally{
				// Running in finally, the send happens even after exceptions; a context of neither
				// activity type makes the second cast throw out of run.
				try{
					((ActivityLogin)mContext).getHandler().sendMessage(msg);
				}catch(ClassCastException e){
					((ActivityRegister)mContext).getHandler().sendMessage(msg);
				}
			}
		}
		
	}
	


}
