/*
 * Settings screen with a sound switch and a row that opens DownloadCityActivity. The switch starts
 * from the application's stored sound setting and writes each change straight back to it, with no
 * separate save step. Messages sent through the handler only close the progress dialog.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class MySettingActivity extends MyBaseActivity implements Constant,
		Handler.Callback {

	private TextView tvTitle;
	private LinearLayout backLayout, downloadLayout;

	private ToggleButton slideSwitch;
	
	private MyApp myApp;
	private Handler handler;

	Thread thread;
	ProgressDialog dialog = null;

	/**
	 * Returns the handler whose callback is this activity, so its messages reach handleMessage on
	 * the main thread.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		downloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);
		tvTitle.setText(getResources().getString(R.string.my_setting_title));
		
		slideSwitch  = (ToggleButton) findViewById(R.id.slideSwitch); 
		// Set before setListeners attaches the listener, so showing the stored value does not
		// write it back.
		slideSwitch.setChecked(myApp.getSoundOnOff());
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySettingActivity.this, DownloadCityActivity.class);
				startActivity(i);
			}
		});
		
		slideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored at once on each toggle, so leaving with back keeps the new value.
				myApp.setSoundOnOff(isChecked);
			}
		});
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(MySettingActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Does nothing when no dialog is open, and clears the field so a second call does nothing.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message only closes the progress dialog; no code is handled.
		closeProgressDialog();
		switch (msg.what) {
		default:
			break;
		}
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
