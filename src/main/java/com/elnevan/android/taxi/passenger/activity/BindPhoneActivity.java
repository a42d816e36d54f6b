/*
 * Binds a phone number for a passenger who may arrive with openId, access_token and loginType
 * extras. Requesting an SMS code runs SendAuthCodeTask on a background thread. Results come back
 * as message codes to handleMessage on the main thread, which drives the button countdown, the SMS
 * observer and the dialogs. Submitting phone and code runs AuthenticatePhoneRegisterTask. Code
 * 20002 then starts BindPhoneTask and continues into the 20010 steps, which close the screen,
 * refresh client details and start the location service. A one-second Timer ticks for the
 * activity's life but only counts down while isRunning is set.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.elnevan.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.AuthenticatePhoneByCodeTask;
import com.elnevan.android.taxi.passenger.task.AuthenticatePhoneRegisterTask;
import com.elnevan.android.taxi.passenger.task.BindPhoneTask;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.task.SendAuthCodeTask;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends MyBaseActivity implements Constant,Handler.Callback{
	private static final int REQUEST_LOGINING = 21;
	private TextView tvTitle;
	private Button backBtn;
	private Button nextBtn;
	private LinearLayout backLayout;
	private GifView loadindGif;
	private Button verificationBtn;
	private ClearEditText phoneNumEdit;
	private ClearEditText verificationEdit;
	private String phoneNum;
	private String passwd;
	private String key;

	// InputMethodManager用于隐藏软键盘
	InputMethodManager manager;
	/**
	 * Seconds left in the resend countdown; reset to LIMIT_COUNT when it reaches zero.
	 */
	private int timeLimit = 60;
	private int LIMIT_COUNT=60;
	Timer timer = new Timer();
	/**
	 * Set by message 10002 and cleared by the timer task when the countdown ends; while true,
	 * 10000 and unhandled codes leave the verification button disabled.
	 */
	boolean isRunning = false;
	private MyApp myApp;
	private String passwordDesEncrypt;
	private Handler handler;
	private String loginType;
	private String openId;
	private String access_token;
	/**
	 * Non-null only between message 10002 and the next onPause; the null check in
	 * registerContentObservers keeps it from being registered twice.
	 */
	private SmsContentServer smsContentObserver;


	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	@Override
	public Handler getHandler(){
		return this.handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		myApp = (MyApp)getApplication();
		// Created on the main thread with this activity as callback, so messages sent to it are
		// handled by handleMessage on the UI thread.
		this.handler = new Handler(this);
		Intent intent = getIntent();
		// Without extras, openId, access_token and loginType stay null and are passed as null to
		// BindPhoneTask.
		if(intent.getExtras()!=null){
			this.openId = intent.getExtras().getString("openId");
			this.access_token = intent.getExtras().getString("access_token");
			this.loginType = intent.getExtras().getString("loginType");
		}
		System.out.println("====openId:"+openId);
		System.out.println("====loginType:"+loginType);
		findViews();
		setListeners();

		// The task ticks for the whole life of the timer, and the timer is cancelled by the
		// two back controls or when the activity is destroyed. A cancelled Timer cannot schedule again.
		timer.schedule(task, 1000, 1000);
	}

	private void findViews(){
		tvTitle=(TextView)findViewById(R.id.title);
		backBtn=(Button)findViewById(R.id.btn);
		nextBtn =(Button)findViewById(R.id.nextBtn);
		backLayout=(LinearLayout)findViewById(R.id.backLayout);
		loadindGif = (GifView) findViewById(R.id.loadingGif);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		tvTitle.setText("绑定手机号");
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setListeners(){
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

		verificationBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendAuthCode();
			}

		});


		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: empty phone, phone format, empty code; the first one that
				// fails shows its toast and nothing is sent.
				if (TextUtils.isEmpty((phoneNumEdit.getText()))) {
					myApp.displayToast("请输入您的手机号");
				} else {

					String phoneNum = phoneNumEdit.getText().toString();
					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");
					} else {
						if (TextUtils.isEmpty(verificationEdit.getText())) {
							myApp.displayToast("请输入您的验证码");
						} else {
							String verificationCode = verificationEdit.getText().toString();
							verficationLogin(phoneNum,verificationCode);

						}
					}

				}
			}
		});


	}

	/**
	 * Shared by the three request methods; a new request interrupts any live previous one, but
	 * interrupt only sets the thread's flag, so whether the old task stops depends on that task.
	 */
	Thread thread;

	public void verficationLogin(String phoneNum, String verificationCode){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// The dialog opened here is closed by handleMessage on codes such as 10006, 30023,
			// 20010 or an unhandled code.
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AuthenticatePhoneRegisterTask(BindPhoneActivity.this,
					phoneNum, verificationCode, CommEnum.SMType.REGIST.getValueInt()));
			thread.start();
		}
	}

	public void checkCode(String phoneNum, String verificationCode){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// Stores the phone and code in fields, which verficationLogin and sendAuthCode do not
			// do.
			this.phoneNum = phoneNum;
			this.key = verificationCode;
			loadindGif.setVisibility(View.VISIBLE);
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AuthenticatePhoneByCodeTask(
					BindPhoneActivity.this, phoneNum,
					verificationCode, "forgetPassword", "1"));
			thread.start();
		}
	}

	public void sendAuthCode(){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (TextUtils.isEmpty((phoneNumEdit.getText()))) {
				myApp.displayToast("请输入您的手机号");
			} else {
				String phoneNum = phoneNumEdit.getText().toString();
				if (!MyUtil.isValidatePhoneNum(phoneNum)) {
					myApp.displayToast("请输入正确格式的手机号");
				} else {
					// The button stays disabled until the countdown started by 10002 reaches zero,
					// or until the send fails.
					verificationBtn.setEnabled(false);
					loadindGif.setVisibility(View.VISIBLE);
					if (thread != null && thread.isAlive()) {
						thread.interrupt();
					}
					thread = new Thread(new SendAuthCodeTask(BindPhoneActivity.this,
							phoneNum, "bindPhone", CommEnum.SMType.REGIST.getValueInt()));
					thread.start();
				}
			}
		}
	}

	ProgressDialog dialog = null;
	/**
	 * 显示dialog,表示正在请求
	 */
	protected void showProgressDialog() {
		// Each call creates a new dialog and replaces the field, so closeProgressDialog dismisses
		// only the most recent one.
		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 将dialog关闭
	 */
	protected void closeProgressDialog() {
		// The null check lets this be called more than once for one result, as case 30023 does.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

    /**
     * 密码用·来显示
     */
    protected String echoPassword(String strObj) {
        String password_value = (String) strObj;
        String password_hint = getResources().getString(R.string.password_hint);
        // Any value other than the hint becomes one dot per character, e.g. "abc" gives "···"; the
        // hint itself is returned unchanged.
        if (!password_value.equals(password_hint)) {
            String newStr = "";
            for (int i = 0; password_value != null
                    && i < password_value.length(); i++) {
                newStr = newStr + "·";
            }
            password_value = newStr;
        }
        return password_value;
    }

	/**
	 * Runs on the Timer thread each second and posts to the UI thread, where the views must be
	 * updated. With isRunning set, the first tick shows 59 and the sixtieth brings timeLimit to 0,
	 * which resets it to 60, clears isRunning and re-enables the button with the retry label.
	 */
	TimerTask task = new TimerTask(){

		@Override
		public void run() {
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(isRunning){
						timeLimit -- ;
						verificationBtn.setText("获取中"+timeLimit);
						if(timeLimit <= 0 ){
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

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering and clearing here stops SMS watching once the activity leaves the
		// foreground; a later 10002 registers a fresh observer.
		if(smsContentObserver != null){
			getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver = null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler built with a callback.
		switch(msg.what){
		case 10006:
			myApp.displayToast("输入的验证码错误");
			closeProgressDialog();
			break;
		// Code sent: starts the countdown and begins watching incoming SMS, with verificationEdit
		// handed to the observer.
		case 10002:
			myApp.displayToast("验证码已发送");
			loadindGif.setVisibility(View.INVISIBLE);
			isRunning = true;
			verificationBtn.setBackgroundResource(R.color.gray_color);
			verificationBtn.setEnabled(false);
			registerContentObservers();
			break;
		case 10000:

			loadindGif.setVisibility(View.INVISIBLE);
			// A running countdown keeps the button disabled; the timer task re-enables it when it
			// finishes.
			if(!isRunning){
				verificationBtn.setEnabled(true);
			}
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 30023:
			//失败
			closeProgressDialog();
			myApp.displayToast("绑定授权失败");
			closeProgressDialog();
			break;
		// No break: after BindPhoneTask is started, execution continues into the 20010 steps.
		// myApp.getCurPassenger() must be non-null here.
		case 20002:
			//关联互数互通的id
			new Thread(new BindPhoneTask(
					BindPhoneActivity.this, myApp.getCurPassenger().getId(),
					myApp.getCurPassenger().getPhoneNum(), openId,access_token,loginType)).start();
		case 20010:
			//退出登录页
			closeProgressDialog();
			// finish() only schedules the activity's end, so the steps after it still run.
			finish();
			// 获取用户最新的用户信息

			new Thread(new GetClientDetailTask(BindPhoneActivity.this)).start();
			String servieBdLocation2 = ServiceBdLocation.class.getName();
			// The service is started only when it is not already running.
			if (!myApp.isServiceRunning(servieBdLocation2)) {
				Intent intent2 = new Intent(this, ServiceBdLocation.class);
				startService(intent2);
			}
			break;
		// Any other code closes the dialog, hides the loading animation and shows the message that
		// SMresultEnum maps to the code.
		default:
			closeProgressDialog();
			loadindGif.setVisibility(View.INVISIBLE);
			if(!isRunning){
				verificationBtn.setEnabled(true);
			}
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		return false;
	}

	/**
	 * 触屏事件
	 */
	public boolean onTouchEvent(MotionEvent event) {

		// Reached only for touches no child view consumed; a press hides the soft keyboard for the
		// focused view.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//隐藏软键盘
			if(this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null){
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}

		return super.onTouchEvent(event);
	}


	private void registerContentObservers(){
		if(smsContentObserver == null){
			smsContentObserver = new SmsContentServer(this, handler, this.verificationEdit);
			System.out.println("注册监听短信");
			// notifyForDescendants is true, so changes under any sub-URI of the SMS provider also
			// reach the observer.
			Uri uri = Uri.parse("content://sms/");
			getContentResolver().registerContentObserver(
					uri, true, smsContentObserver);

		}
	}
}
