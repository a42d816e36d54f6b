/*
 * Asks the user to confirm cancelling the current order, picks the wording from the order held in
 * MyApp, and reports the choice as the activity result.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 确认取消叫车（预约单为取消预约）的对话框页面。
 * “确定”返回 RESULT_OK，“再等等”或返回键返回 RESULT_CANCELED。
 */
public class ConfirmOperateActivity extends MyBaseActivity implements Constant {

	private MyApp myApp;
	private TextView tvMessage;
	private Button btnOk;
	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_operate);
		myApp = (MyApp) getApplication();

		tvMessage = (TextView) findViewById(R.id.tv_confirm_message);
		btnOk = (Button) findViewById(R.id.btn_confirm_ok);
		btnCancel = (Button) findViewById(R.id.btn_confirm_cancel);

		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		// A book date marks a reservation; with no current order, or one without a date, the
		// ride-hail wording is shown.
		if (taxiOrder != null && taxiOrder.getBookDate() != null) {
			tvMessage.setText("确定取消预约？");
		} else {
			tvMessage.setText("确定取消叫车？");
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button returns RESULT_OK; the back key leaves the default result,
				// which is RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
