/*
 * Submits a new password for a phone number over HTTPS through HttpsUtil and reports the Result
 * code to ForgetPasswordNextActivity's handler. The context must be that activity. 30010 marks a
 * successful change and other US0 codes are translated through USresultEnum. Everything else,
 * including error replies and unreadable JSON, stays 10000.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码提交
 */ 

public class ResetPasswordTask implements Runnable, Constant {
    Context mContext;
    MyApp myApp;
    ForgetPasswordNextActivity activity;
    private String phoneNum;
    private String companyid;
    private String pwd;

    public ResetPasswordTask(Context context,String phoneNum,String pwd) {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (ForgetPasswordNextActivity) context;
        this.phoneNum = phoneNum;
        this.pwd = pwd;
        companyid = activity.getResources().getString(R.string.companyid);
        Log.d("TAXI_PASSENGER", "Thread ResetPasswordTask started...");
    }

    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            String https = mContext.getResources().getString(R.string.api_https_url);
            // Encoded once and reused, so the log masking below matches exactly the text placed in
            // the query.
            String encodedPwd = Uri.encode(pwd);
            String query = (new StringBuilder("__from=android")).append("&module=User&action=ResetPassword&PhoneNo=").append(phoneNum).append("&newpwd="+encodedPwd+"&companyid="+companyid).toString();
            // 日志中隐去密码
            System.out.println("query:" + query.replace("&newpwd=" + encodedPwd, "&newpwd=***"));
            String response = HttpsUtil.sendHttpsReturnString(https, query);

            Message msg = new Message();
            msg.what = 10000;
            if (response.indexOf("error") > -1) {
                msg.what = 10000;
            } else if (response.indexOf("Result") > -1) {
	            try {
	                JSONObject jsonObj = new JSONObject(response);
	                String result = jsonObj.getString("Result");
	                if (!CommMethod.isEmpty(result)) {
	                	// US0010 must be tested before the general US0 branch. It also contains
	                	// "US0", so in the other order it would be mapped by USresultEnum instead
	                	// of becoming 30010.
	                	if (result.equals("US0010")) {//密码修改成功
			                msg.what = 30010;
						}else if (result.indexOf("US0") > -1) {
                            int resultInt = USresultEnum.getCodeIntByCode(result);
                            msg.what = resultInt;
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
