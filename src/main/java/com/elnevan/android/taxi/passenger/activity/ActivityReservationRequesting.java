/*
 * Shows a waiting screen while it sends a share request for an existing reservation to the server,
 * then closes with a result code for the outcome. onCreate reads the reservation id and the
 * one-sentence text from the launching intent and starts TaskServerOperation. That task builds a
 * GET URL, calls the server off the UI thread and posts one message to the handler. handleMessage
 * turns that message into a result code and finishes. Two back presses in a row close the screen
 * early with result 103.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityReservationRequesting extends MyBaseActivity implements Constant,Handler.Callback,GestureDetector.OnGestureListener{

	/**
	 * Number of back presses in a row; any other key or a touch sets it back to zero.
	 */
	private int intBackCount;
	private Handler handler;	
	private int reservationOrderId;
	private String oneSentenceContent;
	
	private MyApp myApp=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting);
		
		myApp=(MyApp)getApplication();
		
		// Created on the UI thread with this activity as its callback, so messages sent from the
		// background task are handled by handleMessage on the UI thread.
		handler=new Handler(this);
		
		TextView tvWaiting=(TextView)findViewById(R.id.tvWaiting);
		tvWaiting.setText("正在发送，请稍候……");
		
		reservationOrderId=this.getIntent().getIntExtra("reservation_id", 0);
		oneSentenceContent=this.getIntent().getStringExtra("request_one_sentence");
		new TaskServerOperation().execute();
		
		
	}

	@Override
	public Handler getHandler() {		
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {		
		// 701 means the server accepted, 702 means a network or other failure, and 703 means a
		// reply that was not a positive number; any other code finishes without setting a result.
		switch(msg.what){
			case 701:
				setResult(701);
				break;
			case 702:
				setResult(702);
				break;
			case 703:
				setResult(703);
				break;
		}
		
		finish();
		
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();		
	}
	
	/* 按两次back键后再销毁该Activity，第一次的效果是出现Toast提示，第二次才真正结束 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){//当按下的键是返回键时		
			intBackCount+=1;
			// The first press only shows a hint, and a second press in a row cancels with result
			// 103.
			if(intBackCount<=1){
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
						
			}else{
				if(thread!=null&&thread.isAlive()){
					thread.interrupt();
				}
				
				setResult(103);
				this.finish();			
			}
		}else{
			intBackCount=0;
		}
		
		// Returns true for every key, so the default key handling, including back, never runs
		// here.
		return true;
	}

	// 下面不能删除，因为实现了OnGestureListener接口
	@Override
	public boolean onDown(MotionEvent e) {		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching the screen breaks a run of back presses, so the next back press only shows the
		// hint again.
		intBackCount = 0;
		return true;
	}

	Thread thread;
	
	private class TaskServerOperation extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>
	{			
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			
			HttpClient httpclient = new DefaultHttpClient();
			String url=getResources().getString(R.string.reservation_share_request_url);
			// Account entry 1 is sent as the phone number and entry 2 as an MD5 hash; place entry
			// 1 is sent as latitude and entry 0 as longitude.
			url+="?phone_num="+myApp.getAccount()[1]+"&password="+MD5.makeMD5Str(myApp.getAccount()[2])+"&reservation_order_id="+reservationOrderId+"&lati="+myApp.getLastestPlace()[1]+"&longi="+myApp.getLastestPlace()[0];
			try{
				// If UTF-8 encoding throws, the one_sentence parameter is left out and the request
				// is still sent.
				url+="&one_sentence="+URLEncoder.encode(oneSentenceContent,"utf-8");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
    		// The password value, up to the next ampersand, is masked before the URL is logged.
    		Log.d("TAXI_PASSENGER", "url:"+url.replaceAll("password=[^&]*", "password=***"));
    		HttpGet request=new HttpGet(url);
    		Message msg=new Message();
    		// Starts as 703 and changes only to 701 on a positive numeric reply, or to 702 on an
    		// exception.
    		msg.what=703;
    	
    		try{
    			String stResponse=httpclient.execute(request, new BasicResponseHandler());
    			Log.d("TAXI_PASSENGER", "response text:"+stResponse);
    			if(stResponse!=null){
    				stResponse=stResponse.trim();
    				Pattern p=Pattern.compile("[0-9]+");
    				// Only an all-digit body counts: "15" gives 701, while "0" and "error" stay
    				// 703; a digit string too large for an int throws in parseInt and becomes 702
    				// through the generic catch.
    				if(p.matcher(stResponse).matches()){
    					if(Integer.parseInt(stResponse)>0){
    						msg.what=701;
    					}
    				}    				
    			}
        	}catch(ClientProtocolException e){
        		e.printStackTrace();
        		msg.what=702;
        	}catch(IOException e){
        		msg.what=702;
        		e.printStackTrace();
        	}catch(Exception e){
        		e.printStackTrace();
        		msg.what=702;
        	}finally{
        		// Sent in finally, so every outcome of the request inside the try reaches
        		// handleMessage, which finishes the activity.
        		handler.sendMessage(msg);
        	}
			
			
			return null;
			
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			
		}
	}

	
}
