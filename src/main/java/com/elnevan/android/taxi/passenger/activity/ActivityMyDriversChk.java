/*
 * Lets the passenger choose, from the drivers fetched from the server, which ones an order is
 * pushed to, and hands that choice back to the calling screen. onCreate wires the views and
 * buttons, then GetDataTask downloads the driver list on a background thread, fills list with one
 * map per driver, sizes reserveDrivers to match and posts a message to handler. handleMessage runs
 * on the UI thread: code 701 reveals the list and binds it through AdapterMyDriversChk, and code
 * 703 shows a toast and closes. The enter button returns reserveDrivers in the result Intent only
 * when some entry is above zero.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterMyDriversChk;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从我的司机中选择下单推送的司机的页面。<br>
 */
public class ActivityMyDriversChk extends MyBaseActivity implements Constant,
		Handler.Callback {

	private MyApp myApp;

	private ProgressBar progressBar;
	private ListView listView;
	private Button btnEnter;
	private Button btnCancel;

	/**
	 * Rows built by GetDataTask; each map holds driver_id, car_number, real_name, score, mobile
	 * and four count keys, and any missing count defaults to "0".
	 */
	private ArrayList<HashMap<String, String>> list;

	/**
	 * 记录下推送给某（些）个司机，0 = 不要推送
	 */
	private int[] reserveDrivers;

	/**
	 * 消息接收器
	 */
	private Handler handler;

	/**
	 * 获取要推送的司机列表
	 */
	public int[] getReserveDrivers() {
		// Returns the field itself, not a copy, so writes made through the returned array are what
		// the enter button later inspects; it is null until a load succeeds.
		return reserveDrivers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_drivers_chk);

		this.myApp = (MyApp) getApplication();
		// Created on the UI thread, so messages posted from doInBackground are handled here, where
		// touching views is allowed.
		this.handler = new Handler(this);
		findViews();

		setListeners();

		// 设置标题栏文本
		setTitle("请选择推送的司机");

		// Started last because the task's finally block posts to handler, which must already
		// exist.
		new GetDataTask().execute();
	}

	/*
	 * 使用"我的司机"的数据初始化本页面的listview
	 */
	private void processData() {
		this.listView.setAdapter(new AdapterMyDriversChk(this, this.list));
	}

	private void setListeners() {
		this.btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从reserveDrivers中每个选择标记判断，如果至少有一个选中则可以退出本页面，并把选择结果返回调用页面
				boolean blChkAny = false;
				// Any positive entry counts as a selection: {0, 0, 15} passes, while {0, 0, 0}
				// shows the toast and the page stays open.
				for (int i = 0; i < reserveDrivers.length; i++) {
					if (reserveDrivers[i] > 0) {
						blChkAny = true;
						break;
					}
				}
				if (blChkAny == false) {
					myApp.displayToast("请至少选择一位司机！");
				} else {
					Intent i = new Intent();
					// The whole array is returned, zero entries included, index-aligned with the
					// rows of list.
					i.putExtra("reserve_drivers", reserveDrivers);

					setResult(RESULT_OK, i);
					finish();
				}
			}
		});

		this.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
				finish();
			}
		});
	}

	private void findViews() {
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		this.listView = (ListView) findViewById(R.id.listview);
		this.btnEnter = (Button) findViewById(R.id.btn_enter);
		this.btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 701 and 703 are the codes GetDataTask puts in msg.what; other codes fall through and are
		// ignored.
		switch (msg.what) {
		case 701:
			// 完成运算，显示数据
			this.progressBar.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.btnEnter.setEnabled(true);
			this.btnCancel.setEnabled(true);

			processData();
			break;
		case 703:
			this.myApp.displayToast("加载数据失败，请稍候再试！");
			finish();
			break;
		default:
			break;
		}
		// Returning false lets Handler's own handleMessage run too, which does nothing for a plain
		// Handler.
		return false;
	}

	/**
	 * 异步获取服务端数据
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// A fresh list on each run, so rows from an earlier load are not mixed in.
			list = null;
			list = new ArrayList<HashMap<String, String>>();

			HttpClient httpclient = new DefaultHttpClient();

			// 组建url
			String url = getResources().getString(R.string.my_drivers_url);
			url += "?phone_num=" + myApp.getAccount()[1];
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			url += "&passenger_id=" + myApp.getPassengerId();
			// 日志中不输出账号和密码
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));

			// 生成处理对象实例
			HttpGet request = new HttpGet(url);// GET方式
			Message msg = new Message();
			// Defaults to failure; only a fully parsed reply changes it, so a null body, "error",
			// "forbidden", an exception or bad JSON all end in 703 and close the page.
			msg.what = 703;

			// 生成响应对象
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				String str;
				// 发送请求并返回结果
				str = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + str);

				if (str != null) {
					str = str.trim();
				}

				if (str != null && !str.equals("error")
						&& !str.equals("forbidden")) {
					JSONArray array = new JSONArray(str);
					for (int i = 0; array != null && array.length() > 0
							&& i < array.length(); i++) {
						// An element that is not a JSON object fails the cast, and any of the five
						// required fields below missing throws; both reach the Exception catch and
						// leave 703.
						JSONObject obj = (JSONObject) array.opt(i);
						HashMap<String, String> detailMap = new HashMap<String, String>();
						detailMap.put("driver_id", obj.getString("carId"));
						detailMap.put("car_number", obj.getString("carNumber"));
						detailMap.put("real_name", obj.getString("realName"));
						detailMap.put("score", obj.getString("score"));
						detailMap.put("mobile", obj.getString("mobile"));

						// Absent count fields are stored as "0" so that every row has the same
						// keys for the adapter.
						if (obj.has("sucOrderCount")) {
							detailMap.put("suc_order_count",
									obj.getString("sucOrderCount"));
						} else {
							detailMap.put("suc_order_count", "0");
						}

						if (obj.has("goodCount")) {
							detailMap.put("good_count",
									obj.getString("goodCount"));
						} else {
							detailMap.put("good_count", "0");
						}
						if (obj.has("badCount")) {
							detailMap.put("bad_count", obj.getString("badCount"));
						} else {
							detailMap.put("bad_count", "0");
						}
						if (obj.has("missCount")) {
							detailMap.put("miss_count",
									obj.getString("missCount"));
						} else {
							detailMap.put("miss_count", "0");
						}

						list.add(detailMap);
					}
					// Set only after the loop, so a failure partway leaves msg at 703 even though
					// list already holds some rows.
					msg.what = 701;

					// 初始化要推送司机列表，每个都没选择
					reserveDrivers = new int[array.length()];
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block runs even after the catch blocks return, so the connection
				// manager is shut down and msg is posted on success and on every caught exception.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			// The return value is unused; results travel through list, reserveDrivers and handler.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}

}
