/*
 * Shows the passenger's account balance and starts a top-up. The amount is kept as text in
 * payPrice and is set either by the three preset buttons or by typing in the custom field. The
 * recharge button checks that amount before opening WallectPayWayActivity for a result. The
 * balance is refreshed on every resume and after a successful payment by GetClientDetailTask. When
 * handleMessage receives code 20006, it redraws the balance from the passenger held by MyApp.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class WalletActivity extends MyBaseActivity implements Constant,Handler.Callback{
	private MyApp myApp;
	private Button backBtn,price30Btn,price50Btn,price100Btn,rechargeBtn;
	private TextView tvTitle,chongzhiRecord,balanceText;
	private LinearLayout backLayout,balanceLayout;
	private ClearEditText otherPriceEdit;
	/**
	 * The amount as text, for example "50". Whichever came last, a preset click or an edit in the
	 * custom field, decides the value, and an empty custom field sets it to "".
	 */
	private String payPrice;//充值金额
	Thread thread;
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}
	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);
		myApp = (MyApp) getApplication();
		// Created on the UI thread, so task messages are handled on the main thread by
		// handleMessage; getHandler exposes it.
		handler = new Handler(this);
		findViews();
		setListeners();
		//初始化对象
	     manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	     // Defaults to 30, so a recharge works before any amount control is touched.
	     payPrice = "30";
	}
    /**
     * Assigned in onCreate after the listeners are set; onTouchEvent relies on it being non-null.
     */
    InputMethodManager manager;//键盘管理器
    /**
     * Hides the soft keyboard when a press reaches the activity itself, meaning no child view
     * consumed it. It acts only on ACTION_DOWN and always passes the event on.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        //注意事件的相应是要down在up之前的
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

          //将键盘隐藏即可
          manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
      }

      return super.onTouchEvent(event);
    }
	
	private void findViews() {
		tvTitle = ((TextView) findViewById(R.id.title));
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.wallet_title));
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		balanceText = (TextView) findViewById(R.id.balanceText);
		chongzhiRecord = (TextView) findViewById(R.id.chongzhiRecord);
		otherPriceEdit = (ClearEditText) findViewById(R.id.otherPriceEdit);
		price30Btn = (Button) findViewById(R.id.price30Btn);
		price50Btn = (Button) findViewById(R.id.price50Btn);
		price100Btn = (Button) findViewById(R.id.price100Btn);
		balanceLayout = (LinearLayout) findViewById(R.id.balanceLayout);
		// Shows the cached balance at once; onResume then asks for fresh data.
		setWallect();
		
	}
	/**
	 * Writes the balance only when a current passenger with a phone number exists; otherwise the
	 * view keeps its current text.
	 */
	public void setWallect() {
		Passenger curPassenger = myApp.getCurPassenger();
		if (curPassenger != null && curPassenger.getPhoneNum() != null) {
			balanceText.setText(curPassenger.getRMBMoney());
		}
	}
	private void setListeners(){
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}			
		});
		chongzhiRecord.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WalletActivity.this,ChongzhiRecordListActivity.class);
			    WalletActivity.this.startActivity(i);
			}			
		});
		backLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}			
		});
		// Each preset highlights itself, greys the other two and sets payPrice; the custom field's
		// text is left as it is.
		price30Btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				price30Btn.setBackgroundResource(R.drawable.green_btn_style);
				price30Btn.setTextColor(getResources().getColor(R.color.normal));
				price50Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price50Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price100Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price100Btn.setTextColor(getResources().getColor(R.color.gray_color));
				payPrice = "30";
			}			
		});
		price50Btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				price30Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price30Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price50Btn.setBackgroundResource(R.drawable.green_btn_style);
				price50Btn.setTextColor(getResources().getColor(R.color.normal));
				price100Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price100Btn.setTextColor(getResources().getColor(R.color.gray_color));
				payPrice = "50";
			}			
		});
		price100Btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				price30Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price30Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price50Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price50Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price100Btn.setBackgroundResource(R.drawable.green_btn_style);
				price100Btn.setTextColor(getResources().getColor(R.color.normal));
				payPrice = "100";
			}			
		});
		otherPriceEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				payPrice = otherPriceEdit.getText().toString();				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {				
			}			
		});
		otherPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText text = (EditText)v;
				price30Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price30Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price50Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price50Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price100Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price100Btn.setTextColor(getResources().getColor(R.color.gray_color));
			}			
		});
		rechargeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order: empty, not a money string per CommMethod.isMoney, zero,
				// then 1000 or more. For example, "999.99" passes, while "1000" and "0" are
				// rejected.
				if(CommMethod.isEmpty(payPrice)) {
					myApp.displayToast("选择充值金额。");
				} else if(!CommMethod.isMoney(payPrice)) {
					myApp.displayToast("金额输入有误。");
				} else {
					double price = Double.parseDouble(payPrice);
					if(price == 0.0) {
						myApp.displayToast("请输入正确的充值金额");;
					} else if(price >= 1000) {
						myApp.displayToast("金额不能大于1000");
					} else {
						Intent i = new Intent(WalletActivity.this, WallectPayWayActivity.class);
						i.putExtra("payPrice", payPrice);
					    // Request code 1366 is matched in onActivityResult to refresh the balance
					    // after a successful payment.
					    WalletActivity.this.startActivityForResult(i,1366);
					}
				}
			}			
		});
		balanceLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WalletActivity.this,BalanceIntroductionsActivity.class);
			    WalletActivity.this.startActivity(i);				
			}			
		});
	}
    ProgressDialog dialog = null;
    /**
     * Replaces the dialog field on each call. Cancelling only dismisses the dialog, and the field
     * keeps it until closeProgressDialog clears it.
     */
    protected void showProgressDialog() {
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
        	
        });
    } 
    /**
     * The null check makes repeated calls a no-op, because handleMessage calls this twice on the
     * 20006 path.
     */
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * Masks a value as one middle dot per character, so "ab" becomes "··". A value equal to the
     * password hint text is returned unchanged.
     */
    protected String echoPassword(String value) {
    	String passwordHint = getResources().getString(R.string.password_hint);
    	if(!value.equals(passwordHint)) {
    	String newStr = "";
    	char ch = '·';
    	for(int i = 0; value!= null && i < value.length(); i++) {
    		 newStr = newStr + ch;
    	}
    	value = newStr;
    	}
    	return value;
    }
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume. After a successful payment two refreshes
		// therefore start in a row, and the second interrupts the first if it is still alive.
		refreshWallect();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        switch (requestCode) {
        case 1366:
            if (resultCode == RESULT_OK) {
    			refreshWallect();
            }  
            break; 
        default:  
            break;  
        }  
    } 
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what){
		// Client details arrived: redraws the balance from the passenger held by MyApp. Other
		// codes only close the dialog.
		case 20006:
			closeProgressDialog();
			setWallect();
			break;
		default:
		}
		return false;
	}
	/**
	 * With no network it only shows a toast. Otherwise it interrupts any running task and starts
	 * GetClientDetailTask with the "wallectActivity" tag; handleMessage reacts to its code 20006.
	 */
	public void refreshWallect() {
		if (!myApp.isNetworkAvailable())
		{
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new GetClientDetailTask(WalletActivity.this, "wallectActivity"));
			thread.start();
		}
	}
}
