/*
 * Looks up a chat partner's details by phone number over HTTP and stores them through MyApp. The
 * constructor keeps the context, the target phone number, the user type and the application
 * object. run builds a GET query from a string resource, the target and the logged-in account,
 * then executes it on whatever thread runs this Runnable. A reply is saved only when it splits
 * into exactly four comma-separated fields and the first is a positive decimal number; any other
 * reply, and any exception, is dropped after a stack trace.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskGetChattingUserInfo implements Runnable, Constant
{
	private static final String LOGTAG = LogUtil.makeLogTag(TaskGetChattingUserInfo.class);
	private  Context mContext;
	private String phoneNum,userType;
	private MyApp myApp;
	
	
	public  TaskGetChattingUserInfo(Context context,String phoneNum,String userType)
	{
		this.mContext = context;
		this.phoneNum = phoneNum;
		this.userType = userType;
		// The cast requires the application object to be MyApp, which run later reads for the
		// passenger id and the account array.
		myApp = (MyApp) mContext.getApplicationContext(); 
		Log.d(TAXI_PASSENGER,"Thread TaskGetChattingUserInfo started...");
	}

	@Override
	public void run()
	{
		if(Thread.currentThread().isInterrupted()) return;

		HttpClient httpclient = new DefaultHttpClient();

		String url = this.mContext.getResources().getString(R.string.get_user_id_from_phone_num_url);
		url += "?user_phone_num="+ phoneNum;
		// Type "2" is sent as "d" and every other value as "p"; a null userType throws here,
		// before the try block, so the exception leaves run.
		url += "&user_type="+(userType.equals("2")?"d":"p");
		url += "&passenger_id="+myApp.getPassengerId();
		// Account element 1 is sent as is, while element 2 is sent only as its MD5 digest.
		url += "&phone_num="+myApp.getAccount()[1]+"&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
		// 日志中隐藏密码
		Log.d(TAXI_PASSENGER, "url:"+url.replaceAll("password=[^&]*", "password=***"));
		
		HttpGet request = new HttpGet(url);

		try {
			// Get the response
			String response = httpclient.execute(request,new BasicResponseHandler());
			Log.d(TAXI_PASSENGER,"response text:"+response);

			if(response != null)
			{
				String responseArray[] = response.trim().split(",");
				Pattern pattern = Pattern.compile("[0-9]+");

				// Example: "42,a,b,c" is saved, while "0,a,b,c", "x,a,b,c" or a three-field reply
				// is ignored. The regex runs before parseInt, so a non-digit id cannot throw
				// there; a digit string too long for int still does and is caught below.
				if (responseArray != null && responseArray.length == 4 
						&& responseArray[0] != null 
						&& responseArray[1] != null && responseArray[2]!=null
						&& pattern.matcher(responseArray[0]).matches() 
						&& Integer.parseInt(responseArray[0])>0)
				{
					myApp.saveLocally(responseArray[0], userType, responseArray[1], responseArray[2], phoneNum, responseArray[3]);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
