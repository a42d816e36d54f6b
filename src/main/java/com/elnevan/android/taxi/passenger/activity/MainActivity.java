/*
 * Shows the time picker layout and reports each chosen time in a short toast, because this
 * activity registers itself as the picker's listener and so receives every pick in onPick.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.timepicker.TimePicker;
import com.elnevan.android.taxi.passenger.R;

import datetime.DateTime;

import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends BaseActivity implements TimePicker.TimePickerListener{
	@ViewInject(id=R.id.time_picker)
	private TimePicker mTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_time_dialog);
		// The lookup runs after setContentView because findViewById only finds views once the
		// layout is set, and the listener call on the next line needs the picker to be non-null.
		this.mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		this.mTimePicker.setTimePickerListener(this);
	}

	@Override
	public void onPick(DateTime time) {
		Toast.makeText(getBaseContext(), "已选时间："+time.toString(), Toast.LENGTH_SHORT).show();
	}
}
