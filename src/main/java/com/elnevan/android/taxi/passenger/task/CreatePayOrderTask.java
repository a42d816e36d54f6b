/*
 * Asks the server by HTTP GET to create a pay order for orderID with the given wallet value. It
 * stores the returned Result string in WallectPayWayActivity as the trade number, then reports to
 * that activity's Handler. A Result containing "PK" gives 400010, any other Result gives 40009,
 * and a missing Result also gives 400010. A body of "error" gives 10000. The message is posted
 * after the try block, so caught exceptions still post it, with what at 0.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.WallectPayWayActivity;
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

public class CreatePayOrderTask implements Runnable, Constant {
	Activity activity;
	MyApp myApp;
	Context mContext;
	private String orderID;
	private String wallet;

	public CreatePayOrderTask(Context context, String orderID, String wallet) {
		this.mContext = context;
		// The context must be an Activity, and run casts it to WallectPayWayActivity.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.orderID = orderID;
		this.wallet = wallet;
		Log.d("TAXI_PASSENGER", "Thread CreatePayOrderTask started...");

	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			// 服务器路径地址
			String url = mContext.getResources().getString(R.string.api_http_url);
			myApp.getCurPassenger();
			// 写需要的参数
			url += "&module=Pocket&action=CreatePayOrder&signId=App"
					+ "&orderID=" + orderID
					+ "&wallet=" + wallet;
			System.out.println("url:" + url);
			HttpGet request = null;
			Message msg = new Message();

			try {
				request = new HttpGet(url);

				// 获取响应信息
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				// 接收返回过来的数据
				String response;

				response = httpclient.execute(request, responseHandler);

				Log.d("TAXI_PASSENGER", "response text:" + response);

				response = response.trim();
				if (!response.equals("error")) {
					System.out.println("response:" + response);
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("Result")) {
							String result = jsonObj.getString("Result");
							System.out.println("outTradeNo:" + result);
							//保留支付平台交易单号
							((WallectPayWayActivity) activity).setOutTradeNo(result);
							// This is a substring test: "PK0012" gives 400010 and so does "XPK9",
							// while "A12345" gives 40009.
							if (result.indexOf("PK") > -1) {
								msg.what = 400010;
							} else {
								msg.what = 40009;
							}
						} else
							msg.what = 400010;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					msg.what = 10000;

			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				// A transport failure or a status of 300 or above leaves what at 0, and the
				// message is still posted.
				e1.printStackTrace();
			}

			((WallectPayWayActivity) activity).getHandler().sendMessage(msg);

		}
	}
}
