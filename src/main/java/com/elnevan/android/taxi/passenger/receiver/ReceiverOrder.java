/*
 * Dispatches order broadcasts by action. The accepted-order action opens the get-on confirmation
 * screen. The driver-cancel action sets the app status to 1 and shows the cancellation hint. Any
 * other action is ignored.
 */
package com.elnevan.android.taxi.passenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityConfirmGetOn;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 接收订单相关广播（确认上车、取消）
 */
public class ReceiverOrder extends BroadcastReceiver implements Constant {
	
	MyApp myApp;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	myApp = (MyApp)context.getApplicationContext();
    	
    	String action = intent.getAction();
    	
    	if(action.equals("com.elnevan.android.taxi.passenger.action.confirm_get_on")){ // 接單，請確認上車
    		// 提示
    		dialog();
    	} else if(action.equals("com.elnevan.android.taxi.passenger.action.cancel")){ // 司機取消訂單
    		// 提示
    		myApp.setAppStatus(1);
    		myApp.displayAlertDialog(myApp.getResources().getString(R.string.driver_canceled_order_hint));
    	}
    }
    
    
	/**
	 * Starts the activity from the application context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required for startActivity to work.
	 */
	protected void dialog() {
		Intent intent = new Intent();
		intent.setClass(myApp.getBaseContext(), ActivityConfirmGetOn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myApp.startActivity(intent);
	}
}
