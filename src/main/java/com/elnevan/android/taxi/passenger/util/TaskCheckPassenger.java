/*
 * Asks the server whether the logged-in passenger's profile is complete by posting the phone
 * number and hashed password, and turns the trimmed reply into a handler code. fromActivityIndex,
 * fixed in the constructor, picks both the activity cast there and the handler used in run: 1
 * means Activity01, any other value means ActivityDriverDetail. That keeps the constructor and run
 * consistent.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.Activity01;
import com.elnevan.android.taxi.passenger.activity.ActivityDriverDetail;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class TaskCheckPassenger implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity01 activity01;
	ActivityDriverDetail activityDriverDetail;
	/**
	 * The default 1 is always replaced by the constructor argument.
	 */
	int fromActivityIndex = 1;
	String driverId;
	public TaskCheckPassenger(Context context,int fromActivityIndex, String driverId) {
		mContext = context;
		this.fromActivityIndex = fromActivityIndex;
		this.driverId = driverId;
		if(fromActivityIndex == 1){
			activity01 = (Activity01) mContext;
			myApp = (MyApp) activity01.getApplication();			
		}else{
			activityDriverDetail = (ActivityDriverDetail) mContext;
			myApp = (MyApp) activityDriverDetail.getApplication();			
		}		
		Log.d("TAXI_PASSENGER", "Thread TaskLogin started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			String Url = mContext.getResources().getString(R.string.check_passenger_url);
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone_num", myApp.getAccount()[1]);
			params.put("password", MD5.makeMD5Str(myApp.getAccount()[2]));
			Log.d("TAXI_PASSENGER", "url:" + Url);

			// Starting at 703 means a null body or an unlisted reply such as "miss_2" reaches the
			// activity as 703.
			Message msg = new Message();
			msg.what = 703;// 错误
			try {
				String response = StreamUtil.sendHttpClientPOSTRequestString(Url, params,"utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();
					// Matches are exact and case-sensitive after trimming, so "OK" also stays 703.
					if (response.equals("ok")) {
						// 乘客资料完整
						msg.what = 6003;
					} else if (response.equals("miss_3")) {
						// 缺少VIP等级、城市、头像
						msg.what = 6004;
					} else if (response.equals("invalid")) {
						// 无效用户（可能未通过审核）
						msg.what = 6005;
					} else if (response.equals("no_data")) {
						// 未查询到资料
						msg.what = 6006;
					}
				}// 未知错误

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception replaces whatever code was already set with 702.
				msg.what = 702;// Api错误
			} finally {
				// Sending from finally delivers exactly one message for each run that passes the
				// interrupt check, whether the POST succeeds or not.
				if (fromActivityIndex == 1) {
					activity01.getHandler().sendMessage(msg);
				} else {
					activityDriverDetail.getHandler().sendMessage(msg);
				}
			}

		}

	}
}
