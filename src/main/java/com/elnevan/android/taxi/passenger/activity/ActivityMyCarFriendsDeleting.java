/*
 * Waiting screen that deletes one car-friend relation on the server and returns the outcome to the
 * caller as its activity result. The relation id comes from the my_car_friends_del_id extra. An
 * AsyncTask sends a GET with the account credentials, and its finally block posts a status code to
 * the main-thread handler; handleMessage copies that code into setResult and finishes. The codes
 * are 701 when the body is "ok", 703 for any other body and 702 when the request throws; two Back
 * presses end the screen with 103 instead.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityMyCarFriendsDeleting extends MyBaseActivity implements Constant,
	Handler.Callback, GestureDetector.OnGestureListener {
	
	private Handler handler;
	Thread thread;
	/**
	 * Counts consecutive Back presses; any other key or any touch resets it.
	 */
	private int intBackCount;
	private MyApp myApp;
	private int relationP2pId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		
		((TextView)findViewById(R.id.tvWaiting)).setText("正在删除，请稍候……");
		
		// Defaults to 0 when the extra is missing, and that 0 is still sent as relation_p2p_id.
		relationP2pId = getIntent().getIntExtra("my_car_friends_del_id", 0);
		
		// 后台执行删除操作
		new TaskServerOperation().execute();
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			setResult(701);
			break;

		case 702:
			setResult(702);
			break;

		case 703:
			setResult(703);
			break;

		default:
			break;
		}
		// Finishes for every code, including unknown ones, which leave the result unset.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			intBackCount++;
			// The first Back press only shows a toast; a second consecutive press cancels.
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(
						R.string.back_again_to_cancel));
			} else {
				// 连按两次返回键：中断线程并取消
				if (thread != null) {
					if (thread.isAlive()) {
						thread.interrupt();
					}
				}
				setResult(103);
				finish();
			}
			break;

		default:
			intBackCount = 0;
			break;
		}
		// Returning true consumes every key, so Back never falls through to the default finish
		// behaviour.
		return true;
	}

	/**
	 * 发送删除车友请求，等待响应消息（后台操作）
	 */
	private class TaskServerOperation extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.my_car_friends_del_url);
			// getAccount()[1] is sent as the phone number, and [2] is hashed with MD5 before it is
			// sent as the password.
			url += "?phone_num=" + myApp.getAccount()[1] + "&password="
					+ MD5.makeMD5Str(myApp.getAccount()[2]) + "&relation_p2p_id="
					+ relationP2pId;
			// The password parameter is masked before the URL is logged.
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Starts at 703, so any reply other than "ok", including an empty body, is reported as
			// a failure.
			msg.what = 703;

			// 带有错误处理功能的Response Handler
			ResponseHandler<String> rh = new BasicResponseHandler();
			String response;
			try {
				response = httpclient.execute(request, rh);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// 处理返回数据
				if (response != null && response.trim().equals("ok")) {
					msg.what = 701;
				}

				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 702;
				return null;
			} catch (IOException e) {
				msg.what = 702;
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 702;
				return null;
			} finally {
				// Runs on every path, so exactly one status message reaches handleMessage per
				// request.
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}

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

	/**
	 * Touches reset the Back counter, so the two presses must come one right after the other.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		intBackCount = 0;
		return true;
	}

}
