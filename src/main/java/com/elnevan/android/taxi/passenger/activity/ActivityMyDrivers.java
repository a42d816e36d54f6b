/*
 * Shows the drivers who have served the passenger, fetched from the server, and lets the user open
 * one or delete one. onCreate starts GetDataTask and shows a cancellable wait dialog. The task
 * parses the JSON reply into the shared list field, syncs each driver into MyApp's local user
 * data, and posts 701 on success or 703 otherwise to the main-thread handler. handleMessage then
 * binds the list to an AdapterMyDrivers, or reports the failure and closes. confirmDeleteDialog
 * launches ActivityMyDriversDeleting, and its result code decides between reloading the page and
 * showing a toast.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterMyDrivers;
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
 * 我的司机列表
 */
public class ActivityMyDrivers extends MyBaseActivity implements Constant,
		Handler.Callback {

	private Handler handler;
	private MyApp myApp;
	private TextView tvTitle;
	private TextView tvLoading;
	private Button btnReturn;
	private ListView listView;
	private ProgressDialog dialog = null;
	/**
	 * Written by the background task and read by processData only after the 701 message, which is
	 * posted once the parsing loop has finished.
	 */
	private ArrayList<HashMap<String, String>> list;
	private static final int REQUEST_MY_DRIVER_DEL = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_drivers);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();

		tvTitle.setText(getResources().getString(R.string.my_drivers));

		// The dialog is shown after the task starts, but the task's message is queued to this
		// thread and cannot be handled before onCreate returns, so the dialog exists by the time
		// it is closed.
		new GetDataTask().execute();
		showWaitDialog();
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// A fresh list on each run, so rows from an earlier load never mix with new ones.
			list = null;
			list = new ArrayList<HashMap<String, String>>();
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.my_drivers_url);
			url += "?phone_num=" + myApp.getAccount()[1] + "&password="
					+ MD5.makeMD5Str(myApp.getAccount()[2]) + "&passenger_id="
					+ myApp.getPassengerId();
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Stays 703 unless the whole array parses; "error", "forbidden", a null body, a thrown
			// exception or one bad row all leave it at 703.
			msg.what = 703;

			// 带有错误处理功能的Response Handler
			ResponseHandler<String> rh = new BasicResponseHandler();
			String response;
			try {
				response = httpclient.execute(request, rh);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// 处理返回数据
				if (response != null) {
					response = response.trim();
					if (response.equals("error")
							|| response.equals("forbidden")) {
						return null;
					}

					JSONArray array;
					JSONObject obj;
					// The body must be a JSON array; an object or plain text throws and ends in a
					// catch block with 703.
					array = new JSONArray(response);

					for (int i = 0; array != null && array.length() > 0
							&& i < array.length(); i++) {
						obj = (JSONObject) array.opt(i);
						HashMap<String, String> detailMap = new HashMap<String, String>();
						// carId is stored under the driver_id key, which the local user sync below
						// reads.
						detailMap.put("driver_id", obj.getString("carId"));
						detailMap.put("car_number",
								obj.getString("carNumber"));
						detailMap.put("real_name",
								obj.getString("realName"));
						detailMap.put("score",
								obj.getString("score"));
						detailMap.put("mobile",
								obj.getString("mobile"));

						// 成功订单数
						if (obj.has("sucOrderCount")
								&& obj.getInt("sucOrderCount") > 0) {
							detailMap.put("suc_order_count",
									obj.getString("sucOrderCount"));
						}
						// 好评数
						if (obj.has("goodCount")
								&& obj.getInt("goodCount") > 0) {
							detailMap.put("good_count",
									obj.getString("goodCount"));
						}
						// 差评数
						if (obj.has("badCount")
								&& obj.getInt("badCount") > 0) {
							detailMap.put("bad_count",
									obj.getString("badCount"));
						}
						// 未评论订单数
						if (obj.has("missCount")
								&& obj.getInt("missCount") > 0) {
							detailMap.put("miss_count",
									obj.getString("missCount"));
						}
						list.add(detailMap);

						// 检查更新数据库中的用户信息
						myApp.compareLocalUserInfo(detailMap.get("driver_id"),
								"2", detailMap.get("real_name"), "1",
								detailMap.get("mobile"), "jpg");
					}
					msg.what = 701;
					return null;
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
				// Closes the client's connections and posts the status message on every path,
				// after the return value is decided.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			// Reached only when the response is null, which also leaves msg at 703.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}

	private void processData() {
		// An empty array also takes the else branch, which hides the list and shows the
		// explanatory text in tvLoading.
		if (list != null && list.size() > 0) {
			listView.setAdapter(new AdapterMyDrivers(this, list, listView));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					Log.i("TAXI_PASSENGER", "------------id:" + id);
					// 显示司机详细信息
					Intent i = new Intent(ActivityMyDrivers.this,
							ActivityDriverDetail2.class);
					// id is whatever the adapter returns for the tapped row, passed as driver_id
					// to ActivityDriverDetail2.
					i.putExtra("driver_id", (int) id);
					startActivity(i);
				}
			});
		} else {
			listView.setVisibility(View.GONE);
			tvLoading.setText("暂无服务过的司机，使用950000招车软件打车可以自动将服务过的司机添加到这个列表哦！");
			tvLoading.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示确认删除司机对话框
	 */
	public void confirmDeleteDialog(final int driverId) {
		// 创建确认删除对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
						// 转移到删除中页面
						Intent i = new Intent(ActivityMyDrivers.this, ActivityMyDriversDeleting.class);
						i.putExtra("my_driver_del_id", driverId);
						startActivityForResult(i, REQUEST_MY_DRIVER_DEL);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnReturn = (Button) findViewById(R.id.btn);
		listView = (ListView) findViewById(R.id.listview);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 701 restarts the page so the list is fetched again; 703 and 702 give a server-failure
		// toast and a network-failure toast; other codes are ignored.
		if (requestCode == REQUEST_MY_DRIVER_DEL) {
			if (resultCode == 701) {
				// 删除成功后，刷新画面
				finish();
				Intent i = new Intent(this, ActivityMyDrivers.class);
				startActivity(i);
			}else if(resultCode == 703){
				myApp.displayToast("删除失败，请稍候再试");
			}else if(resultCode == 702){
				myApp.displayToast("网络不稳定，请稍候再试");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			processData();
			closeWaitDialog();
			break;

		// A failed load closes the dialog and leaves the screen, since there is nothing to show.
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// 共通操作
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 加载数据时，显示等待对话框
	 */
	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取数据…");
		// 设置返回键可用，可取消
		dialog.setCancelable(true);
		// 设置取消事件处理：关闭页面
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling closes the page; the background task keeps running, and its message
				// is still delivered afterwards.
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * 解析服务器端发过来的数据后，关闭对话框
	 */
	protected void closeWaitDialog() {
		// The null check lets this method run when no dialog is open.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
