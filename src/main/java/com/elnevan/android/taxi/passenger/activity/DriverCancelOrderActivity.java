/*
 * Shows a notice screen whose only actions close it. The loading animation is prepared but hidden,
 * and the title is set to a fixed text. Both the back area and the acknowledge area finish the
 * screen with RESULT_OK and an empty Intent.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class DriverCancelOrderActivity extends MyBaseActivity implements Constant {
	private MyApp myApp;
	
	private LinearLayout iseeLayout;
	
	private GifView loadingGif;

	private TextView tvTitle;//标题
	
	private LinearLayout backLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_cancel_order);
		
		myApp = (MyApp) getApplication();
		
		findView();
		setListen();
     
	}

	public void findView() {
		
		iseeLayout = (LinearLayout) findViewById(R.id.iseeLayout);
		
		/**菊花动画效果**/
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		// The GIF is loaded and then hidden straight away; nothing in this class makes it visible
		// again.
		loadingGif.setVisibility(View.GONE);

		
		tvTitle = (TextView) findViewById(R.id.title);//顶部名
		tvTitle.setText("等待司机接单");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		
	}
	
	public void setListen() {
		
		//返回按钮
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} 
		});
		
		//已阅读
		iseeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// This returns exactly the same result as the back button, so the calling activity
				// cannot tell which of the two was tapped.
				setResult(RESULT_OK, data);
				finish();
				
			}
		});
		
	}
}
