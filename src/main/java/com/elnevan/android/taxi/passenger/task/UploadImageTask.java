/*
 * POSTs an image file as a Base64 form field to the Public/UpImage endpoint on a worker thread.
 * run reads the file, then Base64-encodes and URL-encodes it. It sends the result with explicit
 * UTF-8 form headers and only logs the status and body. No result is passed back to the activity,
 * so the caller is not notified when the upload finishes.
 */
package com.elnevan.android.taxi.passenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
import org.apache.http.util.EntityUtils;

public class UploadImageTask implements Runnable, Constant {

	Context mContext;
	
	MyApp myApp;
	Activity activity;
	String filePath;
	
	public UploadImageTask(Context context, String filePath) {
		mContext = context;
        myApp = ((MyApp) ((Activity) mContext).getApplication());
        // Any Activity whose application is MyApp is accepted here, since run never calls back
        // into it.
        activity = (Activity) context;
        this.filePath = filePath;

        Log.d("TAXI_PASSENGER", "Thread UploadImageTask started...");
    }
	
	@SuppressLint("NewApi")
	public void run(){
    	if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			System.out.println("httpUrl:" + httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Public"));
			params.add(new BasicNameValuePair("action", "UpImage"));
			
			// 获取图片
			try {
				FileInputStream in = new FileInputStream(new File(filePath));
				System.out.println("---filePath:" + filePath);
				
				byte[] buffer = StreamUtil.read(in);
				String imgToBase64 = android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT);
				System.out.print(imgToBase64);
				// The single-argument encode result is only printed; the UTF-8 encoded string from
				// the next call is the one sent.
				String encoder = URLEncoder.encode(imgToBase64);
				System.out.println("------");
				System.out.print(encoder);
				String encoderUTF8 = URLEncoder.encode(imgToBase64, "UTF-8");
				System.out.println("------");
				System.out.print(encoderUTF8);
				// UrlEncodedFormEntity encodes this already URL-encoded value again, so the server
				// receives the Base64 text percent-encoded twice.
				params.add(new BasicNameValuePair("strbase64", encoderUTF8));
			} 
			catch (Exception e) {
				e.printStackTrace();
				// A read failure returns with no request sent and nothing reported to the
				// activity.
				return;
			}

	        try {
                HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
                httpRequest.addHeader("charset", "UTF-8");
                // setHeader replaces any existing Content-Type, fixing it to form-urlencoded with
                // UTF-8 to match the entity built above.
                httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
                httpRequest.setEntity(httpentity);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                System.out.println("---statusCode:" + statusCode);
                
                // The body and status are only logged; no branch depends on them.
                String response = EntityUtils.toString(httpResponse.getEntity());
                Log.d("TAXI_PASSENGER", "response text:" + response);
	        } 
	        catch (IOException e) {
	        	e.printStackTrace();
	        }
    	}
    }
}
