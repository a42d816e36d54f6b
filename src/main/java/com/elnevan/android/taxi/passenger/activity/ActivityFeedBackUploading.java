/*
 * Shows a waiting screen while UploadFeedBackTask runs on its own thread with the text from the
 * "message" extra, then finishes with a result for the caller. handleMessage receives, on the main
 * thread, whatever is sent to the handler that getHandler exposes.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.UploadFeedBackTask;

public class ActivityFeedBackUploading extends MyBaseActivity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting);
		TextView tvWaiting = (TextView) findViewById(R.id.tvWaiting);
		tvWaiting.setText("正在提交，请稍候……");

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		Intent intent = getIntent();
		String msg = intent.getStringExtra("message");

		Thread thread = new Thread(new UploadFeedBackTask(ActivityFeedBackUploading.this, msg));
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed. Back finishes without setting a result, so the caller gets
		// the default RESULT_CANCELED and shows its failure toast.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 402 finishes with RESULT_OK. Code 401 finishes with 403, which the caller treats as
		// failure like any result other than RESULT_OK. Other codes are ignored.
		switch (msg.what) {
		case 401:
			setResult(403);
			finish();
			break;
		case 402:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
