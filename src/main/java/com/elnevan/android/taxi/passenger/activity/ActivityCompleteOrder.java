/*
 * Runs CompletelOrderTask on a worker thread and closes the page with whatever code the task posts
 * to the handler.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.CompletelOrderTask;
import com.elnevan.android.taxi.passenger.util.Constant;

/**
 * 正在确认完成订单：运行 CompletelOrderTask（当前订单与司机位置），
 * 以它报来的结果结束本页：102 = 已确认，101 = 未连接，7001 = 失败。
 */
public class ActivityCompleteOrder extends MyBaseActivity implements Constant, Handler.Callback {

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complete_order);
		handler = new Handler(this);

		// handler is set first, because the task reports through getHandler().
		new Thread(new CompletelOrderTask(this)).start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The result code is not checked here; the caller that started the page handles each
		// value.
		setResult(msg.what);
		finish();
		return false;
	}
}
