/*
 * Sends a cancel command for the current order over the application's shared socket and reports
 * the outcome to the ActivityCancelOrder handler as a message code. The order code and phone
 * number are read from MyApp state. A missing socket and a false reply both give code 7001. A
 * successful cancel gives 202 unless the thread was interrupted in the meantime.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityCancelOrder;

import java.net.Socket;

/**
 * CancelOrderTask:取消订单线程
 */
public class CancelOrderTask implements Runnable, Constant{
	Context mContext;
	ActivityCancelOrder activityCancelOrder;
	MyApp myApp;
	
	public CancelOrderTask(Context context){
		mContext=context;

		// The context must be an ActivityCancelOrder, because any other context fails here with a
		// ClassCastException while the task is being built.
		activityCancelOrder=(ActivityCancelOrder)mContext;
		myApp=(MyApp)activityCancelOrder.getApplication();
		
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}
	
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			//1.发送取消命令
			Message msg=new Message();
			
			//得到Socket
			Socket socket=myApp.getSocket();
			//若为null，发送失败消息
			if(socket==null){
				msg.what=7001;
				activityCancelOrder.getHandler().sendMessage(msg);
			}else{
				JTJClient client=new JTJClient();
				String orderCode=myApp.getStrNewOrderCode();
				String tel=myApp.getAccount()[1];
				boolean result=client.cancelOrder(socket, tel, orderCode);
				System.out.println("--cancel order result:"+result);
				// Interruption is checked only on success, so a failed cancel is still reported to
				// the handler even after the thread was interrupted.
				if(result){
					//判断线程是否中断，若中断则不再执行显示。
	    			if(Thread.currentThread().isInterrupted()){
	    				Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
	    			}else{
	    				msg.what=202;
	    				activityCancelOrder.getHandler().sendMessage(msg);
	    			}				
				}else{
					System.out.println("无法连接。");
					msg.what=7001;
					activityCancelOrder.getHandler().sendMessage(msg);
				}
			}
		}
	}
}
