/*
 * Keeps the last time the TimePicker reports in selectedTime and, on confirm, returns it formatted
 * to the minute. Until the picker reports a change, the time the page opened is returned.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.example.timepicker.TimePicker;

import java.util.Date;

import datetime.DateTime;

/**
 * 选择预约出发时间的对话框页面（今天/明天/后天，时，分）。
 * “确定”返回 RESULT_OK，参数 "reservetime" 为 "yyyy-MM-dd HH:mm"；“取消”或返回键返回 RESULT_CANCELED。
 */
public class SelectTimeDialogActivity extends MyBaseActivity implements Constant, TimePicker.TimePickerListener {

	private TimePicker mTimePicker;
	private Button btnOk;
	private Button btnCancel;
	/** 当前选中的时间，未拨动时为打开页面的时间 */
	private Date selectedTime = new Date();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_time_dialog);

		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		btnOk = (Button) findViewById(R.id.btn_time_ok);
		btnCancel = (Button) findViewById(R.id.btn_time_cancel);
		// The picker's onPick callbacks update selectedTime below.
		mTimePicker.setTimePickerListener(this);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The pattern drops seconds, so a pick of 08:30:45 is returned as its date
				// followed by 08:30.
				i.putExtra("reservetime", CommMethod.formatDate(selectedTime, "yyyy-MM-dd HH:mm"));
				setResult(RESULT_OK, i);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onPick(DateTime time) {
		// DateTime.toString() 为 yyyy-MM-dd HH:mm:ss
		Date picked = CommMethod.convertStrToDate(time.toString(), "yyyy-MM-dd HH:mm:ss");
		// A time string that cannot be converted leaves the earlier choice in place rather than
		// clearing it.
		if (picked != null) {
			selectedTime = picked;
		}
	}
}
