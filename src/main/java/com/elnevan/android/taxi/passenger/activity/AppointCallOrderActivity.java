/*
 * Runs the waiting screen shown after a passenger order has been sent. It shows a countdown, the
 * number of drivers the order went to and how many accepted, and panels for waiting, screening, no
 * driver and cancelling. State comes from the current TaxiOrder held by MyApp and from broadcasts
 * registered in onCreate, and each broadcast action maps to a method that switches which layouts
 * are visible. When the once-a-second timer task counts down to zero, the no-driver panel appears
 * with a tip picker. Retrying sends the tip to DesEncryptTask on a worker thread; handleMessage
 * then stores the encrypted tip and calls submitOrder. Cancelling goes through
 * ConfirmOperateActivity (request 916), onActivityResult and then submitCancel; an order that
 * already has a driver moves on to the boarding or reservation screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 预约单等待 显示发送情况，取消单子
 */
public class AppointCallOrderActivity extends Activity implements Constant,
		Handler.Callback {

	// 等待倒计时（秒）
	private int timeFirst = 120;

	/**
	 * Value copied back into timeFirst whenever an order is resubmitted or an upload_order_success
	 * broadcast arrives; it equals the initial countdown, so every wait restarts from 120 seconds.
	 */
	private int LIMIT_COUNT = 120;

	/**
	 * Used by the fixed-tip click handlers to hide the soft keyboard; assigned in onCreate after
	 * setListen, which is in time because the handlers run only on a later click.
	 */
	InputMethodManager manager;

	private int intBackCount;

	/**
	 * Built in initReceiver and registered in registerReceiver, in that order; it is unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver receiver; // 声明一个广播接收者的对象

	/**
	 * Application object that holds the current order and passenger, the pending driver-response
	 * flag, the sound setting and the toast and dialog helpers shared with the other screens.
	 */
	private MyApp myApp;

	Thread thread;

	/**
	 * Holds the latest tip-encryption worker so that desTipPrice can interrupt a previous one that
	 * is still alive before starting a new one.
	 */
	private Thread threadDes;

	/**
	 * Created with this activity as its Callback, so messages posted to it are handled by
	 * handleMessage on the main thread; other classes reach it through getHandler.
	 */
	private Handler handler;

	TextView carStatusTv;
	TextView carCodeTv;
	TextView distinceTv;
	TextView carAddressTv;

	TextView timeWait;
	/**
	 * A single Timer drives the countdown. Once cancel() is called (on cancel, driver found or
	 * destroy), a java.util.Timer cannot take new tasks, so the countdown stays stopped for the
	 * rest of this instance.
	 */
	Timer timer = new Timer();
	/**
	 * Gates the countdown task: it is true while waiting for drivers and false once the no-driver
	 * panel is shown, which freezes timeFirst without stopping the timer.
	 */
	boolean isRunning = false;
	Driver car;
	/**
	 * Current progress dialog, or null when none is showing; closeProgressDialog relies on this to
	 * stay harmless when called twice.
	 */
	ProgressDialog dialog = null;
	private GifView loadingGif;
	private LinearLayout pointCarLayout, waitLayout, driverResponseLayout,
			noDriverResponseLayout, noticeOrderInDealLayout;
	private LinearLayout cancelLayout, backLayout, retryOrderLayout,
			cancelNoDriverLayout, cancelPointCarLayout;

	private GifView waitGif;
	private GifView cancelWaitGif;
	private TextView cancelText;
	private TextView comingHint; // 等待司机接单时最上面的提示信息
	private TextView driverNameText; // 收到司机应答的车头牌
	private TextView distanctText; // 收到司机应答的距离
	private TextView distanctUnit; // 收到司机应答距离的单位
	private TextView carNumText; // 收到司机应答的车牌
	private LinearLayout cancelOrderLayout;

	/**
	 * Shows the order's send count; it is refreshed from the TaxiOrder in receiveNoticeData.
	 */
	private TextView sendNumTv;
	/**
	 * Shows the order's accept count while the waiting panel is visible.
	 */
	private TextView acceptNumTv;
	private TextView finalAcceptDriverNumTv; // 接到抢单语音时，接抢单的司机的总数

	// 小费比例
	private LinearLayout layoutO, layout5, layout10, layout15, layoutOther;
	private TextView selectTipPrice; // 选择的小费
	private EditText inputTipPrice; // 自定义输入的小费
	private String payTipPriceDesEncrypt; // 加密之后的小费
	TextView tvTitle;

	/**
	 * The setter below is the only shown way this field gets a value; handleMessage copies it onto
	 * the current order before resubmitting.
	 */
	public String getPayTipPriceDesEncrypt() {
		return payTipPriceDesEncrypt;
	}

	public void setPayTipPriceDesEncrypt(String payTipPriceDesEncrypt) {
		this.payTipPriceDesEncrypt = payTipPriceDesEncrypt;
	}

	private MediaPlayer mp;

	Vibrator vibrator = null; // 震动

	/**
	 * The call order matters: findView must run before setListen because the listeners are
	 * attached to the views it looks up, and a driver response already stored on MyApp is replayed
	 * here because the broadcast receiver is registered only at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_call_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// First tick after 1000 ms, then one tick each second, so timeFirst runs from 120 to 0 in
		// about two minutes unless isRunning is cleared first.
		timer.schedule(task, 1000, 1000);
		isRunning = true;
		System.out.println("-----AppointCallOrder-----onCreate");

		// A stored value of "0" means no driver accepted and shows the no-driver panel; any other
		// non-empty value goes to driverResponse, which moves on only if the order already carries
		// a driver.
		String receiveDriverResponse = myApp.getReceiveDriverResponse();
		if (receiveDriverResponse != null
				&& receiveDriverResponse.length() > 0) {
			System.out.println("-----receiveDriverResponse-----"
					+ receiveDriverResponse);
			if (receiveDriverResponse.equals("0")) {
				// 没有司机接单
				this.noDriverResponse();
			} else {
				this.driverResponse();

			}
		} else {
			System.out.println("-----receiveDriverResponse-----null");
		}
		/* 注册广播接收者 */
		initReceiver();
		// 取得振动器服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		registerReceiver();

	}

	/**
	 * Looks up every view and sets the title and GIFs. Both tip fields start from the order's
	 * current tip price, so the display and the custom input agree at first.
	 */
	public void findView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("正在派单中");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		TextView noticeTv = (TextView) findViewById(R.id.noticeTv);
		timeWait = (TextView) findViewById(R.id.timeWait);
		cancelPointCarLayout = (LinearLayout) findViewById(R.id.cancelPointCarLayout);
		waitLayout = (LinearLayout) findViewById(R.id.waitLayout);
		cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
		cancelText = (TextView) findViewById(R.id.cancelText);
		sendNumTv = (TextView) findViewById(R.id.sendNumTv);
		acceptNumTv = (TextView) findViewById(R.id.acceptNumTv);
		finalAcceptDriverNumTv = (TextView) findViewById(R.id.finalAcceptDriverNumTv);
		driverNameText = (TextView) findViewById(R.id.driverNameText);
		distanctText = (TextView) findViewById(R.id.distanctText);
		distanctUnit = (TextView) findViewById(R.id.distanctUnit);
		carNumText = (TextView) findViewById(R.id.carNumText);
		cancelOrderLayout = (LinearLayout) findViewById(R.id.cancelOrderLayout);
		driverResponseLayout = (LinearLayout) findViewById(R.id.driverResponseLayout);
		noDriverResponseLayout = (LinearLayout) findViewById(R.id.noDriverResponseLayout);
		retryOrderLayout = (LinearLayout) findViewById(R.id.retryOrderLayout);
		noticeOrderInDealLayout = (LinearLayout) findViewById(R.id.noticeOrderInDealLayout);
		cancelNoDriverLayout = (LinearLayout) findViewById(R.id.cancelNoDriverLayout);

		comingHint = (TextView) findViewById(R.id.comingHint);
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		loadingGif.setVisibility(View.VISIBLE);
		waitGif = (GifView) findViewById(R.id.waitGif);
		waitGif.setGifImage(R.drawable.shenglue);
		cancelWaitGif = (GifView) findViewById(R.id.cancelWaitGif);
		cancelWaitGif.setGifImage(R.drawable.shenglue);
		
		// 初始化选择小费元素
		layoutO = (LinearLayout) findViewById(R.id.layoutO);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		layout10 = (LinearLayout) findViewById(R.id.layout10);
		layout15 = (LinearLayout) findViewById(R.id.layout15);
		layoutOther = (LinearLayout) findViewById(R.id.layoutOther);
		selectTipPrice = (TextView) findViewById(R.id.selectTipPrice);
		inputTipPrice = (EditText) findViewById(R.id.inputTipPrice);
		// The watcher is attached before the setText calls below, so the initial tip text also
		// passes through the length and decimal limits in afterTextChanged.
		inputTipPrice.addTextChangedListener(mTextWatcher);
		selectTipPrice.setText(myApp.getCurTaxiOrder().getTipPrice());
		inputTipPrice.setText(myApp.getCurTaxiOrder().getTipPrice());
	}

	/**
	 * The four fixed-tip handlers share one pattern: highlight the chosen box green with white
	 * text and border the others with black text, show selectTipPrice with the amount, hide and
	 * clear the custom input, then hide the keyboard.
	 */
	public void setListen() {

		// 对应选择小费按钮
		layoutO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layoutO,
						getResources().getColor(R.color.white));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5,
						getResources().getColor(R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10,
						getResources().getColor(R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15,
						getResources().getColor(R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther,
						getResources().getColor(R.color.black_color));
				// Hiding and clearing inputTipPrice matters because desTipPrice reads the custom
				// input only when selectTipPrice is GONE; a visible selectTipPrice therefore
				// decides the tip.
				selectTipPrice.setText("" + 0);
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				// The focus and window-token checks avoid calling hideSoftInputFromWindow with
				// nothing focused.
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// 对应选择小费按钮
		layout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO,
						getResources().getColor(R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout5,
						getResources().getColor(R.color.white));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10,
						getResources().getColor(R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15,
						getResources().getColor(R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther,
						getResources().getColor(R.color.black_color));
				selectTipPrice.setText("" + 5);
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 对应选择小费按钮
		layout10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO,
						getResources().getColor(R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5,
						getResources().getColor(R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout10,
						getResources().getColor(R.color.white));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15,
						getResources().getColor(R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther,
						getResources().getColor(R.color.black_color));
				selectTipPrice.setText("" + 10);
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 对应选择小费按钮
		layout15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO,
						getResources().getColor(R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5,
						getResources().getColor(R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10,
						getResources().getColor(R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout15,
						getResources().getColor(R.color.white));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther,
						getResources().getColor(R.color.black_color));
				selectTipPrice.setText("" + 15);
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 对应选择小费按钮
		layoutOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting selectTipPrice to GONE is what makes desTipPrice read the custom amount
				// from inputTipPrice; the value "0" set here is not used while the field is
				// hidden.
				selectTipPrice.setText("" + 0);
				selectTipPrice.setVisibility(View.GONE);
				inputTipPrice.setVisibility(View.VISIBLE);
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO,
						getResources().getColor(R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5,
						getResources().getColor(R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10,
						getResources().getColor(R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15,
						getResources().getColor(R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layoutOther,
						getResources().getColor(R.color.white));
				// Focusing the input and toggling the soft input brings up the keyboard so the
				// custom tip can be typed at once.
				inputTipPrice.requestFocus();
				InputMethodManager imm = (InputMethodManager) inputTipPrice
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		/** 页面左上角的返回，跳到确认取消页面 **/
		backLayout.setOnClickListener(new View.OnClickListener() {
			// The three cancel-style buttons all need a network connection and then open the
			// confirmation page; the order is cancelled only when that page returns RESULT_OK for
			// request 916.
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					confirmCancelActivity();
				}
			}
		});

		/** 取消等待，跳到确认取消页面 **/
		cancelPointCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					confirmCancelActivity();
				}
			}
		});

		/** 等待页面中的取消单子 **/
		cancelOrderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					confirmCancelActivity();
				}
			}
		});

		/** 没有司机接单的话，取消等待 **/
		cancelNoDriverLayout.setOnClickListener(new View.OnClickListener() {
			// Unlike the other cancel buttons, this one skips the confirmation page and the
			// network check and cancels straight away; the label depends on whether the order has
			// a booking date.
			@Override
			public void onClick(View v) {
				timer.cancel();
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if (taxiOrder.getBookDate() != null) {
					cancelText.setText("正在取消预约...");
				} else {
					cancelText.setText("正在取消打车...");
				}
				noDriverResponseLayout.setVisibility(View.GONE);
				waitLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				submitCancel();
			}
		});
		/** 没有司机接单后，点了重新获取车辆 **/
		retryOrderLayout.setOnClickListener(new View.OnClickListener() {
			// Retrying encrypts the chosen tip first; the order is resubmitted from handleMessage
			// rather than here.
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					desTipPrice();
				}
			}
		});

	}

	/**
	 * 对须要发送的订单信息重新组装 派单.
	 *
	 * @param taxiOrder
	 *            the taxi order
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		ThreadManager threadManager = ServiceBdLocation
				.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		// 00表示实时单，01预约单，02指派单
		String orderType = "00";
		if (taxiOrder.getBookDate() != null) {
			orderType = "01";
		}
		// 指定车牌
		if (!CommMethod.isEmpty(taxiOrder.getCarNum())) {
			orderType = "02";
		}
		// 重置发送和接单司机数
		taxiOrder.setSendNum("0");
		taxiOrder.setAcceptNum("0");
		// With no ThreadManager nothing is sent and nothing is shown; only a missing socket
		// produces the "请求失败" toast.
		if (threadManager != null) {
			Socket socket = threadManager.getSocket();
			if (socket != null) {
				RenrenSocket.uploadOrder(socket, taxiOrder, passenger,
						orderType, myApp);
				/* 重置等待倒计时 */
				this.timeFirst = LIMIT_COUNT;
				timeWait.setText("" + timeFirst);
				isRunning = true;
				noDriverResponseLayout.setVisibility(View.GONE);
				waitLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);
			} else {
				myApp.displayToast("请求失败");
			}
		}
	}

	/**
	 * 获取Handler.
	 *
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}


	/** 处理小费加密结果及跳转消息 **/
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 20000:
			closeProgressDialog();
			myApp.getCurTaxiOrder().setPayTipPriceDesEncrypt(
					payTipPriceDesEncrypt);
			submitOrder(myApp.getCurTaxiOrder());
			break;
		case 20001:
			closeProgressDialog();
			myApp.displayAlertDialog("小费加密失败！");
			break;

		case 701:
			setResult(701);
			finish();
			break;
		case 702:
			setResult(702);
			finish();
			break;
		case 703:
			setResult(703);
			finish();
			break;
		case 705:
			setResult(705);
			finish();
			break;
		case 706:
			setResult(706);
			finish();
			break;
		case 707:
			setResult(707);
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks that would otherwise update views after destruction;
		// unregistering pairs with registerReceiver in onCreate.
		super.onDestroy();
		timer.cancel();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		Log.d("TAXI_PASSENGER", "onPause");
		super.onPause();
	}


	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "###AppointCallOrderActivity onResume");
		super.onResume();
		TaxiOrder curOrder = myApp.getCurTaxiOrder();
		Log.d("TAXI_PASSENGER",
				"AppointCallOrderActivity onResume curOrder.getDriver():"
						+ curOrder.getDriver());
		if (curOrder.getDriver() != null) {
			successCancelToHome();
		}
		if( curOrder.getOrderDealStatus().equals(
				CommEnum.OrderDealStatus.WAIT.getVaule())
				|| curOrder.getOrderDealStatus().equals(
						CommEnum.OrderDealStatus.HAVE_PUBLIC.getVaule())){
			receiveNoticeData();
		}else if(curOrder.getOrderDealStatus().equals(
				CommEnum.OrderDealStatus.IN_DEAL.getVaule())){
			receiveNoticeOrderInDeal();
		}
	}

	/**
	 * 初始化一个广播接收者.
	 */
	private void initReceiver() {
		// Maps each broadcast action to a panel change. The driver-response action reads a
		// "result" extra, where "no_driver_response" and "driver_response" are handled and any
		// other value is ignored. cancel_order_no_driver closes the screen; upload_order_success
		// closes the progress dialog and restarts the countdown.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("reveive_driver_resopnse_success")) {
					// 收到司机的应答
					String result = intent.getStringExtra("result");
					System.out.println("司机接单情况result====:" + result);
					if (result.equals("no_driver_response")) {
						noDriverResponse();
					} else if (result.equals("driver_response")) {
						driverResponse();
					}
				} else if (action.equals("reveive_notice_data_success")) { // 周围司机的抢单情况
					receiveNoticeData();
				} else if (action.equals("reveive_notice_order_indeal_success")) { // 订单进入筛选中

					receiveNoticeOrderInDeal();
				} else if (action.equals("cancel_order_no_driver")) {
					intent.getStringExtra("result");
					successCancelToHome();
				} else if (action.equals("upload_order_success")) {
					System.out.println("----appontCallOrder-----");
					closeProgressDialog();
					timeFirst = LIMIT_COUNT;
					isRunning = true;
					waitLayout.setVisibility(View.VISIBLE);
					noDriverResponseLayout.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Stops the countdown and returns RESULT_OK with returnResult "cancel" to the activity that
	 * started this screen, then finishes.
	 */
	private void successCancelToHome() {
		System.out.println("successCancelToHome=====");
		timer.cancel();
		Intent data = new Intent();
		data.putExtra("returnResult", "cancel");
		setResult(RESULT_OK, data);
		finish(); // 销毁此activity
	}

	/**
	 * Picks the next screen from the booking date: null opens PreGetOnOrder, and any date opens
	 * ReserveOrderNotStart.
	 */
	private void driverResponseToPreGetOn() {
		timer.cancel();
		Intent i;
		log("myApp.getCurTaxiOrder().getBookDate()===" + myApp.getCurTaxiOrder().getBookDate());
		if (myApp.getCurTaxiOrder().getBookDate() == null) {
			// 实时单，跳转到等待上车页面
			i = new Intent(AppointCallOrderActivity.this,
					PreGetOnOrder.class);
		} else {
			// 预约单，跳转到预约未开始页面
			i = new Intent(AppointCallOrderActivity.this,
					ReserveOrderNotStart.class);
		}
		log("OperationId="+myApp.getCurTaxiOrder().getOperationId());
		// The operation id is parsed as hexadecimal and passed on as decimal text; for example
		// "1A" becomes "26". A non-hex id throws NumberFormatException here.
		String oderId = new String(Integer.parseInt(myApp.getCurTaxiOrder().getOperationId(),16)+"");
		log("orderCode="+oderId);
		
		i.putExtra("orderId", oderId+"");
		i.putExtra("fromSocket", "true");
		
		startActivityForResult(i, 916);
		finish();
		System.out.println("关闭等待窗口");
	}

	/**
	 * 注册接收订单相关通知的广播
	 */

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("reveive_driver_resopnse_success");
		filter.addAction("cancel_order_no_driver");
		filter.addAction("upload_order_success");
		filter.addAction("reveive_notice_data_success"); // 接收公告的广播
		filter.addAction("reveive_notice_order_indeal_success"); // 接收交易状态的广播
		registerReceiver(receiver, filter);
	}

	/**
	 * 跳确认取消页面
	 */
	private void confirmCancelActivity() {
		// Request code 916 is the one onActivityResult checks before cancelling.
		Intent i = new Intent(this, ConfirmOperateActivity.class);
		startActivityForResult(i, 916);
	}

	/**
	 * 取消confirmDialog.
	 */
	private void confirmCancelDialog() {
		// Builds a yes/no dialog whose text depends on the booking date. The positive button,
		// labelled "取消", only closes the dialog so waiting continues; the negative button,
		// labelled "确定", stops the timer, shows the cancelling panel and submits the cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		String cancalMsg = "确定取消叫车？";
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if (taxiOrder.getBookDate() != null) {
			cancalMsg = "确定取消预约？";
		}
		builder.setMessage(cancalMsg);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			// 关闭对话框，继续等待
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			// 确定取消订单
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				timer.cancel();
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if (taxiOrder.getBookDate() != null) {
					cancelText.setText("正在取消预约...");
				} else {
					cancelText.setText("正在取消打车...");
				}

				waitLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				submitCancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 提交取消订单.
	 */
	public void submitCancel() {

		ThreadManager threadManager = ServiceBdLocation
				.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		String reason = "00"; // 取消原因
		String operateId = taxiOrder.getOperationId();
		if (CommMethod.isEmpty(operateId)) {
			// 没有订单号，直接跳回首页
			successCancelToHome();
		} else {
			RenrenSocket.cancelOrder(threadManager.getSocket(), operateId,
					passenger, reason, myApp);
			// successCancelToHome is posted with a 1 ms delay on the main thread, so the screen
			// closes right after the request is sent, without waiting for a reply broadcast.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					System.out.println("30秒没有取消成功，关闭窗口");
					successCancelToHome();
				}
			}, 1);
		}
	}

	/**
	 * 显示发送中的进度框.
	 */
	protected void showProgressDialog() {
		// The dialog can be cancelled by the user, and a posted runnable closes it after 10
		// seconds if no result has closed it first.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10 * 1000);
	}

	/**
	 * 关闭进度框.
	 */
	protected void closeProgressDialog() {
		// The null check and reset let the encryption result, the upload broadcast and the
		// 10-second timeout all call this without double-dismissing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 屏蔽返回键.
	 *
	 * @param keyCode
	 *            the key code
	 * @param event
	 *            the event
	 * @return true, if successful
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and shows a toast, so this screen is left only through the cancel
		// buttons, result messages or broadcasts.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Toast.makeText(getApplicationContext(), "请稍后，订单进行中。",
					Toast.LENGTH_SHORT).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 播放下单成功的提示音.
	 */
	private void playDingDong() {
		// The player is created and started on a new thread and releases itself when playback
		// completes or an error occurs, so no reference is kept on the activity.
		new Thread() {
			public void run() {
				MediaPlayer player = MediaPlayer.create(AppointCallOrderActivity.this,R.raw.order_success);
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						return false;
					}
				});
			}
		}.start();
	}

	// 没有司机接单
	private void noDriverResponse() {
		// Clearing isRunning freezes the countdown while the timer keeps ticking, so a later
		// submitOrder can resume it by setting the flag again.
		loadingGif.setVisibility(View.GONE);
		isRunning = false;
		waitLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		driverResponseLayout.setVisibility(View.GONE);
		noDriverResponseLayout.setVisibility(View.VISIBLE);
	}

	// 收到的周围司机的抢单情况
	private void receiveNoticeData() {
		// Shows the waiting panel and fills in the send and accept counts as strings taken from
		// the current order.
		log("receiveNoticeData");
		waitLayout.setVisibility(View.VISIBLE);
		noticeOrderInDealLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		driverResponseLayout.setVisibility(View.GONE);
		noDriverResponseLayout.setVisibility(View.GONE);
		TaxiOrder order = myApp.getCurTaxiOrder();
		sendNumTv.setText(order.getSendNum());
		acceptNumTv.setText(order.getAcceptNum());
	}

	private void receiveNoticeOrderInDeal() {
		// Swaps the waiting panel for the screening panel, shows the final accept count and
		// retitles the screen.
		waitLayout.setVisibility(View.GONE);
		noticeOrderInDealLayout.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.GONE);
		driverResponseLayout.setVisibility(View.GONE);
		noDriverResponseLayout.setVisibility(View.GONE);
		TaxiOrder order = myApp.getCurTaxiOrder();
		finalAcceptDriverNumTv.setText(order.getAcceptNum());
		tvTitle.setText("正在筛选中");
	
	}

	/**
	 * Clears the stored response on MyApp so that a later onCreate does not replay it. It
	 * continues only when the order carries a driver: a 500 ms vibration, an optional chime, then
	 * the hand-off to the next screen.
	 */
	private void driverResponse() {
		loadingGif.setVisibility(View.GONE);
		myApp.setReceiveDriverResponse(null);
		waitLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		noDriverResponseLayout.setVisibility(View.GONE);
		TaxiOrder order = myApp.getCurTaxiOrder();
		Driver driver = order.getDriver();
		if (driver != null) {
			vibrator.vibrate(500);
			if(myApp.getSoundOnOff()){
				playDingDong();
			}
			driverResponseToPreGetOn();
		}
	}

	/**
	 * 递归调用更改view中的所有字体颜色
	 * @param v
	 *            外部容器控件
	 * @param fontColorValue
	 *            字体颜色值
	 */
	public void setFontColor(View v, int fontColorValue) {
		if (v instanceof TextView) {
			((TextView) v).setTextColor(fontColorValue);
		} else if (v instanceof EditText) {
			((EditText) v).setTextColor(fontColorValue);
		} else if (v instanceof Button) {
			((Button) v).setTextColor(fontColorValue);
		} else {// 此时v为容器
			// 获得ViewGroup的所有子视图个数
			int vChildCount = ((ViewGroup) v).getChildCount();

			for (int i = 0; i < vChildCount; i++) {
				// 获得子视图
				View v1 = ((ViewGroup) v).getChildAt(i);
				// 由于父视图中改变字体颜色，所以子视图都需要改变字体颜色
				setFontColor(v1, fontColorValue);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		log("onActivityResult(" + requestCode + "," + resultCode + "," + intent
				+ ")");
		if (requestCode == 916 && resultCode == RESULT_OK) {
			cancelOrder();
		}
	}

	/**
	 * Each tick is posted to the UI thread because it changes views. While isRunning is true it
	 * decrements timeFirst; for example, after submitOrder resets it to 120, the 120th tick
	 * reaches 0 and shows the no-driver panel with the tip picker restored from the order.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isRunning) {
						timeFirst--;
						Log.d("TAXI_PASSENGER", "timeFirst==" + timeFirst);
						timeWait.setText(timeFirst + "");
						/* 倒计时结束仍无司机应答 */
						if (timeFirst == 0) {
							myApp.displayToast("附近没有司机应答！");
							isRunning = false;
							loadingGif.setVisibility(View.GONE);
							waitLayout.setVisibility(View.GONE);
							noDriverResponseLayout.setVisibility(View.VISIBLE);
							initTipElement();
						}
					}
				}
			});
		}
	};

	private void log(String msg) {
		// Logs at error level under the class's simple name so these traces stand out from the
		// debug-level logs.
		Log.e(getClass().getSimpleName(), msg);
	}

	/** 确认取消后，提交取消订单 **/
	private void cancelOrder() {
		// Runs the same steps as the confirm button in confirmCancelDialog: stop the timer, show
		// the cancelling panel with wording based on the booking date, then submit.
		timer.cancel();
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if (taxiOrder.getBookDate() != null) {
			cancelText.setText("正在取消预约...");
		} else {
			cancelText.setText("正在取消打车...");
		}

		waitLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.VISIBLE);
		submitCancel();
	}

	// 初始化对应选择小费
	public void initTipElement() {
		if (myApp.getCurTaxiOrder().getTipPrice().equals("0")) {
			layoutO.setBackgroundResource(R.drawable.rect_green_layout_selector);
			setFontColor(layoutO,
					getResources().getColor(R.color.white));
			layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout5,
					getResources().getColor(R.color.black_color));
			layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout10,
					getResources().getColor(R.color.black_color));
			layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout15,
					getResources().getColor(R.color.black_color));
			layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutOther,
					getResources().getColor(R.color.black_color));
			selectTipPrice.setText("" + 0);
			selectTipPrice.setVisibility(View.VISIBLE);
			inputTipPrice.setVisibility(View.GONE);
			inputTipPrice.setText("");
		} else if (myApp.getCurTaxiOrder().getTipPrice().equals("5")) {
			layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutO,
					getResources().getColor(R.color.black_color));
			layout5.setBackgroundResource(R.drawable.rect_green_layout_selector);
			setFontColor(layout5,
					getResources().getColor(R.color.white));
			layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout10,
					getResources().getColor(R.color.black_color));
			layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout15,
					getResources().getColor(R.color.black_color));
			layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutOther,
					getResources().getColor(R.color.black_color));
			selectTipPrice.setText("" + 5);
			selectTipPrice.setVisibility(View.VISIBLE);
			inputTipPrice.setVisibility(View.GONE);
			inputTipPrice.setText("");
		} else if (myApp.getCurTaxiOrder().getTipPrice().equals("10")) {
			layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutO,
					getResources().getColor(R.color.black_color));
			layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout5,
					getResources().getColor(R.color.black_color));
			layout10.setBackgroundResource(R.drawable.rect_green_layout_selector);
			setFontColor(layout10,
					getResources().getColor(R.color.white));
			layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout15,
					getResources().getColor(R.color.black_color));
			layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutOther,
					getResources().getColor(R.color.black_color));
			selectTipPrice.setText("" + 10);
			selectTipPrice.setVisibility(View.VISIBLE);
			inputTipPrice.setVisibility(View.GONE);
			inputTipPrice.setText("");
		} else if (myApp.getCurTaxiOrder().getTipPrice().equals("15")) {
			layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutO,
					getResources().getColor(R.color.black_color));
			layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout5,
					getResources().getColor(R.color.black_color));
			layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout10,
					getResources().getColor(R.color.black_color));
			layout15.setBackgroundResource(R.drawable.rect_green_layout_selector);
			setFontColor(layout15,
					getResources().getColor(R.color.white));
			layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutOther,
					getResources().getColor(R.color.black_color));
			selectTipPrice.setText("" + 15);
			selectTipPrice.setVisibility(View.VISIBLE);
			inputTipPrice.setVisibility(View.GONE);
			inputTipPrice.setText("");
		} else {
			layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutO,
					getResources().getColor(R.color.black_color));
			layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout5,
					getResources().getColor(R.color.black_color));
			layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout10,
					getResources().getColor(R.color.black_color));
			layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layout15,
					getResources().getColor(R.color.black_color));
			layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
			setFontColor(layoutOther,
					getResources().getColor(R.color.black_color));
			selectTipPrice.setText(myApp.getCurTaxiOrder().getTipPrice());
			selectTipPrice.setVisibility(View.VISIBLE);
			inputTipPrice.setVisibility(View.GONE);
			inputTipPrice.setText(myApp.getCurTaxiOrder().getTipPrice());
		}

	}

	/**
	 * 小费金额DES 加密源数据
	 */
	public void desTipPrice() {
		Log.d("TAXI_PASSENGER", "desTipPrice");
		showProgressDialog();
		String tipPriceStr = null;
		if (selectTipPrice.getVisibility() == View.GONE) {
			tipPriceStr = inputTipPrice.getText().toString();
		} else {
			tipPriceStr = selectTipPrice.getText().toString();
		}
		Log.d("TAXI_PASSENGER", "加密前tipPriceStr===" + tipPriceStr);
		myApp.getCurTaxiOrder().setTipPrice(tipPriceStr);
		// 加密数据
		if (threadDes != null && threadDes.isAlive()) {
			threadDes.interrupt();
		}
		threadDes = new Thread(new DesEncryptTask(this, tipPriceStr,"waitAccept"));
		threadDes.start();
	}
	
	/** 自定义输入小费时候调用 **/
	TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;
		CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so that afterTextChanged can check its length in the no-dot
			// branch.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion, so the cursor can be put back after
			// setText; setText runs the watcher again, and that second pass stays within the
			// limits.
			editStart = inputTipPrice.getSelectionStart();
			editEnd = inputTipPrice.getSelectionEnd();
			String currenValue = inputTipPrice.getText().toString();
			Log.d("TAXI_PASSENGER", "currenValue==" + currenValue);
			int IntNo = currenValue.indexOf(".");
			if (IntNo > 0) {
				Log.d("TAXI_PASSENGER", "包含小");
				Log.d("TAXI_PASSENGER", "IntNo==" + IntNo);
				// The end index length()-1 excludes the last character; for "12.34", IntNo is 2
				// and the slice is ".3", whose length of 2 triggers the deletion.
				String decimalStr = currenValue.substring(IntNo,
						currenValue.length() - 1);
				Log.d("TAXI_PASSENGER", "decimalStr==" + decimalStr);
				if (decimalStr.length() > 1) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputTipPrice.setText(s);
					inputTipPrice.setSelection(tempSelection);
				}
			} else {
				Log.d("TAXI_PASSENGER", "不包含");
				if (temp.length() > 4) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputTipPrice.setText(s);
					inputTipPrice.setSelection(tempSelection);
				}
			}

		}

	};
	

}
