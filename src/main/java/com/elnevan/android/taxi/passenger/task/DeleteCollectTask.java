/*
 * Sends the current passenger's ID and a car's driver ID to the server's AbolirDriverStore action
 * by HTTP GET, and reports to ActivityCollectList's Handler. Result US0015 gives 201, US0016 gives
 * 203, and any other Result gives 202. The preset 703 remains when anything throws, because one
 * catch covers every Exception and the message is sent in finally.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityCollectList;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DeleteCollectTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	private Car car;

	public DeleteCollectTask(Context context, Car car) {
		this.mContext = context;
		// The context must be an Activity, and run casts it to ActivityCollectList.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.car = car;
		Log.d("TAXI_PASSENGER", "Thread DeleteCollectTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			// A null current passenger throws at getId() before the try block, so no message is
			// sent.
			Passenger passenger = myApp.getCurPassenger();
			// 服务器路径地址
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The appended text begins with "__from=android" and has no leading "&", so it joins
			// directly onto whatever the base URL ends with.
			url += "__from=android&module=User&action=AbolirDriverStore&userID="
					+ passenger.getId() + "&driversID=" + car.getDriversID();
			Log.d("TAXI_PASSENGER", "url:" + url);
			// HTTP请求
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				// 获取响应信息
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// 接收返回过来的数据
				String response = httpclient.execute(request, responseHandler);

				Log.d("TAXI_PASSENGER", "response text:" + response);
				// A null response skips parsing and leaves 703.
				if (response != null) {
					response = response.trim();
					JSONObject jsonObj = new JSONObject(response);
					String result = jsonObj.getString("Result");

					if (result.equals("US0015")) {
						msg.what = 201;
					} else if (result.equals("US0016")) {
						msg.what = 203;
					} else {
						msg.what = 202;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				((ActivityCollectList) activity).getHandler().sendMessage(msg);
			}
		}
	}

}
