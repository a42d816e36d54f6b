/*
 * Sends the passenger's edited profile fields to the server's User/UpdateUserInfo endpoint on a
 * worker thread and reports the outcome to MyProfileActivity's handler as a Message code. The
 * constructor captures the calling activity, the MyApp application object and the four field
 * values. run builds a GET URL from the api_http_url resource and reads the text reply; on success
 * it copies the non-empty values into the current Passenger held by MyApp. The handler gets one
 * message after the request, whether it succeeded, was refused, or threw an I/O or protocol error.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.MyProfileActivity;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	
	MyProfileActivity activity;
	
	private String name;
	private String sex;
	private String age;
	private String address;
	
  public UpdateUserInfoTask(Context context, String name, String sex, String age, String address) {
      mContext = context;
      // The context must be a MyProfileActivity whose application is MyApp; both casts throw
      // ClassCastException here, at construction, rather than later on the worker thread.
      myApp = ((MyApp) ((Activity) mContext).getApplication());
      activity = (MyProfileActivity) context;
      this.name = name;
      this.sex = sex;
      this.age = age;
      this.address = address;

      Log.d("TAXI_PASSENGER", "Thread UpdateUserInfoTask started...");
  }


  public void run() {
      // If the thread is already interrupted, the whole request is skipped and no message reaches
      // the handler.
      if (!Thread.currentThread().isInterrupted()) {
    	  Passenger curPassenger = myApp.getCurPassenger();
          HttpClient httpclient = new DefaultHttpClient();
          
          String url = mContext.getResources().getString(R.string.api_http_url);
          // WorkNo carries the id of the passenger stored in MyApp, so a passenger must already be
          // set there, as the login task does, before this runs.
          url = url + "&module=User&action=UpdateUserInfo&WorkNo=" + curPassenger.getId();
          
          // name, age and postAddress are always present in the query and are sent empty when
          // blank, while sex is appended only when it has a value; e.g. name "Li", sex "", age
          // "30", address "" gives "&name=Li&age=30&postAddress=".
          if(!CommMethod.isEmpty(name)){
        	  url = url + "&name=" + URLEncoder.encode(name);
          }
          else {
        	  url = url + "&name=";
          }
          
          if(!CommMethod.isEmpty(sex)){
        	  url = url + "&sex=" + URLEncoder.encode(sex);
          }
          
          if(!CommMethod.isEmpty(age)){
        	  url = url + "&age=" + URLEncoder.encode(age);
          }
          else {
        	  url = url + "&age=";
          }
          
          if(!CommMethod.isEmpty(address)){
        	  url = url + "&postAddress=" + URLEncoder.encode(address);
          }
          else {
        	  url = url + "&postAddress=";
          }
          
          System.out.println("url:" + url);
          Message msg = new Message();
          // 10000 is the fallback code: it stays when the reply contains "error", lacks "Result",
          // fails JSON parsing or has an empty Result, or when the request throws.
          msg.what = 10000;
          try {
          	HttpGet request = new HttpGet(url);
          	String response = httpclient.execute(request, new BasicResponseHandler());
          	Log.d("TAXI_PASSENGER", "response text:" + response);
          	response = response.trim();
              
          	if (response.indexOf("error") > -1) {
                  msg.what = 10000;
              }
              else if (response.indexOf("Result") > -1) {
              	try{
              		JSONObject jsonObj = new JSONObject(response);
              		//取得相关数据
              		String result = jsonObj.getString("Result");
              		if(!CommMethod.isEmpty(result)){
              			// US0006 must be tested before the general "US0" branch below, since it
              			// also contains "US0" and would otherwise be mapped through USresultEnum
              			// instead of giving 30006 and the local update.
              			if(result.equals("US0006")){
              				msg.what = 30006;
              				//更新乘客基础信息
              				if(!CommMethod.isEmpty(name)){
              					curPassenger.setName(name);
              				}
              				if(!CommMethod.isEmpty(sex)){
              					curPassenger.setSex(sex);
              				}
              				if(!CommMethod.isEmpty(age)){
              					curPassenger.setAge(age);
              				}
              				if(!CommMethod.isEmpty(address)){
              					curPassenger.setAddress(address);
              				}
              				// Blank inputs leave the stored values untouched, so only fields the
              				// user filled in change locally, even though the server received empty
              				// name, age and address.
              				myApp.SetCurPassenger(curPassenger);
              			}
              			else if(result.indexOf("US0") > -1){
              				// Any other code containing "US0" is turned into a handler code by
              				// USresultEnum.getCodeIntByCode.
              				int resultInt = USresultEnum.getCodeIntByCode(result);
              	    		msg.what = resultInt;
              			}
              		}
              	}catch(JSONException e){
              		e.printStackTrace();
              	}
              }
          } 
          catch (ClientProtocolException e) {
          	e.printStackTrace();
          } 
      	  catch (IOException e) {
      		e.printStackTrace();
      	  }
          
          // Sent after the try/catch, so the activity hears back on success, on a server error and
          // on an I/O failure alike.
          activity.getHandler().sendMessage(msg);
      }
  }
  
}
