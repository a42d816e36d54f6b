/*
 * Starts TaskCommentDriver on its own thread as soon as the screen opens, then waits for the task
 * to report back through the handler that getHandler returns. handleMessage makes the message's
 * what code the activity result and closes the screen. The back key is counted, so only a second
 * press in a row abandons the wait, and any other key or a touch starts the count over.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskCommentDriver;

/**
 * 正在提交对司机的评价：用 Intent 参数 "comment_order_id"（int）、"comment_type"
 * （good/bad/miss）、"comment_order_type"（order/reservation）运行 TaskCommentDriver，
 * 以它报来的结果结束本页：102 = 提交成功，101 = 提交失败，401 = 网络异常。
 * 连按两次返回键放弃提交，返回 103。
 */
public class ActivitySubmitComment extends MyBaseActivity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;
	private Thread thread;
	/**
	 * Counts back presses in a row; any other key or a touch resets it.
	 */
	private int intBackCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submit_comment);
		myApp = (MyApp) getApplication();
		// The handler is created on the main thread before the task starts, so a result the task
		// posts always has a handler to reach and is handled on the UI thread.
		handler = new Handler(this);

		// A missing order id arrives as 0.
		int orderId = getIntent().getIntExtra(COMMENT_ORDER_ID, 0);
		String commentType = getIntent().getStringExtra(COMMENT_TYPE);
		String orderType = getIntent().getStringExtra(COMMENT_ORDER_TYPE);
		thread = new Thread(new TaskCommentDriver(this, orderId, commentType, orderType));
		thread.start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 放弃等待后任务仍可能报来结果，此时不再处理
		if (isFinishing()) {
			return false;
		}
		if (msg.what != COMMENT_SUC) {
			myApp.displayToast("评价提交失败，请稍候再试");
		}
		// The what code becomes the result code unchanged, so the caller sees the same code the
		// task reported.
		setResult(msg.what);
		finish();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intBackCount++;
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
			} else {
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				setResult(COMMENT_INTERRUPTED);
				finish();
			}
		} else {
			intBackCount = 0;
		}
		// Every key is consumed, so back never closes the screen by default; only the second press
		// in a row does.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		intBackCount = 0;
		return true;
	}
}
