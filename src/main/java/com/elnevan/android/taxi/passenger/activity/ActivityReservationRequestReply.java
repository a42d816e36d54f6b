/*
 * Sends one reply action for a carpool relation to the server on an AsyncTask and ends the page
 * with a code for that action. Only an "ok" response maps the action through okCodeOf to its
 * success code. A double back press abandons the wait with 103, and later task results are then
 * dropped by the isFinishing check.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 正在回复拼车请求：把 Intent 参数 "relation_p2p_reply_action"（B 接受、C 拒绝、D 取消我的申请、F 忽略）
 * 提交给服务器，拼车关系由 "relation_p2p_id" 给出。
 * 返回码：801 忽略成功，802 拒绝成功，803 接受成功，804 取消成功；703 失败，702 网络异常；
 * 连按两次返回键放弃等待，返回 103。
 */
public class ActivityReservationRequestReply extends MyBaseActivity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;
	private int intBackCount;
	private int relationP2pId;
	/**
	 * May be null if the extra is missing. It is then sent as the text "null", and okCodeOf maps
	 * it to RESULT.ERROR.
	 */
	private String replyAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reservation_request_reply);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		relationP2pId = getIntent().getIntExtra(RELATION_P2P_ID, 0);
		replyAction = getIntent().getStringExtra(RELATION_P2P_REPLY_ACTION);

		new TaskServerOperation().execute();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/** 各回复动作成功时的返回码 */
	private int okCodeOf(String action) {
		// Each known action letter has its own success code, so the caller can tell what was done.
		if ("B".equals(action)) {
			return RESERVATION_REQUEST_REPLY.ACCEPT_OK;
		} else if ("C".equals(action)) {
			return RESERVATION_REQUEST_REPLY.REFUSE_OK;
		} else if ("D".equals(action)) {
			return RESERVATION_REQUEST_REPLY.CANCEL_OK;
		} else if ("F".equals(action)) {
			return RESERVATION_REQUEST_REPLY.IGNORE_OK;
		}
		// An unknown action gives ERROR even when the server replied "ok".
		return RESULT.ERROR;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After the user has given up with back, the page is already finishing, so a late result
		// is not set again.
		if (isFinishing()) {
			return false;
		}
		setResult(msg.what);
		finish();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intBackCount++;
			if (intBackCount <= 1) {
				myApp.displayToast(getResources().getString(R.string.back_again_to_cancel));
			} else {
				// The AsyncTask is not stopped here. The request still completes on the server
				// side, and its message is then ignored.
				setResult(103);
				finish();
			}
		} else {
			intBackCount = 0;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		intBackCount = 0;
		return true;
	}

	private class TaskServerOperation extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.reservation_request_reply_url);
			url += "?phone_num=" + myApp.getAccount()[1];
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			url += "&passenger_id=" + myApp.getPassengerId();
			url += "&relation_p2p_id=" + relationP2pId;
			url += "&reply_action=" + replyAction;
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);

			Message msg = new Message();
			// Starts as ERROR, so any response other than "ok", including "error" or an empty
			// body, reports failure.
			msg.what = RESULT.ERROR;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// The body is trimmed first, so "ok" followed by a newline still counts as
				// success.
				if (response != null && response.trim().equals("ok")) {
					msg.what = okCodeOf(replyAction);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = RESULT.NETWORK_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = RESULT.NETWORK_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = RESULT.NETWORK_ERROR;
			} finally {
				// Sent from finally, so the page always receives exactly one result message.
				handler.sendMessage(msg);
			}
			return null;
		}
	}
}
