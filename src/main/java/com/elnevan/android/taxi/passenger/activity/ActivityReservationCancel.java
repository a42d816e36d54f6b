/*
 * Starts CancelReservationTask for the reservation id from the intent and closes the page with the
 * code it posts back. The back-key counter lets the user stop waiting; after that, the isFinishing
 * check drops any late result from the task.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.CancelReservationTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 正在取消约车：用 Intent 参数 "reservation_id" 运行 CancelReservationTask，
 * 以它报来的结果结束本页：2101 = 已取消，2102 = 服务器未接受，2103 = 网络异常。
 * 连按两次返回键放弃等待，返回 103。
 */
public class ActivityReservationCancel extends MyBaseActivity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;
	private Thread thread;
	private int intBackCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reservation_cancel);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		// If the extra is missing, the id is 0, and the task receives it unchanged.
		int reservationId = getIntent().getIntExtra("reservation_id", 0);
		thread = new Thread(new CancelReservationTask(this, reservationId));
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
		setResult(msg.what);
		finish();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intBackCount++;
			// The first back press only shows a hint; a second press in a row gives up and returns
			// 103.
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
			} else {
				if (thread != null && thread.isAlive()) {
					// interrupt() does not guarantee the cancel request stops; the task may still
					// post, and handleMessage then ignores it.
					thread.interrupt();
				}
				setResult(103);
				finish();
			}
		} else {
			// Any non-back key resets the count, so the two back presses must come in a row.
			intBackCount = 0;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch also resets the count.
		intBackCount = 0;
		return true;
	}
}
