/*
 * Shows the version-information page from the version_info_url string resource in a WebView with
 * JavaScript enabled. setWebView installs a client that dismisses the loading dialog when a page
 * finishes, and loadUrl shows that dialog right after starting the load. The Back key first walks
 * back through the WebView's history and finishes the activity only when no history is left.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 当前版本信息类
 */
public class CurVersionInfoActivity extends MyBaseActivity implements Constant,
		Handler.Callback {

	private Handler handler;
	// 界面控件
	private TextView tvTitle;
	private LinearLayout backLayout;
	private WebView web;

	// 全局变量
	private MyApp myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cur_version_info);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setWebView();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.cur_version_info_title));
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		web = (WebView) findViewById(R.id.web);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Posts a message with the given code to this activity's handler; handleMessage reads the code
	 * but takes no action on it and returns false.
	 */
	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		return false;
	}

	private void setWebView() {
		web.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The dialog field is not cleared here, so onDestroy later calls dismiss on the
				// same dialog again.
				if (dialog != null) {
					dialog.dismiss();
				}
			};
		});
		web.getSettings().setJavaScriptEnabled(true);
		String url = getResources().getString(R.string.version_info_url);
		loadUrl(url);
	}

	ProgressDialog dialog = null;

	public void loadUrl(String url) {
		if (web != null) {
			web.loadUrl(url);
			dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity when it closes before the
		// page finishes loading.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 按键点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is consumed; every other key returns false, marking it as not handled
		// here.
		boolean flag = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			onBackKey();
			flag = true;
			break;
		}
		}
		return flag;
	}

	/**
	 * 返回事件处理
	 */
	public void onBackKey() {
		if (web.canGoBack()) {
			web.goBack();
		} else {
			finish();
		}
	}

}
