/*
 * Loads the passenger's past orders on a worker thread and renders them as stacked blocks in a
 * vertical container. onCreate shows a cancellable progress dialog and starts a
 * ReadHistoryOrderTask. Results arrive as messages on the main-thread handler that getHandler
 * exposes: code 9 builds one block per order from the JSON array held by MyApp, and code 10 shows
 * a placeholder text. Tapping an order that can still be rated opens the score screen, and a
 * result of 12 from it reloads the whole page.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.HistoryOrderListBlockView;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.elnevan.android.taxi.passenger.util.ReadHistoryOrderTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘客历史订单列表
 */
public class ActivityHistoryOrders extends MyBaseActivity implements
		Constant, Handler.Callback {

	/**
	 * Created in onCreate on the main thread, so messages sent to it are handled by handleMessage
	 * on the UI thread.
	 */
	private Handler handler;
	private MyApp myApp;
	ProgressDialog dialog = null;
	/**
	 * Worker running ReadHistoryOrderTask; kept so that a restart or a cancelled dialog can
	 * interrupt it.
	 */
	Thread thread;
	private static final int REQUEST_SCORE_ORDER = 11;
	private TextView tvTitle;
	private Button btnReturn;
	LinearLayout viewContainer;

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_orders);
		handler = new Handler(this);
		myApp = (MyApp) this.getApplication();
		findViews();
		setListeners();
		startReadHistoryOrderThread();
	}

	/**
	 * 启动读取历史订单数据的线程
	 */
	private void startReadHistoryOrderThread() {
		// The dialog is shown before the thread starts so that closeWaitDialog, called from
		// handleMessage, finds a dialog to dismiss.
		showWaitDialog();
		// 中断仍在运行的旧线程
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}
		thread = new Thread(new ReadHistoryOrderTask(this));
		thread.start();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.history));
		btnReturn = (Button) findViewById(R.id.btn);
		viewContainer = (LinearLayout) findViewById(R.id.ordersContainer);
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
	 * 加载数据时，显示等待对话框
	 */
	protected void showWaitDialog() {
		// closeWaitDialog dereferences this field without a null check, so every call to it needs
		// an earlier showWaitDialog.
		dialog = ProgressDialog.show(this, null, "正在刷新历史记录，请稍后..");
		// 设置返回键可用，可取消
		dialog.setCancelable(true);
		// 设置取消事件处理
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only dismisses the dialog and interrupts the worker; the field keeps
				// its reference, so a message that arrives later can still close it.
				dialog.dismiss();
				if (thread != null) {
					if (thread.isAlive()) {
						thread.interrupt();
					}
				}
			}
		});
	}

	/**
	 * 解析服务器端发过来的数据后，关闭对话框
	 */
	protected void closeWaitDialog() {
		dialog.dismiss();
		dialog = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 9 means the orders are ready in MyApp, 10 means there are none; any other code is
		// ignored.
		switch (msg.what) {
		case 9:
			// 获取历史订单数据
			final JSONArray array = myApp.getHistoryOrders();
			JSONObject obj;
			for (int i = 0; array != null && array.length() > 0
					&& i < array.length(); i++) {
				// A final copy, so each click listener captures its own position in MyApp's array;
				// ActivityScore receives it as jsonArray_index.
				final int index = i;
				obj = (JSONObject) array.opt(i);
				final HistoryOrderListBlockView view = new HistoryOrderListBlockView(
						this);
				try {
					// Orders with id 0 get no block and no separator, but the loop index still
					// advances, so later indexes keep matching the array.
					if (obj.getInt("id") == 0) {
						continue;
					} else {
						view.setId(obj.getInt("id"));
					}
					// 订单类型
					view.setType(myApp.convertOrderTypeCodeToText(obj
							.getString("type")));
					// 小费
					view.setTips(obj.getInt("tips"));
					// 发布时间
					view.setTime(myApp.formatTime(obj.getString("createTime")));
					// 司机的应答
					if (obj.has("driverResponse")
							&& obj.getString("driverResponse") != null) {
						view.setResponse(myApp.formatDriverResponse(obj
								.getString("driverResponse")));
					}
					// 司机真实姓名
					if (obj.has("driver") && obj.getJSONObject("driver") != null
							&& obj.getJSONObject("driver").has("realName")
							&& obj.getJSONObject("driver").getString("realName") != null) {
						view.setDriverName(obj.getJSONObject("driver")
								.getString("realName"));
					}
					// 司机电话
					if (obj.has("driver") && obj.getJSONObject("driver") != null
							&& obj.getJSONObject("driver").has("username")
							&& obj.getJSONObject("driver").getString("username") != null) {
						view.setDriverPhone(obj.getJSONObject("driver")
								.getString("username"));
					}
					// 等待位置
					view.setWaitPos(obj.getString("addr"));
					// 目的地
					if (obj.has("destination")
							&& obj.getString("destination") != null) {
						view.setDesPos(obj.getString("destination"));
					}
					// 司机的评语
					if (obj.has("fromDriverCommentText")
							&& obj.getString("fromDriverCommentText") != null) {
						view.setCommentFromDriver(MyUtil.reverseCommentToCnFromEn(obj
								.getString("fromDriverCommentText")));
					}
					// 乘客的评语
					if ((obj.has("fromPassengerCommentText") && obj
							.getString("fromPassengerCommentText") != null)
							|| (!obj.getString("driverResponse").equals("2"))) {
						// 已评论或不可评论的订单，不可点击
						if (obj.has("fromPassengerCommentText")
								&& obj.getString("fromPassengerCommentText") != null) {
							view.setCommentFromPassenger(MyUtil
									.reverseCommentToCnFromEn(obj
											.getString("fromPassengerCommentText")));
						}
						view.setClickable(false);
					} else {
						view.setClickable(true);
					}
					
					if(view.isClickable()){
						// 单击事件：进入评分页面
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(ActivityHistoryOrders.this,
										ActivityScore.class);
								intent.putExtra("jsonArray_index", index);
								startActivityForResult(intent, REQUEST_SCORE_ORDER);
							}
						});
					}
					
				} catch (JSONException e) {
					// The partly filled block is still added below, holding whatever fields were
					// set before the failing key.
					e.printStackTrace();
				}
				viewContainer.addView(view);
				// 每一个订单之间添加分割线
				TextView tvSeparate = new TextView(this);
				// A full-width strip 1 pixel high serves as a gray divider between orders.
				tvSeparate.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				tvSeparate.setBackgroundColor(Color.GRAY);
				viewContainer.addView(tvSeparate);
			}
			closeWaitDialog();
			break;

		case 10:
			closeWaitDialog();
			TextView tvNoHistoryDrivers = new TextView(this);
			tvNoHistoryDrivers.setPadding(5, 5, 5, 5);
			tvNoHistoryDrivers.setText("暂无历史订单！您要多使用950000招车软件打车哦！");
			viewContainer.addView(tvNoHistoryDrivers);
			break;

		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run, which does nothing for a
		// plain Handler.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12 is the code treated as "rating done". Finishing and restarting the activity rebuilds
		// the list and reruns the read task instead of updating blocks in place.
		if (requestCode == REQUEST_SCORE_ORDER && resultCode == 12) {
			// 评论完成后，刷新历史订单列表画面
			finish();
			Intent i = new Intent(this, ActivityHistoryOrders.class);
			startActivity(i);
		}

	}

}
