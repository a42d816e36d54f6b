/*
 * Shows a passenger's usage counts. onCreate starts a TaskGetInfo worker thread that is given this
 * activity, then shows a cancellable progress dialog and waits for a message on a Handler bound to
 * the main thread. handleMessage closes the dialog and then either fills six count views from a
 * 30-character digit string or shows an alert. The alert is skipped once bTimeOut has been set,
 * either by cancelling the dialog or by the countdown timer.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.ChkNewEditionTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskGetInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityStatistics extends MyBaseActivity implements Constant,
		Handler.Callback {

	private static final int READY_TO_DOWNLOAD = 1230;
	private static final int DOWNLOADING = 1231;
	private static final int DOWLOAD_DONE = 1232;
	private static final int DOWNLOAD_ERROR = -1231;

	private Handler handler;

	private TextView tvTitle;
	private Button btnReturn;

	/** 登陆天数 */
	private TextView loginCount;
	/** 打车总次数 */
	private TextView totalCount;
	/** 成功次数 */
	private TextView successCount;
	/** 取消申请次数 */
	private TextView cancelCount;
	/** 错过电话次数 */
	private TextView missCallCount;
	/** 拍错电话次数 */
	private TextView badCallCount;


	private ProgressDialog pb;
	private ProgressDialog progressDialog;

	private MyApp myApp;

	private int downLoadFileSize;
	private int fileSize;
	private String filename;

	/** 超时标志 */
	private boolean bTimeOut = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staticstics);

		this.myApp = (MyApp) getApplication();
		// The handler is created on the main thread, so messages sent to it are handled there by
		// handleMessage, where views may be touched.
		this.handler = new Handler(this);
		findViews();

		this.tvTitle.setText(getResources().getString(R.string.seen_more));

		setListeners();
		// The worker starts before the dialog is shown. A result posted to the handler cannot be
		// handled until onCreate returns, because handleMessage runs on this same thread, so the
		// dialog is up by then.
		getInfo();
		showProgressDialog();
	}

	private void setListeners() {

		this.btnReturn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ActivityStatistics.this.finish();
			}
		});

	}

	protected void startCheckNewEdition() {
		new Thread(new ChkNewEditionTask(this)).start();
	}

	protected void showProgressDialog() {
		// Closing any earlier dialog first keeps at most one progress dialog on screen.
		closeProgressDialog();

		this.progressDialog = ProgressDialog.show(this, null,
				"正在获取数据…...");

		// Back cancels the dialog. The listener then sets bTimeOut, so a late network or version
		// reply shows no alert.
		this.progressDialog.setCancelable(true);
		this.progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();

						bTimeOut = true;
					}
				});
	}

	private void closeProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.cancel();
			this.progressDialog = null;
		}
	}

	/**
	 * Fires once after 15 seconds on the Timer's own thread and sets bTimeOut, which suppresses
	 * later alerts in handleMessage. It does not close the dialog.
	 */
	protected void startCountdown() {

		new Timer().schedule(new TimerTask() {

			public void run() {
				bTimeOut = true;
			}
		}, 15000L);
	}

	private void findViews() {
		this.tvTitle = (TextView) findViewById(R.id.title);
		this.btnReturn = (Button) findViewById(R.id.btn);

		this.loginCount = (TextView) findViewById(R.id.login_count);
		this.totalCount = (TextView) findViewById(R.id.total_count);
		this.successCount = (TextView) findViewById(R.id.success_count);
		this.cancelCount = (TextView) findViewById(R.id.cancel_count);
		this.missCallCount = (TextView) findViewById(R.id.miss_call_count);
		this.badCallCount = (TextView) findViewById(R.id.bad_call_count);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void share() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "亲友们，950000招车软件，一款神奇的应用！");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				" 950000招车软件， 打车利器！众位亲们快尝试一下吧！");
		startActivity(Intent.createChooser(sharingIntent,
				getResources().getString(R.string.share)));
	}

	/**
	 * Exposes the main-thread handler so that code holding this activity can send it messages for
	 * handleMessage.
	 */
	public Handler getHandler() {
		return this.handler;
	}

	public boolean handleMessage(Message msg) {
		// Every message ends the wait, so the dialog closes whatever the code is, including codes
		// not handled below.
		closeProgressDialog();

		switch (msg.what) {
		case 27: {// 网络不可用

			if (!this.bTimeOut) {
				this.myApp.displayAlertDialog("网络连接不可用！");
			}

			break;
		}
		case 28: {// 已是最新版本

			if (!this.bTimeOut) {
				this.myApp.displayAlertDialog("您的950000招车软件已是最新版本！");
			}

			break;
		}
		case 116: {// 统计数据获取成功
			Bundle bundle = msg.getData();
			String countStr = bundle.getString("countStr");
			System.out.println("countStr:" + countStr);
			// The string holds six 5-digit fields in order: login days, total, successes, cancels,
			// missed calls and bad calls. For example, "000120003400020000100000100000" gives 12,
			// 34, 20, 10, 1 and 0, since parseInt drops leading zeros. A null string or any other
			// length leaves the views unchanged.
			if (countStr != null && countStr.length() == 30) {
				
				this.loginCount.setText(Integer.parseInt(countStr.substring(0, 5))
						+ "");
				this.totalCount.setText(Integer.parseInt(countStr.substring(5, 10))
						+ "");
				this.successCount.setText(Integer.parseInt(countStr.substring(10,
						15))
						+ "");
				this.cancelCount.setText(Integer.parseInt(countStr.substring(15,
						20))
						+ "");
				this.missCallCount.setText(Integer.parseInt(countStr.substring(20,
						25))
						+ "");
				this.badCallCount.setText(Integer.parseInt(countStr.substring(25,
						30))
						+ "");
			}

			break;
		}

		}

		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	private void getInfo() {
		System.out.println("-----------getinfo-------------");

		new Thread(new TaskGetInfo(this)).start();
	}

	private void sendMsg(int flag) {

		Message msg = new Message();
		msg.what = flag;
		this.handler.sendMessage(msg);

	}

}
