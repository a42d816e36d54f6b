/*
 * Lets a user who has already given a phone number set a new login password in two background
 * steps. The submit button checks the entered password, then updatePassword starts a
 * DesEncryptTask thread and shows a progress dialog. handleMessage runs on the UI thread for
 * messages sent to the handler built in onCreate, and it drives the rest. Code 20000 calls
 * ResetPassword, which starts a ResetPasswordTask thread with the intent's phone number and the
 * value in passwordDesEncrypt. Code 30010 finishes the activity, and the other codes close the
 * dialog and show a message.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.task.ResetPasswordTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class ForgetPasswordNextActivity extends MyBaseActivity implements Constant,Handler.Callback {
	private LinearLayout backLayout;
	private Button backBtn;
	private Button submitBtn;
	private TextView tvTitle;
	InputMethodManager manager;
	private GifView loadindGif;
	/**
	 * Progress dialog currently on screen, or null once closeProgressDialog has dismissed it.
	 */
	ProgressDialog dialog = null;
	private MyApp myApp;
	/**
	 * Most recently started task thread; each new request interrupts it first if it is still
	 * alive.
	 */
	Thread thread;
	private ClearEditText passwordEdit;
	/**
	 * Built in onCreate on the UI thread, so messages sent to it from the task threads are handled
	 * by handleMessage on the UI thread.
	 */
	private Handler handler;

	private String phoneNum;
	private String key;
	private String passwd;
	
	/**
	 * Encrypted form of the new password. ResetPassword sends whatever this holds, so it must be
	 * set through setPasswordDesEncrypt before code 20000 is handled.
	 */
	private String passwordDesEncrypt;
	
	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_next);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}
	
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		loadindGif = (GifView) findViewById(R.id.loadingGif);
		tvTitle.setText(getResources().getString(
				R.string.for_password_title));
		passwordEdit = (ClearEditText)findViewById(R.id.passwordEdit);
		// Phone number passed in by the starting activity; null when the extra is absent, in which
		// case ResetPassword shows a toast and starts no thread.
		phoneNum = this.getIntent().getStringExtra("phoneNum");
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats a null or zero-length text as empty, so the pattern
				// check below only sees real input.
				if(TextUtils.isEmpty(passwordEdit.getText())) {
					myApp.displayToast("请输入您的登录密码");
				}else {
					// Allows only letters, digits and underscores, 6 to 20 of them. For example
					// abc_123 passes, while abc12 (five characters) and abc-123 (hyphen) are
					// rejected.
					String regexPassword = "^[\\w]{6,20}$";
					String password = passwordEdit.getText().toString();
					if(!password.matches(regexPassword)) {
						myApp.displayToast("密码必须是6~20位字符");
					}else {
						//密码加密
						updatePassword(password);
					}
				}
			}
		});
		
	}
	//密码加密
	public void updatePassword(String password) {
		// The loading gif and dialog stay visible until handleMessage closes them. interrupt only
		// sets the old thread's interrupt flag, so an earlier task is not forcibly stopped.
		if(!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else {
			loadindGif.setVisibility(View.VISIBLE);
			showProgressDialog();
			if(thread != null && thread.isAlive()){
				thread.interrupt();
			}
			thread = new Thread(new DesEncryptTask(this, password,"forgetPasswordNext"));
			thread.start();
		}
	}
	
	/**
	 * 执行重置密码的线程
	 */
	public void ResetPassword() {
		// Second step, reached from handleMessage on code 20000 while the dialog from
		// updatePassword is still open. Without network or a phone number it shows a toast and
		// starts no thread.
		if(!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else if(phoneNum == null){
			myApp.displayToast("请输入手机号码");
		}else{
			if(thread != null && thread.isAlive()){
				thread.interrupt();
			}
			thread = new Thread(new ResetPasswordTask(this,phoneNum, passwordDesEncrypt));
			thread.start();
		}
	}
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null,"正在请求，请稍后…");
		dialog.setCancelable(true);
		// Cancelling with the back key only dismisses the dialog; the task thread and the activity
		// carry on.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	protected void closeProgressDialog() {
		// Guarded and reset to null, so a second call, or a call when no dialog was shown, does
		// nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * echo password
	 */
	protected String echoPassword(String str1) {
		// Returns the hint text unchanged when given it, and otherwise one middle dot per
		// character, so secret becomes six dots.
		String str2 = "";
		String passwordDesStyle = getResources().getString(
				R.string.password_hint);
		if (!str1.equals(passwordDesStyle)) {
			for (int i = 0; str1 != null && i < str1.length(); i++) {
				str2 += "·";
			}
		} else {
			str2 = str1;
		}
		return str2;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	/**
	 * Returning false lets the Handler go on to its own handleMessage after this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 30010://修改密码
			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();
			myApp.displayToast("密码修改成功！");
			finish();
			break;
		case 10000:
			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 20001://后台服务器处理密码异常
			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();
			myApp.displayToast("密码处理错误");
			break;
		case 20000://密码加密成功
			// Goes from the encryption step straight to the reset request without closing the
			// dialog, so the user sees one continuous wait.
			ResetPassword();
			break;
		default:
			// Any other code closes the dialog and shows the text SMresultEnum gives for that
			// code.
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the soft keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN)  
        {  
            if (this.getCurrentFocus() != null)  
            {  
                if (this.getCurrentFocus().getWindowToken() != null)
                {  
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    		InputMethodManager.HIDE_NOT_ALWAYS);  
                }  
            }  
        }  
          
        return super.onTouchEvent(event);  
    }
}
