/*
 * Shows the details of a new app version passed in the launching intent and, once the user
 * confirms, downloads the package on a background thread into external storage. The download
 * thread and the UI thread share the fields downLoadFileSize, fileSize and cancelDownload.
 * Progress reaches the UI thread as Handler messages that carry only a code, and handleMessage
 * reads the shared fields to update the progress bar. The saved file path is handed to MyApp
 * before writing starts, and after the download MyApp checks the result and starts the install.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Version;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 更新软件
 */
public class NewVersionActivity extends MyBaseActivity implements Constant,Handler.Callback{
	/**
	 * The download thread adds to this after each chunk, and handleMessage reads it to work out
	 * the percentage.
	 */
	private int downLoadFileSize;// 已经下载文件大小
	private static final int READY_TO_DOWNLOAD = 1230;// 准备开始下载
	private static final int DOWNLOADING = 1231;// 下载中
	private static final int DOWLOAD_DONE = 1232;// 下载结束
	private static final int DOWNLOAD_ERROR = -1231;// 下载失败
	private static final int TIME_OUT = -1232;// 连接超时
	private String filename;// 下载的文件的名称
	/**
	 * The content length reported by the server; a value of zero or less ends the download before
	 * any DOWNLOADING message is sent.
	 */
	private int fileSize;// 文件大小
	private Button cancelBtn;
	private Handler handler;
	private MyApp myApp;
	/**
	 * The cancel button sets this on the UI thread; the download loop checks it before each read,
	 * then deletes the partial file and skips DOWLOAD_DONE.
	 */
	private boolean cancelDownload = false;
	/**
	 * Read from the intent's "version" extra; the text views are filled only when it is present.
	 */
	private Version version;
	
	private TextView versionText;
	private TextView sizeText;
	private TextView updateMsgText;
	private LinearLayout btnLayout;
	private LinearLayout downloadingLayout;
	private LinearLayout updateLayout;
	private LinearLayout notUpdateLayout;
	private ProgressBar downloadProgressBar;
	private TextView percentText;
    
	@Override
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version);
		myApp = (MyApp) getApplication();
		// The Handler is created in onCreate on the main thread, so messages sent from the
		// download thread are handled on the UI thread.
		handler = new Handler(this);
		
		findViews();
		setListeners();
	}
	
	private void findViews() {
		versionText = (TextView) findViewById(R.id.versionText);
		sizeText = (TextView) findViewById(R.id.sizeText);
		updateMsgText = (TextView) findViewById(R.id.updateMsgText);
		notUpdateLayout = (LinearLayout) findViewById(R.id.notUpdateLayout);
		updateLayout = (LinearLayout) findViewById(R.id.updateLayout);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		percentText = (TextView) findViewById(R.id.percentText);
		
		Intent intent = getIntent();
		version = (Version) intent.getSerializableExtra("version");
		if (version != null) {
			versionText.setText(version.getVersionNo());
			updateMsgText.setText(version.getIntroductions());
			sizeText.setText(version.getFileSize());
		}
	}
	
	private void setListeners() {
		notUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewVersionActivity.this.finish();
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				startDownloadNewEdition();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消下载
				cancelDownload = true;
				NewVersionActivity.this.finish();
			}
		});
	}
	
	/**
	 * 发送消息
	 * @param flag
	 */
	private void sendMsg(int flag) {
		// Only the code is sent; the values it refers to are read from the shared fields.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	protected void startDownloadNewEdition() {
		// With no download URL nothing starts, and the progress area stays visible.
		if (version.getDownloadHttp()!=null) {
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	String url = version.getDownloadHttp();
					System.out.println("下载地址：" + url);
	    			downloadFile(url);
	            }
	        }).start();
		}
	}
	/**
	  * 下载文件
	  */
	public void downloadFile(String url) {
		try {
			// 取得下载文件的名字
			filename = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("filename:"+filename);
			
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length; zero or less is treated
			// as an error because the percentage divides by fileSize.
			fileSize = conn.getContentLength();
            Log.i("value", "length = " + fileSize);
			if (fileSize <= 0) {
				Log.d("TAXI_PASSENGER", "无法获知文件大小");
				sendMsg(DOWNLOAD_ERROR);
				if (is != null) {
					is.close();
				}
                return;
			}
			if (is == null) {
				Log.d("TAXI_PASSENGER", "stream is null");
				sendMsg(DOWNLOAD_ERROR);
				return;
			}
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			filename = baseDir + File.separator + filename;
			System.out.println("111file name:" + filename);
			// The full path is stored in MyApp before writing so the later install step can find
			// the file.
			myApp.setLocalhostFilePath(filename);
			File file = new File(filename);

			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte buf[] = new byte[1024];
					downLoadFileSize = 0;
					sendMsg(READY_TO_DOWNLOAD);
					while (true) {
						if (cancelDownload) {
							System.out.println("取消下载。");
							file.delete();
							break;
						}
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						fos.write(buf, 0, numread);
						// Each read of up to 1024 bytes sends one DOWNLOADING message.
						downLoadFileSize += numread;
						sendMsg(DOWNLOADING);

					}
					// Done is reported only when the stream ends by itself, not after a cancel.
					if (!cancelDownload) {
						sendMsg(DOWLOAD_DONE);
					}
				} finally {
					fos.close();
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			sendMsg(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case READY_TO_DOWNLOAD:// 准备开始下载
			myApp.displayToast("开始下载");
			break;
		case DOWNLOADING:// 下载中
			// The long multiply keeps large files from overflowing int: 30,000,000 bytes × 100 is
			// too big for an int, and 512,000 of 1,024,000 gives 50.
			int result = (int) (downLoadFileSize * 100L / fileSize);
			System.out.println(result);
			refreshProgress(result);
			break;
		case DOWLOAD_DONE:// 下载结束
			refreshProgress(100);
			// The install starts only if MyApp reports that the download succeeded; otherwise the
			// user is asked to check free space.
			boolean downLoadSuc = myApp.isNewEditionDownloadedSuc();
			if (downLoadSuc) {
				myApp.startInstall();
			} else {
				myApp.displayAlertDialog("请检查空间是否充足！");
			}
			break;
		case DOWNLOAD_ERROR:// 下载失败
			myApp.displayAlertDialog("下载失败，请稍后再试！");
			break;
		}
		// Returning false lets the Handler run its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}
	 /**
     * 更新进度条
     */
    public void refreshProgress(int progress) {
		downloadProgressBar.setProgress(progress);
		String progressStr = progress + "%";
		percentText.setText(progressStr);
    }
    
    /**
     * 格式化文件大小显示
     */
	public String formatDataSize(int size) {
		String ret = "";
		// Under 1 MiB the size is shown in whole kilobytes, rounded down, so 524,288 gives "512K";
		// larger sizes get one decimal place, so 1,572,864 gives "1.5M".
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
   
}
