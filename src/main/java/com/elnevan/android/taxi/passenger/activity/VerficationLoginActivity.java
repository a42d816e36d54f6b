/*
 * Signs a passenger in with a phone number and an SMS verification code. Button clicks check the
 * input and start one background task at a time in the shared thread field: SendAuthCodeTask
 * requests a code and AuthenticatePhoneRegisterTask checks it. Results come back as messages to
 * handleMessage through the Handler built in onCreate. handleMessage closes the progress dialog
 * and then starts the resend countdown, opens HomeActivity, or shows an error text. A Timer
 * scheduled in onCreate ticks every second on the UI thread, counts down only while isRunning is
 * set, and is cancelled in onDestroy.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.AuthenticatePhoneRegisterTask;
import com.elnevan.android.taxi.passenger.task.SendAuthCodeTask;
import com.elnevan.android.taxi.passenger.task.UserLoginCheckTask;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.elnevan.android.taxi.passenger.util.TaskFindPasswordChkAndGetPhoneNum;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class VerficationLoginActivity extends MyBaseActivity implements Constant,Handler.Callback{
	private  static final int REQUEST_LOGINING = 21;//登录
	private MyApp myApp;
	private Button backBtn,loginBtn,passwdLoginBtn;
	private TextView tvTitle,registText;
	private String passwordDesEncrypt;//加密密文
	private String phoneNum;
	private ClearEditText phoneNumEdit,verificationEdit;
	private Button verificationBtn;
	/**
	 * Seconds left before the code button is enabled again; it counts down from LIMIT_COUNT and is
	 * reset to it on reaching zero.
	 */
	private int timeLimit = 60;//倒计时全局变量
	private int LIMIT_COUNT = 60;
	Timer timer = new Timer();
    /**
     * Read and written only on the UI thread: the timer posts its work through runOnUiThread, and
     * handleMessage runs on the main looper.
     */
    boolean isRunning = false;
	/**
	 * Holds the most recent background task. Each starter interrupts it first if it is still alive
	 * and then replaces it, so the three task kinds share one slot.
	 */
	Thread thread;
	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}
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
		setContentView(R.layout.verfication_login);
		myApp = (MyApp) getApplication();
		// Created on the UI thread, so messages sent to it are handled on the main thread by
		// handleMessage; getHandler exposes it.
		handler = new Handler(this);
		findViews();
		setListeners();
        // The timer runs for the whole life of the activity, but its ticks do nothing until a
        // 10002 message sets isRunning.
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
	}
	
	private void findViews() {
		tvTitle = ((TextView) findViewById(R.id.title));
		backBtn = (Button) findViewById(R.id.btn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		tvTitle.setText(getResources().getString(R.string.verfication_passwd_title));
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
		registText = (TextView) findViewById(R.id.registText);
		passwdLoginBtn = (Button) findViewById(R.id.passwdLoginBtn);
		// Prefills the phone field when a signed-in passenger with a phone number exists.
		Passenger curPassenger = myApp.getCurPassenger();
		if (curPassenger != null && curPassenger.getPhoneNum() != null) {
			phoneNumEdit.setText(curPassenger.getPhoneNum());
		}
	}
	
	private void setListeners(){
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}			
		});
		passwdLoginBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// finish only marks this activity to close; the startActivity below still runs, so
				// the password login screen takes this one's place.
				finish();
				Intent i = new Intent(VerficationLoginActivity.this,ActivityLogin.class);
			    VerficationLoginActivity.this.startActivity(i);
				
			}			
		});
		loginBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String phoneNum;
				// Checks run in order and stop at the first failure with a toast: empty phone, bad
				// phone format per MyUtil.isValidatePhoneNum, then empty code.
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
					return;
				} else {
					phoneNum = phoneNumEdit.getText().toString();
				}
			    if(!MyUtil.isValidatePhoneNum(phoneNum))
			    {
			    	myApp.displayToast("请输入正确格式的手机号");
					return;
			    }
				String verificationCode;
				if (TextUtils.isEmpty(verificationEdit.getText())) {
					myApp.displayToast("请输入您的验证码");
					return;
				} else {
					verificationCode = verificationEdit.getText().toString();
				}
				verficationLogin(phoneNum,verificationCode);
			}			
		});
		registText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(VerficationLoginActivity.this,ActivityRegister.class);
			    VerficationLoginActivity.this.startActivity(i);				
			}			
		});
		verificationBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				sendAuthCode();
			}
			
		});
	}
	/**
	 * With no network it only shows a toast. Otherwise the same phone checks as the login button
	 * apply, then SendAuthCodeTask runs with the "verficationLogin" tag and the REGIST SMS type.
	 * The countdown does not start here; it starts when handleMessage receives 10002.
	 */
	public void sendAuthCode(){
		
			if (!myApp.isNetworkAvailable())
			{
				myApp.displayToast(getResources().getString(R.string.no_network));
			} 
			else 
			{
				String phoneNum;
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
					return;
				} else {
					phoneNum = phoneNumEdit.getText().toString();
				}
				if(!MyUtil.isValidatePhoneNum(phoneNum))
				{
					myApp.displayToast("请输入正确格式的手机号");
					return;
				}
				// interrupt only asks the old thread to stop; it does not wait for it to end.
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				thread = new Thread(new SendAuthCodeTask(VerficationLoginActivity.this, phoneNum,"verficationLogin",CommEnum.SMType.REGIST.getValueInt()));
				thread.start();
			}
		
	}
	/**
	 * Shows the progress dialog before starting the check, and handleMessage closes it whatever
	 * result arrives. With no network no dialog is shown.
	 */
	public void verficationLogin(String phoneNum,String verificationCode) {
		if (!myApp.isNetworkAvailable())
		{
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AuthenticatePhoneRegisterTask(VerficationLoginActivity.this, phoneNum, verificationCode,CommEnum.SMType.REGIST.getValueInt()));
			thread.start();
		}	
	}
	/**
	 * Unlike the other starters, this reads the phoneNum and passwordDesEncrypt fields rather than
	 * the input boxes, and shows no progress dialog.
	 */
	public void UserLoginCheck() {
		if (!myApp.isNetworkAvailable())
		{
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new UserLoginCheckTask(VerficationLoginActivity.this, this.phoneNum,this.passwordDesEncrypt));
			thread.start();
		}
	}
	

    ProgressDialog dialog = null;
	/**
	 * Builds a password-recovery dialog from find_password_dialog. On confirm, a valid number goes
	 * to TaskFindPasswordChkAndGetPhoneNum on a new thread that is not kept in the thread field.
	 */
	protected void showAlertSMSDialog(){
		LayoutInflater inflater = getLayoutInflater();  
        View layout = inflater.inflate(R.layout.find_password_dialog,  
                (ViewGroup) findViewById(R.id.dialog));  
        TextView view = (TextView)layout.findViewById(R.id.tip_money);
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle("找回密码");  
        builder.setView(layout); 
        final EditText regPhoneNum = (EditText)layout.findViewById(R.id.et_reg_phone_num);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number must be a 1 followed by exactly ten digits: "12345678901" matches,
				// while "1234567890" (ten digits) and "22345678901" do not.
				Pattern pattern = Pattern.compile("1[0-9]{10}");
				if(regPhoneNum.getText() != null && pattern.matcher(regPhoneNum.getText().toString()).matches()) {
					String strRegPhoneNum = regPhoneNum.getText().toString();
					dialog.dismiss();
					myApp.setDialogVisible(dialog, false);
					showProgressDialog();
					new Thread(new TaskFindPasswordChkAndGetPhoneNum(VerficationLoginActivity.this, strRegPhoneNum)).start();
				} else {
					myApp.displayToast("请输入正确的手机号！");
				}
				myApp.setDialogVisible(dialog, true);
			}
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				myApp.setDialogVisible(dialog, false);
			}
       });
        builder.create().show();       
	}
    /**
     * Replaces the dialog field on each call. Cancelling with back only dismisses the dialog: the
     * background task keeps running, and the field still holds the dialog until
     * closeProgressDialog clears it.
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
     * The null check makes repeated calls a no-op, because handleMessage calls this twice on some
     * paths.
     */
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * Masks a value as one middle dot per character, so "abc" becomes "···". A value equal to the
     * password hint text is returned unchanged.
     */
    protected String echoPassword(String value) {
    	String passwordHint = getResources().getString(R.string.password_hint);
    	if(!value.equals(passwordHint)) {
    	String newStr = "";
    	char ch = '\u00B7';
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
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer from scheduling new countdown ticks once the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    }
	//启动一个计时器
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Example: after a 10002 message the first tick shows "获取中59". The sixtieth
                	// tick brings timeLimit to 0, so the button text is reset, the button is
                	// enabled again and timeLimit goes back to 60 for the next request.
                	if(isRunning)
                     {
                		timeLimit-- ;
                		verificationBtn.setText("获取中"+timeLimit);
                		/* 时间到了之后按钮恢复初始状态 */
                		if(timeLimit <= 0)
                		{
                			timeLimit = LIMIT_COUNT;
                			isRunning = false;
                			verificationBtn.setText("重新获取");
                			verificationBtn.setEnabled(true);
                		}
                     }
                }
            });
        }
    };
	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the progress dialog first.
		closeProgressDialog();
		switch (msg.what){
		// Code sent: disables the request button and starts the countdown in the timer task.
		case 10002:
			myApp.displayToast("验证码已发送");
			isRunning = true;
			verificationBtn.setEnabled(false);
			break;
		// Login succeeded. FLAG_ACTIVITY_CLEAR_TOP clears any activities sitting above an existing
		// HomeActivity in the task.
		case 20002 :
			closeProgressDialog();
			finish();
			Intent i = new Intent(this, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		// Any other code counts as a failure: its text comes from SMresultEnum.getMsg, and the
		// code button is enabled again so the user can retry.
		default :
			closeProgressDialog();
			myApp.displayToast(Constant.SMresultEnum.getMsg(msg.what));
			verificationBtn.setEnabled(true);
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
}
