/*
 * Lets the passenger rate a trip at one of three levels, add text and submit it. The order id
 * comes from the "orderDetail" extra or, when the intent has no extras, from the current taxi
 * order. Submitting runs EvaluationAddTask on a background thread behind a progress dialog. The
 * result comes back as a message code to handleMessage through the handler from getHandler. On
 * success the matching last order id is cleared, a credits update starts and the activity finishes
 * with RESULT_OK.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.task.EvaluationAddTask;
import com.elnevan.android.taxi.passenger.task.UpdateCreditsTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class EvaluationAddActivity extends MyBaseActivity implements
		Constant, Handler.Callback {
	private Handler handler;
	/** 返回按钮 */
	private Button backBtn;
	private LinearLayout backLayout;
	private TextView tvTitle;
	Thread thread;
	/** 进度圈 */
	ProgressDialog dialog = null;
	/** 0为满意 1为一般 2为不满意 */
	private String evaluation = "0";

	private LinearLayout goodLayout;
    /** 满意按钮 */
	private Button goodBtn;
	private LinearLayout generalLayout;
	/** 一般按钮 */
	private Button generalBtn;
	private LinearLayout badLayout;
	/** 不满意按钮 */
	private Button badBtn;
	
	/** 提交按钮 */
	private Button submitBtn;
	/** 获取内容 */
	private EditText contentsTv;
	/** 载入共享类 */
	private MyApp myApp;
	/** 评论订单ID*/
	private String orderId;
	/** 订单对象*/
	private Order orderDetail;

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_add);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(this.getResources().getString(R.string.evaluation_add_title));
		goodBtn = (Button) findViewById(R.id.goodBtn);
		generalBtn = (Button) findViewById(R.id.generalBtn);
		badBtn = (Button) findViewById(R.id.badBtn);
		goodLayout = (LinearLayout) findViewById(R.id.goodLayout);
		generalLayout = (LinearLayout) findViewById(R.id.generalLayout);
		badLayout = (LinearLayout) findViewById(R.id.badLayout);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		contentsTv = (EditText) findViewById(R.id.contentsTv);
		
		Bundle bundle = getIntent().getExtras();
		// If extras exist but hold no "orderDetail", orderId stays null and submitting shows the
		// missing-id toast; the current taxi order is read only when there are no extras.
		if(bundle != null){		
			Object obj = bundle.get("orderDetail");
			if(obj != null){
				orderDetail = (Order)obj;
				orderId = orderDetail.getOrderID();
				System.out.println("orderDetail.getOrderID():"+orderDetail.getOrderID());
			}
		}else{
			TaxiOrder order = myApp.getCurTaxiOrder();
			if(order != null){
				orderId = order.getOrderCode();
				
			}
		}
	}

	private void setListeners() {
		backBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lastOrderId = myApp.getLastOrderId();
				// The stored last order id is dropped only when it is this order, so leaving by
				// either back control also clears it.
				if (lastOrderId != null && lastOrderId.equals(orderId)) {
					myApp.setLastOrderId(null);
				}
				finish();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lastOrderId = myApp.getLastOrderId();
				if (lastOrderId != null && lastOrderId.equals(orderId)) {
					myApp.setLastOrderId(null);
				}
				finish();
			}
		});
		goodLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each level handler sets its code and highlights exactly one of the three
				// buttons.
				evaluation = "0";
				goodBtn.setBackgroundResource(R.drawable.select);
				generalBtn.setBackgroundResource(R.drawable.no_select);
				badBtn.setBackgroundResource(R.drawable.no_select);
			}
		});
		generalLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				evaluation = "1";
				goodBtn.setBackgroundResource(R.drawable.no_select);
				generalBtn.setBackgroundResource(R.drawable.select);
				badBtn.setBackgroundResource(R.drawable.no_select);
			}
		});
		badLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				evaluation = "2";
				goodBtn.setBackgroundResource(R.drawable.no_select);
				generalBtn.setBackgroundResource(R.drawable.no_select);
				badBtn.setBackgroundResource(R.drawable.select);
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				evaluationAdd();
			}
		});
	}

	private void evaluationAdd() {
		// Checks run in order: network first, then order id, and only then the task starts.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else if (CommMethod.isEmpty(orderId)) {
			myApp.displayToast("缺少订单id");
		} else {
			// A still-running earlier submission is interrupted before a new thread replaces it.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			showProgressDialog();
			// The comment text is passed as typed and may be empty.
			thread = new Thread(new EvaluationAddTask(this, evaluation, orderId,
					contentsTv.getText().toString()));
			thread.start();
		}
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Masks each character with "·" unless the text equals the hint string; e.g. "abc" becomes
	 * "···", while the hint itself is returned unchanged.
	 */
	protected String echoPassword(String password) {
		String hintPassword = getResources().getString(R.string.password_hint);
		if (!password.equals(hintPassword)) {
			String hide = "";
			for (int i = 0; password != null && i < password
					.length(); i++) {
				hide = hide + "·";
			}
			password = hide;
		}
		return password;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed first, whatever the message code.
		closeProgressDialog();
		boolean isFinish = false;
		switch (msg.what) {
		// 40101 is success, 40102 already rated and 40103 failure; any other code only closes the
		// dialog.
		case 40101:
			myApp.displayToast("评价成功。");
			isFinish = true;
			String lastOrderId = myApp.getLastOrderId();
			// orderId is non-null here, because submitting requires it.
			if (lastOrderId != null && orderId.equals(lastOrderId)) {
				myApp.setLastOrderId(null);
			}
			
			
			updateCredits();
			
		
			break;
		case 40102:
			myApp.displayToast("已评价，不能重复评价。");
			break;
		case 40103:
			myApp.displayToast("评价失败。");
			break;
		}

		// Only success closes the screen; the other codes keep it open so the user can retry.
		if (isFinish) {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
		return false;
	}
	/**
	 * Starts the credits task only when the network is available; offline it is skipped silently,
	 * and nothing waits for its result.
	 */
	private void updateCredits(){
		if(myApp.isNetworkAvailable()){
			new Thread(new UpdateCreditsTask(this,"1000","1")).start();
		}
	}
}
