/*
 * Fetches the passenger's car friends from a server, lists them, and opens a detail screen for a
 * tapped one. onCreate starts GetDataTask and shows a cancelable wait dialog. The task sends a GET
 * request with the account's phone number, MD5-hashed password and passenger id, parses the JSON
 * array reply into row maps while skipping the current passenger, and posts 701 on success or 703
 * otherwise to a handler on the main thread. handleMessage then binds the rows through
 * processData, or shows a toast and finishes. confirmDeleteDialog launches
 * ActivityMyCarFriendsDeleting, and onActivityResult restarts this screen when that screen returns
 * 701.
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
import com.elnevan.android.taxi.passenger.adapter.AdapterMyCarFriends;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class ActivityCarFriends extends MyBaseActivity implements Constant,
		Handler.Callback {
	private Button btnReturn;
	private TextView tvTitle, tvLoading;
	private ListView listView;
	/**
	 * Each row has relation_p2p_id, passenger_id, name, type, label and phone_num; image_type is
	 * present only when the server field is not "_".
	 */
	private ArrayList<HashMap<String, String>> list;
	private Handler handler;
	private static final int REQUEST_MY_CAR_FRIENDS_DEL = 101;
	private MyApp myApp;
	private ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_friends);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		tvTitle.setText(getResources().getString(R.string.my_car_friends));
		// The task's message is queued on the main thread, so the wait dialog shown next exists
		// before handleMessage closes it.
		new GetDataTask().execute();
		showWaitDialog();
	}

	private void processData() {
		// A null or empty list hides the ListView and shows the loading text as an empty-state
		// hint.
		if (list != null && list.size() > 0) {
			listView.setAdapter(new AdapterMyCarFriends(this, list, listView));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.i("TAXI_PASSENGER", "------------id:" + id);
					HashMap<String, String> map = list.get(position);
					String mapValue = map.get("passenger_id");
					Intent intent = new Intent(ActivityCarFriends.this,
							ActivityCarFriendsDetail.class);
					// passenger_id is kept as text; parseInt turns "42" into 42 for the extra and
					// throws on non-numeric text.
					intent.putExtra("car_friends_id", Integer.parseInt(mapValue));
					startActivity(intent);
				}
			});
		} else {
			listView.setVisibility(View.GONE);
			tvLoading.setText("暂无车友，使用约车服务可以自动将约过的乘客添加到这个列表哦！");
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

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnReturn = (Button) findViewById(R.id.btn);
		listView = (ListView) findViewById(R.id.listview);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 701 replaces this screen with a fresh instance that fetches again; 702 and 703 only show
		// a toast.
		if (requestCode == REQUEST_MY_CAR_FRIENDS_DEL) {
			if (resultCode == 701) {
				finish();
				Intent intent = new Intent(this, ActivityCarFriends.class);
				startActivity(intent);
			} else if (resultCode == 703) {
				myApp.displayToast("删除失败，请稍候再试");
			} else if (resultCode == 702) {
				myApp.displayToast("网络不稳定，请稍候再试");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Unlike the success case, 703 also finishes the screen after closing the dialog.
		switch (msg.what) {
		case 701:
			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			finish();
			break;
		}
		return false;
	}

	/**
	 * relationP2pId is passed to the deleting screen as my_car_friends_del_id, and that screen's
	 * result arrives in onActivityResult under REQUEST_MY_CAR_FRIENDS_DEL.
	 */
	public void confirmDeleteDialog(final int relationP2pId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
						Intent intent = new Intent(ActivityCarFriends.this,
								ActivityMyCarFriendsDeleting.class);
						intent.putExtra("my_car_friends_del_id",
								relationP2pId);
						startActivityForResult(intent,
								REQUEST_MY_CAR_FRIENDS_DEL);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>> {
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {
			list = null;
			list = new ArrayList<HashMap<String, String>>();
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.my_car_friends_url);
			// Index 1 of getAccount() is sent as phone_num, and index 2 is hashed with
			// MD5.makeMD5Str before it is sent as password.
			url += "?phone_num=" + myApp.getAccount()[1]
					+ "&password="
					+ MD5.makeMD5Str(myApp.getAccount()[2])
					+ "&passenger_id=" + myApp.getPassengerId();
			// Masks the password value before logging, so "password=ab12&passenger_id=3" is logged
			// as "password=***&passenger_id=3".
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			
			Message msg = new Message();
			// Starting at 703 means that any early exit or exception reports failure; only a fully
			// parsed reply changes it to 701.
			msg.what = 703;
			try {
				// BasicResponseHandler returns the body as a string and throws for any status of
				// 300 or higher, which the catches below turn into a 703 result.
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					// A reply of "error" or "forbidden" leaves msg at 703.
					if (!response.equals("error") &&
							!response.equals("forbidden")) {
						JSONArray array = new JSONArray(response);
						int ps_id = myApp.getPassengerId();
						// An empty array still reaches 701 with an empty list, which processData
						// shows as the empty-state hint.
						for (int i = 0; array != null && array.length() > 0
								&& i < array.length(); i++) {
							// each entry is a comma-separated record; "_" marks an empty field
							String[] arrInfo = array.opt(i).toString()
									.split(",");
							// A record needs at least seven fields, or indexing throws and the
							// generic catch reports 703. Example: "7,42,_,N,10,_,P" gives relation
							// 7, passenger 42, no image_type, label "" and type "10". It is
							// skipped if 42 is the current passenger's id.
							if (ps_id != Integer.parseInt(arrInfo[1])) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("relation_p2p_id", arrInfo[0]);
								map.put("passenger_id", arrInfo[1]);
								if (!arrInfo[2].equals("_")) {
									map.put("image_type", arrInfo[2]);
								}
								map.put("name", arrInfo[3]);
								map.put("type", arrInfo[4]);
								map.put("label", arrInfo[5].equals("_") ? ""
										: arrInfo[5]);
								map.put("phone_num", arrInfo[6]);
								list.add(map);
								// The fifth argument is "1" when type starts with 1 and "2"
								// otherwise; an empty type makes substring throw, which ends in
								// 703. image_type is passed as null when the field was "_".
								myApp
										.compareLocalUserInfo(arrInfo[1], "1",
												arrInfo[3],
												(arrInfo[4].substring(0, 1)
														.equals("1")) ? "1"
														: "2", arrInfo[6], map
														.get("image_type"));
							}
						}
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
				// Runs on every path, including the returns in the catch blocks, so the client is
				// always shut down and exactly one message reaches handleMessage.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

		}
	}

	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取数据…");
		dialog.setCancelable(true);
		// Cancelling, for example with the back key, dismisses the dialog and finishes the
		// activity before the list appears.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	protected void closeWaitDialog() {
		// The null check and reset make a second call, such as one after a 703 result, do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
