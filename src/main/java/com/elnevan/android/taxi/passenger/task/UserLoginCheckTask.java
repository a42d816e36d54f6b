/*
 * Checks a passenger's phone number and password against the User/UserLoginCheck endpoint over
 * HTTPS and reports the result to ActivityLogin's handler. The constructor also reads the company
 * id from resources. run sends the query through HttpsUtil.sendHttpsReturnString. On an "id,phone"
 * result it stores a new Passenger in MyApp, and the other tasks read the user id from there.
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginCheckTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	
	ActivityLogin activity;
	
	private String phoneNum;
	private String pwd;
	
	//公司ID
	private String companyid;
	
  public UserLoginCheckTask(Context context, String phoneNum, String pwd){
      mContext = context;
      myApp = ((MyApp) ((Activity) mContext).getApplication());
      // The context must be an ActivityLogin; companyid is read once here, so it stays fixed for
      // the task's life.
      activity = (ActivityLogin) context;
      this.phoneNum = phoneNum;
      this.pwd = pwd;
      this.companyid = activity.getResources().getString(R.string.companyid);

      Log.d("TAXI_PASSENGER", "Thread UserLoginCheckTask started...");
  }
  
  public void run(){
      if (!Thread.currentThread().isInterrupted()) {
          String https_url = mContext.getResources().getString(R.string.api_https_url);
          String encodedPwd = URLEncoder.encode(pwd);
          // The query is printed with the encoded password replaced, e.g. "&pwd=abc" prints as
          // "&pwd=***".
          String query = "__from=android&module=User&action=UserLoginCheck&PhoneNo=" + URLEncoder.encode(phoneNum) + "&pwd=" + encodedPwd + "&companyid=" + URLEncoder.encode(companyid);
          //密码不写入日志
          System.out.println("query:" + query.replace("&pwd=" + encodedPwd, "&pwd=***"));
          String response = HttpsUtil.sendHttpsReturnString(https_url, query);
          
          Message msg = new Message();
          // 10000 remains for an "error" reply, a reply without "Result", an empty Result, a JSON
          // failure, or a Result matching neither branch below.
          msg.what = 10000;
          
          if (response.indexOf("error") > -1) {
          	msg.what = 10000;
          }
          else if (response.indexOf("Result") > -1) {
             try{
             	JSONObject jsonObj = new JSONObject(response);
             	
             	//取得相关数据
         		String result = jsonObj.getString("Result");
         		
         		if(!CommMethod.isEmpty(result)){
         			// US0 codes are checked before the comma split, so an error code is never read
         			// as an id/phone pair.
         			if(result.indexOf("US0") > -1){
         				int resultInt = USresultEnum.getCodeIntByCode(result);
         	    		msg.what = resultInt;
         			}
         			else if(result.indexOf(",") > -1){
         				// A success Result reads as "id,phone": e.g. "57,555" gives id "57" and
         				// phone "555".
         				String[] array = result.split(",");
         				if(array != null && array.length > 0){
         					//保存用户ID和电话到全局配置
         					Passenger passenger = new Passenger();
         					
         					passenger.setId(array[0]);
         					passenger.setPhoneNum(array[1]);

         					// Replaces whatever passenger MyApp held, so later tasks such as the
         					// profile and wallet updates use this id.
         					myApp.SetCurPassenger(passenger);
         					
         					msg.what = 20004;
         				}
         			}
         		}
             }catch (JSONException e) {
             	e.printStackTrace();
             }
          }
          
          //最后更新至UI
          activity.getHandler().sendMessage(msg);
      }
  }
}
