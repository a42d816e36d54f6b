/*
 * Sends the passenger's rating of the driver for the current order over the shared socket and
 * reports the outcome to the ActivityCommentServicing handler. A missing socket, a null reply or
 * the reply "error" all give code 7001. Any other reply gives 102 unless the thread was
 * interrupted.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityCommentServicing;

import java.net.Socket;

public class CommentServiceTask implements Runnable, Constant{
	Context mContext;
	ActivityCommentServicing activityCommentServicing;
	MyApp myApp;
	
	public CommentServiceTask(Context context){
		mContext=context;

		activityCommentServicing=(ActivityCommentServicing)mContext;
		myApp=(MyApp)activityCommentServicing.getApplication();
		
		Log.d("TAXI_PASSENGER", "Thread CommentServiceTask started...");
	}
	
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			
			Message msg=new Message();
			
			//获取连接
			Socket socket=myApp.getSocket();
			if(socket==null){
				msg.what=7001;
				activityCommentServicing.getHandler().sendMessage(msg);
			}else{
				JTJClient client=new JTJClient();
				
				//获取参数
				String tel=myApp.getAccount()[1];
				String orderCode=myApp.getStrNewOrderCode();
				
				// The driver's current service level text is compared with four string resources
				// and mapped to a letter from A to D. If none match, null is passed to
				// commentService. Every test runs, so if two resources held the same text, the
				// later letter would win.
				String serviceLevel=null;
				if(myApp.getResources().getString(R.string.tip_A).equals(myApp.getDriver().getCurrentServiceLevel()))
					serviceLevel="A";
				if(myApp.getResources().getString(R.string.tip_B).equals(myApp.getDriver().getCurrentServiceLevel()))
					serviceLevel="B";
				if(myApp.getResources().getString(R.string.tip_C).equals(myApp.getDriver().getCurrentServiceLevel()))
					serviceLevel="C";
				if(myApp.getResources().getString(R.string.tip_D).equals(myApp.getDriver().getCurrentServiceLevel()))
					serviceLevel="D";
				
				String result=client.commentService(socket, tel, orderCode, serviceLevel);
				if(result==null || result.equals("error")){
					System.out.println("无法连接。");
					msg.what=7001;
					activityCommentServicing.getHandler().sendMessage(msg);
				}else{
					//判断线程是否中断，若中断则不再执行显示。
	    			if(Thread.currentThread().isInterrupted()){
	    				Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
	    			}else{
	    				msg.what=102;
	    				activityCommentServicing.getHandler().sendMessage(msg);
	    			}		
				}
			}
		}
	}
}
