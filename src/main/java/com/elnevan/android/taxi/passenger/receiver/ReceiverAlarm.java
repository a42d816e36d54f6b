/*
 * Handles a reminder broadcast: it raises a notification, shows the intent's alarm text in a
 * dialog, and cancels the reminder tied to the reservation id so that reminder is not left set.
 */
package com.elnevan.android.taxi.passenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 接收乘客APP定时响铃警报
 */
public class ReceiverAlarm extends BroadcastReceiver implements Constant {
	
	MyApp myApp;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	myApp = (MyApp)context.getApplicationContext();
    	
        // 通知
        myApp.NotificationAlert(); 
        
        String alarmContent = intent.getStringExtra("alarm_content");;
        // Defaults to 0 when the extra is absent, and 0 skips the cancel below.
        int alarmReservationId = intent.getIntExtra("alarm_reservation_id",0);;
        
        // 提示信息
        myApp.displayAlertDialog(alarmContent);
        
        // 取消设置的提示
        if(alarmReservationId!=0){
        	myApp.cancelAlert(alarmReservationId);
        }
    }

    
	
}
