/*
 * Shows the system news page in a JavaScript-enabled WebView, covered by a progress dialog until
 * the page finishes loading. Opening the screen stores the application's current news_version in
 * its preferences and clears hadNewNews, which marks the news as seen. Back steps through the page
 * history before closing the screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class ActivitySystemNews extends Activity {
  	WebView web;
  	 ProgressDialog dialog = null;
    private Button btnReturn;
	MyApp myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_news);

		this.myApp = (MyApp) getApplication();
		 findViews();
		 setListeners();
		 
		 // commit writes synchronously, so the stored version is saved before the page starts
		 // loading.
		 SharedPreferences.Editor editor = this.myApp.prefs.edit();
			editor.putFloat("news_version", this.myApp.news_version);
			editor.commit();

			// 清除“小红点”
			this.myApp.hadNewNews = false;
		 
		 
		web = (WebView) findViewById(R.id.web);
        setWebView();
       

	}
	
	 private void setWebView() {
	 	web.setWebViewClient(new WebViewClient(){
	 		@Override
	 		public void onPageFinished(WebView view, String url) {
	 			// dialog is null when no load has shown one yet.
	 			if (dialog != null) {
	 				dialog.dismiss();
	         	}
	 		}
	 		
	 	});
	 	web.getSettings().setJavaScriptEnabled(true);
	 	loadUrl(getResources().getString(R.string.system_news_url));
	 	
	 }
	    public void loadUrl(String url) {
	         // Each call shows a new dialog and overwrites the dialog field. Loading does nothing
	         // while web is null.
	         if (web != null) {
	        	
	         	web.loadUrl(url);
	         	dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
	         	
	         }
	     }
	    @Override
	    protected void onDestroy() {
	    	// Dismissing here keeps a still-loading page from leaving its dialog attached to a
	    	// destroyed activity.
	    	if (dialog != null && dialog.isShowing()) {
	    		dialog.dismiss();
	    	}
	    	super.onDestroy();
	    }
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    
	    	// Back is always consumed here. Other keys return false without the default handling.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		onBackKey();
	    		return true;
	    	}
	    	return false;
	    }
	    public void onBackKey(){
	    	if (web.canGoBack()) {
	    		web.goBack();
	    	} else {
	    		finish();
	    	}
	    }
	 private void findViews() {
			this.btnReturn = (Button) findViewById(R.id.btn);
		}

	 private void setListeners() {

			this.btnReturn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ActivitySystemNews.this.finish();
				}
			});

		}

}
