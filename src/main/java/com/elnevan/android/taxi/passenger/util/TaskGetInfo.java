/*
 * Fetches a count string for the statistics screen over MyApp's shared socket and passes it to the
 * ActivityStatistics handler. The constructor requires the context to be an ActivityStatistics.
 * run checks the socket, asks a JTJClient for info using the account's phone number, then sends
 * message 116 with the extracted text, or 702 when the socket is missing or the reply does not
 * match. The image helpers download a picture over HttpURLConnection, save it under a directory
 * named after the app, and push the result into MyApp's account and outgoing drawable.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityStatistics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public class TaskGetInfo implements Runnable, Constant
{

	ActivityStatistics activityStatistics; 
	Context             mContext;
	MyApp               myApp;
	public  TaskGetInfo(Context context)
	{
		this.    mContext = context;
		activityStatistics =   (ActivityStatistics)mContext;
		myApp = (MyApp)activityStatistics.getApplication();
		Log.d(TAXI_PASSENGER,"Thread TaskGetInfo started...");
	}
	@Override
	public void run() 
	{
		if(Thread.currentThread().isInterrupted())
			return;
		
		Socket socket = myApp.getSocket();
		// One Message is built up front, and each branch below sends it once.
		Message msg = new Message();
		if(socket == null){
			msg.what = 702;
			activityStatistics
			                           .getHandler()
			                           .sendMessage(msg);   
		    return;
		 }
		 else
		 {
			 JTJClient jtj_client=new JTJClient();
			 String phone_no = myApp.getAccount()[1];
			 String receive_str=jtj_client.getInfo(phone_no);
			  // The reply must contain the text of the INFO command; a null reply or one without
			  // it falls through to 702.
			  if (receive_str != null && receive_str.indexOf(MakeCMD.getCMD(MakeCMD.INFO))>-1) 
			  {
			       System.out.println("----info:"+receive_str);
			       // The first nine characters and the last one are cut off, so the reply needs at
			       // least ten characters, and exactly ten gives an empty string. For example, a
			       // 12-character reply yields characters 9 and 10. A shorter reply throws here,
			       // and no message is sent.
			       String countStr = receive_str.substring(9, receive_str.length()-1);
			       Bundle data = new Bundle();
			       data.putString("countStr", countStr);
			       msg.what = 116;
			       msg.setData(data);
				   activityStatistics
			                           .getHandler()
			                           .sendMessage(msg); 
			  }
			  else
			  {
			       msg.what = 702;
				   activityStatistics
			                           .getHandler()
			                           .sendMessage(msg); 
			  }
		 }
	}
	
	/**
	 * Runs on its own thread so the download and file write do not block the caller. responseArray
	 * needs at least seven elements: 0 and 6 form the remote name as id.ext, 1, 2, 4 and 5 go into
	 * the account, and 6 is also the saved file's extension.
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
					//更新用户图片文件 
					saveFile(bitmap,"image",responseArray[6]);
					
					// Rebuilt exactly as in saveFile, so pathAndName points at the file just
					// written.
					String path = 
								File.separator+"mnt"+File.separator+"sdcard"+File.separator+
								myApp.getResources().getString(R.string.app_name)+File.separator;
					String pathAndName = path+"image."+responseArray[6];
					
					//"统计"时，设置account中用户头像
					myApp.setAccount(responseArray[1], responseArray[2], myApp.getAccount()[2], responseArray[4], responseArray[5],pathAndName);
					
					Drawable drawableOutgoing = new BitmapDrawable(bitmap);
					if(drawableOutgoing==null) return;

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
     * Writes bm to the app-named directory as fileName plus the lower-cased type, replacing any
     * file of that name. Only mkdir is called, so the parent directory must already exist. "jpg"
     * and "jpeg" are encoded as JPEG at quality 80; every other type is encoded as PNG, where
     * Android ignores the quality value.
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
    * Returns the response body stream only for HTTP 200 and null for any other status. The connect
    * timeout is five seconds, and no read timeout is set.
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
