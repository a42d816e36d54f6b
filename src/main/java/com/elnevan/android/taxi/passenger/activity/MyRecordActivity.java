/*
 * Shows the passenger's record screen: its two rows open the order history list and the statistics
 * screen, and its back row closes it. Messages sent through the handler reach handleMessage, which
 * only closes any progress dialog and ignores the code. The dialog helpers work the same way as
 * those in the profile screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class MyRecordActivity extends MyBaseActivity implements Constant, Handler.Callback {

	private TextView tvTitle;
	private LinearLayout backLayout, logoutLayout;

	private MyApp myApp;
	private Handler handler;

	private TextView phoneNumText, goldBeanText;
	
	private LinearLayout myHistoryOrderLayout,statisticsLayout;
	
	Thread thread;
	ProgressDialog dialog = null;

	/**
	 * Returns the handler whose callback is this activity, so messages sent through it reach
	 * handleMessage on the main thread.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_record);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		logoutLayout = (LinearLayout) findViewById(R.id.logoutLayout);
		
		myHistoryOrderLayout = (LinearLayout) findViewById(R.id.myHistoryOrderLayout);
		statisticsLayout = (LinearLayout) findViewById(R.id.statisticsLayout);

		tvTitle.setText(getResources().getString(R.string.my_record_title));

		phoneNumText = (TextView) findViewById(R.id.phoneNumText);
		goldBeanText = (TextView) findViewById(R.id.goldBeanText);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		myHistoryOrderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started with startActivity and no request code, so these screens return no
				// result to onActivityResult.
				Intent i = new Intent(MyRecordActivity.this, MyOrderHistoryListActivity.class);
				startActivity(i);
			}
		});
		
		statisticsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyRecordActivity.this, Activitycarstatistics.class);
				startActivity(i);
			}
		});
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(MyRecordActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		// Cancelling only dismisses the dialog; the field keeps its reference until
		// closeProgressDialog runs.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog is open, and clears the field so a second call does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message closes the progress dialog whatever its code; nothing else is done with it.
		closeProgressDialog();
		switch (msg.what) {
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
