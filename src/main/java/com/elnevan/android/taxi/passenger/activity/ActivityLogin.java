/*
 * Lets a passenger sign in by phone number and password, by phone number and an SMS code, or
 * through a QQ authorization from the social SDK, and closes itself once a sign-in succeeds. Each
 * button checks its input on the UI thread, then hands the network work to a task run on the one
 * tracked background thread. Task results come back as Message codes to handleMessage, which
 * starts the next step: for password login, the encryption result leads to the login check, then
 * to the client detail fetch and the location service start. The fields phoneNum,
 * passwordDesEncrypt, openId, access_token and thirdLoginType carry state between these steps, so
 * each must be set before the message that reads it arrives. A one-second timer drives the resend
 * countdown on the code button.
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
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.AuthenticatePhoneRegisterTask;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.task.GetThirdLoginInfoCheckTask;
import com.elnevan.android.taxi.passenger.task.SendAuthCodeTask;
import com.elnevan.android.taxi.passenger.task.UserLoginCheckTask;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLogin extends MyBaseActivity implements Constant,Handler.Callback{
	
	private ClearEditText phoneNumEdit,passwordEdit,verificationEdit;
	private ImageView animationImage;
	private TextView tvTitle,forgetPasswordText,registText,registText2;//forgetPasswordText 表示忘记密码
	private LinearLayout weixinLayout,qqLayout,weiboLayout,phoneLayout,passwordLayout,backLayout,verificationLayout;
	private Button passwdLoginBtn,verificationLoginBtn,backBtn,loginBtn,verficaionLoginBtn,verificationBtn;
	
	
	/**
	 * The only background task this screen tracks; each starter interrupts it if it is still alive
	 * before replacing it, and since interrupt only sets the thread's flag, the earlier task stops
	 * only if it checks that flag.
	 */
	Thread thread;
	/**
	 * Set by registerContentObservers after a code is sent and cleared in onPause, so at most one
	 * observer is registered at a time.
	 */
	private SmsContentServer smsContentObserver;
	private MyApp myApp;
	/**
	 * Phone number saved by login so that UserLoginCheck can send it once the encrypted password
	 * is ready.
	 */
	private String phoneNum;
	InputMethodManager manager;
	
	/**
	 * Seconds left in the resend countdown; the timer task counts it down and resets it to
	 * LIMIT_COUNT when it reaches zero.
	 */
	private int timeLimit = 60;
	private int LIMIT_COUNT=60;
	/**
	 * Scheduled in onCreate and cancelled in onDestroy; it ticks every second whether or not a
	 * countdown runs, and isRunning decides whether a tick does anything.
	 */
	Timer timer = new Timer();
	boolean isRunning = false;
	
	/**
	 * Request code passed to the register screen by registText; onActivityResult matches it to
	 * close this screen after a registration.
	 */
	private int SUCCESS_REGISTRT = 100; //注册成功标志
	private static final int REQUEST_LOGINING = 21; //正在登录发送跟随自己的请求
	private GestureDetector gestureDetector;
	private Handler handler;
	/**
	 * Encrypted password read by UserLoginCheck; within this class it is written only through
	 * setPasswordDesEncrypt.
	 */
	private String passwordDesEncrypt;
	
	public  String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}
	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	/**
	 * Returns the handler built in onCreate with this activity as its callback, so messages sent
	 * to it are handled by handleMessage on the main thread.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		myApp = (MyApp) getApplication();
		
		handler = new Handler(this);
		findViews();
		setListeners();
		
		configPlatforms();
		// The first tick comes after one second, then one every second; the TimerTask below
		// decides what each tick does.
		timer.schedule(task, 1000, 1000);
		manager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		gestureDetector = new GestureDetector(this, onGestureListener);
		
	}
	
	private void findViews(){
		tvTitle = (TextView) findViewById(R.id.title);
		
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		
		loginBtn = (Button) findViewById(R.id.loginBtn);
		verficaionLoginBtn = (Button) findViewById(R.id.verficaionLoginBtn);//短信验证码登录
		
		tvTitle.setText(getResources().getString(R.string.login_passwd_title)); //默认用密码登录，标题显示密码登录
		
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
		forgetPasswordText = (TextView) findViewById(R.id.forgetPasswordText);
		registText = (TextView) findViewById(R.id.registText);
		registText2 = (TextView) findViewById(R.id.registText2);
		passwdLoginBtn = (Button) findViewById(R.id.passwdLoginBtn);
		verificationLoginBtn = (Button) findViewById(R.id.verificationLoginBtn);
		passwordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
		verificationLayout = (LinearLayout)findViewById(R.id.verificationLayout);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		qqLayout = (LinearLayout) findViewById(R.id.qqLayout);
		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weiboLayout = (LinearLayout) findViewById(R.id.weiboLayout);
		animationImage = (ImageView) findViewById(R.id.animationImage);
		
		// Prefills the phone field with the saved passenger's number if there is one, otherwise
		// with the SIM's line number; with no saved passenger the field stays empty.
		Passenger curPassenger = myApp.getCurPassenger();
		if(curPassenger!=null){
			if(curPassenger.getPhoneNum()!=null){ //如果本地乘客不为空，获取并设置手机号
				phoneNumEdit.setText(curPassenger.getPhoneNum());
			}else{
				//获取本地手机号码
				TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				System.out.println("获取本地手机号:"+tManager.getLine1Number());
				phoneNumEdit.setText(tManager.getLine1Number()); // 获取本机手机号码
			}
		}
	}
	private void setListeners(){
		
		
		   //qq登录
		   findViewById(R.id.qqLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records the login type before authorizing, because the bind check and the
				// bind-screen intent read thirdLoginType later.
				thirdLoginType = "1";
				login(SHARE_MEDIA.QQ); 
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				finish();
			}
		});
		
		passwdLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoPassword();
			}
		});
		
		verificationLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoVerification();
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure with a toast: phone
				// present, phone format, password present, password pattern.
				if(TextUtils.isEmpty(phoneNumEdit.getText())){
					myApp.displayToast("请输入您的手机号");
				}else{
					String phoneNum = phoneNumEdit.getText().toString();
					if(!MyUtil.isValidatePhoneNum(phoneNum)){
						myApp.displayToast("请输入正确格式的手机号");
					}else{
						if(TextUtils.isEmpty(passwordEdit.getText())){
							myApp.displayToast("请输入您的登录密码");
						}else{
							// Word characters only (ASCII letters, digits, underscore), 6 to 20 of
							// them: "abc12" fails with five characters, while "abc_123" passes.
							String regexPassword = "^[\\w]{6,20}$";
							String password = passwordEdit.getText().toString();
							if(!password.matches(regexPassword)){
								myApp.displayToast("密码必须是6~20位字符");
							}else{
								login(phoneNum,password);
							}
						}
					}
				}
			}
		});
		
		verficaionLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//validate and login
				
				if(TextUtils.isEmpty(phoneNumEdit.getText())){
					myApp.displayToast("请输入您的手机号");
				}else{
					String phoneNum = phoneNumEdit.getText().toString();
					if(!MyUtil.isValidatePhoneNum(phoneNum)){
						myApp.displayToast("请输入正确格式的手机号");
					}else{
						if(TextUtils.isEmpty(verificationEdit.getText())){
							myApp.displayToast("请输入您的验证码");
						}else{
							String verificationCode = verificationEdit.getText().toString();
							verficationLogin(phoneNum,verificationCode);
						}
					}
				}
			}
		});
		
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityLogin.this, ForgetPasswordActivity.class);
				startActivity(i);
				
			}
		});
		
		registText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//注册成功后关闭登录界面
				Intent i = new Intent(ActivityLogin.this, ActivityRegister.class);
				// Uses startActivityForResult so that a successful registration also closes this
				// screen; registText2 opens the same screen without a result, which leaves this
				// screen open.
				startActivityForResult(i, SUCCESS_REGISTRT);
			}
		});
		
		registText2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityLogin.this, ActivityRegister.class);
				startActivity(i);
			}
		});
		
		verificationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//send verifyCode
				sendAuthCode();
			}
		});
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A touch-down that reaches the activity hides the keyboard of the focused view; every
		// event then goes to the gesture detector, whose result is returned.
		if(event.getAction()==MotionEvent.ACTION_DOWN ){
			if(ActivityLogin.this.getCurrentFocus() !=null){
				if(ActivityLogin.this.getCurrentFocus().getWindowToken()!=null){
					manager.hideSoftInputFromWindow(ActivityLogin.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
		}
		
		return gestureDetector.onTouchEvent(event);
	}
	
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only the horizontal distance matters: a rightward fling (x > 0) shows password
			// login, a leftward one shows code login, and zero horizontal distance changes
			// nothing.
			float x = e2.getX() - e1.getX();
			System.out.println("e2:" + e2.getX() + " - e1: " + e1.getX() + " ="+ x);
			float y = e2.getY() - e1.getY();
			if (x > 0) {
				doResult(0);
			} else if (x < 0) {
				doResult(1);
			}
			return true;
		}
	};
	
	/**
	 * Disables the code button before starting SendAuthCodeTask so that repeated taps don't send
	 * again; handleMessage later either starts the countdown or, in its default branch, re-enables
	 * the button when no countdown runs.
	 */
	public void sendAuthCode(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			if(TextUtils.isEmpty(phoneNumEdit.getText())){
				myApp.displayToast("请输入您的手机号");
			}else{
				String phoneNum = phoneNumEdit.getText().toString();
				if(!MyUtil.isValidatePhoneNum(phoneNum)){
					myApp.displayToast("请输入正确格式的手机号");
				}else{
					verificationBtn.setEnabled(false);
					if(thread!=null){
						if(thread.isAlive()){
							thread.interrupt();
						}
					}
					thread = new Thread(new SendAuthCodeTask(ActivityLogin.this,phoneNum,"verficationLogin",CommEnum.SMType.REGIST.getValueInt()));
					thread.start();
				}
			}
		}
	}
	
	/**
	 * First step of password login: it stores the phone, shows the progress dialog and starts
	 * DesEncryptTask on the password; the login check itself waits until handleMessage calls
	 * UserLoginCheck.
	 */
	public void login(String phoneNum, String password) {
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			this.phoneNum = phoneNum;
			showProgressDialog();
			if(thread!=null){
				if(thread.isAlive()){
					thread.interrupt();
				}
			}
			thread = new Thread(new DesEncryptTask(ActivityLogin.this,password,"login"));
			thread.start();
		}
	}
	
	/**
	 * Second step of password login, reached from handleMessage; it passes whatever phoneNum and
	 * passwordDesEncrypt hold at that moment, so both must be set first.
	 */
	public void UserLoginCheck(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			if(thread!=null){
				if(thread.isAlive()){
					thread.interrupt();
				}
			}
			thread = new Thread(new  UserLoginCheckTask(ActivityLogin.this,phoneNum,this.passwordDesEncrypt));
			thread.start();
		}
	}

	/**
	 * Shows the dialog and starts AuthenticatePhoneRegisterTask with the same SMS type value that
	 * sendAuthCode requested.
	 */
	public void verficationLogin(String phoneNum,String verificationCode){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			showProgressDialog();
			if(thread!=null){
				if(thread.isAlive()){
					thread.interrupt();
				}
			}
			thread = new Thread(new AuthenticatePhoneRegisterTask(ActivityLogin.this,phoneNum,verificationCode,CommEnum.SMType.REGIST.getValueInt()));
			thread.start();
		}
	}
	
	/**
	 * Current progress dialog, or null when none is open; closeProgressDialog checks for null and
	 * skips dismissing.
	 */
	ProgressDialog dialog = null; 
	/**
	 * 弹出取消的Progress Dialog
	 */
	protected void showProgressDialog()
	{
		dialog = ProgressDialog.show(ActivityLogin.this, null, "正在发送，请稍后…");
		// Back cancels the dialog, which only dismisses it; the field stays set and the running
		// task goes on, so a later close dismisses it again.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				d.dismiss();
			}
		});
	}
	
	/**
	 * 关闭取消的Progress Dialog
	 */
	protected void closeProgressDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Returns the hint text unchanged, and any other value as a string of the same length made of
	 * dots; for example "abc" becomes three dots.
	 */
	protected String echoPassword(String value){
		 String passwordHint = getResources().getString(R.string.password_hint);
		 if(!value.equals(passwordHint)){
			 String newStr = "";
			 for(int i=0;value!=null&&i<value.length();i++){
				 newStr += "·";
			 }
			 value = newStr;
		 }
		 return value;
	}
	
	/** 注销短信内容观察者 */   
	@Override    
	protected void onPause() {
		super.onPause();
	
        // Nulling the field lets registerContentObservers register a new observer the next time a
        // code is sent.
        if(smsContentObserver!=null){
            getContentResolver().unregisterContentObserver(smsContentObserver);
            smsContentObserver = null;
        }
	}    
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		// Cancelling here stops the ticks that would otherwise keep posting button updates after
		// the screen is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    	// Only the register request from registText is handled; any other result is ignored.
	    	if (requestCode == SUCCESS_REGISTRT) {
	        	if (resultCode == RESULT_OK) {
	                finish();
	            }
	        }
	}
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			
			// The tick runs on the timer's own thread, so the button changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() { 
		         @Override 
		         public void run() { 
		        	 if(isRunning){
		        		 // Example: after a code is sent, timeLimit 60 shows 59 on the first tick;
		        		 // on the sixtieth tick it reaches 0, resets to 60, clears isRunning and
		        		 // re-enables the button.
		        		 timeLimit--;
		        		 verificationBtn.setText("获取中"+timeLimit);
		        		 if(timeLimit<=0){
		        			timeLimit=LIMIT_COUNT;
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
	 * Message codes for the social login flow: the authorization callback sends
	 * WHAT_SUCCESS_TOKEN, and THIRD_LOGIN_NO_TOKEN opens the bind screen.
	 */
	private static final int THIRD_LOGIN_NO_TOKEN = 90001;
	public final int WHAT_SUCCESS_TOKEN = 103;
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 10002:
			// Starts the countdown, keeps the button disabled and registers the SMS observer,
			// which is given the handler and the code field.
			myApp.displayToast("验证码已发送");
			isRunning = true;
			verificationBtn.setBackgroundResource(R.color.gray_color);
			verificationBtn.setEnabled(false);
			registerContentObservers();
			break;
		case 10006:
			myApp.displayToast("输入的验证码错误");
			closeProgressDialog();
			break;
		case 20001:
			closeProgressDialog();
			myApp.displayToast("密码处理错误");
			break;
		case 20000:
			// Encryption has finished, so the flow goes on to the login check; the dialog opened
			// by login stays up.
			UserLoginCheck();// 进行用户登录
			break;
		case 20002: {
			// Login check succeeded: this closes the dialog and the screen, then fetches client
			// details on a new thread and starts the location service.
			closeProgressDialog();
			
			
			finish();
			
			new Thread(new GetClientDetailTask(this)).start();//获取乘客详细信息

			
			//启动定位Service

			String servieBdLocation2 = ServiceBdLocation.class.getName();
			// The service is started only if it is not already running.
			if(!myApp.isServiceRunning(servieBdLocation2)){
				Intent intent = new Intent(this, ServiceBdLocation.class);
				startService(intent);
			}
			break;
		}
		case WHAT_SUCCESS_TOKEN:
			//有了openid和access_Token
			//判断手机号是否绑定,若已经绑定则进行用户登录
			checkThirdLoginBind();
			break;
		case THIRD_LOGIN_NO_TOKEN: { //未绑定手机号，跳转到手机绑定界面
			finish();
			Intent i = new Intent(ActivityLogin.this,BindPhoneActivity.class);
			
			// Hands over the openId and access_token stored by the authorization callback and the
			// thirdLoginType set by the QQ click.
			i.putExtra("openId", openId);
			i.putExtra("access_token", access_token);
			i.putExtra("loginType", thirdLoginType);
			
			startActivity(i);
			break;
		}
		case 20004: { //找到绑定手机号，直接登录
			myApp.displayToast("登录成功");
			closeProgressDialog();
			finish();
			//获取乘客详细信息
			new Thread(new GetClientDetailTask(this)).start();
			
			//启动定位Service
			System.out.println("login -------启动ServiceBdLocation");

			String servieBdLocation = ServiceBdLocation.class.getName();
			if(!myApp.isServiceRunning(servieBdLocation)){
				Intent intent = new Intent(this, ServiceBdLocation.class);
				startService(intent);
			}
			break;
		}
		default:
			// Any other code counts as a failure: it closes the dialog, re-enables the code button
			// unless a countdown runs, and shows the code's message, taken from USresultEnum from
			// 30002 up and from SMresultEnum below that; for example 30005 uses USresultEnum,
			// while 10006 has its own case and never gets here.
			closeProgressDialog();
			if(!isRunning){
				verificationBtn.setEnabled(true);
			}
			if(msg.what>=30002){
				myApp.displayToast(USresultEnum.getMsg(msg.what));
			}else{
				myApp.displayToast(SMresultEnum.getMsg(msg.what));
			}
		}
		return false;
	}
	
	private void setSelectButtonBgByPosition(){

		int w = 100;
		int l = (int)(w/2.0)*2;
		int r = l+animationImage.getWidth();
		r=w;

		int t = animationImage.getTop();
		int b = animationImage.getBottom();
		animationImage.layout(l, t, r, b);
	}
	
	/**
	 * Values that onFling passes to doResult: RIGHT for a rightward fling, LEFT for a leftward
	 * one.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * 根据手势切换页面		
	 * @param action
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			//从左向右滑到密码登录
			gotoPassword();
			break;
		case LEFT:
			//从右向左滑到验证登录
			gotoVerification();
			break;
		default:
			break;
		}

	}
	
	/**
	 * gotoPassword and gotoVerification mirror each other: each highlights one tab, greys the
	 * other, sets the title and shows only its own input row and submit button; the phone field
	 * stays visible in both.
	 */
	public void gotoPassword(){
		passwdLoginBtn.setBackgroundResource(R.drawable.login_menu_select);
		passwdLoginBtn.setTextColor(getResources().getColor(R.color.normal)); 
		verificationLoginBtn.setBackgroundResource(R.drawable.login_menu); 
		verificationLoginBtn.setTextColor(getResources().getColor(R.color.gray_color)); 
		tvTitle.setText(getResources().getString(R.string.login_passwd_title)); //标题显示密码登录
		
		passwordLayout.setVisibility(View.VISIBLE);
		loginBtn.setVisibility(View.VISIBLE); //显示登录按钮
		verificationLayout.setVisibility(View.GONE);
		verficaionLoginBtn.setVisibility(View.GONE);
	}
	
	public void gotoVerification(){
		passwdLoginBtn.setBackgroundResource(R.drawable.login_menu);
		passwdLoginBtn.setTextColor(getResources().getColor(R.color.gray_color)); 
		verificationLoginBtn.setBackgroundResource(R.drawable.login_menu_select); 
		verificationLoginBtn.setTextColor(getResources().getColor(R.color.normal)); 
		tvTitle.setText(getResources().getString(R.string.verfication_passwd_title)); //标题显示验证码登录
		passwordLayout.setVisibility(View.GONE);
		loginBtn.setVisibility(View.GONE); 
		verificationLayout.setVisibility(View.VISIBLE);
		verficaionLoginBtn.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Registers only when no observer exists, so repeated code sends don't stack observers;
	 * notifyForDescendants set to true makes changes under any SMS sub-URI reach it.
	 */
	private void registerContentObservers() {
		//注册短信内容观察者
		if(smsContentObserver==null){
			smsContentObserver = new SmsContentServer(this,handler,verificationEdit);
			System.out.println("注册监听短信");
			Uri smsUri = Uri.parse("content://sms/");   
			this.getContentResolver().registerContentObserver(smsUri, true, smsContentObserver);
		}
    }
	
	/** 
	 * 授权。如果授权成功，则检查第三方账号是否已绑定</br> 
	 */  
	private void login(final SHARE_MEDIA platform) {  
		// Continues only on a completion with a non-empty uid and non-null openid and
		// access_token, by posting WHAT_SUCCESS_TOKEN so that the bind check starts from
		// handleMessage; every other outcome just shows a toast.
		mController.doOauthVerify(ActivityLogin.this, platform, new SocializeListeners.UMAuthListener() {
		

		  @Override
		  public void onStart(SHARE_MEDIA platform) {  
			  Toast.makeText(ActivityLogin.this, "授权开始", Toast.LENGTH_SHORT).show();  
		  }

		  @Override     
		  public void onError(SocializeException e, SHARE_MEDIA platform) { 
			  Toast.makeText(ActivityLogin.this, "授权失败", Toast.LENGTH_SHORT).show();  
		  } 

		  @Override 
		  public void onComplete(Bundle value, SHARE_MEDIA platform) {       
			  myApp.displayToast("授权成功");
			  String uid = value.getString("uid"); 
			  if (!TextUtils.isEmpty(uid)) {
				  //uid不为空，取openid和access_token
				  openId = value.getString("openid");
				  access_token = value.getString("access_token");
				  
				  // If either value is missing, nothing more happens and no failure toast is
				  // shown.
				  if(openId!=null&&access_token!=null){
					   //有了openid和access_Token
						Message msg = new Message();
						msg.what = WHAT_SUCCESS_TOKEN;
						getHandler().sendMessage(msg);
					  
				  }
			  } else {   
				  Toast.makeText(ActivityLogin.this, "授权失败...", Toast.LENGTH_LONG).show();  
			  }  
		  }  

		  @Override
		  public void onCancel(SHARE_MEDIA platform) { 
			  Toast.makeText(ActivityLogin.this, "授权取消", Toast.LENGTH_SHORT).show();  
		  }
   });  
}
	/**
	 * Social service used by configPlatforms, the authorization and getUserInfo; field
	 * initialisation creates it before onCreate configures the platforms.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private void configPlatforms() {    
		// 添加QQ和QZone平台
	    addQQQZonePlatform();   
	    
	    // 添加微信平台
	    addWXPlatform();
	}
	  /** 
	   * 添加QQ和QZone平台支持
	   */  
	 private void addQQQZonePlatform() {   
		 String appId = "YOUR_QQ_APP_ID";
		 String appKey = "YOUR_QQ_APP_KEY";    
		 
		 // 添加QQ支持，并且设置QQ分享内容的target url   
		 UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		 qqSsoHandler.setTargetUrl("http://www.umeng.com");
		 qqSsoHandler.addToSocialSDK();    
		 
		 // 添加QZone平台  
		 QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		 // QZone reuses the QQ app id and key.
		 qZoneSsoHandler.addToSocialSDK();
    }
    
    /**
     * 添加微信平台
     */

    private void addWXPlatform() { 
    	String appId = "YOUR_WX_APP_ID";
    	String appSecret = "YOUR_WX_APP_SECRET";
    	
    	// 添加微信平台   
    	UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
    	wxHandler.addToSocialSDK();
    	
    	//支持微信朋友圈  
    	UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret); 
    	// The second handler uses the same app credentials with circle mode on, so both the chat
    	// target and the circle target are registered.
    	wxCircleHandler.setToCircle(true); 
    	wxCircleHandler.addToSocialSDK();    
    }

	private void getUserInfo(SHARE_MEDIA platform) {
		// Fetches the platform profile and shows it in a toast when the returned map is non-null.
		mController.getPlatformInfo(ActivityLogin.this, platform, new SocializeListeners.UMDataListener() { 
	   

	   @Override
	   public void onStart() {  
	   }  

	   @Override 
	   public void onComplete(int status, Map<String, Object> info) {
		   if(info != null) {
			   Toast.makeText(ActivityLogin.this, info.toString(), Toast.LENGTH_SHORT).show();
	       } 
	   }  
	 }); 
}
	
	/**
	 * Filled by the authorization callback and read by checkThirdLoginBind and the bind-screen
	 * intent.
	 */
	String openId;
	String access_token;
	/**
	 * 检查此openid是否已经绑定
	 */
	public void checkThirdLoginBind(){
		// Reached from handleMessage on WHAT_SUCCESS_TOKEN; it sends openId and thirdLoginType,
		// and handleMessage handles the reply.
		Log.d("TAXI_PASSENGER","checkThirdLoginBind");
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			if(thread!=null){
				if(thread.isAlive()){
					thread.interrupt();
				}
			}
			thread = new Thread(new  GetThirdLoginInfoCheckTask(ActivityLogin.this, openId, thirdLoginType));
			thread.start();
		}
	}
	
	/**
	 * Set to "1" by the QQ button before authorization; the QQ layout is the only third-party
	 * option given a click listener here.
	 */
	String thirdLoginType;
	
}
