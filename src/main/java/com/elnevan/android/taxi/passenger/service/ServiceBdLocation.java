/*
 * Runs in the background to own the app's socket manager and to track whether the app is in the
 * foreground. The manager sits in a static field that the receivers read through
 * getSocketThreadManager. It is created on a worker thread, by initSocketThreadManager or by
 * onCreate when the user is logged in, and it is stopped and cleared in onDestroy. Each
 * onStartCommand starts a thread that writes the foreground state into the application object once
 * a second until the service is destroyed.
 */
package com.elnevan.android.taxi.passenger.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * 后台服务,管理socket连接并监听应用前后台状态
 * 
 */
public class ServiceBdLocation extends Service implements Constant{

	private ActivityManager activityManager;
	
	private static final String TAG = "ServiceBdLocation";

	/**
	 * Null means no socket manager is running; both creating threads build one only while this is
	 * null.
	 */
	public static ThreadManager socketThreadManager ;


	private String packageName;
	/**
	 * Ends the polling loop started in onStartCommand; set in onDestroy.
	 */
	private boolean isStop=false;
	MyApp myApp;
	
	public static ThreadManager getSocketThreadManager() {
		return socketThreadManager;
	}

	public void setSocketThreadManager(ThreadManager socketThreadManager) {
		this.socketThreadManager = socketThreadManager;
	}
	/**
	  * 初始化socketThreadManager
	  */
	public static void initSocketThreadManager(final Context context){
		// Creation runs off the calling thread, so the field may still be null right after this
		// method returns.
		Thread thread =new Thread(){
    		@Override
    		public void run() {
    			if (socketThreadManager == null) {
    				socketThreadManager = new ThreadManager(context);
    				System.out.println("----ServiceBdLocation onCreate 启动接收");
    				socketThreadManager.start();
    			}
    		}
    	};
    	thread.start();
    	
	}
	@Override
	public void onCreate() {
		myApp = ((MyApp) getApplication());
		if(myApp.isLogin()){
			Thread thread =new Thread(){
	    		@Override
	    		public void run() {
	    			if (socketThreadManager == null) {
	    				socketThreadManager = new ThreadManager(ServiceBdLocation.this);
	    				System.out.println("----ServiceBdLocation onCreate 启动接收");
	    				socketThreadManager.start();
	    			}
	    		}
	    	};
	    	thread.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,	"-----------------ServiceBdLocation  onStartCommand()");
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	packageName=this.getPackageName();
    	System.out.println("启动监听前后台服务");
        new Thread(){
        	@Override
        	public void run() {
        		try {
	        		while(!isStop){
						Thread.sleep(1000);
						if(isAppOnForeground()){
							myApp.setBackground(false);    
		                }else{
		                	myApp.setBackground(true);
		                }
	        		}
        		} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }.start();
        
		// START_STICKY asks the system to recreate the service if its process is killed, which
		// runs onCreate and onStartCommand again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopSocket();
		super.onDestroy();
		isStop=true;
	}

	/**
	 * Scans the running processes for one whose name equals this package at foreground importance.
	 * Returns false when the list is null or has no such entry.
	 */
	public boolean isAppOnForeground() {
        boolean isActive = false;
 
        // Returns a list of application processes that are running on the device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
        		.getRunningAppProcesses();
        if (appProcesses != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses
					.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo appProcess = iterator
						.next();
				// 本应用进程处于前台 (IMPORTANCE_FOREGROUND)
				if (appProcess.processName.equals(packageName) && appProcess.importance == 100) {
					isActive = true;
					break;
				}
			}
        }
        
        return isActive;
	}
	/**
	 * 关闭socket 连接
	 */
	private void stopSocket(){
		Log.d(TAG,	"-----------------ServiceBdLocation stopSocket" );
    	if(socketThreadManager!=null){
    		socketThreadManager.stop();
    		// Cleared so that a later onCreate or initSocketThreadManager builds a fresh manager.
    		socketThreadManager=null;
    	}else{
    		Log.d(TAG,	"-----------------ServiceBdLocation socketThreadManager is null");
    	}
	}

}
