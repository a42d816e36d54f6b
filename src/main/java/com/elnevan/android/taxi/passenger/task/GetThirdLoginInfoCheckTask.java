/*
 * Checks over HTTPS whether a third-party login id is already linked to a passenger account and
 * reports the answer to the login screen. run builds a query from the open id, login type and
 * company id, sends it through HttpsUtil, and reads the Result field. A US0022 code means
 * registration is needed. A comma-separated value is taken as id and phone number and stored as
 * the current passenger.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityLogin;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetThirdLoginInfoCheckTask implements Runnable,Constant {
	private String companyid;
	Context mContext;
	MyApp myApp;
	ActivityLogin activity;
	private String thirdLoginType;
	private String openId;
	// 没有token
	private static final int THIRD_LOGIN_NO_TOKEN = 90001;
	/**
	 * The context must be an ActivityLogin, as it is cast to one here and its handler receives the
	 * result.
	 */
	public GetThirdLoginInfoCheckTask(Context mContext,String openId,String thirdLoginType) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		this.activity = (ActivityLogin)mContext;
		this.openId = openId;
		this.thirdLoginType=thirdLoginType;
		this.companyid = activity.getResources().getString(R.string.companyid);
		Log.d("TAXI_PASSENGER", "Thread GetThirdLoginInfoCheckTask started...");
	}

	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			String httpUrl = mContext.getResources().getString(R.string.api_https_url);			
			String query = "__from=android";
			query +="&module=User&action=GetThirdLoginInfo";
			query +="&openId="+openId;
			query +="&loginType="+thirdLoginType;
			query +="&companyid="+companyid;			
			System.out.println("query:"+query);
			String result = HttpsUtil.sendHttpsReturnString(httpUrl, query);
			Message msg = new Message();
			// 0x2710 remains the code for an error body, a body without Result, an empty Result,
			// or a parse failure.
			msg.what = 0x2710;
			if(result.indexOf("error")>-1){
				msg.what = 0x2710;
			}else if (result.indexOf("Result")>-1) {
				try {
					JSONObject json= new JSONObject(result);
					String temp = json.getString("Result");
					if(!CommMethod.isEmpty(temp)){
						if(temp.indexOf("US0022")>-1){
							//没有登录信息,需要注册
							msg.what = THIRD_LOGIN_NO_TOKEN;
						}else if (temp.indexOf(",")>-1){
							// For "17,abc" the passenger gets id "17" and phone "abc" and 20004 is
							// posted. "17," splits into one element, because split drops trailing
							// empty strings, so nothing is stored.
							String[] array = temp.split(",");
							// id and phone number are both read below
							if (array!=null&&array.length>1){

								Passenger passenger = new Passenger();
								passenger.setId(array[0]);
								passenger.setPhoneNum(array[1]);
								myApp.SetCurPassenger(passenger);

								msg.what = 20004;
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
