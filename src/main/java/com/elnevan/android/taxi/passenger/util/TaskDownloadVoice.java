/*
 * Downloads an incoming voice chat message and files it under the sender's chat folder. If the
 * sender id is unknown ("0"), run first resolves it from the phone number with an authenticated
 * GET; without an id it stops. It then builds the SD-card directories, checks that the target file
 * stays inside them, streams the file from the voice URL, and saves a message record through
 * myApp. Depending on the open conversation and the front activity, it then adds the message to
 * the live list and broadcasts it, refreshes the chat list, or posts a notification.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.im.ActivityChat;
import com.elnevan.android.taxi.passenger.im.Msg;
import com.elnevan.android.taxi.passenger.im.ServiceIm;
import com.elnevan.android.taxi.passenger.im.TimeRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.packet.Message;

public class TaskDownloadVoice implements Runnable, Constant {
	String path;
	Context mContext;
	MyApp myApp; 
	String phoneNum;
	private org.jivesoftware.smack.packet.Message message;
	private Time currentTime;
	private String userType;
	private String userType2;
	/**
	 * "0" marks a sender whose id must be looked up by phone number before downloading.
	 */
	String strUserId;
	
    /**
     * 检测sd卡是否存在
     */
    private boolean isSDCardExit = false;
    File dirFile1;
    File dirFile2;
    File dirFile3;
	
	public TaskDownloadVoice(Context context, Time currentTime, org.jivesoftware.smack.packet.Message message, String phoneNum, String userType, int userId){	
		this.mContext = context;
		this.message = message;
		// path is the message body with every "--*" removed; it serves both as the server file
		// name and as the local name suffix.
		this.path = message.getBody().replace("--*", "");
		this.phoneNum = phoneNum;
		this.userType = userType;
		// Any userType other than "1" maps to "d".
		userType2=userType.equals("1")?"p":"d";
		this.currentTime = currentTime;
		this.strUserId=userId+"";
        myApp = (MyApp)mContext.getApplicationContext();
        Log.d("TAXI_PASSENGER", "Thread TaskDownloadVoice started...");
	}
	
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
	        	if(strUserId.equals("0")){
	        		HttpClient httpclient = new DefaultHttpClient();
	        		String url = mContext.getResources().getString(R.string.get_user_id_from_phone_num_url);
	        		url+="?user_type="+userType2;
	        		url+="&user_phone_num="+phoneNum;
	        		url+="&passenger_id="+myApp.getPassengerId();
	        		url+="&phone_num="+myApp.getAccount()[1];
					url+="&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
					// The regex masks only the password value, up to the next '&'.
					Log.d("TAXI_PASSENGER", "url:"+url.replaceAll("password=[^&]*", "password=***"));
					HttpGet request = new HttpGet(url);
					
					// 创建ResponseHandler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					
					try {
						String response = httpclient.execute(request,responseHandler); 
						Log.d("TAXI_PASSENGER", "response text:"+response);
			
		            	if (response != null) {
		        			response = response.trim();
		        			String[] responseArray=response.split(",");
		        			Pattern pattern = Pattern.compile("[0-9]+");
		        			// Accepts only a first comma-separated field that is all digits and
		        			// positive, e.g. "57,x" gives id 57 while "0,x" or "-3" keep "0"; an
		        			// over-long digit string makes parseInt throw into the generic catch.
		        			if(responseArray!=null&&(responseArray[0]!=null)&&pattern.matcher(responseArray[0]).matches()&&(Integer.parseInt(responseArray[0])>0)){		        				
		        				strUserId = responseArray[0];
		        			}				
		        		}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
	 	        }
	        // With no resolved id, nothing is downloaded or saved.
	        if(strUserId.equals("0")){
				Log.i("TAXI_PASSENGER","-------  通过手机号 获取用户id失败  --------");
			}else{
			        try {
			    		/* 
				         * 文件下载 
				         * Environment.getExternalStorageState()取得手机的状态和sd卡的状态 
				         * Environment.MEDIA_MOUNTED表示sd卡正常插入 
				         */  
				        isSDCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				        if(isSDCardExit){
				        	String path1=File.separator+"mnt"+File.separator+"sdcard"+File.separator+myApp.getResources().getString(R.string.app_name)+File.separator;
				        	String path2=path1+"ChatLogs"+File.separator;
				        	String path3=path2+userType2+strUserId+File.separator;
				        	dirFile1=new File(path1);
							dirFile2=new File(path2);
							dirFile3=new File(path3);
							// Missing levels are created parent first, because mkdir does not
							// create parent directories.
							if(!dirFile1.exists()){
				        		dirFile1.mkdir();
				        		dirFile2.mkdir();
				        		dirFile3.mkdir();
							}else{
								if(!dirFile2.exists()){
									dirFile2.mkdir();
					        		dirFile3.mkdir();
								}else{
									if(!dirFile3.exists()){
										dirFile3.mkdir();
									}
								}
							}
				        }
			            // If the card is not mounted, dirFile3 is still null, so the file is
			            // resolved against the working directory, the same base isInsideDir uses
			            // for a null dir.
			            String filename=path;
			    		 File file=new File(dirFile3,userType+filename);
			    		 // Names that escape the chat directory, such as "../x", are rejected; the
			    		 // IOException lands in the outer catch, so nothing is saved or shown.
			    		 if(!isInsideDir(dirFile3, file)){
			    			 throw new IOException("Invalid voice file name: "+filename);
			    		 }
			    		 // The server URL uses the bare path, while the local file name is
			    		 // prefixed with userType.
			    		 URL url = new URL(myApp.getResources().getString(R.string.get_voice_url)+path);
			    		 URLConnection conn = url.openConnection();
			    		 conn.connect();	    		 
			    		 InputStream is = conn.getInputStream();	  
									      
			    		 // The nested finally blocks close the output stream and then the input
			    		 // stream even if a read or write fails.
			    		 try {
			    		 FileOutputStream fos = new FileOutputStream(file);
			    		 try {
			    		      
			    		 int numread;
			    		 byte[] buf = new byte[1024];
			    		      
			    		 while((numread = is.read(buf)) != -1) {
			    		       fos.write(buf, 0, numread);
			    		}
			    		 } finally {
			    			 fos.close();
			    		 }
			    		 } finally {
			    			 is.close();
			    		 }
			    		      
	    		    	// The record is stored only after the download has finished; the returned
	    		    	// id is narrowed to int for Msg.
	    		    	long msgId=myApp.saveMessage("1", phoneNum, userType, "2", file.getPath(), "1", currentTime.toMillis(false));
			    		
			    		 // The message joins the open conversation only when a current chat
			    		 // partner is set and the sender address contains that name; otherwise
			    		 // only the chat list is refreshed and the user is notified.
			    		 if(!(myApp.userNameCurrentTalkingTo==null||myApp.userNameCurrentTalkingTo.equals(""))&&message.getFrom().contains(myApp.userNameCurrentTalkingTo)){
			    			 myApp.listMsg.add(new Msg(
									 (int)msgId,
									 phoneNum, 
									 file.getPath(),
									 TimeRender.getDate(currentTime),
									 "IN",
									 true,true,
									 currentTime.toMillis(false)+""
										));
				    		 ((ServiceIm)mContext).sendNewMessageBroadcast();
				    		 myApp.NotificationAlert();
			    		}else{
			    	    	((ServiceIm)mContext).sendBroadcast2updateChatList();
				    		// When ActivityChat is in front a plain alert is enough; otherwise a
				    		// system notification is posted.
				    		if(myApp.currentActivity.equals(ActivityChat.class.getName())){
				    			myApp.NotificationAlert();
							}else{
					    		myApp.sendNotification(((ServiceIm)mContext).getResources().getString(R.string.app_name)+" 新消息提示", 
					    				"[语音消息]", 
										ActivityChat.class.getName(),
										ServiceIm.class.getName(),										
										1
								);
							}
			    		}    		
			            
			        }catch (Exception e) { 
			            e.printStackTrace();
			        } 		
			}
		}
		
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * check; adding a trailing separator keeps a sibling such as ".../p12x" from matching the
	 * directory ".../p12".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}
	


}
