/*
 * Broadcasts an elapsed-seconds count once per second. Each start cancels any running timer,
 * resets the counter to 0 and schedules a new task that sends the current value and then
 * increments it. Destroying the service cancels both the task and the timer.
 */
package com.elnevan.android.taxi.passenger.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 司机距离乘客时间
 */
public class ServiceDriverComeTimeLong extends Service implements Constant {
	
	private Timer driverComeTimeLongTimer;
	
	private TimerTask driverComeTimeLongTimerTask;
	
	private int intDriverComeTimeLong;
	
	MyApp myApp;
	
	@Override
	public void onCreate() {
		myApp = (MyApp)getApplication();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAXI_PASSENGER","------------ServiceDriverComeTimeLong onStartCommand()");
		
		// 司机距离乘客时间 开始
		if(driverComeTimeLongTimer!=null){
			driverComeTimeLongTimer.cancel();
		}
		// The first run sends 0 and the next, a second later, sends 1, so each value equals the
		// whole seconds since the latest start.
		intDriverComeTimeLong = 0;
		driverComeTimeLongTimerTask = new TimerTask(){   
			@Override
            public void run() {
				Intent i = new Intent("com.elnevan.android.taxi.passenger.action.driver_come_time_long");
				i.putExtra("driver_come_time_long", intDriverComeTimeLong);
				
				// 发送广播
		        myApp.sendBroadcast(i);
		        
				intDriverComeTimeLong++;
            }  
        };  
		driverComeTimeLongTimer = new Timer();
		// Delay 0 and period 1000 ms: the task fires at once, then every second, on the Timer's
		// own thread.
		driverComeTimeLongTimer.schedule(driverComeTimeLongTimerTask,0,1000);  
		
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(driverComeTimeLongTimerTask!=null){
			driverComeTimeLongTimerTask.cancel();
			driverComeTimeLongTimerTask = null;
		}
		
		if(driverComeTimeLongTimer!=null){
			driverComeTimeLongTimer.cancel();
			driverComeTimeLongTimer = null;
		}
	}
	
	
}
