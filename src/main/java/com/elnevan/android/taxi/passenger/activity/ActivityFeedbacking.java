/*
 * Starts FeedbackTask with the entered text on a worker thread and closes the page with the code
 * the task posts back.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.FeedbackTask;

/**
 * 正在提交意见反馈：用 Intent 参数 "feedback_content" 运行 FeedbackTask，
 * 以它报来的结果结束本页：302 = 提交成功，301 = 服务器未接受，304 = 网络异常。
 */
public class ActivityFeedbacking extends MyBaseActivity implements Constant, Handler.Callback {

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedbacking);
		handler = new Handler(this);

		String content = getIntent().getStringExtra(FEEDBACK_CONTENT);
		// A missing extra is sent as an empty string, so the task never gets null content.
		if (content == null) {
			content = "";
		}
		new Thread(new FeedbackTask(this, content)).start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Whatever code the task sends becomes the result unchanged.
		setResult(msg.what);
		finish();
		return false;
	}
}
