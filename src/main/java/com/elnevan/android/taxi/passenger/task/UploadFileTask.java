/*
 * Uploads a recorded voice file as a Base64 form field to the Public/UpVoice endpoint and reports
 * the result to HomeActivity. run reads the whole file, encodes it and POSTs it with 30-second
 * connect and read timeouts. On success it extracts the uploaded file's name from the returned
 * path, hands it to the activity through setAudioFileID, and then posts a message to the
 * activity's handler. Two static helpers do the same Base64 reading for a file in the app's
 * private storage, one of them also URL-encoding the result; run does not use them.
 */
package com.elnevan.android.taxi.passenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask implements Runnable, Constant {

	Context mContext;
	
	MyApp myApp;
	HomeActivity activity;
	String filePath;
	
	public UploadFileTask(Context context, String filePath) {
		mContext = context;
        myApp = ((MyApp) ((Activity) mContext).getApplication());
        // The context must be a HomeActivity, whose handler and setAudioFileID are used by run.
        activity = (HomeActivity) context;
        this.filePath = filePath;

        Log.d("TAXI_PASSENGER", "Thread UploadFileTask started...");
    }
	
	@SuppressLint("NewApi")
	public void run(){
    	if (!Thread.currentThread().isInterrupted()) {
    		BasicHttpParams httpParams = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 30000 ms, so a stalled
			// upload ends in the IOException branch and still posts 10000.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			System.out.println("httpUrl:" + httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Public"));
			params.add(new BasicNameValuePair("action", "UpVoice"));
			
			// 读取语音文件并转为Base64
			try {
				FileInputStream in = new FileInputStream(new File(filePath));
				System.out.println("---filePath:" + filePath);
				
				byte[] buffer = StreamUtil.read(in);
				in.close();
				// Base64.DEFAULT wraps its output with newlines; the string is then URL-encoded
				// here and encoded again by UrlEncodedFormEntity, so the form value is
				// percent-encoded twice on the wire.
				String imgToBase64 = android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT);
				System.out.println("8888====:" + imgToBase64);
				String imageStr = URLEncoder.encode(imgToBase64, "utf-8");
				System.out.println("8888====:" + imageStr);
				params.add(new BasicNameValuePair("strbase64", imageStr));
			} 
			catch (Exception e) {
				e.printStackTrace();
				// A missing or unreadable file posts 10000 at once and returns, so no request is
				// sent.
				activity.getHandler().sendEmptyMessage(10000);
				return;
			}
			
			Message msg = new Message();
			msg.what = 10000;

	        try {
                HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
                httpRequest.setEntity(httpentity);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                // The status code is only printed; which message is sent depends solely on the
                // body text.
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                System.out.println("---statusCode:" + statusCode);
                
                String response = EntityUtils.toString(httpResponse.getEntity());
                Log.d("TAXI_PASSENGER", "response text:" + response);
                
                if (response.indexOf("error") > -1) {
                	msg.what = 10000;
                }
                else{
                	try{
            			JSONObject jsonObj = new JSONObject(response);
                        //取得相关数据
            			String result = jsonObj.getString("Result");
            			
            			// SM0014 is checked first and gives 10010; any other Result containing
            			// ".amr" is taken as the stored file's path.
            			if(result.equals("SM0014")){
            				msg.what = 10010;
            			}
            			else if(result.indexOf(".amr") > -1){
            				//取得文件ID，并保存文件ID，留待后续提交用
            				if(result.lastIndexOf("/") > -1 && result.lastIndexOf(".amr") > -1){
            					// Takes the text between the last "/" and the first ".amr", e.g.
            					// "voice/abc.amr" gives "abc", which the activity keeps for a
            					// later submission.
            					String voiceName = result.substring(result.lastIndexOf("/") + 1, result.indexOf(".amr"));
            					System.out.println("成功上传：" + voiceName);

            					activity.setAudioFileID(voiceName);
            				}
            				
            				// 1379 is posted for any ".amr" result, even when there is no "/" and
            				// so no file ID was saved.
            				msg.what = 1379;
            			}
                	}catch (JSONException e) {
                		e.printStackTrace();
                	}
                }
	        } 
	        catch (IOException e) {
	        	e.printStackTrace();
	        }
	        finally{
	        	//最后更新至UI
	        	System.out.println("-----msg：" + msg.what);
	            // The finally block makes the handler get the message on success, on an "error"
	            // reply, on a JSON failure and on an IOException.
	            activity.getHandler().sendMessage(msg);
	        }
    	}
    }
	
	public static String File2StrByBase64AfterEncoded(Context context, String internalFileName) {
		String str = null;
		try {
			// Any exception is printed and swallowed, leaving null as the result, so a file that
			// File2StrByBase64 cannot read also ends in null here.
			str = URLEncoder.encode(
					File2StrByBase64(context, internalFileName), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	    }

	   @SuppressLint("NewApi")
	public static String File2StrByBase64(Context context, String internalFileName) {
	   try {
	    // openFileInput resolves the name inside the app's private files directory, not as a
	    // filesystem path like run's filePath.
	    InputStream is = context.openFileInput(internalFileName);
	    try {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    // Reads in 4 KiB chunks until read returns -1, then encodes all the collected bytes in one
	    // call.
	    byte[] buffer = new byte[1024 * 4];
	    int n = 0;
	    while (-1 != (n = is.read(buffer)))   {
	     output.write(buffer, 0, n);
	    }
	    return android.util.Base64.encodeToString(output.toByteArray(), android.util.Base64.DEFAULT);
	    } finally {
	     try {
	      is.close();
	     } catch (IOException e) {
	      e.printStackTrace();
	     }
	    }
	   }
	   catch (FileNotFoundException e) {
	    e.printStackTrace();
	   }
	   catch (IOException e) {
	    e.printStackTrace();
	   }
	   return null;
	   }
}
