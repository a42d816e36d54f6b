/*
 * Shows the signed-in passenger's phone number and credits, and sends taps to the profile screen,
 * the material list, the login screen or back. onCreate binds the views in findViews before
 * setListeners attaches click handlers to those same fields. onResume then refills the two text
 * fields from the passenger held by MyApp. A Handler wraps this activity as its Callback and is
 * exposed through getHandler; handleMessage only closes any open progress dialog and returns
 * false.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class MyAccountActivity extends MyBaseActivity implements Constant,Callback{

	private Handler handler;
	
	private MyApp myApp;
	
	private TextView tvTitle;
	
	private LinearLayout backLayout,logoutLayout,profileLayout,materiaLayout;
	private TextView phoneNumText, goldBeanText;
	
	Thread thread;
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);		
		
		myApp = (MyApp) getApplication();
		
		// A Handler built with a Callback uses the creating thread's Looper, here the main thread,
		// so messages posted from other threads reach handleMessage where views may be touched.
		handler = new Handler(this);
		
		findViews();
		setListeners();
	}

	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);		
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		logoutLayout = (LinearLayout)findViewById(R.id.logoutLayout);
		profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
		materiaLayout = (LinearLayout) findViewById(R.id.materiaLayout);
		
		tvTitle.setText(getResources().getString(R.string.my_account_title));
	
		phoneNumText = (TextView) findViewById(R.id.phoneNumText);
		goldBeanText = (TextView) findViewById(R.id.goldBeanText);
		
	}	
	
	@Override
	protected void onResume() {
		// The passenger is read again on every resume, so values changed on another screen show
		// when this one comes back to the front.
		Passenger curPassenger = myApp.getCurPassenger();
		if(curPassenger != null){
			// A null field leaves the view's existing text alone, whether that is the layout
			// default or a value set on an earlier resume.
			if(curPassenger.getPhoneNum() != null){
				phoneNumText.setText(curPassenger.getPhoneNum());
			}
			if(curPassenger.getCredits() != null){
				goldBeanText.setText(curPassenger.getCredits());
			}
		}
		
		super.onResume();
	}

	private void setListeners(){
		backLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		materiaLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAccountActivity.this, MaterialListActivity.class);
				startActivity(i);
			}
		});
		
		profileLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAccountActivity.this, MyProfileActivity.class);
				startActivity(i);
				
			}
		});
		
		logoutLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// finish only asks for the activity to close, so the calls below still run:
				// logout, then the login screen, then the broadcast.
				MyAccountActivity.this.finish();
				myApp.logout();
				Intent i = new Intent(MyAccountActivity.this, ActivityLogin.class);
				startActivity(i);
				// Any receiver registered for the "update_left_menu" action is told to refresh
				// after logout.
				Intent mIntent = new Intent("update_left_menu");
				sendBroadcast(mIntent);
				
			}
		});
		
		// A view keeps a single click listener, so this registration is the one that handles taps
		// on logoutLayout; its steps match the listener above.
		logoutLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAccountActivity.this.finish();
				myApp.logout();
				Intent i = new Intent(MyAccountActivity.this, ActivityLogin.class);
				startActivity(i);
				
				Intent mIntent = new Intent("update_left_menu");
				sendBroadcast(mIntent);
			}
		});
	}
	 
	
	ProgressDialog dialog = null;

	/**
	 * The dialog is kept in a field so closeProgressDialog can dismiss it later; the back key can
	 * also cancel it, which dismisses it through the listener below.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// The null check makes extra calls harmless, and clearing the field records that no dialog
		// is showing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the dialog first. Returning false lets the Handler also run its own
		// handleMessage.
		closeProgressDialog();
		switch(msg.what){
		
		}
		return false;
	}
}
