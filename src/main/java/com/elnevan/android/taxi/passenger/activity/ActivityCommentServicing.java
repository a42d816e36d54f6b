/*
 * Runs CommentServiceTask on a worker thread and closes the page with whatever code the task posts
 * to the handler.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.CommentServiceTask;
import com.elnevan.android.taxi.passenger.util.Constant;

/**
 * 正在提交服务评价：运行 CommentServiceTask（当前订单、当前司机的服务等级），
 * 以它报来的结果结束本页：102 = 提交成功，7001 = 失败。
 */
public class ActivityCommentServicing extends MyBaseActivity implements Constant, Handler.Callback {

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_servicing);
		handler = new Handler(this);

		// handler must exist before this line, because the task reports through getHandler().
		new Thread(new CommentServiceTask(this)).start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every code the task sends is passed on as is; the caller interprets it.
		setResult(msg.what);
		finish();
		return false;
	}
}
