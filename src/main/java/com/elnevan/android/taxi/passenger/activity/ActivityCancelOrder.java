/*
 * Starts CancelOrderTask on a new thread, and that task reports back through getHandler().
 * handleMessage shows a toast for 202 or ERROR_SERVICE, then returns the code and closes the page.
 * Back is ignored while the page waits.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.CancelOrderTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 正在取消订单：运行 CancelOrderTask（取消 myApp 中当前订单号的订单），
 * 202 = 已取消，7001 = 失败；提示后结束本页，返回码同上。
 */
public class ActivityCancelOrder extends MyBaseActivity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cancel_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		// handler is created before the thread starts, because the task reaches it through
		// getHandler().
		new Thread(new CancelOrderTask(this)).start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any other code ends the page without a toast but is still passed on as the result.
		switch (msg.what) {
		case 202:
			myApp.displayToast("订单已取消");
			break;
		case ERROR_SERVICE:
			myApp.displayToast("取消订单失败，请稍候再试");
			break;
		}
		setResult(msg.what);
		finish();
		return false;
	}

	// 取消命令发出后等待结果，返回键不起作用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
