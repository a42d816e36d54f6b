/*
 * Holds an ActivityConfirmingCar, its MyApp and a type string; run returns early when interrupted
 * and otherwise does nothing.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityConfirmingCar;

public class QueryDriverResponseTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	ActivityConfirmingCar activityConfirmingCar;
	int countDownNum = 60;
	String type;

	/**
	 * The context must be an ActivityConfirmingCar whose application is MyApp, or the casts throw.
	 */
	public QueryDriverResponseTask(Context context, String type) {
		mContext = context;
		activityConfirmingCar = (ActivityConfirmingCar) mContext;
		myApp = (MyApp) activityConfirmingCar.getApplication();
		this.type = type;
		Log.d("TAXI_PASSENGER", "Thread QueryDriverResponseTask started...");
	}

	boolean bContinue = true;

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

	}

}
