/*
 * Lets the passenger pick one of four reason codes, "01" to "04", and sends an order cancellation
 * with it over the socket held by ServiceBdLocation. The order id from the intent is turned into a
 * four-byte hex operateId for the request. The reply comes later as a "cancel_order_no_driver"
 * broadcast, and the receiver for it is registered only while the activity is resumed. On success
 * the progress dialog closes, the app's remembered last order is cleared if it is this order, and
 * the activity finishes with RESULT_OK and "returnResult" set to "cancel".
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.socket.ConvertUtil;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 无法上车原因
 */
public class NoGetOnReasonActivity extends MyBaseActivity implements Constant,Handler.Callback{
	private LinearLayout backLayout;
	private Button backBtn;
	private Button submitBtn;
	private TextView tvTitle;
	private Handler handler;
	private LinearLayout reason1Layout;
	private LinearLayout reason2Layout;
	private LinearLayout reason3Layout;
	private LinearLayout reason4Layout;
	private Button reason1Btn;
	private Button reason2Btn;
	private Button reason3Btn;
	private Button reason4Btn;
	private MyApp myApp;
	/**
	 * The reason code sent with the cancellation; it starts as "01", so submitting without
	 * choosing sends the first reason.
	 */
	private String reason = "01";
	private String orderId;
	/**
	 * Hex form of orderId as four bytes; it stays null when the intent has no orderId.
	 */
	private String operateId;
	Thread thread;
	/**
	 * Non-null only while the progress dialog is showing; closeProgressDialog sets it back to
	 * null, so calling it again does nothing.
	 */
	ProgressDialog dialog = null;
	/**
	 * Created once in onCreate, registered in onResume and unregistered in onPause, so each
	 * registration is paired with one removal.
	 */
	private BroadcastReceiver receiver;
	
	
	/**
	 * Exposes this activity's handler through the base class accessor.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_get_on_reason);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		
		findViews();
		setListeners();
		initReceiver();
		orderId = getIntent().getStringExtra("orderId");
		if (orderId!=null) {
			System.out.println("no get on orderId:"+orderId);
			// Integer.parseInt needs orderId to be a decimal int; an extra that is not a number
			// throws here.
			operateId = ConvertUtil.bytesToHexString(ConvertUtil.intToByte4(Integer.parseInt(orderId))); 
			System.out.println("no get on orderId 反解析:"+operateId);
		}
	}
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.no_get_on_reason_title));
		submitBtn = (Button) findViewById(R.id.submitBtn);
		reason1Btn = (Button) findViewById(R.id.reason1Btn);
		reason2Btn = (Button) findViewById(R.id.reason2Btn);
		reason3Btn = (Button) findViewById(R.id.reason3Btn);
		reason4Btn = (Button) findViewById(R.id.reason4Btn);
		
		reason1Layout = (LinearLayout) findViewById(R.id.reason1Layout);
		reason2Layout = (LinearLayout) findViewById(R.id.reason2Layout);
		reason3Layout = (LinearLayout) findViewById(R.id.reason3Layout);
		reason4Layout = (LinearLayout) findViewById(R.id.reason4Layout);
	}
	
	private void setListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoGetOnReasonActivity.this.finish();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoGetOnReasonActivity.this.finish();
			}
		});
		// Each reason row sets its own code and highlights only its own button, so exactly one
		// button is marked at a time.
		reason1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = "01";
				reason1Btn.setBackgroundResource(R.drawable.select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		reason2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = "02";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		reason3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = "03";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		reason4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = "04";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.select);
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCancel();
			}
		});
	}
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		// The back key can dismiss the dialog, but the request that was already sent still goes
		// on.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if(dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns one middle dot for each character, so "abc" gives "···"; a value equal to the
	 * password hint resource is returned unchanged.
	 */
	protected String echoPassword(String value) {
		String passwordHint = getResources().getString(R.string.password_hint); 
		if (!value.equals(passwordHint)) {
			String newStr = ""; 
			for(int i=0; value!=null&&i<value.length(); i++) {
				newStr += "·";
			}
			return newStr;
		}else{
			return value;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When request code 1366 returns RESULT_OK, a toast asks the user to choose a reason.
		if (requestCode == 1366 && resultCode==RESULT_OK) {
			myApp.displayToast("请选择原因。");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every incoming message closes the progress dialog, whatever its code.
		closeProgressDialog();
		switch (msg.what) {
		case 20006:
			closeProgressDialog();
			break;
		}
		return false;
	}
	public void submitCancel() {
		ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		
		showProgressDialog();
		// The return value only says whether the request could be sent; when it is true the dialog
		// stays open until the broadcast reply arrives.
		boolean result = RenrenSocket.cancelOrder(threadManager.getSocket(), operateId, passenger, reason,myApp);
		if (!result) {
			closeProgressDialog();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so replies that arrive while the activity is
		// paused are not received.
		unregisterReceiver(receiver);
	}
	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();
		registerReceiver();
	}
	
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				if (intent.getAction().equals("cancel_order_no_driver")) {
					String result = intent.getStringExtra("result");
					// "00" means success, "01" a failed cancel and "02" a bad message; only "00"
					// closes the dialog, and any other code is ignored.
					if (result.equals("00")) {//取消成功
						
						String lastOrderId = myApp.getLastOrderId();
						// Forgets the app's last order only if it is the order being cancelled
						// here.
						if (lastOrderId!=null && orderId.equals(lastOrderId)) {
							myApp.setLastOrderId(null);
						}
						closeProgressDialog();
						successCancelToHome();
					}else if (result.equals("01")) {//取消失败
						myApp.displayToast("取消失败。");
					}else if (result.equals("02")) {//消息有误
						myApp.displayToast("消息有误。");
					}
				} 
			}
		};
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cancel_order_no_driver");
		registerReceiver(receiver, filter);
	}
	private void successCancelToHome() {
		// The caller reads RESULT_OK with "returnResult" set to "cancel" to learn that the order
		// was cancelled.
		Intent data=new Intent();
		data.putExtra("returnResult", "cancel");
		setResult(RESULT_OK, data); 
		finish();
	}
}
