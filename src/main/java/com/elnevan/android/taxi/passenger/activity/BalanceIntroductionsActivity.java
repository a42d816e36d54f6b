/*
 * Shows a web page, loaded from the balance_introductions_url string resource, in a WebView with
 * JavaScript enabled and a fixed title. setWebView installs a client that dismisses the loading
 * dialog when a page finishes, and then loadUrl starts the load and shows that dialog. The
 * hardware back key first walks back through the WebView history. The on-screen back button
 * finishes immediately. onDestroy dismisses a dialog that is still showing.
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

public class BalanceIntroductionsActivity extends MyBaseActivity implements Constant, Handler.Callback {
    private MyApp myApp;
    private LinearLayout backLayout;//返回按钮
    private TextView tvTitle;//标题
    private WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_introductions);
        myApp = (MyApp) getApplication();
        handler = new Handler(this);
        findViews();
        setListeners();
        // setWebView runs last, because it uses the web field that findViews assigns.
        setWebView();
    }



    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(getResources().getString(R.string.balance_introductions_title));
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        web = (WebView) findViewById(R.id.web);
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return false;
    }


    private void setWebView() {
        web.setWebViewClient(new WebViewClient() {
            // This runs for every page that finishes, including later link navigations. The dialog
            // is dismissed but its reference is kept.
            public void onPageFinished(WebView view, String url) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        loadUrl(getResources().getString(R.string.balance_introductions_url));
    }

    /**
     * 获取html并进行加载
     */
    public void loadUrl(String url) {
        if (web != null) {
            web.loadUrl(url);
            // Loading is asynchronous and onPageFinished runs later on the UI thread, so the
            // dialog is assigned before the callback can dismiss it.
            dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
        }
    }

    ProgressDialog dialog = null;

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity when the page never
        // finished loading.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Any other key returns false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
            res = true;
        }
        return res;
    }

    /***
     * 设置返回按钮事件
     */
    public void onBackKey() {
        // For example, after following a link from the intro page, one back press returns to the
        // intro page and a second press finishes the activity.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            finish();
        }
    }
}
