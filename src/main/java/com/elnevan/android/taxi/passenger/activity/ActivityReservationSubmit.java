/*
 * Shows a waiting screen while TaskReservation, started on a new thread with this activity,
 * submits a reservation. The screen then closes according to the message code that reaches
 * handleMessage through the handler.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskReservation;

public class ActivityReservationSubmit extends MyBaseActivity implements Constant, Handler.Callback{

	private Handler handler;
	
	private MyApp myApp=null;
	private TextView tvWaiting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting);
		
		tvWaiting=(TextView)findViewById(R.id.tvWaiting);
		tvWaiting.setText("正在提交，请稍候……");
		myApp=(MyApp)getApplication();
		// Created on the UI thread and exposed through getHandler, so messages sent to it run
		// handleMessage on the UI thread.
		handler=new Handler(this);
		
		new Thread(new TaskReservation(this)).start();

		
	}

	@Override
	public Handler getHandler() {		
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {		
		// Code 19 returns RESULT_OK with the new reservation id from the message data; codes 20
		// and 21 finish without setting a result, so the caller gets the default canceled result.
		switch(msg.what){
			case 19:{
				Intent i=new Intent();
				i.putExtra("new_reservation_id", msg.getData().getInt("new_reservation_id"));
				setResult(RESULT_OK,i);
				finish();
			}
			break;
				
			case 20:
				
				finish();
				break;
				
			case 21:
				finish();
				break;
		}
		
		return false;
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
