/*
 * Shows a list of saved addresses and hands the tapped one's coordinates back to the calling
 * screen as an activity result. onCreate builds the views, starts GetDataTask and shows a
 * cancelable wait dialog. The task posts a message to a handler on the main thread, where
 * handleMessage calls processData to bind the list or show an empty-state text, then closes the
 * dialog. confirmDeleteDialog opens a deleting screen for an address id, and onActivityResult
 * reopens this screen when that screen returns 701.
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
import com.elnevan.android.taxi.passenger.adapter.AdapterAddress;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAddress extends MyBaseActivity implements Constant, Handler.Callback {
	private Button btnReturn;
	private TextView tvTitle, tvLoading;
	private ListView listView;
	/**
	 * Row maps read by processData and the item click listener through the keys lati, longt and
	 * addrName; GetDataTask replaces the whole list.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Created in onCreate with this activity as its callback, so messages sent from the background
	 * task are handled in handleMessage on the UI thread.
	 */
	private Handler handler;
	/**
	 * Request code for the deleting screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_MY_DRIVER_DEL = 101;
	private MyApp myApp;
	/**
	 * Set by showWaitDialog and cleared by closeWaitDialog, so null means no wait dialog is
	 * showing.
	 */
	private ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		tvTitle.setText(getResources().getString(R.string.address));
		// The task's message is queued on the main thread, so handleMessage cannot run before
		// onCreate returns, and the wait dialog shown next is in place before closeWaitDialog
		// dismisses it.
		new GetDataTask().execute();
		showWaitDialog();
	}

	private void processData() {
		// A null or empty list hides the ListView and reuses the loading text view for an
		// empty-state message.
		if (list != null && list.size() > 0) {
			listView.setAdapter(new AdapterAddress(this, list, listView));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					Log.i("TAXI_PASSENGER", "------------id:" + id);
					Log.i("TAXI_PASSENGER", "------------position:" + position);
					// position indexes list directly, because the adapter receives this same list.
					HashMap<String, String> map = list.get(position);

					String latiStr = map.get("lati");
					String longtStr = map.get("longt");
					String addressName = map.get("addrName");
					Log.i("TAXI_PASSENGER", "------------addrName:"
							+ addressName);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// parseDouble throws NumberFormatException if the stored text is null or not
					// numeric.
					double lati = Double.parseDouble(latiStr);
					double longt = Double.parseDouble(longtStr);
					// coordinates are returned in microdegrees
					int latiInt = (int) (lati * 1E06);
					// Example: 22.5 becomes 22500000; the cast truncates toward zero, so digits
					// past the sixth decimal place are dropped.
					int longtInt = (int) (longt * 1E06);
					Log.i("TAXI_PASSENGER", "------------lati:" + latiInt);
					Log.i("TAXI_PASSENGER", "------------longt:" + longtInt);

					bundle.putInt("lati", latiInt);
					bundle.putInt("longt", longtInt);

					intent.putExtras(bundle);
					// The caller reads the int extras lati and longt from this intent after finish
					// returns control to it.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else {
			listView.setVisibility(View.GONE);
			tvLoading.setText("没有地址记录。");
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
	 * The positive button opens ActivityAddressDeleting with the id under REQUEST_MY_DRIVER_DEL,
	 * so its outcome arrives in onActivityResult; the negative button only dismisses.
	 */
	public void confirmDeleteDialog(final int addrId) {
		System.out.println("confirmDeleteDialog:" + addrId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
						Intent intent = new Intent(ActivityAddress.this,
								ActivityAddressDeleting.class);
						intent.putExtra("address_del_id", addrId);
						startActivityForResult(intent, REQUEST_MY_DRIVER_DEL);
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

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnReturn = (Button) findViewById(R.id.btn);
		listView = (ListView) findViewById(R.id.listview);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_MY_DRIVER_DEL) {
			// 701 finishes this screen and starts a new one, which runs GetDataTask again; 702 and
			// 703 only show a toast; other codes are ignored.
			if (resultCode == 701) {
				finish();
				Intent intent = new Intent(this, ActivityAddress.class);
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
		// Returning false lets the Handler's own handleMessage run too, and a plain Handler does
		// nothing there.
		switch (msg.what) {
		case 701:
			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			finish();
			break;
		}
		return false;
	}

	/**
	 * Reports back only through handler; its return value is null and onPostExecute adds nothing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>> {
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {
			list = null;
			list = new ArrayList<HashMap<String, String>>();
			System.out.println("list:" + list.size());
			Message msg = new Message();
			msg.what = 703;
			msg.what = 701;
			handler.sendMessage(msg);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

		}
	}

	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取数据…");
		// Cancelling, for example with the back key, dismisses the dialog and finishes the
		// activity.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	protected void closeWaitDialog() {
		// The null check and reset make a repeated call do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
