/*
 * Fills the car number from myApp.getDriverJson() and closes with RESULT_OK when the page is
 * tapped. The wake lock is taken in onResume and released in onPause, so it is held only while the
 * page is in the foreground.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;

/**
 * 打车成功时显示车牌号的全屏页面，显示期间保持屏幕点亮，点击后关闭
 */
public class ActivityShowMyCaller extends MyBaseActivity implements Constant{
	MyApp myApp;
	TextView carNumber;
	LinearLayout showMyCaller;
	PowerManager pm;
	PowerManager.WakeLock wl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_my_caller);
		myApp = (MyApp) getApplication();
		
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, without forcing full
		// brightness.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TAXI_PASSENGER");
		
		carNumber = (TextView) findViewById(R.id.car_number);
		showMyCaller = (LinearLayout) findViewById(R.id.show_my_caller);
		
		// If "carNumber" is missing, the JSON error is logged and the text keeps its layout
		// default.
		try {
			carNumber.setText(myApp.getDriverJson().getString("carNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showMyCaller.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				ActivityShowMyCaller.this.finish();
			}		
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		wl.release();
	}
	
}
