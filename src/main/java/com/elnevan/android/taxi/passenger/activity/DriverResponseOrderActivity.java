/*
 * Shows a waiting screen after an order is placed, with views for the driver name and distance. A
 * Timer ticks once a second from onCreate and increments a counter on the UI thread while
 * isRunning is set; onDestroy cancels it. A broadcast receiver is registered in onResume and
 * unregistered in onPause. handleMessage passes codes 701 to 703 and 705 to 707 on as the
 * activity's result code and then finishes. The cancel area finishes with RESULT_OK.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class DriverResponseOrderActivity extends  MyBaseActivity implements Constant, Handler.Callback{

	private TextView driverNameText;
	private TextView distanctText;
	private int intBackCount;
	Thread thread;

	LinearLayout cancelLayout;
	Driver car;

	private MyApp myApp;
	private Handler handler;

	private BroadcastReceiver receiver;

	/**
	 * The Timer starts its own thread as soon as this field is created; onDestroy cancels it.
	 */
	Timer timer = new Timer();
	boolean isRunning = false;

	private int timeFirst = 0;

	private int LIMIT_COUNT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_response_order);
		
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		
		findView();
		setListen();
		
		// The first tick runs after 1000 ms and the following ones every 1000 ms.
		timer.schedule(task, 1000,1000);
		isRunning = true; 
		
		//用来接收司机响应的通知
		initReceiver();
		
	}
	
	public void findView() {
		
		driverNameText = (TextView) findViewById(R.id.driverNameText);
		distanctText = (TextView) findViewById(R.id.distanctText);
		
		cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
		
	}
	
	public void setListen() {
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			// The result code is the message code itself, so the caller's onActivityResult
			// receives, for example, 702 as resultCode. 704 and unknown codes do nothing.
			setResult(701);
			finish();break;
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
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further ticks; otherwise the timer thread would keep running after
		// the screen is destroyed.
		timer.cancel();

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with registration in onResume, so each pause and resume cycle keeps exactly
		// one registration while the screen is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();

		//注册receive，用来接受通知
		registerReceiver();
	}

	
	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				
				String action = intent.getAction();
				action.equals("reveive_driver_resopnse_success");
			}
		};
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("reveive_driver_resopnse_success");
		registerReceiver(receiver, filter);
	}
	
	
	TimerTask task = new TimerTask() {
		public void run() {
			// run() executes on the Timer thread, so the increment is posted to the main thread
			// and timeFirst is only ever changed there.
			runOnUiThread(new Runnable() {//异步更新UI
				@Override
				public void run() 
				{
					if(isRunning){
						// Counts seconds since the timer started; after five ticks timeFirst is 5.
						timeFirst += 1;
					}
				}
			});
		}
	};
}
