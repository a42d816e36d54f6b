/*
 * Shows the about screen, with the installed version name in the title and rows that close the
 * screen, open the current-version info, open the guide, and check for a newer version. A check
 * runs only when a network is available; it shows a progress dialog and starts GetVersionNowTask
 * on a fresh thread. handleMessage is wired through the Handler built in onCreate and closes the
 * dialog on code 10000 or 20005. On 20005 it compares the installed version with the one held by
 * MyApp, then either reports that the app is current or opens NewVersionActivity.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.task.GetVersionNowTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 显示本APP相关信息的Activity，包括版本信息、检测最新版本、帮助（用户使用指南）3个条目。
 */
public class ActivityAbout extends MyBaseActivity implements Constant,Handler.Callback {
		
	private TextView tvTitle;
	private TextView tvVersionName;
	private MyApp myApp;
	private Handler handler;
	private LinearLayout backLayout;
	private LinearLayout versionInfoLayout;
	private LinearLayout helpLayout;
	private LinearLayout checkNewLayout;
	@Override
	public Handler getHandler() {
		return handler;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		myApp = ((MyApp)getApplication());
		// The handler is created before the listeners are set, so getHandler already returns it by
		// the time a version check can start, and its messages go to handleMessage below.
		handler = new Handler(this);
		findViews();
		setListeners();
		setAboutTitle();
	}
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.about));
		tvVersionName = (TextView)findViewById(R.id.title_version);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		versionInfoLayout = (LinearLayout)findViewById(R.id.versionInfoLayout);
		helpLayout = (LinearLayout)findViewById(R.id.helpLayout);
		checkNewLayout = (LinearLayout)findViewById(R.id.checkNewLayout);
	}
	/**
	 * Reads the installed versionName and shows it as a space, "V" and the name, for example "
	 * V2.1". If the lookup fails, it logs the error and leaves the version text unchanged.
	 */
	private void setAboutTitle(){
		PackageInfo packageInfo;
		try {
			packageInfo = myApp.getPackageManager().getPackageInfo(
					myApp.getPackageName(), 64);
			String versionName = packageInfo.versionName;
			String title = " V"+versionName;
			tvVersionName.setText(title);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("TAXI_PASSENGER", "获取本版本号出错！");
		}
	}
	
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		versionInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityAbout.this,CurVersionInfoActivity.class);
				startActivity(i);
			}
		});
		
		helpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityAbout.this, ActivityGuide.class);
				startActivity(i);
			}
		});
		
		checkNewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
		
	}
	
	Thread thread;
	public void checkVersion(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			showProgressDialog();
			// Only one check thread is kept: a still-alive earlier thread is interrupted before
			// the field is replaced by the new one.
			if(thread!=null&&thread.isAlive()){
				thread.interrupt();
			}
			thread = new Thread(new GetVersionNowTask(this));
			thread.start();
		}
	
	}
	
	ProgressDialog dialog = null;

	protected void showProgressDialog() {
		
		String statusMsg = "正在发送，请稍后…";
		dialog = ProgressDialog.show(this, null, statusMsg);
		// The user may cancel with back; cancelling only dismisses the dialog and does not stop
		// the check thread.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
			}
		});
	}

	protected void closeProgressDialog() {
		// The null check and the reset make repeated calls harmless; both handled message codes
		// call this.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * Compares dot-separated versions segment by segment and returns a negative, zero or positive
	 * value in the manner of compareTo. Non-digits and leading zeros are removed and a missing
	 * segment counts as empty, so a longer digit string is larger and equal lengths compare by
	 * characters. Example: "1.10.0" against "1.9" gives segment 0 as 1 and 1, then segment 1 as 10
	 * and 9, whose lengths 2 and 1 return 1. "1.0" against "1" returns 0, because "0" strips to
	 * empty.
	 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			if (p.length() != q.length()) return p.length() - q.length();
			int c = p.compareTo(q);
			if (c != 0) return c;
		}
		return 0;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			closeProgressDialog();
			myApp.displayToast(Constant.SMresultEnum.getMsg(10000));
			break;
		case 20005:
			closeProgressDialog();
			if(myApp.getVersion()!=null){
				PackageInfo packageInfo;
				try {
					packageInfo = myApp.getPackageManager().getPackageInfo(
							myApp.getPackageName(), 64);
					String curVersionName = packageInfo.versionName;
					String version = myApp.getVersion().getVersionNo();
					
					if(CommMethod.isEmpty(version)){
						myApp.displayToast("无法获取版本信息，请稍后再试。");
						break;
					}
					
					
					Log.d("TAXI_PASSENGER", "curVersionName-=="+curVersionName);
					Log.d("TAXI_PASSENGER", "version-=="+version);
					
					// 按点分隔逐段比较版本号
					int cmp = compareVersion(curVersionName, version);
					// The installed version is the first argument, so a negative result means the
					// version held by MyApp is newer.
					Log.d("TAXI_PASSENGER", "compareVersion-=="+cmp);
					// Equal versions count as current. Only a strictly newer version opens
					// NewVersionActivity, which receives the whole version object under the key
					// "version".
					if(cmp>=0){
						myApp.displayToast("已经是最新版本。");
					}else{
						Intent i = new Intent(this, NewVersionActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("version", myApp.getVersion());
						i.putExtras(b);
						startActivity(i);
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Log.d("TAXI_PASSENGER", "获取本版本号出错！");
				}
			}
			
			break;
		default:
			break;
		}
		return false;
	}

}
