/*
 * Shows the service-fee standard page. onCreate wires the title and the back and close controls,
 * both of which finish the activity, then calls refresh. refresh starts GetDataTask and opens a
 * wait dialog. The task sends a GET request to the GetTaxiRenfare action and only checks whether
 * the trimmed body is non-empty. It posts 701 or 703 to handler, and handleMessage closes the
 * dialog, showing a failure toast for 703. The activity-level doInBackground repeats the same
 * request synchronously on whatever thread calls it.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Carrecord;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 服务费标准页面
 * 
 */
public class Activitycharge extends MyBaseActivity implements Handler.Callback,
		Constant {
	private Button button;
	private LinearLayout backLayout;
	MyApp myApp;
	private TextView title;
	Handler handler;
	/**
	 * 等待框
	 */
	private ProgressDialog dialog = null;
	
	/**
	 * Never assigned in this class.
	 */
	private Carrecord carrecord;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);
		myApp = (MyApp) getApplication();
		// This Handler is created on the main thread, so the task's message is handled there,
		// where touching the dialog is allowed.
		handler = new Handler(this);
		findViews();
		setListeners();
		refresh();
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.charge_title));
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		button = (Button) findViewById(R.id.btn);
	}
		

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activitycharge.this.finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activitycharge.this.finish();
			}
		});
	}

	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// The dialog opens after execute. The task's message is queued to the main thread and
			// handled only after onCreate returns, so dialog is already set when closeWaitDialog
			// runs.
			new GetDataTask().execute();
			showWaitDialog("正在获取数据…");
		}
	}

	@SuppressWarnings("deprecation")
	public ArrayList<HashMap<String, String>> doInBackground() {
		HttpClient httpclient = new DefaultHttpClient();
		Passenger passenger = myApp.getCurPassenger();

		String url = getResources().getString(R.string.api_http_url);
		// The city and block values are fixed in the query. Only companyID varies, and it carries
		// the current passenger's id.
		url += "&module=Order&action=GetTaxiRenfare&city=SZ&block=004&companyID="
				+ passenger.getId();
		HttpGet request = new HttpGet(url);
		Message msg = new Message();
		Log.i("测试", "测试0");
		System.out.println("地址" + url);
		try {
			try {
					String response = httpclient.execute(request,
							new BasicResponseHandler());
					Log.i("测试", "测试1");
				if (response != null) {
						response = response.trim();
						Log.i("测试", "测试2");
					System.out.println("测试response是否有数据" + response);

					if (!response.equals("")) {
						response.contains("error");
					}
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
			}
		} finally {
		}
		return null;
	}

	/**
	 * Cancelling the dialog finishes the activity.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				Activitycharge.this.finish();
			}
		});
	}

	/**
	 * Setting the field to null makes a repeated close a no-op.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 701 and 708 only close the dialog, because the response text is not shown anywhere. 703
		// also shows the failure toast.
		switch (msg.what) {
		case 701:
		case 708:
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		default:
			break;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);
			url += "&module=Order&action=GetTaxiRenfare&city=SZ&block=004&companyID="
					+ passenger.getId();
			Log.d("TAXI_PASSENGER", "url:" + url);

			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Starts as the failure code. It becomes 701 only when the trimmed body is non-empty.
			msg.what = 703;

			String response;
			try {
				response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();

					if (!response.equals("")) {
						msg.what = 701;
					}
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
				// Sent on success and after each caught exception, so the dialog always closes. An
				// exception leaves msg.what at 703.
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
}
