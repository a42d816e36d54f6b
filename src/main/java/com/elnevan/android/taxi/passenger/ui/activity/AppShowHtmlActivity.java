/*
 * Displays a web page whose address, title and title-bar visibility arrive as intent extras under
 * the keys below. init reads the extras before building the views, because initViews uses title
 * and showTitle. It then enables JavaScript, registers a bridge object named demo, and loads the
 * page behind a waiting dialog that closes when loading finishes. Links clicked inside the page
 * open in the same WebView.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;

/**
 * h5页面加载，主要用于关于中心
 */
public class AppShowHtmlActivity extends BaseActivity {
	public static final String EXTRAS_TITLE="title";
	public static final String EXTRAS_URL = "url";
	public static final String EXTRAS_TITLE_SHOW = "title_show";
	private WebView wbView;
	private TextView tv_tilte;
	private RelativeLayout rl_title;
	private String title;
	private String url;
	/**
	 * Defaults to true, so the title bar shows unless the caller passes title_show as false.
	 */
	private boolean showTitle =true;

	@Override public int getLayoutId() {
		return R.layout.aty_html_show;
	}

	@Override public void init() {
		initData();
		initViews();
		webViewConfig();
		wbView.setWebChromeClient(new WebChromeClient());
		wbView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		loadUrl();
	}
	
	private void webViewConfig() {
		WebSettings setting= wbView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSaveFormData(false);
		setting.setSupportZoom(false);
	}

	private void loadUrl() {
		showWaittingDialog(null,false);
		// The waiting dialog is shown before loading starts, and only onPageFinished in the client
		// below dismisses it.
		wbView.loadUrl(url);
		wbView.setWebViewClient(new WebViewClient(){
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissWaittingDialog();
			}
		});
	}

	private void initViews() {
		wbView = (WebView)findViewById(R.id.html_show_web);
		tv_tilte = (TextView)findViewById(R.id.title);
		rl_title =(RelativeLayout)findViewById(R.id.title_back);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		if(!showTitle){
			rl_title.setVisibility(View.GONE);
		}else{
			if(title!= null){
				tv_tilte.setText(title);
			}
		}

	}

	private void initData() {
		if(getIntent().hasExtra(EXTRAS_TITLE)){
			title = getIntent().getStringExtra(EXTRAS_TITLE);
		}
		if(getIntent().hasExtra(EXTRAS_URL)){
			url = getIntent().getStringExtra(EXTRAS_URL);
		}
		if(getIntent().hasExtra(EXTRAS_TITLE_SHOW)){
			showTitle= getIntent().getBooleanExtra(EXTRAS_TITLE_SHOW,true);
		}

	}

	/**
	 * Exposed to page scripts as demo, so a script calling demo.clickOnAndroid() closes this
	 * activity.
	 */
	final class DemoJavaScriptInterface {
		DemoJavaScriptInterface() {
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			finish();
		}
	}
}
