/*
 * Pushes a newly created reservation to the drivers the passenger chose while a waiting screen
 * shows, then closes with the outcome as the activity result code. onCreate reads the
 * reserve_drivers array and new_reservation_id from the Intent, joins the nonzero driver ids into
 * an underscore-separated string and starts TaskServerOperation. The task sends one HTTP GET and
 * posts 701 for an "ok" reply, 703 for any other reply or 702 on an exception; handleMessage turns
 * that into setResult and finish. Two consecutive back presses close the page early with result
 * 103.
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

/**
 * 提交服务器端来推送订单到我的推送的司机列表中的指定司机
 * 通过Intent在参数"reserve_drivers"中提交要推送的司机的数组
 * 通过Intent在参数"new_reservation_id"中提交新下的单号
 */
public class ActivityMyDriversPushing extends MyBaseActivity 
	implements Constant, Handler.Callback, GestureDetector.OnGestureListener {
	
	private MyApp myApp;
	/**
	 * Counts consecutive back presses; any other key and any touch reset it to 0.
	 */
	private int intBackCount;
	private Handler handler;
	/**
	 * 0 when the new_reservation_id extra is absent, and then sent as 0.
	 */
	private int reservationId;
	
	/**
	 * 从Intent中获得的要推送订单的司机的数组
	 */
	private int[] reserveDrivers;
	Thread thread;
	/**
	 * Starts empty so the first id gets no leading separator; onCreate fills it once before the
	 * task reads it.
	 */
	private String reserveDriversStr = "";
	
	/**
	 * server operation in async task
	 */
	private class TaskServerOperation extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			// 1. get a http client object
			HttpClient httpclient = new DefaultHttpClient();

			// 2. generate the url
			String url = getResources().getString(R.string.my_drivers_push_url);
			url += "?phone_num=" + myApp.getAccount()[1];
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			// Carries the joined ids, e.g. "15_22"; if every entry was zero the parameter is
			// empty.
			url += "&reserve_drivers=" + reserveDriversStr;
			url += "&reservation_id=" + reservationId;
			
			// do not log account and password
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
			
			// 3. generate http request obj
			HttpGet request = new HttpGet(url);// GET方式
			Message msg = new Message();
			// Failure by default; only a body that trims to "ok" upgrades it to 701.
			msg.what = 703;

			// 4. create response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				String str;
				// 5. send request and execute the response
				str = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + str);

				if (str != null && str.trim().equals("ok")) {
					msg.what = 701;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Exceptions map to 702, keeping transport or parsing failures apart from a server
				// refusal (703).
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
				//6. tell activity task finished
				handler.sendMessage(msg);
			}
			
			// Reached only when nothing was thrown; on both paths the finally block has already
			// posted msg.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 页面OnCreate方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置内容视图
		setContentView(R.layout.waiting);

		// 变量初始化
		this.myApp = (MyApp) getApplication();
		this.handler = new Handler(this);

		TextView tvWait = (TextView) findViewById(R.id.tvWaiting);
		tvWait.setText("正在提交，请稍候……");
		
		// 接收从上个页面发来的数据
		reserveDrivers = getIntent().getIntArrayExtra("reserve_drivers");
		// The reserve_drivers extra must be present: without it reserveDrivers is null and the
		// loop below throws.
		reservationId = getIntent().getIntExtra("new_reservation_id", 0);
		
		// 预处理司机数组参数，转成以"_"分隔的字符串用以提交服务器
		for (int i=0; i<reserveDrivers.length; i++) {
			if (reserveDrivers[i] != 0) {
				// The separator is added before every id except the first, so the result has no
				// leading or trailing underscore.
				if (reserveDriversStr.length() > 0) {
					reserveDriversStr += "_";
				}
				reserveDriversStr += reserveDrivers[i];
			}
		}
		
		// Started after reserveDriversStr, reservationId and handler are ready, since the
		// background thread reads all three.
		new TaskServerOperation().execute();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// The task's code is passed straight through as the result code; the page closes in every
		// case, and an unknown code leaves the result unset.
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
		finish();
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intBackCount++;
			// 如果点击次数大于1，则取消并关闭本页面
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
			} else {
				if (thread!=null && thread.isAlive()) {
					thread.interrupt();
				}
				// 103 marks a user cancel, distinct from the 701/702/703 codes set by
				// handleMessage.
				setResult(103);
				finish();
			}
		} else {
			intBackCount = 0;
		}
		// Every key is reported as handled, so the default back behaviour does not run and only
		// the double press closes the page.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The GestureDetector callbacks do nothing and report each event as unhandled.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) { }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch resets the back-press count, so a tap between two back presses means pressing
		// back twice more.
		intBackCount = 0;
		return true;
	}
}
