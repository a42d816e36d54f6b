/*
 * Once a second, sends Activity01's handler a message with code 13 that carries a running counter.
 * run only schedules this on a new Timer thread and returns at once. cancel stops both the task
 * and the timer and nulls them, so calling it twice does nothing more.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.elnevan.android.taxi.passenger.activity.Activity01;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * DriverComeTimeLongTask:每秒发送司机到达计时消息
 */
public class DriverComeTimeLongTask implements Runnable, Constant{

	Context mContext;
	Activity01 activity01;
	MyApp myApp;
	
	/**
	 * The counter is incremented only on the Timer thread, after each send. The first message
	 * carries 0, the next 1, and so on. cancel does not reset it, so a later run resumes from the
	 * last value.
	 */
	private int intDriverComeTimeLong;
	
	private Timer driverComeTimeLongTimer;
	private TimerTask driverComeTimeLongTimerTask;	
	
	public DriverComeTimeLongTask(Context context){
		mContext=context;
		
		activity01=(Activity01)mContext;
		myApp=(MyApp)activity01.getApplication();		
	}
		
	
	@Override
	public void run() {

		driverComeTimeLongTimerTask=new TimerTask(){
			@Override
			public void run() {
				 Message msg=new Message();
				 msg.what=13;
				 Bundle data=new Bundle();
				 data.putInt("driver_come_time_long", intDriverComeTimeLong);
				 msg.setData(data);
				 activity01.getHandler().sendMessage(msg);
				 
				 intDriverComeTimeLong++;
			}
		};
		
		driverComeTimeLongTimer=new Timer();
		driverComeTimeLongTimer.schedule(driverComeTimeLongTimerTask, 0, 1000);
	}
	
	public void cancel(){
		if(driverComeTimeLongTimerTask!=null){
			driverComeTimeLongTimerTask.cancel();
			driverComeTimeLongTimerTask=null;
		}
		
		if(driverComeTimeLongTimer!=null){
			driverComeTimeLongTimer.cancel();
			driverComeTimeLongTimer=null;
		}		
	}
}
