/*
 * Shows one taxi reservation passed in through intent extras, lets the passenger cancel it through
 * a separate activity, and toggles a reminder alarm due 30 minutes before the use time. onCreate
 * copies the extras into fields once, and onResume fills the views from those fields each time the
 * screen comes to the front. Whether an alarm is set is kept in the default SharedPreferences
 * under a key built from the reservation id. setAlert writes that key and isSetAlert reads it, so
 * the button label survives leaving and reopening the screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.receiver.ReceiverAlarm;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Date;

public class ActivityReservationDetail2 extends MyBaseActivity implements
		Constant {

	/**
	 * Passed to startActivityForResult for the cancel screen and matched again in onActivityResult
	 * to recognise its reply.
	 */
	private static final int REQUEST_RESERVATION_CANCEL = 101;
	private Button btnReturn;
	private Button btnCancel;
	private Button btnAlert;
	private TextView tvTitle;
	private TextView tvStatus;
	private EditText etUseTime;
	private EditText etUseDate;
	private EditText etFromAddr;
	private EditText etDestination;
	private EditText etTips;
	private EditText etDriverName;
	private EditText etDriverPhoneNum;
	private MyApp myApp;
	/**
	 * These fields are filled once from the intent extras in getReservationDetail and stay null
	 * (or 0) when no extras arrive.
	 */
	private String reservationcreateStatus;
	private String reservationUseTime;
	private int reservationTips;
	private String reservationFromAddr;
	private String reservationDestination;
	private String reservationDriverRealName;
	private String reservationDriverPhoneNum;
	private int reservationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_detail);
		myApp = (MyApp) getApplication();
		findViews();
		tvTitle.setText(getResources().getString(R.string.reservation_detail));
		btnReturn.setText(getResources().getString(R.string.go_back));
		setListeners();
		// Must run before the first onResume, because setReservationDetail reads the fields this
		// call fills.
		getReservationDetail();
		// A missing driver name or phone means no driver has taken the order, so there is nothing
		// useful to remind about and the alarm button is hidden.
		if (null == reservationDriverRealName || null == reservationDriverPhoneNum) {
			btnAlert.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 获取约车详情
	 */
	private void getReservationDetail() {

		Bundle b = getIntent().getExtras(); //得到传过来的bundle
		if (b != null) {
			// getInt yields 0 when the key is absent, and 0 is also the value isSetAlert treats as
			// "no alarm".
			reservationId = b.getInt("reservation_id");
			reservationcreateStatus = b.getString("reservation_status");
			reservationUseTime = b.getString("reservation_useTime");
			reservationTips =  b.getInt("reservation_tips");
			reservationFromAddr = b.getString("reservation_fromAddr");
			reservationDestination = b.getString("reservation_destination");
			reservationDriverRealName = b.getString("reservation_driver_real_name");
			reservationDriverPhoneNum = b.getString("reservation_driver_phone_num");
		} else {

			myApp.displayToast("获取约车信息有误！");
		}
	}
	
	/**
	 * 显示约车详情
	 */
	private void setReservationDetail() {
		 
		String cst = "约车成功";
		// Status "2" shows the driver-accepted text and "3" the cancelled text; any other value
		// keeps the booking-succeeded text.
		if (reservationcreateStatus.equals("2")) {
			cst = "司机已接单";
		} else if (reservationcreateStatus.equals("3")) {
			cst = "已取消";
		}
		
		
	
		tvStatus.setText(cst);
		// The formatted use time is split at character 6: the first six characters go to the date
		// field and the rest to the time field.
		etUseDate.setText(myApp.formatTime(reservationUseTime).substring(0, 6));
		etUseTime.setText(myApp.formatTime(reservationUseTime).substring(6));
		etFromAddr.setText(reservationFromAddr);
		etDestination.setText(reservationDestination);
		etTips.setText(reservationTips + "");
		etDriverName.setText(reservationDriverRealName);
		etDriverPhoneNum.setText(reservationDriverPhoneNum);
		
		//设置闹钟按钮
		if (isSetAlert() ) {
			btnAlert.setText(getResources().getString(R.string.cancel_alert));
		} else {
			btnAlert.setText(getResources().getString(R.string.set_alert));
		}
		
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		// This title is replaced right after findViews returns in onCreate.
		tvTitle.setText(getResources().getString(R.string.history));
		btnReturn = (Button) findViewById(R.id.btn);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		etUseDate = (EditText) findViewById(R.id.et_use_date);
		etUseTime = (EditText) findViewById(R.id.et_use_time);
		etFromAddr = (EditText) findViewById(R.id.et_from_addr);
		etDestination = (EditText) findViewById(R.id.et_destination);
		etTips = (EditText) findViewById(R.id.et_tips);
		etDriverName = (EditText) findViewById(R.id.et_driver_name);
		etDriverPhoneNum = (EditText) findViewById(R.id.et_driver_phone_num);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnAlert = (Button) findViewById(R.id.btn_alert);
	}

	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityReservationDetail2.this,
						ActivityReservationCancel.class);
				// 将reservationId传过去
				i.putExtra("reservation_id", reservationId);
				startActivityForResult(i,
						REQUEST_RESERVATION_CANCEL);
			}
		});
		
		//闹钟按钮
		btnAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//从SharedPreferences中根据 reservationId 判断是否已经设置过闹钟
				if (isSetAlert() ) { //取消闹钟
					myApp.cancelAlert(reservationId);
					btnAlert.setText(getResources().getString(R.string.set_alert));
				} else {//设置闹钟
					setAlert();
					btnAlert.setText(getResources().getString(R.string.cancel_alert));
				}
			}
		});
	}
	
	protected void setAlert() {
		
		// 设置闹钟
		String alertContent = "距离您的约车用车时间还有30分钟\n" +
				"用车时间：" + myApp.formatTime(reservationUseTime) + "\n" +
				"出发地：" + reservationFromAddr + "\n" + 
				"目的地：" + reservationDestination + "\n"+
				"接单司机：" + reservationDriverRealName + "\n"+
				"接单司机手机：" + reservationDriverPhoneNum;
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ReceiverAlarm.class为广播接收者
        Intent alertIntent = new Intent(getApplicationContext(), ReceiverAlarm.class );
        alertIntent.putExtra("alarm_content", alertContent);
        alertIntent.putExtra("alarm_reservation_id", reservationId); //保存对应的约车ID
        
        // Each reservation uses its own id as request code, so alarms for different reservations
        // get separate PendingIntents and do not replace one another.
        int requestCode = reservationId;
        // With FLAG_UPDATE_CURRENT, setting the alarm again for the same reservation reuses the
        // existing PendingIntent and only refreshes its extras.
        PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(),
                requestCode, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Time time = new Time();
        // The use time string is parsed by Date's string constructor, and Time only carries the
        // resulting milliseconds on to toMillis.
        Date utd = new Date(reservationUseTime); 
        time.set(utd.getTime());
        // 30*60*1000 = 1,800,000 ms, so a use time of 10:00 yields a trigger at 9:30 local time.
        long triggerAtTime = time.toMillis(false) - 30*60*1000;
        System.out.println("triggerAtTime:" + time.format2445());
       
        // 在用车时间前30分钟这一具体时间启动闹钟，使用RTC_WAKEUP模式
        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendIntent);
        
        //保存闹钟设置到SharedPreferences中
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityReservationDetail2.this);
		SharedPreferences.Editor editor = prefs.edit();
		// The stored value is the reservation id itself, so isSetAlert treats any non-zero value
		// as "alarm set".
		editor.putInt("ALERM_ERSERVATION_ID_" + reservationId, reservationId);
		editor.commit();
	}

	/**
	 * 根据 reservationId 判断是否已经设置过闹钟
	 */
	private boolean isSetAlert() {
		//从SharedPreferences中判断是否已经设置过闹钟
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityReservationDetail2.this);
		// Because 0 doubles as "not saved", a reservation whose id is 0 always reads as having no
		// alarm.
		int alertReservationId = prefs.getInt("ALERM_ERSERVATION_ID_" + reservationId, 0); //0为默认值，表示没有保存
		if (0!=alertReservationId) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setReservationDetail(); //显示约车详情
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Result code 2101 from the cancel screen means success; it is passed on to this
			// activity's caller, the alarm is cancelled, and the screen closes. Any other code for
			// this request, including the one returned when the user just backs out, shows the
			// failure toast.
			if (requestCode == REQUEST_RESERVATION_CANCEL) {
				// 取消成功
				if(resultCode == 2101){
					setResult(2101);
					//取消闹钟
					myApp.cancelAlert(reservationId);
					finish();
				} else {

					myApp.displayToast("取消失败，请稍候重试！");
				}
			}
	}

}
