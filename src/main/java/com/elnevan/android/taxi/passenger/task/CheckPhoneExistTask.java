/*
 * Asks the server by HTTP GET whether a phone number is already registered for passenger users
 * (userType 0) of the configured company, and turns the answer into a Message code. The
 * constructor takes the application and activity from the given context, so that context must be
 * an Activity. run is meant for a worker thread and sends its Message through the activity's
 * Handler. Result US0003 maps to 30003 and US0017 to 30017, while transport errors and a body of
 * "error" map to 10000.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneExistTask implements Runnable, Constant {
	Activity activity;
	MyApp myApp;
	Context mContext;
	private String phoneNum;
	private String model;
	private int type;

	public CheckPhoneExistTask(Context context, String phoneNum, String model,
			int type) {
		this.mContext = context;
		// Because of this cast, a context that is not an Activity fails with ClassCastException
		// here, at construction, rather than later inside run.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.phoneNum = phoneNum;
		this.model = model;
		this.type = type;
		Log.d("TAXI_PASSENGER", "Thread CheckPhoneExistTask started...");

	}

	public void run() {
		// An interrupt before run starts skips all the work, including the request and the
		// message.
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			// 服务器路径地址
			String url = mContext.getResources().getString(R.string.api_http_url);
			String companyid = activity.getResources().getString(R.string.companyid);
			
			// 写需要的参数
			url += "&module=Public&action=IsUniquePhone&PhoneNo=" + phoneNum + "&userType=0&companyId="+companyid;
			System.out.println("url:" + url);
			HttpGet request = null;
			// A new Message has what = 0, so a body whose Result is missing or is neither code
			// below reaches the handler as 0.
			Message msg = new Message();

			try {
				request = new HttpGet(url);

				// 获取响应信息
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				// 接收返回过来的数据
				String response;

				// For a status of 300 or above, BasicResponseHandler throws HttpResponseException,
				// a ClientProtocolException, so that case lands in the 10000 branch below.
				response = httpclient.execute(request, responseHandler);

				Log.d("TAXI_PASSENGER", "response text:" + response);

				response = response.trim();
				if (!response.equals("error")) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("Result")) {
							String result = jsonObj.getString("Result");
							if (result.equals("US0003")) {
								msg.what = 30003;
							} else if (result.equals("US0017")) {
								msg.what = 30017;
							}
						}
					} catch (JSONException e) {
						// An unparseable body is only logged, which leaves what at 0.
						e.printStackTrace();
					}
				} else
					msg.what = 10000;

			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				msg.what = 10000;
			} catch (IOException e1) {
				e1.printStackTrace();
				msg.what = 10000;
			} finally {
				// The connection manager is shut down on success and on a caught failure alike,
				// before the message is posted.
				httpclient.getConnectionManager().shutdown();
			}

			// Only the "regist" model posts the result, and the activity must then be an
			// ActivityRegister; with any other model the answer is discarded.
			if (model.equals("regist")) {
				((ActivityRegister) activity).getHandler().sendMessage(msg);
			}

		}
	}
}
