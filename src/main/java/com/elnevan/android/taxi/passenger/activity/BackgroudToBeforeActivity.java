/*
 * Shows the driver_cancel_order layout as a notice. Its only action, iseeLayout, finishes with
 * RESULT_OK and an empty Intent, so the caller learns only that the notice was acknowledged.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 后台到前台界面
 * 
 */
public class BackgroudToBeforeActivity extends MyBaseActivity implements Constant {

	private MyApp myApp;//应用程序对象
	private LinearLayout iseeLayout;//我知道了

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_cancel_order);
		myApp = (MyApp) getApplication();
		// findView must come before setListen, because the listener is attached to the view that
		// findView finds.
		findView();

		setListen();
	}
	public void findView() {
		iseeLayout = (LinearLayout) findViewById(R.id.iseeLayout);
	}
	public void setListen() {
		//我知道了
		iseeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
