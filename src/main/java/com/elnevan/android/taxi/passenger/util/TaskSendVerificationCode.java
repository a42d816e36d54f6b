/*
 * Asks the server, through JTJClient, for a verification code for one phone number on a worker
 * thread, then posts the outcome to the registering activity's Handler: 611 when the call returns
 * true, 622 when false, 603 when it throws.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityRegister;

public class TaskSendVerificationCode implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	private String phoneNum;

	public TaskSendVerificationCode( Context context,String _phoneNum) {
		mContext = context;
		phoneNum=_phoneNum;
		// The context must be an ActivityRegister; run repeats the same cast to reach its Handler.
		myApp = (MyApp) ((ActivityRegister) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread TaskSendVerificationCode started...");

	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {


			JTJClient client;
			Message msg=new Message();
			try {
				client = new JTJClient();
				boolean result = client.getVerificationCode(phoneNum);
				if (result) {
					msg.what=611;
				} else {
					msg.what=622;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what=603;
			}finally{
				((ActivityRegister) mContext).getHandler().sendMessage(msg);// 向Handler发送消息
			}


		}

	}
}
