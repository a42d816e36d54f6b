/*
 * Checks for a newer app version by sending the installed version name in a JTJClient login
 * request. If the server's version name differs, it asks for an update address and stores it in
 * MyApp. The constructor clears the remote file MD5 string and reads the installed version before
 * run is called. The message code starts at 15. It becomes 16 when a stored address contains
 * "apk", and 28 when the versions match.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.Activity01;
import com.elnevan.android.taxi.passenger.activity.ActivityHelp;

/**
 * ChkNewEditionTask:检查新版本
 */
public class ChkNewEditionTask implements Runnable, Constant{
	Context mContext;
	MyApp myApp;
	
	int currentVersionNo;
	String currentVersionName;
	
	public ChkNewEditionTask(Context context){
		mContext=context;
		
		// The context must be an Activity so that its Application can be cast to MyApp.
		myApp=(MyApp)((Activity)context).getApplication();
		
		myApp.setRemoteFileMD5String(null);
		
        try
        {
        	PackageInfo packageInfo = myApp.getPackageManager()
            .getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
            currentVersionNo=packageInfo.versionCode;
            currentVersionName=packageInfo.versionName;
            
            Log.d("TAXI_PASSENGER", "122232######currentVersionNo===="+currentVersionNo+"|versionName==="+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            Log.d("TAXI_PASSENGER", "获取本版本号出错！");
        }		
		
		Log.d("TAXI_PASSENGER", "Thread ChkNewEditionTask started...");
	}
		
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			
			Message msg=new Message();
			msg.what=15;
			try {
				Log.d("TAXI_PASSENGER","---chkNewEditionTask----");
				JTJClient client=new JTJClient();
				String versionMsg=client.login(null, currentVersionName,
						myApp.getAccount()[1], myApp.getAccount()[2]);
				//检查请求返回的结果是否有新版本信息。
				if(versionMsg!=null && 
						versionMsg.indexOf(MakeCMD.getCMD(MakeCMD.LOGIN))>-1){
					// The server's version name is the text starting five characters after the
					// first "AA" and ending two characters before the end. For example, with "AA"
					// at index 10 in a 30-character reply, characters 15 through 27 are used.
					String versionName=versionMsg.substring(
							versionMsg.indexOf("AA")+5, versionMsg.length()-2);
					
					String currentVersionName=null;
					try{
			        	PackageInfo packageInfo = myApp.getPackageManager()
			            .getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
			        	currentVersionName=packageInfo.versionName;
			        }catch(PackageManager.NameNotFoundException e)
			        {
			            e.printStackTrace();
			        }
					
					System.out.println("currentVersionName:"+currentVersionName+" versionName:"+versionName);
					//检查是否新编辑版本
					if(currentVersionName!=null && !currentVersionName.equals(versionName)){
						//读取新版本更新地址
						String updateAddressMsg=client.getVersionUpdateAddress(null, 
								currentVersionName+"", myApp.getAccount()[1], 
								myApp.getAccount()[2]);
						
						if(updateAddressMsg!=null && 
								updateAddressMsg.indexOf(MakeCMD.getCMD(MakeCMD.REMOTE_UPDATE))>-1){
						
							Log.d("TAXI_PASSENGER","-------updateAddressMsg--------"+updateAddressMsg);
							// The update address is the reply with its first 11 characters and its
							// last character removed.
							String updateAddress=updateAddressMsg.substring(11, updateAddressMsg.length()-1);
							
							Log.d("TAXI_PASSENGER","-------updateAddress--------"+updateAddress);
							myApp.setRemoteUpdateVersionAddress(updateAddress);
							if(updateAddress.indexOf("apk")>-1){
								msg.what=16;
							}
						}
						
					}else{
						// This branch is also reached when the installed version name could not be
						// read, because a null name fails the comparison above.
						msg.what=28;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Any exception above is swallowed, so a message is still sent. The context is
				// tried as Activity01 first, and as ActivityHelp when that cast fails.
				try{
					((Activity01)mContext).getHandler().sendMessage(msg);
				}catch(ClassCastException e){
					((ActivityHelp)mContext).getHandler().sendMessage(msg);
				}
			}
		}
	}
}
