/*
 * Shows the passenger's locally stored taxi-call history in a list and lets them track a recent
 * driver or delete an order. onCreate binds the views, starts GetDataTask and shows a cancelable
 * progress dialog. The task loads the list off the UI thread and posts message 701 to the Handler,
 * whose handleMessage fills the list (or shows an empty notice) and closes the dialog. Tapping an
 * order under 12 hours old asks for confirmation, hands the driver to the application object,
 * starts a QueryDistanceTask thread and closes this screen. confirmDeleteDialog opens the deleting
 * screen for a result, and a result of 701 restarts this activity so the list reloads.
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

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterOrder;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.QueryDistanceTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 *  查询历史招车记录
 */
public class ActivityMyHistoryOrder extends MyBaseActivity implements Constant, Handler.Callback {
	
	/**
	 * Request code given to startActivityForResult in confirmDeleteDialog and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_MY_DRIVER_DEL = 101;

	
	private Button btnReturn;
	private TextView tvTitle;
	private TextView tvLoading;
	private GifView loadingGif;
	
	private MyApp myApp;
	
	private ArrayList<HashMap<String, String>> list;
	
	private ListView listView;

	private Intent i;
	
	private Handler handler;

	
	/**
	 * Filled in when a recent order is tapped and read by startQueryDistance when the confirmation
	 * is accepted.
	 */
	private Driver driver = null;
	
	private String tempCarCode;
	
	private ProgressDialog dialog = null; // 加载对话框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_history_order);
		
		myApp = (MyApp) getApplication(); // 必须写
		
		// The Handler is bound to the UI thread's looper, so handleMessage runs on the UI thread
		// even though GetDataTask posts from its background thread.
		handler = new Handler(this);
		
		findViews();
		setListeners();
		
		tvTitle.setText(this.getResources().getString(R.string.history_order));
		
		
		// The task starts before the dialog is shown, but its message is queued to the UI thread
		// and handled only after onCreate returns, so the dialog already exists when
		// closeWaitDialog runs.
		new GetDataTask().execute();
		showWaitDialog();
	} // onCreate

	
	private void processData() {
		// 设置列表视图
		if (list != null && list.size() > 0) {
			listView.setAdapter(new AdapterOrder(this, list, listView));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					Log.i("TAXI_PASSENGER", "------------id:" + id);
					Log.i("TAXI_PASSENGER", "------------position:" + position);
					HashMap<String, String> map = list.get(position);
					String carCode = map.get(TABLE_HISTORY_ORDER_COL.CAR_CODE);
					String driverTel = map.get(TABLE_HISTORY_ORDER_COL.DRIVER_TEL);
					
					Log.i("TAXI_PASSENGER", "------------carCode:" + carCode);
					Log.i("TAXI_PASSENGER", "------------driverTel:" + driverTel);
					Log.i("TAXI_PASSENGER", "------------CREATE_TIME:" + map.get(TABLE_HISTORY_ORDER_COL.CREATE_TIME));

					// The stored creation time must be a decimal millisecond timestamp, since
					// Long.parseLong throws on anything else.
					long createTime = Long.parseLong(map.get(TABLE_HISTORY_ORDER_COL.CREATE_TIME));
					
					// 只有12小时内的订单可以查询司机位置
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.HOUR, -12);
					
					// Example: at 20:00 cal holds 08:00, so an order from 09:00 gives a negative
					// difference and is offered for tracking, while one from 07:00 is silently
					// ignored.
					if (cal.getTimeInMillis() - createTime < 0) {
						alertLocationDriver(carCode);
						// The driver is set right after the dialog is requested but before any
						// button can be pressed, so startQueryDistance never sees a stale value.
						driver = new Driver();
						driver.setTel(driverTel);
						driver.setCarCode(carCode);
					}
					
				}
			});
		} else {
			// A null or empty list hides the list view and shows the text view as an empty-state
			// message.
			listView.setVisibility(View.GONE);
			tvLoading.setText("没有招车记录。");
			tvLoading.setVisibility(View.VISIBLE);
		}
	}
	
	private void alertLocationDriver(String carCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.tip_get_driver_sign_action));
		builder.setTitle(getResources().getString(R.string.tip_can_get_driver_sign));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startQueryDistance();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void startQueryDistance() {
		// The driver is kept on the application object so that later code can reach it after this
		// activity is gone.
		myApp.historyDriver = driver;
		new Thread(new QueryDistanceTask(this, myApp.getAccount()[1], driver.getCarCode())).start();
		// The activity closes at once, and the query thread runs on without it.
		finish();
	}
	
	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	} // setListener

	/**
	 * 初始化组件
	 */
	private void findViews() {
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);

		tvTitle = (TextView) findViewById(R.id.title);
		btnReturn = (Button) findViewById(R.id.btn);
		
		listView = (ListView) findViewById(R.id.listview);
		
		tvLoading = (TextView) findViewById(R.id.tvLoading);
	} // findViews


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MY_DRIVER_DEL) {
			// Code 701 means the order was deleted: this instance finishes and a fresh one starts,
			// whose GetDataTask rereads the local history.
			if (resultCode == 701) {
				// 删除成功后，刷新页面
				finish();
				Intent i = new Intent(ActivityMyHistoryOrder.this, ActivityMyHistoryOrder.class);
				startActivity(i);
			} else if (resultCode == 703) { // 删除失败
				myApp.displayToast("删除失败，请稍候再试");
			} else if (resultCode == 702) { // 网络不稳定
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
				
			case 703:
				myApp.displayToast("加载数据失败，请稍候再试！");
				finish();
				break;
				
			default:
				break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

	/**
	 * 显示等待对话框
	 */
	protected void showWaitDialog() {
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(this, null, "正在获取数据…");
		// Cancelling the dialog, for example with the back key, also finishes the activity and
		// abandons the load.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	} // showWaitDialog

	/**
	 * 取消等待对话框
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		// The null check and reset make repeated calls harmless.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	} // closeWaitDialog


	/**
	 * 警告框，提示是否删除
	 * @param keyrecodeOrderId
	 */
	public void confirmDeleteDialog(final int keyrecodeOrderId) {
		System.out.println("confirmDeleteDialog:" + keyrecodeOrderId);
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMyHistoryOrder.this);
		builder.setTitle("提示");
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				Intent i = new Intent(ActivityMyHistoryOrder.this, ActivityHisoryOrderDeleting.class);
				i.putExtra("order_del_id", keyrecodeOrderId);
				// The order id goes as an int extra, and the outcome comes back to
				// onActivityResult under REQUEST_MY_DRIVER_DEL.
				startActivityForResult(i, REQUEST_MY_DRIVER_DEL);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// 获取本地历史订单列表
			list = null;
			list = new ArrayList<HashMap<String, String>>();
			// The field is replaced by whatever the app returns, and processData later reads that
			// same field on the UI thread once the message below is delivered.
			list = (ArrayList<HashMap<String, String>>) myApp.getLocalHistoryOrder();
			System.out.println("list:" + list.size());
			
			// 发送数据加载完成的消息
			Message msg = new Message();
			msg.what = 703;

			msg.what = 701;
			// Delivery runs processData and closeWaitDialog on the UI thread.
			handler.sendMessage(msg);

			// The result is unused because data reaches the UI through the shared field and the
			// Handler rather than through onPostExecute.
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
}
