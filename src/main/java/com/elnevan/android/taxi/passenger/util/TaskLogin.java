/*
 * Logs the passenger in over MyApp's shared socket and reports the outcome to the ActivityLogining
 * handler. run reads the installed version name and sends it with the account's phone number and
 * password through JTJClient.login. On a passenger reply it looks up the passenger id over HTTP,
 * updates the account and starts ServiceIm before posting 701. After the socket check, every path
 * posts one message from finally. The image helpers fetch a picture, save it under the app-named
 * directory, and update MyApp's account and outgoing drawable.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityLogining;
import com.elnevan.android.taxi.passenger.im.ServiceIm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskLogin  implements Runnable, Constant
{
		
	Context       mContext;
	ActivityLogining   activityLogining;
	MyApp          myApp;
	
	public  TaskLogin(Context context)
	{
	    this.mContext = context; 		
	    activityLogining= (ActivityLogining)mContext;
	    myApp = (MyApp)activityLogining.getApplication();
	    
	    Log.d(TAXI_PASSENGER,"Thread TaskLogin started...");
	}

	public void run() 
	{
		if(Thread.currentThread().isInterrupted()) 
			return;
		
		Socket socket = myApp.getSocket();
		Message msg = new Message();
		// A missing socket sends 702 and returns before any login attempt.
		if(socket == null){
			msg.what = 702;
			activityLogining.getHandler().sendMessage(msg);   
		    return;
		 }
		 JTJClient jtj_client=new JTJClient();
		 // This is the version sent if the package lookup below fails.
		 String currentVersionName="1.0";
		 try 
		 {
			 PackageInfo packageInfo = myApp.getPackageManager().
			                                    getPackageInfo(myApp.getPackageName(), 64);
			 currentVersionName=packageInfo.versionName;//当前手机的apk版本信息，是程序里面设定的比如：1.0.1之类的
		 } catch (PackageManager.NameNotFoundException e1) 
         {
		     e1.printStackTrace();
		 }
		 myApp.myLostTime=0;
		 String receive_str= jtj_client.login(myApp.getSocket(),currentVersionName, myApp.getAccount()[1], myApp.getAccount()[2]);
		 // 703 is the default result, sent for a null reply or one that trims to "error" or
		 // "forbidden".
		 msg.what = 703;    
		  try {
		  if(receive_str!=null)
		  {
			  receive_str= receive_str.trim();     
			  if( !receive_str.equals("error")    &&
			   !receive_str.equals("forbidden"))   
			  {
			      String responseArray[] =  receive_str.split("@");
			      //判断乘客身份
			      if(responseArray[0].substring(responseArray[0].length()-1, responseArray[0].length()).equals("1"))
			      {
					// This is a blocking HTTP call. An I/O failure or a non-numeric id jumps to
					// the catch, which sends 702 instead of 701, and the chat service is not
					// started.
					myApp.setPassengerId(readPassengerId());
					
					//设置用户名
					myApp.setAccount(myApp.getAccount()[0], myApp.getAccount()[1], myApp.getAccount()[2], "1", "30");
					// 启动聊天服务：登录聊天服务器，接收聊天消息（别处都不启动 ServiceIm）
					myApp.startService(new Intent(myApp, ServiceIm.class));
					msg.what = 701;
				  }else
				  { 
					//获取乘客id失败
					   msg.what = 706;
				  }
			  }
		   }
	
		   }catch(Exception e)
		   {
				e.printStackTrace();
				msg.what = 702;
			}finally
			{
				activityLogining.getHandler().sendMessage(msg);
		    }
	}
	
	// the login reply carries no passenger id: ask for the one this phone is known by
	private int readPassengerId() throws IOException
	{
		// The request sends only type p and the phone number. The first comma-separated field of
		// the reply becomes the id, so "42,..." gives 42; a null reply throws on trim.
		String url = myApp.getResources().getString(R.string.get_user_id_from_phone_num_url)
				+ "?user_type=p&user_phone_num=" + myApp.getAccount()[1];
		String response = new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
		return Integer.parseInt(response.trim().split(",")[0]);
	}

	/**
	 * Expects at least seven reply fields: 0 and 6 name the remote image as id.ext, 1, 2, 4 and 5
	 * update the account, and 6 is also the local extension.
	 */
	private void startThreadDownloadImage(final String [] responseArray)
	{
		//启动新线程下载图片
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try 
				{
					String remoteImagePath = 
							myApp.getResources().getString(R.string.image_path_url)+responseArray[0]+"."+responseArray[6];
					Log.i(TAXI_PASSENGER,"-----------remoteImagePath:"+remoteImagePath);
					  
					InputStream in = getImageStream(remoteImagePath);
					
					if(in==null)return;
					
					Bitmap bitmap  = BitmapFactory.decodeStream(in);
					//更新用户图片文件和account中用户头像
					saveFile(bitmap,"image",responseArray[6]);
					
					// Rebuilt exactly as in saveFile, so pathAndName names the file just written.
					String path = 
						File.separator+"mnt"+File.separator+"sdcard"+File.separator+
						myApp.getResources().getString(R.string.app_name)+File.separator;
					String pathAndName = path+"image."+responseArray[6];
					
					myApp.setAccount(responseArray[1], responseArray[2], myApp.getAccount()[2], responseArray[4], responseArray[5], pathAndName);
					
					Drawable drawableOutgoing = new BitmapDrawable(bitmap);
					if(drawableOutgoing==null)return;
					
					myApp.setDrawableOutGoing(drawableOutgoing);
				}catch(IOException e)
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
   /**
    * Writes bm as fileName plus the lower-cased type into the app-named directory, replacing any
    * existing file. mkdir creates only the last directory level. Types other than "jpg" or "jpeg"
    * are stored as PNG, where the quality value 80 has no effect.
    */
   public void saveFile(Bitmap bm,String fileName,String fileType) throws IOException
   {
       //创建文件夹
       String path = File.separator+"mnt"+File.separator+"sdcard"+File.separator+
		myApp.getResources().getString(R.string.app_name)+File.separator;

       File dirFile = new File(path); 
       if(!dirFile.exists())
           dirFile.mkdir();
       
       String s = fileType.toLowerCase();
       File myCaptureFile =  new File(path+fileName+"."+s);
       BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
       
       if(s.equals("jpg")||s.equals("jpeg"))
           bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
       else
           bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
       bos.flush();
       bos.close();
       Log.i(TAXI_PASSENGER, "------------download image success-----------");
   }
   /**
    * Returns the body stream only for HTTP 200 and null for any other status. The connect timeout
    * is five seconds, and no read timeout is set.
    */
   public InputStream getImageStream(String path) throws Exception 
   {
	   URL url = new URL(path);
       HttpURLConnection conn = (HttpURLConnection)url.openConnection();
       conn.setConnectTimeout(5 * 1000);
       conn.setRequestMethod("GET");

       if(conn.getResponseCode() == 200)
             return conn.getInputStream();
       return null;
   }
   
}
