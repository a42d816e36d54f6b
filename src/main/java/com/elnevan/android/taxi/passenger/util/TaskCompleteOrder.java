/*
 * Cancels the current order on a background thread by calling JTJClient.cancelOrder over the app's
 * shared socket, passing the stored new-order code and the second account element. The outcome
 * goes to Activity01's handler: 202 on success, and 7001 when there is no socket or the call
 * returns false.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.Activity01;

import java.net.Socket;

public class TaskCompleteOrder implements Runnable,Constant{
	Context mContext;
	Activity01 activity01;
	MyApp myApp;
	
	public TaskCompleteOrder(Context context,int activityIndex,String driverId){
		mContext=context;
		activity01=(Activity01)mContext;
		myApp=(MyApp)activity01.getApplication();
        Log.d("TAXI_PASSENGER", "Thread TaskLogin started...");
	}
	
	public void run() {
		if(!Thread.currentThread().isInterrupted()){		
			// A single Message is built and sent at most once on each path.
			Message msg=new Message();
			Socket socket=myApp.getSocket();
			if(socket==null){
				msg.what=7001;
				activity01.getHandler().sendMessage(msg);
			}else{
				JTJClient client=new JTJClient();
				String orderCode=myApp.getStrNewOrderCode();
				String tel=myApp.getAccount()[1];
				boolean result=client.cancelOrder(socket,tel,orderCode);
				if(result){
					// If the thread was interrupted during the call, success is only logged and no
					// message is sent.
					if(Thread.currentThread().isInterrupted()){
						Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
						
					}else{
						msg.what=202;
						activity01.getHandler().sendMessage(msg);
						
					}
				}else{
					System.out.println("无法连接。");
					msg.what=7001;
					activity01.getHandler().sendMessage(msg);
				}
			}
		}
	}
}
