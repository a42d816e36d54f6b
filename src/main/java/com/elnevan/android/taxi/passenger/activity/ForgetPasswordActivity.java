/*
 * Lets a passenger who forgot the password prove ownership of a phone number with an SMS code
 * before moving on to ForgetPasswordNextActivity. The code button runs sendAuthCode, which
 * validates the number and starts SendAuthCodeTask. A 10002 reply starts a 60-second countdown,
 * shown on the button by the once-a-second timer, and registers an SMS observer that is given the
 * handler and the code field. The next button validates the input, and checkCode starts
 * AuthenticatePhoneByCodeTask. A 10009 reply opens the next screen with the phone number, while
 * onPause drops the observer and leaving the screen cancels the timer.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.AuthenticatePhoneByCodeTask;
import com.elnevan.android.taxi.passenger.task.SendAuthCodeTask;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends MyBaseActivity implements Constant, Handler.Callback {

	/**
	 * 标题
	 */
	private TextView tvTitle;

	/**
	 * 返回按钮
	 */
	private LinearLayout backLayout;

	/**
	 * 返回按钮
	 */
	private Button backBtn;


	/**
	 * 处理多线程问题的handler
	 */
	private Handler handler;

	/**
	 * Returns the Handler built in onCreate with this activity as its callback, so messages sent
	 * to it run handleMessage on the UI thread.
	 */
	@Override
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * 全局单例，全局变量的访问入口
	 */
	private MyApp myApp;

	private static final int REQUEST_LOGINING = 21;

	/**
	 * 等待小菊花
	 */
	private GifView loadindGif;

	/**
	 * 手机号、验证码输入框及获取验证码按钮
	 */
	private ClearEditText phoneNumEdit;
	private ClearEditText verificationEdit;
	private Button verificationBtn;
	/**
	 * 加密后的密码信息
	 */
	private String passwordDesEncrypt;
	/**
	 * 返回验证码的key
	 */
	private String key;
	/**
	 * 倒计时定时器
	 */
	Timer timer = new Timer();
	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	/**
	 * 表示是否已经开始倒计时
	 */
	boolean isRunning = false;
	/**
	 * 倒计时限制时间
	 */
	private int timeLimit = 60;
	/**
	 * 获取验证码时间
	 */
	private int LIMIT_COUNT = 60;

	/**
	 * Runs on the Timer's own thread and switches to the UI thread before touching the button and
	 * the counters. It only counts while isRunning. Starting from 60, the first tick shows "获取中59"
	 * and the sixtieth reaches 0, which resets timeLimit to LIMIT_COUNT, clears isRunning and
	 * re-enables the button as "重新获取".
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isRunning) {
						timeLimit--;
						verificationBtn.setText("获取中" + timeLimit);
						if (timeLimit <= 0) {
							// 倒计时结束恢复倒计时状态，恢复获取验证码按钮状态
							timeLimit = LIMIT_COUNT;
							isRunning = false;
							verificationBtn.setText("重新获取");
							verificationBtn.setEnabled(true);
							verificationBtn.setBackgroundResource(R.drawable.yellow_btn_style);
						}
					}
				}
			});
		}
	};
	/**
	 * 下一步按钮
	 */
	private Button nextBtn;
	/**
	 * 输入的手机号
	 */
	private String phoneNum;
	/**
	 * 输入的密码信息
	 */
	private String passwd;
	InputMethodManager manager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题（背景）
		setContentView(R.layout.forget_password);
		myApp = (MyApp) getApplication();

		handler = new Handler(this);
		findViews();
		setListeners();
		// Ticks every second for the life of the screen, starting one second after onCreate, but
		// they do nothing until a 10002 reply sets isRunning.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 初始化控件，加载视图
	 */
	private void findViews() {

		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		nextBtn = (Button) findViewById(R.id.nextBtn);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		loadindGif = (GifView) findViewById(R.id.loadingGif);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);

		tvTitle.setText(getResources().getString(R.string.forget_password_title));
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);

		// Pre-fills the phone field when a current passenger with a phone number is known.
		Passenger passenger = myApp.getCurPassenger();
		if (passenger != null && passenger.getPhoneNum() != null) {
			phoneNumEdit.setText(passenger.getPhoneNum());
		}
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
	}

	/**
	 * 设置点击事件监听，事件分发监听
	 */
	private void setListeners() {

		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
				// The timer is cancelled so that its thread stops once the screen is left;
				// onDestroy cancels it again.
				timer.cancel();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
				timer.cancel();
			}
		});

		verificationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAuthCode();
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 手机号
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
					return;
				} else {
					// Checks run in the order phone present, phone format, code present, so only
					// the first problem is shown.
					String num = phoneNumEdit.getText().toString();
					// 验证手机号码是否合法
					if (!MyUtil.isValidatePhoneNum(num)) {
						myApp.displayToast("请输入正确格式的手机号");
						return;
					}
					// 验证码
					if (TextUtils.isEmpty(verificationEdit.getText())) {
						myApp.displayToast("请输入您的验证码");
						return;
					} else {
						String code = verificationEdit.getText().toString();
						checkCode(num, code);
					}
				}
			}
		});

	}

	/**
	 * 验证码校验
	 * @param phoneNum
	 * @param code
	 */
	public void checkCode(String phoneNum, String code) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		} else {
			// phoneNum is kept for the 10009 case, which passes it to the next screen; the typed
			// code is kept in key.
			this.phoneNum = phoneNum;
			this.key = code;
			loadindGif.setVisibility(View.VISIBLE);
			showProgressDialog();
			// Both requests share the thread field, so starting one interrupts the other if it is
			// still running.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AuthenticatePhoneByCodeTask(ForgetPasswordActivity.this, phoneNum, code,"forgetPassword", "1"));
			thread.start();
		}
	}

	/**
	 * 发送验证码，向服务器发送手机，从服务器获取验证码
	 */
	public void sendAuthCode() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		} else if (TextUtils.isEmpty(phoneNumEdit.getText())) {
			myApp.displayToast("请输入您的手机号");
			return;
		} else {
			String smstel = phoneNumEdit.getText().toString();
			// 验证手机号码是否合法
			if (!MyUtil.isValidatePhoneNum(smstel)) {
				myApp.displayToast("请输入正确格式的手机号");
				return;
			}
			// The button is disabled at once so that repeated taps cannot send several requests.
			// It is re-enabled by an error reply when no countdown is running, or by the timer
			// when the countdown ends.
			verificationBtn.setEnabled(false);
			loadindGif.setVisibility(View.VISIBLE);
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new SendAuthCodeTask(ForgetPasswordActivity.this, smstel,"forgetPassword", CommEnum.SMType.FORGET_PASSWORD.getValueInt()));
			thread.start();
		}

	}

	Thread thread;
	/**
	 * 网络请求，显示进度框
	 */
	ProgressDialog dialog = null;

	protected void showProgressDialog() {
		this.dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 关闭进度框
	 */
	protected void closeProgressDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	/**
	 * 回显密码（加密）
	 * 
	 * @param password
	 * @return
	 */
	protected String echoPassword(String password) {
		// Returns the hint text unchanged, and otherwise one "·" per character, so "abc" gives
		// "···". password must be non-null, since equals is called on it first.
		String passwordHint = getResources().getString(R.string.password_hint);
		String str = "";
		if (password.equals(passwordHint)) {
			return password;
		}
		for (int i = 0; password != null && i < password.length(); i++) {
			str += "·";
		}
		return str;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered and set to null on pause, so the observer stops with the visible screen.
		// registerContentObservers only registers it again after the next 10002 reply.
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
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 10000 and unknown codes both end a request the same way. They hide the loading gif,
		// close the progress dialog, re-enable the code button only if no countdown is running,
		// and show the text SMresultEnum gives for the code.
		switch (msg.what) {
		case 10000:
			loadindGif.setVisibility(View.INVISIBLE);
			if (!isRunning) {
				verificationBtn.setEnabled(true);
			}
			closeProgressDialog();
			myApp.displayToast(Constant.SMresultEnum.getMsg(10000));
			break;
		case 10002:
			// Starts the countdown and grays out the button; the SMS observer is registered here,
			// so it only listens once a code has been sent.
			myApp.displayToast("验证码已发送");
			loadindGif.setVisibility(View.INVISIBLE);
			isRunning = true;
			verificationBtn.setBackgroundResource(R.color.gray_color);
			verificationBtn.setEnabled(false);
			registerContentObservers();
			break;
		case 10009:
			// On 10009 the screen finishes and ForgetPasswordNextActivity opens with the phone
			// number stored by checkCode.
			closeProgressDialog();
			finish();
			Intent i =new Intent(ForgetPasswordActivity.this,ForgetPasswordNextActivity.class);
			i.putExtra("phoneNum", phoneNum);
			startActivity(i);
			break;
		default:// 其它情况
			closeProgressDialog();
			loadindGif.setVisibility(View.INVISIBLE);
			if (!isRunning) {
				verificationBtn.setEnabled(true);
			}
			myApp.displayToast(Constant.SMresultEnum.getMsg(msg.what));
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that no view consumed hides the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void registerContentObservers() {
		if (null == smsContentObserver) {
			smsContentObserver = new SmsContentServer(this, handler, verificationEdit);
			System.out.println("注册监听短信");
			Uri SMS_INBOX = Uri.parse("content://sms/");
			getContentResolver().registerContentObserver(SMS_INBOX, true, smsContentObserver);
		}
	}

	private SmsContentServer smsContentObserver;

}
