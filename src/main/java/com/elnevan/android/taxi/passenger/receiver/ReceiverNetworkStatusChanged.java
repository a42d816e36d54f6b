/*
 * Keeps the location service and its socket in step with connectivity. A count on the application
 * object tracks how many no-network broadcasts have arrived since the network was last available.
 * On recovery the service is started if it is not running, a nonzero count reconnects the socket,
 * and the count resets to 0. On loss, only the first broadcast of a run shows the hint and stops
 * the socket.
 */
package com.elnevan.android.taxi.passenger.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 接收网络改变广播
 */
public class ReceiverNetworkStatusChanged extends BroadcastReceiver implements Constant {
	
	MyApp myApp;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	myApp = (MyApp)context.getApplicationContext();
    	
    	if(myApp.isNetworkAvailable()){ // 网络可用
    		//如果ServiceBdLocation服务未启动，启动该服务
    		String servieBdLocation=ServiceBdLocation.class.getName();
			// Guarded because each startService reaches onStartCommand, which starts another
			// foreground-polling thread.
			if(!myApp.isServiceRunning(servieBdLocation)){
				Intent serviceintent = new Intent(context, ServiceBdLocation.class);
				context.startService(serviceintent);
			}
			
    		// 重連
    		if(myApp.getReceivedNetworkNotAvailableCount()>0){
    			ThreadManager socketThreadManager = ServiceBdLocation.getSocketThreadManager();
    			
    			// Reconnects only when the service already holds a socket manager.
    			if(socketThreadManager!=null){
    				myApp.reConnectSocket();
    			}
    		}
    		
    		myApp.setReceivedNetworkNotAvailableCount(0);
    		
    	} else { // 網絡不可用
    		
    		myApp.setReceivedNetworkNotAvailableCount(myApp.getReceivedNetworkNotAvailableCount()+1);
    		
    		ActivityManager am = (ActivityManager)myApp.getSystemService(Context.ACTIVITY_SERVICE);
    		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
    		
    		// The count is 1 only for the first loss broadcast since recovery, so repeats neither
    		// re-show the dialog nor stop the socket again; this app must also be the top task.
    		if(cn.getPackageName().equals(myApp.getPackageName()) && myApp.getReceivedNetworkNotAvailableCount()==1){
    			
	    		// 顯示提示
	    		myApp.displayAlertDialog(myApp.getResources().getString(R.string.network_not_available_hint));
				
				ThreadManager socketThreadManager = ServiceBdLocation.getSocketThreadManager();
				if(socketThreadManager!=null){ 
					
					socketThreadManager.stop();
				}
    		}
    	}
    }
    
	
}
