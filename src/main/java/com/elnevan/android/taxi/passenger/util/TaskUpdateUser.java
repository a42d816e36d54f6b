/*
 * Sends the account cached in MyApp to the server through JTJClient.updateAccount on a worker
 * thread, and shows a toast only when the update fails, so success gives no feedback.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityAccount;

public class TaskUpdateUser implements Runnable, Constant{
	Context mContext;
	MyApp myApp;
	private String[] account;
	ActivityAccount activityAccount;

	public TaskUpdateUser(Context context) {
		mContext = context;
		activityAccount=(ActivityAccount) mContext;
		myApp = (MyApp) activityAccount.getApplication();
		account = myApp.getAccount();
		Log.d("TAXI_PASSENGER", "Thread TaskRegister started...");

	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			JTJClient client;
			try {
				client = new JTJClient();
				String result = client.updateAccount(account[1]
				                          	, account[7]
				                          	, account[8]
						                    ,account[0]);
				// A null result and any exception lead to the same toast, while a non-null result
				// of any content counts as success.
				if (result == null) {
					myApp.displayToast("提交失败，请稍后再试。");
				}

			} catch (Exception e) {
				e.printStackTrace();
				myApp.displayToast("提交失败，请稍后再试。");
			}

		}

	}

}
