package com.elnevan.android.taxi.passenger.androidpn.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * The push client's service: while it runs, NotificationReceiver is registered on this service
 * for "org.androidpn.client.SHOW_NOTIFICATION" broadcasts (extras NOTIFICATION_ID, _API_KEY,
 * _TITLE, _MESSAGE, _URI), which NotificationReceiver turns into the app's notifications and
 * broadcasts. The connection to a push server is not part of this tree (no server address is
 * named anywhere), so pushes arrive only as those broadcasts.
 */
public class NotificationService extends Service {
	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";

	private NotificationReceiver notificationReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOGTAG, "onCreate()...");
		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter(ACTION_SHOW_NOTIFICATION);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "onDestroy()...");
		if (notificationReceiver != null) {
			unregisterReceiver(notificationReceiver);
			notificationReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
