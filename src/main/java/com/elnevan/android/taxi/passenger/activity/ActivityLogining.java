/*
 * Runs TaskLogin on a thread and, in parallel, arms a 30-second Timer. Both report through the
 * same handler, and bFinished lets only the first message set the result and finish the page. A
 * double back press ends the wait early by interrupting the thread and cancelling the timer.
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
import com.elnevan.android.taxi.passenger.util.TaskLogin;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在登录：运行 TaskLogin，并把它报来的结果作为返回码结束本页
 * (701 成功, 702 网络异常, 703 登录失败, 706 乘客身份错误)。
 * 30 秒仍无结果返回 704（超时），连按两次返回键返回 705（用户取消）。
 */
public class ActivityLogining extends MyBaseActivity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;
	private Thread thread;
	private Timer timer;
	/**
	 * Counts consecutive back presses; any other key or a touch resets it to 0.
	 */
	private int intBackCount;
	/**
	 * Read and written only on the main thread, in handleMessage and onKeyDown, so it needs no
	 * lock.
	 */
	private boolean bFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logining);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		thread = new Thread(new TaskLogin(this));
		thread.start();

		// 超时也通过handler报告，结果只取第一个
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread; posting through the handler moves the timeout
				// onto the main thread, where bFinished is checked.
				handler.sendEmptyMessage(RESULT.TIMEOUT);
			}
		}, 30000L);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!bFinished) {
			bFinished = true;
			// Cancelling the timer stops a pending timeout from posting once a real result has
			// arrived.
			timer.cancel();
			setResult(msg.what);
			finish();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intBackCount++;
			// The first press only shows a hint; the second press in a row cancels.
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
			} else {
				if (thread != null && thread.isAlive()) {
					// interrupt() only sets the thread's interrupt flag; TaskLogin may still
					// finish and post a result, and bFinished then drops it.
					thread.interrupt();
				}
				bFinished = true;
				timer.cancel();
				setResult(RESULT.CANCELED);
				finish();
			}
		} else {
			intBackCount = 0;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch; resetting the count means a tap between two back
		// presses does not cancel.
		intBackCount = 0;
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cancelled here, so the Timer thread does not post a timeout after the page is
		// destroyed by any other route.
		timer.cancel();
	}
}
