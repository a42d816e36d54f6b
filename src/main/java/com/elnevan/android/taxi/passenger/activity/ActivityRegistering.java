/*
 * Shows a waiting screen while TaskRegister runs on a background thread and turns its outcome into
 * a result code for the caller. Messages 701, 702, 703 and 705 become the result; 701 and 704 are
 * among the codes ActivityRegister.onActivityResult tells apart. A 30-second timer instead sets
 * 704 and finishes, and messages arriving after that are ignored. Pressing back twice in a row
 * interrupts the task and returns 203.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskRegister;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityRegistering extends MyBaseActivity implements Constant,
		Handler.Callback, GestureDetector.OnGestureListener {

	Thread thread;

	private Handler handler;

	private MyApp myApp;

	private int intBackCount;

	/**
	 * Set by the timeout. Once true, handleMessage neither sets a result nor finishes.
	 */
	private boolean bTimeOut = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		TextView tvWaiting = (TextView) findViewById(R.id.tvWaiting);
		tvWaiting.setText("正在注册，请稍候……");
		thread = new Thread(new TaskRegister(this));
		thread.start();
		// A local Timer fires once after 30 seconds and calls setResult and finish from its own
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
	    	public void run() {
				bTimeOut = true;
				setResult(704);
				finish();
			}
		}, 30000L);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message finishes the screen, not just the four listed codes; for other codes no
		// result is set here.
		if (!bTimeOut) {
			switch (msg.what) {
			case 701:
				this.setResult(701);
				break;
			case 702:
				this.setResult(702);
				break;
			case 703:
				this.setResult(703);
				break;
			case 705:
				this.setResult(705);
				break;
			}
			finish();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intBackCount++;
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
			} else {
				if (thread != null) {
					if (thread.isAlive()) {
						thread.interrupt();
					}
				}
				setResult(203);
				finish();
			}
		} else {
			intBackCount = 0;
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		intBackCount = 0;
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
