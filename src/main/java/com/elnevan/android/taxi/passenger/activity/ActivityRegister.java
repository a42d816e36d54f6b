/*
 * Runs phone-and-password sign-up as a chain of background tasks whose outcomes come back as
 * message codes to handleMessage on the main thread. Asking for a code runs CheckPhoneExistTask.
 * Message 30017 then starts SendAuthCodeTask, and 10002 starts the resend countdown and an SMS
 * observer. Pressing register runs AuthenticatePhoneByCodeTask; 10009 then runs DesEncryptTask,
 * and 20000 runs PhonePwdRegisterTask with whatever passwordDesEncrypt holds. Every step shares
 * the single thread field, and the phone number and password are kept in fields so later steps can
 * reuse them.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.AuthenticatePhoneByCodeTask;
import com.elnevan.android.taxi.passenger.task.CheckPhoneExistTask;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.task.PhonePwdRegisterTask;
import com.elnevan.android.taxi.passenger.task.SendAuthCodeTask;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handler.Callback lets the handler built in onCreate route every message to handleMessage on the
 * thread that created it.
 */
public class ActivityRegister extends MyBaseActivity implements Constant,
		Handler.Callback {

	private TextView tvTitle;

	private Button backBtn;

	private LinearLayout backLayout;

	private Button registBtn;

	private ClearEditText phoneNumEdit;

	private ClearEditText passwordEdit;

	private ClearEditText verificationEdit;

	private Button verificationBtn;

	/**
	 * Created in onCreate with this activity as its callback, so each message it receives ends in
	 * handleMessage. getHandler returns it, and SmsContentServer is given it too.
	 */
	private Handler handler;

	private GifView loadindGif;

	private MyApp myApp;

	/**
	 * Last phone number submitted. sendAuthCode and saveRegist set it, and the 30017 step and
	 * PhonePwdRegister reuse it instead of re-reading the text field.
	 */
	private String phoneNum;

	private String key;

	/**
	 * Plain password kept by saveRegist until desEncryptPassword hands it to DesEncryptTask.
	 */
	private String passwd;
	
	/**
	 * Read by PhonePwdRegister and set only through setPasswordDesEncrypt. It stays null unless
	 * that setter runs before message 20000 is handled.
	 */
	private String passwordDesEncrypt;

	/**
	 * Seconds left in the resend countdown. The timer task lowers it once per tick while isRunning
	 * and resets it to LIMIT_COUNT when it reaches zero.
	 */
	private int timeLimit = 60;

	private int LIMIT_COUNT = 60;

	private static final int REQUEST_LOGINING = 21;
	
	private SmsContentServer smsContentObserver;

	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	/**
	 * Cancelled by the back button, the back layout and onDestroy. A cancelled Timer cannot be scheduled
	 * again.
	 */
	Timer timer = new Timer();

	/**
	 * True while the resend countdown runs. Message 10002 sets it and the countdown clears it at
	 * zero. Failure handlers check it so they leave the code button disabled mid-countdown.
	 */
	boolean isRunning = false;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		// Ticks every second, starting one second after creation, for the activity's whole life.
		// The task does nothing unless isRunning, so the countdown only moves after a code is
		// sent.
		timer.schedule(task, 1000, 1000);
		 // onTouchEvent dereferences this, so it has to be assigned here in onCreate.
		 manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		registBtn = (Button) findViewById(R.id.registBtn);
		loadindGif = (GifView) findViewById(R.id.loadingGif);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		tvTitle.setText(getResources().getString(R.string.regist_title));

		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
	}
	InputMethodManager manager;
	
	 @Override  
     
	    public boolean onTouchEvent(MotionEvent event) {  
	        // Activity.onTouchEvent only sees touches no view consumed, so a tap on empty space
	        // hides the keyboard. Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, which leaves a
	        // keyboard the user opened explicitly on screen.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	            if (this.getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!=null) {  
	                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);  
	            }  
	        }  
	        return super.onTouchEvent(event);  
	    }  

	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				timer.cancel();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				timer.cancel();
			}
		});

		verificationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				sendAuthCode();
			}
		});

		registBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in this order: phone present, phone format, code present, password
				// present, password pattern. The first failure shows a toast and nothing is sent.
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
				} else {
					String phoneNum = phoneNumEdit.getText().toString();
					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");
					} else if (TextUtils.isEmpty(verificationEdit.getText())) {
						myApp.displayToast("请输入您的验证码");
					} else if (TextUtils.isEmpty(passwordEdit.getText())) {
						myApp.displayToast("请输入您的登录密码");
					} else {
						// Allows only ASCII letters, digits and underscore, 6 to 20 of them. For
						// example, "abc_12" passes, while "abc12" (five characters) and "abc 123"
						// (a space) fail.
						String regexPassword = "^[\\w]{6,20}$";
						String password = passwordEdit.getText().toString();

						if (password.matches(regexPassword)) {
							String verificationCode = verificationEdit
									.getText().toString();
							saveRegist(phoneNum, verificationCode, password);
						} else {
							myApp.displayToast("密码必须是6~20位字符");
						}
					}
				}

			}
		});

	}

	Thread thread;

	// for validation
	public void sendAuthCode() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (TextUtils.isEmpty(phoneNumEdit.getText())) {
				myApp.displayToast("请输入您的手机号");
			} else {
				String phoneNum = phoneNumEdit.getText().toString();
				if (!MyUtil.isValidatePhoneNum(phoneNum)) {
					myApp.displayToast("请输入正确格式的手机号");
				} else {
					loadindGif.setVisibility(View.VISIBLE);
					// Re-enabled by message 30003, by a failed request, or by the end of the countdown.
					verificationBtn.setEnabled(false);
					// Interrupting only asks the earlier thread to stop; Java does not force it. A
					// step already running may therefore still finish after the new one starts.
					if (thread != null) {
						if (thread.isAlive()) {
							thread.interrupt();
						}
					}
					this.phoneNum = phoneNum;
					thread = new Thread(new CheckPhoneExistTask(this, phoneNum,
							"regist", CommEnum.SMType.REGIST.getValueInt()));
					thread.start();
				}
			}
		}
	}

	/**
	 * First step of sign-up. It stores the inputs, shows both the GIF and a progress dialog, and
	 * starts code verification. Messages 10009 and 20000 carry the flow on; 20001, 20002, 10000,
	 * the 3000x codes and unlisted codes close the dialog.
	 */
	public void saveRegist(String phoneNum, String verificationCode,
			String password) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			this.phoneNum = phoneNum;
			this.key = verificationCode;
			this.passwd = password;
			loadindGif.setVisibility(View.VISIBLE);
			showProgressDialog();
			if (thread != null) {
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}
			thread = new Thread(new AuthenticatePhoneByCodeTask(this, phoneNum, verificationCode, "regist", "0"));
			thread.start();
		}
	}

	/**
	 * Second step, run on message 10009. It hands passwd to DesEncryptTask and leaves the progress
	 * dialog from saveRegist open.
	 */
	public void desEncryptPassword() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null) {
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}
			thread = new Thread(new DesEncryptTask(this, passwd,
					"regist"));
			thread.start();
		}
	}
	
	/**
	 * Third step, run on message 20000. It sends phoneNum together with the encrypted password.
	 */
	public void PhonePwdRegister(){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null) {
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}
			thread = new Thread(new PhonePwdRegisterTask(this,phoneNum,passwordDesEncrypt));
			thread.start();
		}
	}

	/**
	 * Runs on the Timer's own thread and switches to the UI thread, because views may only be
	 * changed there. Starting from 60, the first tick shows 获取中59. On the sixtieth tick timeLimit
	 * reaches 0, is reset to 60, and the button is re-enabled with 重新获取.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isRunning) {
						timeLimit--;

						verificationBtn.setText("获取中" + timeLimit);
						if (timeLimit <= 0) {
							timeLimit = LIMIT_COUNT;
							isRunning = false;
							verificationBtn.setText("重新获取");
							verificationBtn.setEnabled(true);
							verificationBtn
									.setBackgroundResource(R.drawable.yellow_btn_style);
						}
					}
				}
			});
		}
	};

	ProgressDialog dialog = null;

	/**
	 * Back can cancel the dialog, but cancelling only dismisses it and does not stop the running
	 * task. Each call overwrites the dialog field.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The null check lets every handler case call this whether or not a dialog is showing, for
	 * example after sendAuthCode, which shows none.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns one "·" per character, so "abc" gives "···". A value equal to the password hint text
	 * is returned unchanged.
	 */
	protected String echoPassword(String value) {
		String passwordHint = getResources().getString(R.string.password_hint);
		if (!value.equals(passwordHint)) {
			String newStr = "";
			for (int i = 0; value != null && i < value.length(); i++) {
				newStr += "·";
			}
			value = newStr;
		}

		return value;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The observer only exists after message 10002. Unregistering it on pause and clearing the
		// field lets registerContentObservers create a fresh one the next time a code is sent.
		if (smsContentObserver != null) {
			getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of a screen started with request code 21. On 701 it picks the
		// outgoing avatar and closes. The avatar is a gender icon chosen by
		// MyUtil.isMale(account[3]) when account[5] is empty, and otherwise the image decoded from
		// the file path in account[5]. 704, 706 and 707 get their own toasts, 705 gets nothing,
		// and any other code gets a generic failure toast.
		if (requestCode == REQUEST_LOGINING) {
			if (resultCode == 701) {
				String[] account = myApp.getAccount();
				Drawable drawableOutgoing = null;
				if (account[5].equals("")) {
					if (!MyUtil.isMale(account[3])) {
						drawableOutgoing = getResources().getDrawable(
								R.drawable.female);
					} else {
						drawableOutgoing = getResources().getDrawable(
								R.drawable.male);
					}
				} else {
					Log.d("TAXI_PASSENGER", "----------account[5]:"
							+ account[5]);

					// 显示图片
					Bitmap bitmap = BitmapFactory.decodeFile(account[5]);
					drawableOutgoing = new BitmapDrawable(bitmap);
				}

				if (drawableOutgoing != null) {
					myApp.setDrawableOutGoing(drawableOutgoing);
				}
				finish();
			} else if (resultCode == 705) {

			} else if (resultCode == 704) {
				myApp.displayToast("登录超时，请稍候再试！");
			} else if (resultCode == 706) {
				myApp.displayToast("密码错误！");
			} else if (resultCode == 707) {
				myApp.displayToast("手机号不存在！");
			} else {
				myApp.displayToast("登录失败，请稍候再试！");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false makes Handler also call its own handleMessage, which does nothing for a
		// plain Handler.
		switch (msg.what) {
		// Failure while sending the code. The button is re-enabled only if no countdown is
		// running, and the toast text comes from SMresultEnum.
		case 10000:
			loadindGif.setVisibility(View.INVISIBLE);
			if (!isRunning) {
				verificationBtn.setEnabled(true);
			}
			this.closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg((10000)));
			break;
		// The code was sent: this starts the countdown that the timer task ticks and begins
		// watching incoming SMS.
		case 10002:

			myApp.displayToast("验证码已发送");
			loadindGif.setVisibility(View.INVISIBLE);
			isRunning = true;
			verificationBtn.setBackgroundResource(R.color.gray_color);
			verificationBtn.setEnabled(false);
			registerContentObservers();
			
			break;
		case 10009:	
			desEncryptPassword();
			break;
			
		case 20000:			
			PhonePwdRegister();
			break;
			
		case 20001:
			loadindGif.setVisibility(View.INVISIBLE);
			this.closeProgressDialog();
			myApp.displayToast("密码处理错误");
			break;
			
//			注册完成，跳转
		case 20002:
			// Sets RESULT_OK and finishes. It then loads client details on a new thread and starts
			// ServiceBdLocation unless myApp reports it already running.
			loadindGif.setVisibility(View.INVISIBLE);
			this.closeProgressDialog();
			myApp.displayToast("注册成功");
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
			new Thread(new GetClientDetailTask(ActivityRegister.this)).start();
			String name = ServiceBdLocation.class.getName();
			if (!myApp.isServiceRunning(name)) {
				Intent intent = new Intent(this, ServiceBdLocation.class);
				this.startService(intent);
			}
			break;
			
			
			
		case 30002:
			loadindGif.setVisibility(View.INVISIBLE);
			this.closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg((30002)));
			break;
		// The only 3000x case that re-enables the code button, and it does so even during a
		// countdown, unlike 10000 and default.
		case 30003:
			loadindGif.setVisibility(View.INVISIBLE);
			verificationBtn.setEnabled(true);
			this.closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg((30003)));
			break;
		case 30004:	
			loadindGif.setVisibility(View.INVISIBLE);
			this.closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg((30004)));
			break;
		// The phone check allowed sending, so SendAuthCodeTask starts with the stored phoneNum.
		// The button stays disabled until the countdown ends or a failure code re-enables it.
		case 30017:
			loadindGif.setVisibility(View.VISIBLE);
			verificationBtn.setEnabled(false);
			if (thread != null) {
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}
			thread = new Thread(new SendAuthCodeTask(this, phoneNum,
					"regist", CommEnum.SMType.REGIST.getValueInt()));
			thread.start();
			break;
		// Any other code, such as a failed verification, gets its toast text from
		// SMresultEnum.getMsg and closes the dialog.
		default:
			if (!isRunning) {
				verificationBtn.setEnabled(true);
			}
			this.closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg((msg.what)));
			break;
		}
		return false;
	}
	
	private void registerContentObservers() {
		    if (smsContentObserver == null) {
		    	smsContentObserver = new SmsContentServer(this, handler,
		    			verificationEdit);
		        System.out.println("注册监听短信");

		        Uri smsUri = Uri.parse("content://sms/");
			     this.getContentResolver().registerContentObserver(smsUri, true, smsContentObserver);
		    }
	}
}
