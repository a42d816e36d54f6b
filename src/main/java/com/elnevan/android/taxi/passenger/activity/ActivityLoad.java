/*
 * Splash screen that adds one to the launch counter kept by MyApp, then opens ActivityGuide at
 * once when the new count is 0, or otherwise opens HomeActivity after two seconds with this
 * class's simple name as source_activity.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 装载页面（记录启动次数）
 */
public class ActivityLoad extends MyBaseActivity implements Constant {

	MyApp myApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		System.out.println("======onCreate myAPP =====ActivityLoad====");
		myApp = (MyApp) this.getApplication();
		
		setLaunchCount();
	}
	
	private void setLaunchCount(){	
		// count is the stored value plus one, so the guide branch runs only when getLaunchCount()
		// returned -1.
		final int count = myApp.getLaunchCount() + 1;
		Log.d("TAXI_PASSENGER", "启动次数count:"+count);
		myApp.setLaunchCount(count);
		
		// 启动次数为0时，直接进入引导页面
		if(count == 0){
			this.finish();
			Intent i = new Intent(this, ActivityGuide.class);
			startActivity(i);
		}else{
			// 显示启动画面，2秒后进入主界面
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ActivityLoad.this.finish();
					Intent mainIntent = new Intent(ActivityLoad.this,
							HomeActivity.class);
					mainIntent.putExtra("source_activity", ActivityLoad.class.getSimpleName());
					ActivityLoad.this.startActivity(mainIntent);
				}
			}, 2000);
		}
	}
	

	
}
