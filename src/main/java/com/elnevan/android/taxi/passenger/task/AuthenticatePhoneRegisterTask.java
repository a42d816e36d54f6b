/*
 * Verifies a phone number and registers the passenger over HTTPS, then sends a Message code to the
 * calling activity's handler. The query carries the key, the phone number, the type and the
 * companyid resource. A Result containing SM0 is mapped through SMresultEnum. A comma-separated
 * Result is read as the user id and phone number, stored as the current passenger, and reported as
 * 20002.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.MyBaseActivity;
import com.elnevan.android.taxi.passenger.activity.BindPhoneActivity;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号并注册
 *
 */
public class AuthenticatePhoneRegisterTask implements Runnable,Constant {

	Context mContext;
	
	MyApp myApp;
	
	Activity activity;
	
	private String phoneNum;
	private String key;
	private String companyid;
	private int type;
	

	public AuthenticatePhoneRegisterTask(Context context,String phoneNum,String key,int type) {
		super();
		this.mContext = context;
		this.myApp = ((MyApp) ((Activity)mContext).getApplication());
		this.activity = (Activity)context;
		this.phoneNum = phoneNum;
		this.key = key;
		this.type = type;
		this.companyid = activity.getResources().getString(R.string.companyid);
		
		Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			
			String https = mContext.getResources().getString(R.string.api_https_url);
			
			String query = "__from=android&module=User&action=AuthenticatePhoneRegister" + "&key="
					+ key + "&PhoneNo=" + phoneNum + "&type=" + type + "&companyid=" + companyid;
			
			// return string
			String response = HttpsUtil.sendHttpsReturnString(https,query);
			
			// msg.what stays 0 when Result is missing, empty or matches neither pattern, or when
			// parsing fails.
			Message msg = new Message();
			
			// Only the exact string "error" gives 10000; any other text is parsed as JSON.
			if (response.equals("error")) {
				msg.what=10000;
			} else { 
				//解析JSON
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.has("Result")){
						String result = jsonObj.getString("Result");
						
						if(!CommMethod.isEmpty(result)){
							// Error codes are recognised by containing SM0 and are checked before
							// the comma split.
							if(result.indexOf("SM0")>-1){ // 出错
								int resultInt = SMresultEnum.getCodeIntByCode(result); 
								msg.what=resultInt;
							} else if(result.indexOf(",")>-1){ // 成功，获取返回用户信息，保存到内存
								// For example, a Result of 7,5550100 gives id 7 and phone 5550100.
								String[] array = result.split(",");
								
								if(array!=null && array.length>0){
								
									Passenger passenger = new Passenger();
									
									passenger.setId(array[0]); //用户ID
									passenger.setPhoneNum(array[1]); //用户电话
									
									myApp.SetCurPassenger(passenger);
									
									msg.what=20002; 
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			System.out.println("====:"+response);
			
			// The cast to MyBaseActivity is tried first; if it throws, the message goes to
			// BindPhoneActivity instead.
			try{
				((MyBaseActivity) activity).getHandler().sendMessage(msg); // ActivityLogin, VerficationLoginActivity or BindPhoneActivity
			} catch (Exception e) {
				e.printStackTrace();
				((BindPhoneActivity) activity).getHandler().sendMessage(msg);
			}
			
			 
		}
	}
	
}
