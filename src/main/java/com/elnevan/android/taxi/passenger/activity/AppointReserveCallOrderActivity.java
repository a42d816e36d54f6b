/*
 * Counts the seconds the passenger has waited and shows the count in timeWait. At 180 it shows a
 * "no driver answered" toast and stops counting. A Timer ticks once per second on its own thread,
 * and each tick switches to the UI thread through runOnUiThread. handleMessage ends the screen
 * with a result code equal to the message code for 701, 702, 703, 705, 706 and 707. The cancel
 * button simply finishes.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 指派到指定地址等待司机界面
 *
 */
public class AppointReserveCallOrderActivity extends MyBaseActivity implements Constant,Handler.Callback{

	LinearLayout cancelPointCarLayout,pointCarLayout;
	TextView tvTitle,carAddressTv,carCodeTv,distinceTv,timeWait,carStatusTv;
	private Handler handler;
	private int intBackCount;
	private MyApp myApp;
	/**
	 * Created along with the instance, scheduled in onCreate and cancelled in onDestroy, so the
	 * ticks stop when the screen is destroyed.
	 */
	Timer timer = new Timer();
	boolean isRunning = false;
	private int timeFirst = 0 ;
	/**
	 * With 1000 ms ticks, 180 counts is about three minutes of waiting.
	 */
	private int LIMIT_COUNT = 180;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_reserve_call_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		//等待提示时间
		timer.schedule(task,1000,1000);
		// The first tick comes 1000 ms after scheduling, so this flag is already true when the
		// task first runs.
		isRunning = true;
	}

	Driver car;

	public void findView(){
		//提示框
		TextView tv = (TextView) findViewById(R.id.noticeTv);
		tv.getPaint().setFakeBoldText(true);
		//等待时间
		timeWait = (TextView) findViewById(R.id.timeWait);
		cancelPointCarLayout = (LinearLayout) findViewById(R.id.cancelPointCarLayout);
	}

	public void setListen(){
		//取消去指定地点等待司机
		cancelPointCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppointReserveCallOrderActivity.this.finish();
			}
		});
	}
	Thread thread;
	@Override
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			// Codes not listed, such as 704, are ignored and leave the screen open.
			setResult(701);
			finish();
			break;
		case 702:
			setResult(702);
			finish();
			break;
		case 703:
			setResult(703);
			finish();
			break;
		case 705:
			setResult(705);
			finish();
			break;
		case 706:
			setResult(706);
			finish();
			break;
		case 707:
			setResult(707);
			finish();
			break;

		}
		return false;
	}
	TimerTask task = new TimerTask(){
		public void run(){
			runOnUiThread(new Runnable() {
				public void run() {
					if(isRunning){
						timeFirst++;
						Log.d("TAXI_PASSENGER", "timeFirst=="+timeFirst);
						timeWait.setText(timeFirst+"");
						// The equality test fires exactly once, at 180. After isRunning turns
						// false the display stays at 180, even though the Timer keeps firing until
						// onDestroy.
						if(timeFirst==LIMIT_COUNT){
							myApp.displayToast("附近没有司机应答！");
							isRunning = false;
						}
					}


				}
			});
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
