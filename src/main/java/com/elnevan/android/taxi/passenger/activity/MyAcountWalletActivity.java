/*
 * Shows the passenger's wallet: balance, coupon count, kingdou count and card count, with a row
 * that opens a detail screen for each. setWallect paints these values from MyApp's current
 * passenger, first at the end of findViews and again whenever handleMessage receives message
 * 20006. On every resume, and after a 1366 result, refreshWallect starts a GetWalletDetailTask on
 * a background thread and passes it this activity. onCreate must bind the views before
 * setListeners runs. It also fetches the InputMethodManager that onTouchEvent needs.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.GetWalletDetailTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class MyAcountWalletActivity extends MyBaseActivity implements Constant,Callback{

	private Handler handler;
	
	private MyApp myApp;
	private TextView chongzhiRecord;
	
	private TextView tvTitle;
	private Button backBtn;
	
	private LinearLayout backLayout,balanceLayout,ticketLayout,kingDouLayout;
	private TextView balanceText,ticketNumTv,kingDouNumTv,carNumTv;//余额
	
	private Button rechargeBtn; //充值按钮
	private Button  price30Btn,price50Btn,price100Btn;//充值金额选择
	private ClearEditText otherPriceEdit;//其他金额输入框
	private String payPrice; //充值金额
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_acount_info);		
		
		myApp = (MyApp) getApplication();
		
		handler = new Handler(this);
		
		findViews();
		setListeners();
		
		// The manager is fetched here, once, and onTouchEvent relies on it being set.
		manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		payPrice = "";
		
	}	
	
	InputMethodManager manager;
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
	    // Activity.onTouchEvent only receives touches that no view consumed, so a press on empty
	    // space hides the keyboard of the focused view. HIDE_NOT_ALWAYS leaves a keyboard that was
	    // forced open.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	        if (this.getCurrentFocus() != null) {  
	            if (this.getCurrentFocus().getWindowToken() != null) {  
	                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),  
	                        InputMethodManager.HIDE_NOT_ALWAYS);  
	            }  
	        }  
	    }  
	    // The super result is returned so the default touch handling still applies.
	    return super.onTouchEvent(event);  
	}  
	
	
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.wallet_title));
		
		balanceText = (TextView) findViewById(R.id.balanceText);
		ticketNumTv = (TextView) findViewById(R.id.ticketNumTv);
		kingDouNumTv = (TextView) findViewById(R.id.kingDouNumTv);
		carNumTv = (TextView) findViewById(R.id.carNumTv);
		balanceLayout = (LinearLayout) findViewById(R.id.walletLayout);
		ticketLayout = (LinearLayout) findViewById(R.id.ticketLayout);
		kingDouLayout = (LinearLayout) findViewById(R.id.kingDouLayout);
		// This runs last because setWallect writes into the four text views bound just above.
		setWallect();
	}
	
	public void setWallect(){
		Passenger curPassenger = myApp.getCurPassenger();
		if(curPassenger != null){
			// Only the balance is guarded, and its guard checks the phone number; the three counts
			// below are set without any null check.
			if(curPassenger.getPhoneNum() != null){
				balanceText.setText(curPassenger.getRMBMoney());
			}
			ticketNumTv.setText(curPassenger.getCoupoCounts());
			kingDouNumTv.setText(curPassenger.getKingdouNum());
			carNumTv.setText(curPassenger.getCardCounts());
		}
		
	}
	
	private void setListeners(){
		// Both backBtn and backLayout close the screen.
		backBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		balanceLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAcountWalletActivity.this, WalletActivity.class);
				startActivity(i);
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		kingDouLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAcountWalletActivity.this, MaterialListActivity.class);
				startActivity(i);
			}
		});
		
		ticketLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAcountWalletActivity.this, TicketListActivity.class);
				startActivity(i);
			}
		});
		
		
	}
	
	
	ProgressDialog dialog = null;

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
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Returns str unchanged when it equals the password hint text. Otherwise it returns one middle
	 * dot per character, so "abc1" gives "····" and "" gives "".
	 */
	protected String echoPassword(String str){
		String tempStr = str;
		String hint = getResources().getString(R.string.password_hint);
		if(!tempStr.equals(hint)){
			tempStr = "";
			for(int i=0;str!=null && i<str.length();i++){
				tempStr+="·";
			}
		}
		return tempStr;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The refresh also runs on the first resume, just after onCreate painted the cached
		// values.
		refreshWallect();
	}

	Thread thread;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1366 together with RESULT_OK starts a refresh; any other result is
		// ignored.
		if(requestCode == 1366 && resultCode== RESULT_OK){
			refreshWallect();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed for every message, so the second close in case 20006 finds the
		// field already null and does nothing.
		closeProgressDialog();
		switch(msg.what){
		case 20006:
			closeProgressDialog();
			// The values come from the passenger that MyApp holds, not from the message itself.
			setWallect();
			break;
		}
		return false;
	}
	
	public void refreshWallect(){
		// With no network, a toast is shown and no task starts.
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			// A still-running earlier fetch is interrupted before being replaced, so the thread
			// field always refers to the newest task.
			if(thread != null && thread.isAlive()){
				thread.interrupt();
			}
			thread = new Thread(new GetWalletDetailTask(this,"myAcountWallectActivity"));
			thread.start();
		}
	}
	
}
