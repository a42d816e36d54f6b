/*
 * Builds intent filters for the app's broadcasts. One method registers a receiver for the
 * network-disconnect and not-logged-in actions. The other only returns a filter for the order
 * response actions and leaves registration to the caller.
 */
package com.elnevan.android.taxi.passenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class BrocastReceiverUtils {
	/**
	 * 注册全局的通用的Brocast
	 * 
	 * @param places
	 */
	public static void registerCommonBr(Context places, BroadcastReceiver CRABr) {
		IntentFilter intentFiler = new IntentFilter();
		intentFiler.addAction("network_disconn");
		intentFiler.addAction("user_login_not");
		// The receiver must later be unregistered through the same context, as Android requires.
		places.registerReceiver(CRABr, intentFiler);
	}
	
	public static IntentFilter getControlBroInfilter(){
		IntentFilter infilter = new IntentFilter();
		infilter.addAction("response_common");
		infilter.addAction("response_accept");
		infilter.addAction("response_amount");
		infilter.addAction("response_dispatch");
		infilter.addAction("response_drivercancle");
		infilter.addAction("response_drivercoming");
		infilter.addAction("response_filter");
		infilter.addAction("response_passgerincar");
		return infilter;
	}

}
