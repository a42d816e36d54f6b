/*
 * Links a third-party login to a phone number over HTTPS and reports the result to
 * BindPhoneActivity's handler. The query sends the user id, phone, open id, login type, access
 * token id and company id. A Result containing US0023 is mapped through USresultEnum. A
 * comma-separated Result is read as id, phone and access token, stored as the current passenger,
 * and reported as 20010.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.BindPhoneActivity;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号登陆 绑定手机号和第三方账号
 *
 */
public class BindPhoneTask implements Runnable,Constant {

	Context mContext;
	
	MyApp myApp;
	
	BindPhoneActivity activity;
	
	private String userId;
	private String userTel;
	private String openId;
	private String thirdLoginType;
	private String accessTokenId;
	private String companyid;

	public BindPhoneTask(Context context,String userId,String userTel,String openId,String accessTokenId,String loginType) {
		super();
		
		this.mContext = context;
		this.myApp = ((MyApp) ((Activity)mContext).getApplication());
		// The context must be a BindPhoneActivity, since the handler call at the end uses that
		// type directly.
		this.activity = (BindPhoneActivity)context;
		this.userId = userId;
		this.userTel = userTel;
		this.openId = openId;
		this.thirdLoginType = loginType;
		this.accessTokenId = accessTokenId;
		this.companyid = activity.getResources().getString(R.string.companyid);
		
		Log.d("TAXI_PASSENGER", "Thread BindPhoneTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			String https = mContext.getResources().getString(R.string.api_https_url);
			
			String query = "__from=android&module=User&action=ThirdLoginBang" + "&openId="
					+ openId + "&userId=" + userId + "&userTel=" + userTel + "&loginType=" + thirdLoginType + 
					"&accessTokenId=" + accessTokenId + "&companyid=" + companyid;
			
			// return string
			String response = HttpsUtil.sendHttpsReturnString(https,query);
			
			Message msg = new Message();
			// 10000 is the fallback, so an "error" body, a body without Result, a JSON failure, an
			// empty Result or an unmatched Result all report 10000.
			msg.what=10000;
			
			// An "error" substring takes precedence even if Result also appears in the body.
			if (response.indexOf("error")>-1) { 
				msg.what=10000; // 注册或绑定乘客号时报错
			} else if (response.indexOf("Result")>-1){ 
				//解析JSON
				try {
					JSONObject jsonObj = new JSONObject(response);
					String result = jsonObj.getString("Result");
					
					if(!CommMethod.isEmpty(result)){
						// Only US0023 is treated as an error code here; any other value without a
						// comma leaves 10000.
						if(result.indexOf("US0023")>-1){
							int resultInt = USresultEnum.getCodeIntByCode(result); 
							msg.what=resultInt;
						} else if(result.indexOf(",")>-1){ // 成功，获取返回用户信息，保存到内存
							// For example, 7,5550100,abc gives id 7, phone 5550100 and access
							// token abc.
							String[] array = result.split(",");
							
							if(array!=null && array.length>0){
							
								Passenger passenger = new Passenger();
								
								passenger.setId(array[0]); //用户ID
								passenger.setPhoneNum(array[1]); //用户电话
								passenger.setAccessToken(array[2]); //访问令牌
								
								myApp.SetCurPassenger(passenger);
								msg.what=20010;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			activity.getHandler().sendMessage(msg);
		}
	}
	
}
