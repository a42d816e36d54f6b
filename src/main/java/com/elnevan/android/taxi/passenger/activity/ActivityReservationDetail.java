/*
 * Shows one reservation order, picked by index from the application's cached order list, and
 * offers different actions depending on whether the viewer owns it. onCreate reads the order JSON
 * into fields, decides ownership by comparing passenger ids, sets visibility in freshPreference,
 * fills the views and wires the listeners. Owners see incoming share requests and fellow riders;
 * other viewers get a lookup of whether they already sent a request, plus contact buttons. Network
 * work runs on plain threads or AsyncTasks that report back through the Handler, and handleMessage
 * updates the UI by message code. Child screens return result codes to onActivityResult, and
 * isNeedRefreshRequestList decides whether leaving reports RESULT_OK to the caller.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.ReservationDetailNewRequestView;
import com.elnevan.android.taxi.passenger.im.ActivityFormClient;
import com.elnevan.android.taxi.passenger.receiver.ReceiverAlarm;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CallbackImpl;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.elnevan.android.taxi.passenger.util.TaskCancelHasKnown;
import com.elnevan.android.taxi.passenger.util.TaskDriverAcceptedKnown;
import com.elnevan.android.taxi.passenger.util.TaskIfSendRequestAndReply;
import com.elnevan.android.taxi.passenger.util.TaskQueryShareCarFriends;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback, so the Handler built in onCreate dispatches its messages to
 * handleMessage; getHandler overrides a base-class method and returns that Handler.
 */
public class ActivityReservationDetail extends MyBaseActivity implements
		 Constant, Handler.Callback {
	private MyApp myApp;
	private SharedPreferences prefs;
	private Drawable drawableInComing;
	/**
	 * Share requests built by GetDataTask on its worker thread and read by handleMessage case 701
	 * and by processData; each load replaces it with a fresh list.
	 */
	private ArrayList<HashMap<String,String>> list;
	/**
	 * Fellow riders for this order, filled through setListShareCarFriends;
	 * processDataShareCarFriends treats null and empty alike as no riders.
	 */
	private ArrayList<HashMap<String, String>> listShareCarFriends;
	public ArrayList<HashMap<String, String>> getListShareCarFriends() {
		return listShareCarFriends;
	}
	public void setListShareCarFriends(
			ArrayList<HashMap<String, String>> listShareCarFriends) {
		this.listShareCarFriends = listShareCarFriends;
	}
	/**
	 * Set whenever something changed that the calling list should reload; when leaving through the
	 * return button or the back key it makes the result RESULT_OK.
	 */
	private boolean isNeedRefreshRequestList = false;
	/**
	 * True when the use time is already past; set only in freshPreference.
	 */
	private boolean bOutOfDate = false;
	private Handler handler;
	@Override
	public Handler getHandler() {
		return handler;
	}
	private Button btnReturn;
	private TextView tvTitle;
	private ImageView imageView;
	private TextView tvName;
	private ImageView imageGender;
	private TextView tvType;
	private TextView tvDistance;
	private TextView tvLabel;
	private TextView tvTime;
	private TextView tvDestination;
	private TextView tvCreateTime;
	private TextView tvFromAddr;
	private TextView tvDriverName;
	private TextView tvDriverPhoneNum;
	private TextView tvComment_driver_text;
	private LinearLayout myOrder0;
	private LinearLayout newRequestListContainer;
	private LinearLayout lvRequests;
	private LinearLayout lvShareCarFriends;
	private TextView tvLoadingNewRequest;
	private TextView tvLoadingShareCarFriends;
	private TextView tvSucCount;
	private TextView tvGoodCount;
	private TextView tvBadCount;
	private TextView tvMissCount;
	private TextView tvIsShare;
	private LinearLayout commentFromDriver;
	private TextView tvOutOfDate;
	private Button btnSend;
	private Button btnCancel;
	private Button btnSendMsg;
	private Button btnAlert;
	private LinearLayout contactContainer;
	private Button btnCall;
	private Button btnSMS;
	private Button btnWeixin;
	private CheckBox chkDriverReceived;
	private TextView tvDriverReceivedTitle;
	private LinearLayout driverContainer;
	private LinearLayout shareCarFriendsContainer;
	private RelativeLayout driverDetail;
	private String driverIdStr;
	private String driverName;
	private String driverPhoneNum;
	private String phoneNum;
	private RelativeLayout commentDriver;
	private int passengerId;
	private int newRequestNum;
	private boolean isDriverReceived;
	private boolean isEvaluate;
	private String imageType; 
	private String name; 
	private String type; 
	private String label; 
	/**
	 * Use time as a string of epoch milliseconds; it is parsed with Long.parseLong for the expiry
	 * check and the alarm, and formatted for display.
	 */
	private String time;
	private String fromAddr;
	private String destination;
	private String status;
	private String distance;  
	private String sucCount;
	private String goodCount;
	private String badCount;
	private String missCount;
	private String createTime;
	private String isShare;
	/**
	 * Zero means no driver has taken the order; getValues derives isDriverReceived from it.
	 */
	private int driverId;
	private int reservationOrderId;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int REQUEST_RESERVATION_CANCEL = 101;
	private static final int REQUEST_RESERVATION_REQUESTING = 102;
	private static final int REQUEST_SELECT_REPLY = 104;
	private static final int REQUEST_RESERVATION_REQUEST_DETAIL = 105;
	private static final int REQUEST_RESERVATION_REQUEST_CANCEL = 106;
	/**
	 * Message code that resetNewRequestNumTask sends to the handler after the server accepted the
	 * reset.
	 */
	private static final int RESET_NEW_REQUEST_NUM_SUC = 201;
	private boolean isMyOrder;
	/**
	 * Wait dialog shown while the request state of someone else's order is fetched; null when none
	 * is showing.
	 */
	private ProgressDialog dialog =null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_detail);
		myApp = (MyApp) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler(this);
		// Views are looked up first because freshPreference and setViews both touch them.
		findViews();
		getValues();//取得传过来的值
		// getValues may call finish when the cached list is missing or the JSON is incomplete; the
		// fields are then only partly set, so the rest of setup is skipped.
		if (isFinishing()) {
			return;
		}
		if(passengerId == myApp.getPassengerId()){
			isMyOrder= true;
		}else{
			isMyOrder =false;
		}
		// freshPreference depends on isMyOrder, so ownership is settled first.
		freshPreference();
		setViews();
		setListeners();
		if (isMyOrder) {
			// Only the owner resets the server's new-request counter.
			resetNewRequestNum();
		}

		// For the owner this call does nothing; it only starts a lookup for someone else's order.
		chkIfSentRequestAndReply();
	}
	private void setCancelHasKnownIfExists() {
		// Runs TaskCancelHasKnown on a plain thread; handleMessage calls this when the 1101 result
		// is "E".
		Thread t1 = new Thread(new TaskCancelHasKnown(this,this.reservationOrderId));
		t1.start();
	}
	private void queryShareCarFriends() {
		Thread t1 = new Thread(new TaskQueryShareCarFriends(this,this.reservationOrderId));
		t1.start();
	}
	private void chkIfSentRequestAndReply() {
		// The wait dialog stays up until handleMessage case 1101 calls closeWaitDialog.
		if(!isMyOrder) {//他人的预约单
			showWaitDialog();
			Thread t1 = new Thread(new TaskIfSendRequestAndReply(this, this.reservationOrderId));
			t1.start();
		}
	}
	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取资料，请稍后..");
		// Cancelling the wait dialog, for example with back, closes the whole screen as well as
		// the dialog.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				ActivityReservationDetail.this.finish();
			}
		});
	}
	protected void closeWaitDialog() {
		// The null check and the reset to null let a second call do nothing.
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	private void resetNewRequestNum() {
		// The task's return value is unused; success only shows up as handler message
		// RESET_NEW_REQUEST_NUM_SUC.
		new resetNewRequestNumTask().execute();
	}
	/**
	 * Sets bOutOfDate by comparing the current wall-clock time in milliseconds with the use time,
	 * then applies the visibility rules for ownership, driver acceptance, alert state and expiry.
	 */
	private void freshPreference() {
		//先判断是否过期
		Time currentTime = new Time();
		currentTime.setToNow();
		if (currentTime.toMillis(false) > Long.parseLong(time)){
			bOutOfDate = true;
		}

		// Owner view: cancel replaces send, the request and rider sections are shown, and the
		// driver comment section is hidden. An expired order skips fetching requests and shows the
		// rate-driver row; a live order loads its requests.
		if(isMyOrder){
			btnCancel.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.GONE);
			myOrder0.setVisibility(View.VISIBLE);
			newRequestListContainer.setVisibility(View.VISIBLE);
			shareCarFriendsContainer.setVisibility(View.VISIBLE);
			commentFromDriver.setVisibility(View.GONE);
			if(bOutOfDate){
				commentDriver.setVisibility(View.VISIBLE);
				tvLoadingNewRequest.setText("暂无拼车请求");
				tvLoadingNewRequest.setVisibility(View.VISIBLE);
			}else{
				reloadRequest();
			}
			reloadCarFriends();
			
			// The alert fires 30 minutes (1,800,000 ms) before use, so the button is disabled once
			// that point has passed: at 10:00 with use time 10:20, 10:00 plus 30 minutes is 10:30,
			// later than 10:20, so it is disabled; a use time of 11:00 leaves it enabled.
			if(currentTime.toMillis(false) + 30 * 60 * 1000 > Long.parseLong(time))//如果不到半个小时
				btnAlert.setEnabled(false);
		} 
		// A driver has accepted; only the owner sees the driver section and the alert button, and
		// TaskDriverAcceptedKnown is started on its own thread.
		if (isDriverReceived) {
			chkDriverReceived.setChecked(true);
			if(isMyOrder){
				driverContainer.setVisibility(View.VISIBLE);
				btnAlert.setVisibility(View.VISIBLE);
				Thread t1 = new Thread(new TaskDriverAcceptedKnown(this, this.reservationOrderId));
				t1.start();
			}
		} else {
			// Without a driver the checkbox and its title are hidden for every viewer.
			chkDriverReceived.setChecked(false);
			chkDriverReceived.setVisibility(View.GONE);
			tvDriverReceivedTitle.setVisibility(View.GONE);
		}
		// The button text reflects whether an alarm flag is stored in preferences for this order.
		if (isSetAlert()) {
			btnAlert.setText("取消提醒");
		} else {
			btnAlert.setText("设置提醒");
		}
		if(time == null){
			myApp.displayToast("获取用车时间失败，请稍候再试！");
			finish();
		}else if(bOutOfDate){
			tvOutOfDate.setVisibility(View.VISIBLE);
		}else{
			tvOutOfDate.setVisibility(View.GONE);
		}
		
	}
	private void getValues() {
		// The index arrives as a string extra and points into myApp.getReservationOrders(); opt
		// returns null for an index out of range, and the following getInt then throws a
		// NullPointerException, which the second catch turns into a toast and finish.
		int index = Integer.parseInt(getIntent().getStringExtra("reservation_order_index"));//取得index
		if(myApp.getReservationOrders() == null){
			this.finish();
		}else{
			JSONObject obj = (JSONObject) myApp.getReservationOrders().opt(index);
			try {
				reservationOrderId = obj.getInt("orderId");
				passengerId = Integer.parseInt((obj.getJSONObject("passenger").getString("id")));
				// imageType and label are optional and stay null when absent; setViews then falls
				// back to a gender placeholder for the avatar.
				if(obj.getJSONObject("passenger").has("imageType"))
					imageType = obj.getJSONObject("passenger").getString("imageType"); 
				name = obj.getJSONObject("passenger").getString("name"); 
				type = obj.getJSONObject("passenger").getString("type"); 
				distance = obj.getJSONObject("passenger").getString("distance");
				if(obj.getJSONObject("passenger").has("label"))
					label = obj.getJSONObject("passenger").getString("label"); 
				createTime = obj.getString("createTime");
				time = obj.getString("useTime");
				fromAddr = obj.getString("fromAddr");
				destination = obj.getString("destination");
				status = obj.getString("status");
				sucCount =obj.getJSONObject("passenger").getString("successCount");
				goodCount =obj.getJSONObject("passenger").getString("goodCount");
				badCount =obj.getJSONObject("passenger").getString("badCount");
				missCount =obj.getJSONObject("passenger").getString("missCount");
				isShare =obj.getString("isShare");
				driverId =obj.getInt("driverId");
				// When driverId is 0 the driver name and phone are not read, so driverName and
				// driverPhoneNum stay null.
				isDriverReceived = (driverId !=0);
				isEvaluate = obj.getBoolean("isEvaluate");
				if(isDriverReceived){
					driverIdStr =obj.getString("driverId");
					driverName =obj.getString("driverName");
					driverPhoneNum =obj.getString("driverPhoneNum");
				}
				newRequestNum =Integer.parseInt(obj.getString("newRequestNum"));
				phoneNum =obj.getJSONObject("passenger").getString("phoneNum");
			} catch (JSONException e) {
				e.printStackTrace();
				myApp.displayToast("该用户信息不完整");
				finish();
			} catch(NullPointerException e){
				e.printStackTrace();
				myApp.displayToast("该用户信息不完整");
				finish();
			}
		}
	}
	private void setViews() {
		tvTitle.setText("约车详情");
		
		// 初始化图片
		if (imageType != null && !imageType.equals("")) {
			// The avatar URL is the photo directory plus passenger id, "." and imageType, so id 42
			// with "jpg" ends in "42.jpg"; without an image type a male or female placeholder is
			// chosen from the type code.
			String imageUrl = getResources().getString(R.string.passenger_photo_dir_url) + passengerId + "." + imageType;
			// The returned drawable is shown at once; when the load finishes with a non-null image
			// it also replaces drawableInComing, which the chat buttons hand to myApp.
			drawableInComing = AsyncImageLoader.getInstance().loadDrawable(imageUrl, new CallbackImpl(imageView) {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					super.imageLoaded(imageDrawable);
					if (imageDrawable != null) {
						drawableInComing = imageDrawable;
					}
				}
			});
		} else {
			if (MyUtil.isMale(type)) {
				drawableInComing = getResources().getDrawable(R.drawable.male);
			} else {
				drawableInComing = getResources().getDrawable(R.drawable.female);
			}
		}
		imageView.setImageDrawable(drawableInComing);
		
		tvName.setText(name);
		if (MyUtil.isMale(type))
			imageGender.setImageDrawable(getResources().getDrawable(R.drawable.icon_boy));
		else
			imageGender.setImageDrawable(getResources().getDrawable(R.drawable.icon_girl));
		tvType.setText(MyUtil.reverseTypeToTxtFromCode(type));
		tvDistance.setText(distance+"米");
		tvLabel.setText(label);
		tvTime.setText(myApp.formatTime2(time));
		tvFromAddr.setText(fromAddr);
		tvCreateTime.setText(myApp.formatTime3(createTime));
		tvDestination.setText(destination);
		tvSucCount.setText(sucCount);
		tvGoodCount.setText(goodCount);
		tvBadCount.setText(badCount);
		tvMissCount.setText(missCount);
		// isShare holds the text "true" for yes; any other value shows as no.
		tvIsShare.setText(isShare.equals("true")?"是":"否");		
		if(isDriverReceived){
			tvDriverName.setText(driverName);
			tvDriverPhoneNum.setText(driverPhoneNum);
		}
	}
	private void setListeners() {
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving with RESULT_OK only when something changed lets the caller skip a reload
				// otherwise.
				if(isNeedRefreshRequestList)
					setResult(RESULT_OK);
				finish();
			}
		});
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the fourth account entry is "00", the account screen opens instead of the
				// request dialog, matching the toast that asks the user to pick a label.
				if (myApp.getAccount()[3].equals("00")) {
					myApp.displayToast("请选择您的标签！");
					Intent i = new Intent(ActivityReservationDetail.this,ActivityAccount.class);
					startActivity(i);
				} else {
					showOneSentenceDialog();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		btnAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored preference flag decides the toggle; cancelling goes through
				// myApp.cancelAlert, setting goes through setAlert.
				if (isSetAlert()) {
					myApp.displayToast("提醒已取消");
					myApp.cancelAlert(reservationOrderId);
					btnAlert.setText("设置提醒");
				} else {
					myApp.displayToast("提醒已设置，将在用车前30分钟提醒您");
					setAlert();
					btnAlert.setText("取消提醒");
				}
			}
		});
		driverDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled on click so repeated taps do not open several detail screens; onResume
				// enables it again, and commentDriver follows the same pattern.
				driverDetail.setEnabled(false);
				Intent i = new Intent(ActivityReservationDetail.this, ActivityDriverDetail2.class);
				i.putExtra("driver_id", driverId);
				startActivity(i);
			}
		});
		// Rating is wired only while isEvaluate is false; an evaluated order just shows the label,
		// and its row gets no listener.
		if (!isEvaluate) {
			tvComment_driver_text.setText("评价司机");
			commentDriver.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commentDriver.setEnabled(false);
					Intent i = new Intent(ActivityReservationDetail.this, ActivityScoreReservation.class);
					i.putExtra("orderId", reservationOrderId);
					i.putExtra("driver_id", driverId);
					i.putExtra("time", time);
					i.putExtra("from_addr", fromAddr);
					i.putExtra("to_addr", destination);

					startActivity(i);
				}
			});
		} else {
			tvComment_driver_text.setText("该订单已评价");
		}
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//电话
				Uri uri = Uri.parse("tel:" + phoneNum);
				// ACTION_CALL dials at once instead of opening the dialer, and Android requires
				// the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, uri); 
				startActivity(intent);//直接拨打
			}
		});
		btnSMS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myApp.showSMS(phoneNum, "您好，一块儿拼车？");
			}
		});
		btnWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both chat buttons open the same chat screen with the same extras; the avatar
				// travels through myApp rather than the intent, and the own user id is the second
				// account entry (sent elsewhere as phone_num) with "p" appended.
				myApp.setDrawableInComing(drawableInComing);
				Intent intent = new Intent(ActivityReservationDetail.this, ActivityFormClient.class);
				intent.putExtra("THE_OTHER_USER_NICKNAME", name);
				intent.putExtra("USERID", myApp.getAccount()[1]+"p");
				intent.putExtra("THE_OTHER_USER_USERNAME", phoneNum);
				intent.putExtra("THE_OTHER_USER_USERTYPE", "1");
				intent.putExtra("THE_OTHER_USER_USERID", passengerId);
				startActivity(intent);
			}
		});
		btnSendMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myApp.setDrawableInComing(drawableInComing);
				Intent intent = new Intent(ActivityReservationDetail.this, ActivityFormClient.class);
				intent.putExtra("THE_OTHER_USER_NICKNAME", name);
				intent.putExtra("USERID", myApp.getAccount()[1]+"p");
				intent.putExtra("THE_OTHER_USER_USERNAME", phoneNum);
				intent.putExtra("THE_OTHER_USER_USERTYPE", "1");
				intent.putExtra("THE_OTHER_USER_USERID", passengerId);
				startActivity(intent);
			}
		});
	}
	protected void showOneSentenceDialog() {
		LayoutInflater inflater = getLayoutInflater();// 得到LayoutInflater 的一个实例.
		View layout = inflater.inflate(R.layout.one_sentence_dialog,
				(ViewGroup) findViewById(R.id.dialog));// 得到该对话框的view,用于下面setView(view).
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.one_sentence_dialog_title));
		builder.setView(layout);
		final EditText etContent = (EditText) layout.findViewById(R.id.et_content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String content = etContent.getText().toString();
				// Input must be non-empty and at least five characters after trimming, so "  abc
				// " trims to three characters and is rejected; the untrimmed text is what is
				// passed to ActivityReservationRequesting.
				if (content != null && !content.equals("")) {
					if (content.trim().length() < 5) {
						// setDialogVisible is called with true on rejected input and with false
						// before every dismiss.
						myApp.setDialogVisible(dialog, true);
						myApp.displayToast("不能少于5个字！");
					} else {
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
						Intent i = new Intent(ActivityReservationDetail.this, ActivityReservationRequesting.class);
						i.putExtra("reservation_id", reservationOrderId);
						i.putExtra("request_one_sentence", content);
						startActivityForResult(i, REQUEST_RESERVATION_REQUESTING);
					}
				} else {
					myApp.displayToast("请输入一句话！");
					myApp.setDialogVisible(dialog, true);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	protected void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定取消？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				// The cancellation itself happens in ActivityReservationCancel, whose result comes
				// back under REQUEST_RESERVATION_CANCEL.
				Intent i = new Intent(ActivityReservationDetail.this, ActivityReservationCancel.class);
				i.putExtra("reservation_id", reservationOrderId);
				startActivityForResult( i, REQUEST_RESERVATION_CANCEL);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void findViews() {
		btnReturn = (Button) findViewById(R.id.btn);
		tvTitle = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.image);
		tvName = (TextView) findViewById(R.id.name);
		imageGender = (ImageView) findViewById(R.id.icon_gender);
		tvType = (TextView) findViewById(R.id.type);
		tvDistance = (TextView) findViewById(R.id.distance);
		tvLabel = (TextView) findViewById(R.id.label);
		tvTime = (TextView) findViewById(R.id.time);
		tvDestination = (TextView) findViewById(R.id.destination);
		tvComment_driver_text = (TextView) findViewById(R.id.comment_driver_text);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSendMsg = (Button) findViewById(R.id.btn_send_msg);
		chkDriverReceived = (CheckBox) findViewById(R.id.chk_driver_received);
		tvDriverReceivedTitle = (TextView) findViewById(R.id.driver_received_title);
		btnAlert = (Button) findViewById(R.id.btn_alert);
		driverContainer = (LinearLayout) findViewById(R.id.driver_container);
		driverDetail = (RelativeLayout) findViewById(R.id.driver_detail);
		commentDriver = (RelativeLayout) findViewById(R.id.comment_driver);
		tvCreateTime = (TextView) findViewById(R.id.create_time);
		tvFromAddr = (TextView) findViewById(R.id.from_addr);
		tvDriverName = (TextView) findViewById(R.id.driver_name);
		tvDriverPhoneNum = (TextView) findViewById(R.id.driver_phone_num);
		myOrder0 = (LinearLayout) findViewById(R.id.my_order_0);
		lvRequests = (LinearLayout) findViewById(R.id.lv_requests);
		lvShareCarFriends = (LinearLayout) findViewById(R.id.lv_share_car_friends);
		tvLoadingNewRequest = (TextView) findViewById(R.id.tv_loading_new_requests);
		tvLoadingShareCarFriends = (TextView) findViewById(R.id.tv_loading_share_car_friends);
		tvSucCount = (TextView) findViewById(R.id.suc_num);
		tvGoodCount = (TextView) findViewById(R.id.good_num);
		tvBadCount = (TextView) findViewById(R.id.bad_num);
		tvMissCount = (TextView) findViewById(R.id.miss_num);
		tvIsShare = (TextView) findViewById(R.id.is_share);
		shareCarFriendsContainer =  (LinearLayout) findViewById(R.id.share_car_friends_container);
		commentFromDriver = (LinearLayout) findViewById(R.id.comment_from_driver);
		tvOutOfDate = (TextView) findViewById(R.id.tv_out_of_date);
		contactContainer = (LinearLayout) findViewById(R.id.contact_container);
		newRequestListContainer = (LinearLayout) findViewById(R.id.new_request_list_container);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnSMS = (Button) findViewById(R.id.btn_sms);
		btnWeixin = (Button) findViewById(R.id.btn_weixin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2101 is passed on to the caller unchanged, the order's alarm is cancelled
		// and the screen finishes; finish does not return, so the SMS to the accepting driver is
		// still composed afterwards when a driver phone number is known.
		if (requestCode == REQUEST_RESERVATION_CANCEL) {
			if (resultCode == 2101) {
				setResult(2101);
				isNeedRefreshRequestList = true;
				myApp.cancelAlert(reservationOrderId);
				finish();
				
				if(driverPhoneNum != null){//发短信给司机
					myApp.showSMS(driverPhoneNum, "您好，很抱歉，因行程安排冲突，本人已取消" + myApp.formatTime3(time) + "的约车，有机会再次约您，谢谢！");
				}
			} else {
				myApp.displayToast("取消失败，请稍候重试！");
			}
		} else if (requestCode == REQUEST_RESERVATION_REQUESTING) {
			// 701 marks the request as sent and disables the button; 702 and 703 only show a
			// toast, and any other code is ignored.
			if (resultCode == 701) {
				btnSend.setEnabled(false);
				btnSend.setText(getResources().getString(R.string.already_sent_share_request));
			} else if (resultCode == 703) {
				myApp.displayToast("发送失败，请稍候再试！");
			} else if (resultCode == 702) {
				myApp.displayToast("网络异常，请稍候再试！");
			}
		} else if (requestCode == REQUEST_RESERVATION_REQUEST_DETAIL){
			// When a request detail screen reports RESULT_OK, both lists reload and the caller is
			// told to refresh.
			if (resultCode == RESULT_OK) {
				reloadRequest();
				reloadCarFriends();
				isNeedRefreshRequestList = true;
			}
		} else if(requestCode == REQUEST_RESERVATION_REQUEST_CANCEL){
			// 804 from the reply screen locks the send button and reloads riders; any other code
			// shows a toast and still reloads riders.
			if(resultCode == 804){
				reloadCarFriends();
				btnSend.setText(getResources().getString(R.string.I_already_canceled_reservation_request));
				btnSend.setEnabled(false);
				isNeedRefreshRequestList = true;
			}else{
				myApp.displayToast("取消失败，请稍候重试！");
				reloadCarFriends();
			}
		}
	}
	/**
	 * Shows the loading text, hides the old list and queries on a new thread; the list is redrawn
	 * when handleMessage receives 3101, while 3102 and 3103 show a failure text.
	 */
	private void reloadCarFriends() {
		tvLoadingShareCarFriends.setText("正在加载一块儿拼车的人…");
		tvLoadingShareCarFriends.setVisibility(View.VISIBLE);
		lvShareCarFriends.setVisibility(View.GONE);
		queryShareCarFriends();
	}
	private void reloadRequest() {
		tvLoadingNewRequest.setText("正在加载拼车请求…");
		lvRequests.setVisibility(View.GONE);
		tvLoadingNewRequest.setVisibility(View.VISIBLE);
		// Each call starts a new GetDataTask, whose outcome comes back as handler message 701 or
		// 703.
		new GetDataTask().execute();
	}

	protected void setAlert() {
		String alertContent = "距离您的约车用车时间还有30分钟\n"
				+ "用车时间："
				+ myApp.formatTime3(time)
				+ "\n"
				+ "出发地：" + fromAddr + "\n" + "目的地：" + destination + "\n"
				+ "接单司机：" + driverName + "\n" + "接单司机手机："
				+ driverPhoneNum;

		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(),
				ReceiverAlarm.class);
		intent.putExtra("alarm_content", alertContent);
		intent.putExtra("alarm_reservation_id", reservationOrderId);
		// Using the order id as request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per
		// order, so setting the alert again updates its extras, and AlarmManager.set replaces the
		// earlier alarm for that PendingIntent.
		int requestCode = reservationOrderId;
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				getApplicationContext(), requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The trigger is 30 minutes before use: a use time of 1,800,000,000 ms triggers at
		// 1,798,200,000 ms, and RTC_WAKEUP wakes the device at that wall-clock time.
		Time time1 = new Time();
		time1.set(Long.parseLong(time));
		// 用车前30分钟提醒
		long triggerAtTime = time1.toMillis(false) - 30 * 60 * 1000L;
		System.out.println("triggerAtTime:" + time1.format2445());
		alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendIntent);

		// The preference stores the order id under a per-order key, so isSetAlert can see the
		// alarm after the screen is reopened.
		Editor editor = prefs.edit();
		editor.putInt("ALERM_ERSERVATION_ID_" + reservationOrderId,
				reservationOrderId);
		editor.commit();
	}

	private boolean isSetAlert() {
		int alertReservationId = prefs.getInt("ALERM_ERSERVATION_ID_"
				+ reservationOrderId, 0);
		// Any stored value other than the default 0 counts as set, so an order id of 0 would
		// always read as not set.
		if (alertReservationId == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Loads share requests for the owner's order. Nothing comes back through onPostExecute: the
	 * parsed rows go into the shared list field and the outcome is posted as a handler message.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>> {
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {
			// list is replaced before the request, so a failed load leaves it empty instead of
			// holding stale rows.
			list = null;
			list = new ArrayList<HashMap<String,String>>();
			HttpClient httpclient = new DefaultHttpClient();
			String url =getResources().getString(R.string.reservation_new_requests_url);
			// The query carries the account phone number, an MD5 of the stored password, the
			// passenger id and the order id; the log line masks the password value.
			url+="?phone_num="+myApp.getAccount()[1];
			url+="&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
			url+="&passenger_id="+myApp.getPassengerId();
			url+="&reservation_order_id=" + reservationOrderId;
			Log.d("TAXI_PASSENGER", "url:"+url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// 703 is the default outcome; only a response that parsed as a JSON array switches it
			// to 701, so "error", "forbidden", a null body or any exception all end as 703.
			msg.what = 703;
			try {
				// Create a response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER","response text:"+response);
				if (response != null) {
					response = response.trim();
					if (response.equals("error")) {

					} else if (response.equals("forbidden")) {

					} else {
						JSONArray array = new JSONArray(response);
						for (int i = 0; array != null && array.length() > 0
								&& i < array.length(); i++) {
							// Each element is one comma-separated string split by position:
							// relation id, passenger id, image type, name, type, distance,
							// sentence and an optional label. "7,42,,n,1,500,hi" gives seven
							// fields and an empty image type, so no "image_type" key is stored and
							// the label is "".
							String [] strArray = array.opt(i).toString().split(",");
							
							HashMap<String,String> detailMap = new HashMap<String,String>();
							detailMap.put("relation_p2p_id", strArray[0]);
							detailMap.put("passenger_id", strArray[1]);
							if(strArray[2] !=null && !strArray[2].equals("")){
								detailMap.put("image_type", strArray[2]);
							}
							detailMap.put("name", strArray[3]);
							detailMap.put("type", strArray[4]);
							detailMap.put("distance", strArray[5]);
							detailMap.put("one_sentence", strArray[6]);
							if(strArray.length == 8 && strArray[7] != null && !strArray.equals("")){
								detailMap.put("label", strArray[7]);
							}else{
								detailMap.put("label", "");
							}
							list.add(detailMap);
							}
						msg.what = 701;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block posts the message on every path, including the early returns
				// in each catch, so the loading text is always replaced.
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * Tells the server to reset the order's new-request counter; failures are only printed and
	 * produce no message.
	 */
	private class resetNewRequestNumTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>> {
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url =getResources().getString(R.string.reservation_reset_new_requests_num_url);
			url+="?phone_num="+myApp.getAccount()[1];
			url+="&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
			url+="&reservation_order_id=" + reservationOrderId;
			Log.d("TAXI_PASSENGER", "url:"+url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			try {
				// Create a response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER","response text:"+response);
				if (response != null) {
					response = response.trim();
					if (response.equals("error")) {

					} else if (response.equals("forbidden")) {

					} else {
						// Any response other than "error" or "forbidden" counts as success.
						Message msg = new Message();
						msg.what = RESET_NEW_REQUEST_NUM_SUC;
						handler.sendMessage(msg);
						Log.i("TAXI_PASSENGER", "reset new request num success ....");
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * Runs on the main thread, because the Handler was created there in onCreate, so every case
	 * can touch views. Returning false lets the Handler also run its own handleMessage, which does
	 * nothing by default.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 51 and 9001 only mark the caller's list for refresh, as the reset-success case does.
		case 51:
			isNeedRefreshRequestList = true;
			break;
		case RESET_NEW_REQUEST_NUM_SUC:
			isNeedRefreshRequestList = true;
			break;
		case 701:
			// list is the one filled by the latest GetDataTask; when it is empty the loading text
			// turns into a no-requests notice.
			if (list.size() == 0) {
				tvLoadingNewRequest.setText("暂无拼车请求");
				tvLoadingNewRequest.setVisibility(View.VISIBLE);
			} else {
				processData();
				tvLoadingNewRequest.setVisibility(View.GONE);
				lvRequests.setVisibility(View.VISIBLE);
			}
			break;
		case 703:
			tvLoadingNewRequest.setText("加载拼车请求失败，请稍候再试！");
			break;
		case 1101:
			// The Bundle is final because the "B" branch's listener reads request_p2p_id from it
			// later, at click time.
			final Bundle msgDate = msg.getData();
			String rs = msgDate.getString("query_if_sent_request_and_reply_result");
			// The result letter chooses the send button's state: "A" and "F" share a branch, "B"
			// turns the button into a withdraw action that opens the reply screen with "D" and
			// shows the contact buttons, and "E" also starts TaskCancelHasKnown. An unrecognised
			// letter leaves the button unchanged.
			if( rs.equals("A") || rs.equals("F")){
				btnSend.setEnabled(false);
				btnSend.setText(getResources().getString(R.string.already_sent_share_request));
				isNeedRefreshRequestList = true;
			} else if(rs.equals("B")) {
				isNeedRefreshRequestList = true;
				btnSend.setText(getResources().getString(R.string.cancel_reservation_request));
				btnSend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int requestP2pId = msgDate.getInt("request_p2p_id");
						replyToRequest(requestP2pId, "D");
					}
				});
				contactContainer.setVisibility(View.VISIBLE);
				btnSendMsg.setVisibility(View.GONE);
			} else if (rs.equals("C")) {
				btnSend.setEnabled(false);
				btnSend.setText("已拒绝您的申请");
				isNeedRefreshRequestList = true;
			} else if (rs.equals("D")) {
				btnSend.setEnabled(false);
				btnSend.setText(getResources().getString(R.string.I_already_canceled_reservation_request));
				isNeedRefreshRequestList = true;
			} else if (rs.equals("E")) {
				btnSend.setEnabled(false);
				btnSend.setText(getResources().getString(R.string.the_other_already_canceled_reservation_request));
				setCancelHasKnownIfExists();
				isNeedRefreshRequestList = true;
			}
			// Reached after each branch, including an unrecognised letter, so the wait dialog from
			// chkIfSentRequestAndReply closes.
			closeWaitDialog();
			break;
		case 3101:
			processDataShareCarFriends();
			break;
		case 3102:
		case 3103:
			tvLoadingShareCarFriends.setText("加载一块儿拼车的人失败！");
			break;
		case 9001:
			isNeedRefreshRequestList = true;
			break;
		}
		return false;
	}
	private void processDataShareCarFriends(){
		// Existing rows are removed first so a reload does not append duplicates.
		lvShareCarFriends.removeAllViews();
		if(!(listShareCarFriends == null) &&! (listShareCarFriends.size() == 0)) {
			tvLoadingShareCarFriends.setVisibility(View.GONE);
			lvShareCarFriends.setVisibility(View.VISIBLE);
			for (int i = 0; i < listShareCarFriends.size(); i++) {
				ReservationDetailNewRequestView view = new ReservationDetailNewRequestView(this);
				String imageType = listShareCarFriends.get(i).get("image_type");
				if (imageType != null && !imageType.equals("")) {
					String url = myApp.getResources().getString(R.string.passenger_photo_dir_url) + listShareCarFriends.get(i).get("passenger_id") + "." + imageType;
					view.getImage().setImageDrawable(AsyncImageLoader.getInstance().loadDrawable(url, new CallbackImpl(view.getImage())));
				} else {
					if (MyUtil.isMale(listShareCarFriends.get(i).get("type"))) {
						view.getImage().setImageDrawable(getResources().getDrawable(R.drawable.male));
					} else {
						view.getImage().setImageDrawable(getResources().getDrawable(R.drawable.female));
					}
				}

				view.setName(listShareCarFriends.get(i).get("name"));
				if (MyUtil.isMale(listShareCarFriends.get(i).get("type")))
					view.getGenderImage().setImageDrawable(getResources().getDrawable(R.drawable.icon_boy));
				else
					view.getGenderImage().setImageDrawable(getResources().getDrawable(R.drawable.icon_girl));
				view.setType(MyUtil.reverseTypeToTxtFromCode(listShareCarFriends.get(i).get("type")));
				// Distance gets a meter suffix unless it is the literal unknown marker, so "500"
				// shows as "500米".
				if (!listShareCarFriends.get(i).get("distance").equals("未知")) {
					view.setDistance(listShareCarFriends.get(i).get("distance") + "米");
				} else {
					view.setDistance(listShareCarFriends.get(i).get("distance"));
				}
				view.setLabel(listShareCarFriends.get(i).get("label"));
				view.setOneSentence(listShareCarFriends.get(i).get("one_sentence"));
				
				// index is copied into a final local so each row's listener opens the detail for
				// its own relation_p2p_id.
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showCarFriendsDetail(Integer.parseInt(listShareCarFriends.get(index).get("relation_p2p_id")));
					}
				});
				
				lvShareCarFriends.addView(view);
				// A one-pixel gray TextView follows each row as a divider.
				TextView tvSeparate = new TextView(this);
				tvSeparate.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT , 1));
				tvSeparate.setBackgroundColor(Color.GRAY);
				lvShareCarFriends.addView(tvSeparate);
			}
		}else {
			tvLoadingShareCarFriends.setText("暂无一块儿拼车的人！");
			tvLoadingShareCarFriends.setVisibility(View.VISIBLE);
			lvShareCarFriends.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds rows the same way as processDataShareCarFriends but over list; handleMessage calls it
	 * only when list is non-empty, and a row's click reads list at click time.
	 */
	private void processData(){
		lvRequests.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ReservationDetailNewRequestView view = new ReservationDetailNewRequestView(this);
			String imageType = list.get(i).get("image_type");
			if (imageType != null && !imageType.equals("")) {
				String url = myApp.getResources().getString(R.string.passenger_photo_dir_url) + list.get(i).get("passenger_id") + "." + imageType;
				view.getImage().setImageDrawable(AsyncImageLoader.getInstance().loadDrawable(url, new CallbackImpl(view.getImage())));
			} else {
				if (MyUtil.isMale(list.get(i).get("type"))) {
					view.getImage().setImageDrawable(getResources().getDrawable(R.drawable.male));
				} else {
					view.getImage().setImageDrawable(getResources().getDrawable(R.drawable.female));
				}
			}
			view.setName(list.get(i).get("name"));
			if (MyUtil.isMale(list.get(i).get("type")))
				view.getGenderImage().setImageDrawable(getResources().getDrawable(R.drawable.icon_boy));
			else
				view.getGenderImage().setImageDrawable(getResources().getDrawable(R.drawable.icon_girl));
			view.setType(MyUtil.reverseTypeToTxtFromCode(list.get(i).get("type")));
			if (!list.get(i).get("distance").equals("未知")) {
				view.setDistance(list.get(i).get("distance") + "米");
			} else {
				view.setDistance(list.get(i).get("distance"));
			}
			view.setLabel(list.get(i).get("label"));
			view.setOneSentence(list.get(i).get("one_sentence"));
			
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCarFriendsDetail(Integer.parseInt(list.get(index).get("relation_p2p_id")));
				}
			});
			
			lvRequests.addView(view);
			TextView tvSeparate = new TextView(this);
			tvSeparate.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT , 1));
			tvSeparate.setBackgroundColor(Color.GRAY);
			lvRequests.addView(tvSeparate);
		}
	}
	private void showCarFriendsDetail(int requestP2pId) {
		Intent i = new Intent(ActivityReservationDetail.this, ActivityReservationRequestDetail.class);
		i.putExtra("request_p2p_id", requestP2pId);
		startActivityForResult(i, REQUEST_RESERVATION_REQUEST_DETAIL);
	}
	/**
	 * The id is narrowed to int for the extra; the result returns under
	 * REQUEST_RESERVATION_REQUEST_CANCEL and is checked for 804.
	 */
	private void replyToRequest(long id,String replyAction) {
		Intent i = new Intent(ActivityReservationDetail.this, ActivityReservationRequestReply.class);
		i.putExtra("relation_p2p_id", (int)id);
		i.putExtra("relation_p2p_reply_action", replyAction);
		startActivityForResult(i, REQUEST_RESERVATION_REQUEST_CANCEL);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the return button: RESULT_OK only when a refresh is needed, then finish,
		// and super still handles the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isNeedRefreshRequestList)
				setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the rows disabled on click, so they work again after the screen they opened
		// returns.
		if(driverDetail !=null)
				driverDetail.setEnabled(true);
		if(commentDriver !=null)
			commentDriver.setEnabled(true);
	}
	
}
