/*
 * Asks the server for a driver's GPS position over MyApp's shared socket. The constructor used
 * sets the shared MyApp.showHistoryOrderDriverLocation flag: the Activity01 constructors clear it,
 * and the history-order constructor sets it and stores a tel and car code. run reads the flag when
 * it runs, so the most recently constructed task decides the branch. Nksocket's receive loop reads
 * the same flag to choose message 79 or 7 for the reply.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.Activity01;
import com.elnevan.android.taxi.passenger.activity.ActivityMyHistoryOrder;
import com.elnevan.android.taxi.passenger.entity.Driver;

import java.net.Socket;

public class QueryDistanceTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity01 activity01;
	int driverId;
	String carCode;
	double latitude;
	double longitude;
	String tel;
	ActivityMyHistoryOrder activityMyHistoryOrder;

	/**
	 * The context must be an Activity01 whose application is MyApp.
	 */
	public QueryDistanceTask(Context context, int driverId, double latitude,
			double longitude) {
		mContext = context;
		activity01 = (Activity01) mContext;
		myApp = (MyApp) activity01.getApplication();
		this.driverId = driverId;
		this.latitude = latitude;
		this.longitude = longitude;
		myApp.showHistoryOrderDriverLocation = false;
		Log.d("TAXI_PASSENGER", "Thread QueryDistanceTask started...");

	}

	public QueryDistanceTask(Context context) {
		mContext = context;
		activity01 = (Activity01) mContext;
		myApp = (MyApp) activity01.getApplication();
		myApp.showHistoryOrderDriverLocation = false;
		Log.d("TAXI_PASSENGER", "Thread QueryDistanceTask started...");

	}

	public QueryDistanceTask(Context context, String tempTel, String tempCarCode) {
		mContext = context;
		activityMyHistoryOrder = (ActivityMyHistoryOrder) mContext;
		myApp = (MyApp) activityMyHistoryOrder.getApplication();
		tel = tempTel;
		carCode = tempCarCode;
		myApp.showHistoryOrderDriverLocation = true;
		Log.d("TAXI_PASSENGER", "Thread QueryDistanceTask started...tel=="
				+ tel + "#==carCode===" + carCode);
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		Message msg = new Message();
		Socket socket = myApp.getSocket();
		// Without a socket, what 7001 is posted only when built from Activity01; a history-order
		// task posts nothing.
		if (socket == null) {
			msg.what = 7001;
			if (activity01 != null) {
				activity01.getHandler().sendMessage(msg);
			}
		} else {
			JTJClient client = new JTJClient();
			if (myApp.showHistoryOrderDriverLocation) {
				client.getDriverGPS(socket, this.tel, this.carCode);
			} else {
				// Live mode needs a current driver on MyApp: the passenger's own tel (account[1])
				// and that driver's car code form the query.
				myApp.getStrNewOrderCode();
				String tel = this.myApp.getAccount()[1];
				Driver driver = myApp.getDriver();
				String carCode = driver.getCarCode();
				client.getDriverGPS(socket, tel, carCode);
			}
		}

	}

}
