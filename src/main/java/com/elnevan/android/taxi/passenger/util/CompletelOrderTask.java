/*
 * Asks the server over the shared socket to confirm completion of the current order, sending the
 * driver's position taken from MyApp. The outcome goes to the ActivityCompleteOrder handler. A
 * missing socket gives 101, a null or "error" reply gives 7001, and any other reply gives 102
 * unless the thread was interrupted.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityCompleteOrder;

import java.net.Socket;

public class CompletelOrderTask implements Runnable, Constant{
	Context mContext;
	ActivityCompleteOrder activityCompleteOrder;
	MyApp myApp;
	
	public CompletelOrderTask(Context context){
		mContext=context;

		activityCompleteOrder=(ActivityCompleteOrder)mContext;
		myApp=(MyApp)activityCompleteOrder.getApplication();
		
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}
	
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			
			Message msg=new Message();
			
			//获取连接
			Socket socket=myApp.getSocket();
			if(socket==null){
				msg.what=101;
				activityCompleteOrder.getHandler().sendMessage(msg);
			}else{
				JTJClient client=new JTJClient();
				
				//获取参数
				String orderCode=myApp.getStrNewOrderCode();
				String tel=myApp.getAccount()[1];
				// The passenger's latitude and longitude are always sent as 0.0; only the driver's
				// coordinates carry real values.
				double plati=0.0;
				double plongi=0.0;
				
				double dlati=myApp.getDriver().getLati();
				double dlongi=myApp.getDriver().getLongi();				
				String result=client.chkComplete(socket, tel, plati, plongi, dlati, dlongi, orderCode);
				if(result==null || result.equals("error")){
					System.out.println("无法连接。");
					msg.what=7001;
					activityCompleteOrder.getHandler().sendMessage(msg);
				}else{
					//判断线程是否中断，若中断则不再执行显示。
	    			if(Thread.currentThread().isInterrupted()){
	    				Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
	    			}else{
	    				msg.what=102;
	    				activityCompleteOrder.getHandler().sendMessage(msg);
	    			}		
				}
			}
		}
	}
}
