/*
 * Registers a new passenger with a phone number and password over HTTPS through HttpsUtil, then
 * reports the result to ActivityRegister's handler. The context must be an ActivityRegister, as
 * the constructor casts it. On success the server's Result holds the new user id and phone. These
 * become a fresh current passenger in MyApp.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 手机号密码注册
 * 
 */

public class PhonePwdRegisterTask implements Runnable, Constant {
    Context mContext;
    MyApp myApp;
    ActivityRegister activity;
    private String phoneNum;
    private String companyid;
    private String pwd;

    public PhonePwdRegisterTask(Context context,String phoneNum,String pwd) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (ActivityRegister) context;
        this.phoneNum = phoneNum;
        this.pwd = pwd;
        // Read once here from resources and sent with the query on each run.
        companyid = activity.getResources().getString(R.string.companyid);
        Log.d("TAXI_PASSENGER", "Thread PhonePwdRegisterTask started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            String https = mContext.getResources().getString(R.string.api_https_url);
            // The password is URI-encoded so characters such as & or = cannot split the query. The
            // phone number is appended as given.
            String query = (new StringBuilder("__from=android")).append("&module=User&action=PhonePwdRegister&PhoneNo=").append(phoneNum).append("&pwd="+Uri.encode(pwd)+"&companyid="+companyid).toString();
            // 日志中隐去密码
            System.out.println("query:" + query.replace("&pwd=" + Uri.encode(pwd), "&pwd=***"));
            String response = HttpsUtil.sendHttpsReturnString(https, query);

            Message msg = new Message();
            msg.what = 10000;
            // A reply containing neither "error" nor "Result" keeps 10000, as does a JSON parse
            // failure or an empty Result.
            if (response.indexOf("error") > -1) {
                msg.what = 10000;
            } else if (response.indexOf("Result") > -1) {
	            try {
	                JSONObject jsonObj = new JSONObject(response);
	                String result = jsonObj.getString("Result");
	                if (!CommMethod.isEmpty(result)) {
	                	// US0 codes are tested first, so a Result such as US0003 is mapped through
	                	// USresultEnum. Only a Result with a comma and no US0 is taken as success.
	                	if (result.indexOf("US0") > -1) {
	                		int resultInt = USresultEnum.getCodeIntByCode(result);
	                		msg.what = resultInt;
	                	}else if (result.indexOf(",") > -1) {
	    	                // The success form is "id,phone": "42,555" gives id 42 and phone 555.
	    	                // They are stored on a new Passenger that replaces the current one.
	    	                String[] array = result.split(",");
	    	                if (array != null && array.length > 0) {
								Passenger passenger = new Passenger();
								passenger.setId(array[0]);
								passenger.setPhoneNum(array[1]);
								myApp.SetCurPassenger(passenger);
		    	                msg.what = 20002;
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
