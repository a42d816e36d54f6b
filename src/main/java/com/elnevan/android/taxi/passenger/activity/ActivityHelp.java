/*
 * Shows a menu screen whose rows open other screens. The account, statistics and update-check rows
 * first send a passenger whose id is 0 to registration. The update check runs on a background
 * thread alongside a 10-second daemon timer, and results come back as message codes to one
 * main-thread handler. bTimeOut drops any check result that arrives after the timeout or after the
 * user cancels the wait dialog. Accepting a new version either installs a file already on disk or
 * runs downloadFile on another thread. That thread streams the file to external storage and
 * reports start, per-chunk progress, completion or error through the same handler.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.ChkNewEditionTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityHelp extends MyBaseActivity implements Constant, Handler.Callback {
	/**
	 * These download and countdown codes share one handler switch with the check result codes 15,
	 * 16, 27 and 28, so they must stay distinct from them.
	 */
	private static final int DOWLOAD_DONE = 1232;
	private static final int DOWNLOADING = 1231;
	private static final int DOWNLOAD_ERROR = -1231;
	private static final int READY_TO_DOWNLOAD = 1230;
	private static final int TIME_OUT = -1232;
	private LinearLayout btnAccount;
	private LinearLayout settings;
	private LinearLayout btnCallOrder;
	private LinearLayout btnStatistics;
	private LinearLayout btnGuide;
	private LinearLayout btnAbout;
	private LinearLayout btnChkNewEdition;
	private TextView tvTitle;
	private Button btnReturn;
	private Handler handler;
	private MyApp myApp;
	private ProgressDialog progressDialog;
	/**
	 * Reset before each check and set by the countdown or by cancelling the wait dialog. While it
	 * is true, check results are ignored, but download messages are still handled.
	 */
	private boolean bTimeOut = false;
	private ProgressDialog pb;
	/**
	 * Both sizes are written on the download thread before each message is sent and are read in
	 * handleMessage. fileSize is always positive once any progress message has been sent.
	 */
	private int fileSize;// 文件总大小
	private int downLoadFileSize;// 已下载部分的大小
	private Timer countdownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findViews();
		tvTitle.setText(getResources().getString(R.string.seen_more));
		setListeners();
	}

	/**
	 * 按钮监听
	 * */
	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An id of 0 takes the unregistered path: this screen closes and registration
				// opens with a return marker naming this activity. The statistics and update-check
				// rows use the same guard.
				if (myApp.getPassengerId() == 0) {
					myApp.displayToast("请注册！");
					finish();
					Intent i = new Intent(ActivityHelp.this, ActivityRegister.class);
					i.putExtra("register_return_url", "ActivityHelp");
					startActivity(i);
				} else {
					Intent i = new Intent(ActivityHelp.this, ActivityAccount.class);
					startActivity(i);
				}
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityHelp.this, ActivitySettings.class);
				startActivity(i);
			}
		});
		// 行车统计
		btnStatistics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myApp.getPassengerId() == 0) {
					myApp.displayToast("请注册！");
					finish();
					Intent i = new Intent(ActivityHelp.this, ActivityRegister.class);
					i.putExtra("register_return_url", "ActivityHelp");
					startActivity(i);
				} else {
					Intent i = new Intent(ActivityHelp.this, ActivityStatistics.class);
					startActivity(i);
				}
			}
		});

		btnGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityHelp.this, ActivityGuide.class);
				startActivity(i);
			}
		});

		btnAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityHelp.this, ActivityAbout.class);
				startActivity(i);
			}
		});

		btnChkNewEdition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myApp.getPassengerId() == 0) {
					myApp.displayToast("请注册！");
					finish();
					Intent i = new Intent(ActivityHelp.this, ActivityRegister.class);
					i.putExtra("register_return_url", "ActivityHelp");
					startActivity(i);
				} else {
					// With no socket the check is not attempted. The flag is reset before the
					// timer and the check thread start. The dialog is shown last, yet still before
					// any result is handled, because handleMessage runs on this main thread only
					// after this click returns.
					if (myApp.socket == null) {
						myApp.displayToast("连接中，请稍候。");
					} else {
						bTimeOut = false;
						startCountdown();
						startCheckNewEdition();
						showProgressDialog();
					}
				}

			}
		});
		btnCallOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog4Phone();
			}
		});
	}

	/**
	 * Confirming uses ACTION_CALL, which places the call directly instead of opening the dialer.
	 * The negative button only closes the dialog.
	 */
	public void alertDialog4Phone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫952169？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:952169"));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void startCheckNewEdition() {
		Thread thread = new Thread(new ChkNewEditionTask(ActivityHelp.this));
		thread.start();
	}

	protected void showProgressDialog() {
		// Closing first keeps a single wait dialog referenced when the check is started again.
		closeProgressDialog();
		progressDialog = ProgressDialog.show(this, null, "正在检查新版本...");
		progressDialog.setCancelable(true);
		// Cancelling the wait counts as a timeout, so the late result of that check is dropped.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				bTimeOut = true;
			}
		});
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	protected void startCountdown() {
		// Cancelling the earlier countdown stops an old timer from marking a newer check as timed
		// out early.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		// A daemon timer does not keep the process alive. After 10000 ms it sets bTimeOut and
		// posts TIME_OUT, whose handling only closes the wait dialog. The timer is not cancelled
		// when a result arrives, so it still fires afterwards.
		countdownTimer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				bTimeOut = true;
				sendMsg(TIME_OUT);
			}
		};
		countdownTimer.schedule(task, 10000L);
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnReturn = (Button) findViewById(R.id.btn);
		btnAccount = (LinearLayout) findViewById(R.id.btn_account);
		btnCallOrder = (LinearLayout) findViewById(R.id.btn_call_order);
		settings = (LinearLayout) findViewById(R.id.settings);
		btnGuide = (LinearLayout) findViewById(R.id.btn_guide);
		btnAbout = (LinearLayout) findViewById(R.id.btn_about);
		btnChkNewEdition = (LinearLayout) findViewById(R.id.btn_chk_new_edition);
		btnStatistics = (LinearLayout) findViewById(R.id.btn_statistics);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a plain-text ACTION_SEND intent with a subject and body and lets the user pick the
	 * receiving app from a chooser titled by R.string.share.
	 */
	public void share() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "亲友们，952169电召，一款神奇的应用！");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, " 952169电召， 打车利器！众位亲们快尝试一下吧！");
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message, download progress included, first closes the wait dialog; this does
		// nothing when the dialog is already closed.
		closeProgressDialog();
		switch (msg.what) {
		case 16:
			if (!bTimeOut) {
				alertNewEdition();
			}
			break;
		case 28:
			if (!bTimeOut) {
				String appName = getResources().getString(R.string.app_name);
				myApp.displayAlertDialog("您的" + appName + "已是最新版本！");
			}
			break;
		case 27:
			if (!bTimeOut) {
				myApp.displayAlertDialog("网络连接不可用！");
			}
			break;
		case 15:
			if (!bTimeOut) {
				myApp.displayAlertDialog("检查新版本失败，请稍候再试！");
			}
			break;
		// The bar's maximum is fileSize, set on the download thread before this message was sent.
		// The bar cannot be cancelled, so it stays until DOWNLOAD_ERROR or DOWLOAD_DONE dismisses
		// it.
		case READY_TO_DOWNLOAD:
			myApp.displayToast("开始下载");
			pb = new ProgressDialog(this);
			pb.setMax(fileSize);
			pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pb.setTitle("下载进度");
			pb.setCancelable(false);
			pb.show();
			break;
		case DOWNLOADING:
			if (pb != null)
				pb.setProgress(downLoadFileSize);
			// Widening to long before multiplying avoids int overflow on large files: 30,000,000
			// bytes times 100 exceeds Integer.MAX_VALUE. For example, 512 of 2048 bytes gives 25.
			// The value is only printed, and fileSize is positive here because progress follows
			// that check in downloadFile.
			int result = (int) ((long) downLoadFileSize * 100 / fileSize);
			System.out.println(result);
			break;
		case DOWNLOAD_ERROR:
			if (pb != null)
				pb.dismiss();
			alertDownloadAgain();
			break;
		case DOWLOAD_DONE:
			if (pb != null)
				pb.dismiss();
			System.out.println("myApp.isNewEditionDownloadedSuc():" + myApp.isNewEditionDownloadedSuc());
			// The app installs only when it reports the file at the stored local path as complete;
			// otherwise the user is offered another download.
			if (myApp.isNewEditionDownloadedSuc())
				myApp.startInstall();
			else {
				alertDownloadAgain();
			}
			break;
		case TIME_OUT:
			if (bTimeOut) {
			}
			break;
		}
		return false;
	}

	/**
	 * Confirming starts a fresh download thread, while the negative button only closes the dialog.
	 */
	private void alertDownloadAgain() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.download_again_hint));
		builder.setTitle("重新下载提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownloadNewEdition();
			}
		});

		builder.setNegativeButton("下次", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns the main-thread handler created in onCreate; it is null before onCreate runs.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	private void alertNewEdition() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.new_edition_hint));
		builder.setTitle("新版本提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The local path is built exactly as downloadFile builds it: the name after the
				// last '/' under external storage, so a URL ending in /app-2.apk maps to
				// <storage>/app-2.apk. A file from an earlier download is then found and installed
				// without fetching again. With no '/' at all, lastIndexOf gives -1 and the whole
				// URL becomes the name.
				String url = myApp.getRemoteUpdateVersionAddress();
				String filename = url.substring(url.lastIndexOf("/") + 1);
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				filename = baseDir + File.separator + filename;
				myApp.setLocalhostFilePath(filename);
				if (myApp.isNewEditionDownloadedSuc()) {
					myApp.startInstall();
				} else
					startDownloadNewEdition();
			}
		});

		builder.setNegativeButton("下次", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Network reads must stay off the main thread, so every outcome returns through sendMsg.
	 */
	protected void startDownloadNewEdition() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String url = myApp.getRemoteUpdateVersionAddress();
				System.out.println("下载地址：" + url);
				downloadFile(url);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Reassigned on each download, first to the bare name and then to the full external-storage
	 * path.
	 */
	private String filename;// 要保存的文件名

	public void downloadFile(String url) {
		try {
			filename = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("filename:" + filename);
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length. Zero or less is
			// reported as an error, because progress needs a known total.
			this.fileSize = conn.getContentLength();// 根据响应获取文件大小
			Log.i("value", "length = " + fileSize);
			if (this.fileSize <= 0) {
				Log.d("TAXI_PASSENGER", "无法获知文件大小");
				sendMsg(DOWNLOAD_ERROR);
				if (is != null) {
					is.close();
				}
				
			} else {
				if (is != null) {
					// 文件保存位置
					String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					filename = baseDir + File.separator + filename;
					System.out.println("111file name:" + filename);
					myApp.setLocalhostFilePath(filename);
					File file = new File(filename);

					try {
						// READY_TO_DOWNLOAD is sent only after the output file opens. A failure
						// creating the file therefore goes straight to DOWNLOAD_ERROR without ever
						// showing a progress bar.
						FileOutputStream fos = new FileOutputStream(file);
						try {
							byte[] buf = new byte[1024];

							downLoadFileSize = 0;
							sendMsg(READY_TO_DOWNLOAD);
							int numread;
							// Each pass reads up to 1024 bytes and posts one DOWNLOADING message,
							// so a 10,240-byte file yields at least 10 messages.
							while ((numread = is.read(buf)) != -1) {
								fos.write(buf, 0, numread);
								downLoadFileSize += numread;
								sendMsg(DOWNLOADING);
							}
						} finally {
							fos.close();
						}
						// The output stream is already closed here, so the file is complete on
						// disk when the handler checks it and installs.
						sendMsg(DOWLOAD_DONE);
					} finally {
						is.close();
					}
				} else {
					Log.d("TAXI_PASSENGER", "stream is null");
					sendMsg(DOWNLOAD_ERROR);
				}
			}
		} catch (IOException e) {
			sendMsg(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Called from the download and timer threads. The handler was created on the main thread in
	 * onCreate, so each message is handled there.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
