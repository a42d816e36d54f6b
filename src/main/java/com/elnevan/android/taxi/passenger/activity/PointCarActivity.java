/*
 * Shows one car passed in by the caller and lets a logged-in passenger choose it. onCreate binds
 * views, registers listeners and reads the serialized Car extra. initData then fills in car
 * number, load status, distance and a 0 to 5 star level, and starts an asynchronous reverse
 * geocode whose callback writes the address. Choosing the car returns RESULT_OK with its number,
 * unless a current taxi order already has an operation id; cancelling just finishes. Messages
 * reaching handleMessage with one of six codes are passed back as this activity's result code.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.math.BigDecimal;

public class PointCarActivity  extends MyBaseActivity implements Constant,Handler.Callback {
	/**
	 * Set from the "car" intent extra after findView and setListen; initData dereferences it, so
	 * the extra must be present.
	 */
	Car car;
	LinearLayout cancelPointCarLayout;
	LinearLayout pointCarLayout;
	TextView carCodeTv;
	TextView carStatusTv;
	TextView carAddressTv;
	TextView distinceTv;
	TextView unitText;
	ImageView ImageLevel1;
	ImageView ImageLevel2;
	ImageView ImageLevel3;
	ImageView ImageLevel4;
	ImageView ImageLevel5;
	/**
	 * Created in findView and released in onDestroy; its listener is registered in setListen
	 * before initData issues the request.
	 */
	GeoCoder mSearch;
	
	private MyApp myApp;
	private int intBackCount;
	Thread thread;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_call_car);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		
		// setListen has already run, but its click handlers read car only when clicked, so
		// assigning it here is early enough.
		car = (Car)getIntent().getSerializableExtra("car");
		
		initData();
		
	}
	public void initData(){
		carCodeTv.setText(car.getCarNo());
		//空车状态 0?:空,!0 ? 重
		
		String statusName ;
		// Only the exact string "0" counts as an empty car; any other value is shown as loaded.
		if(car.getDriverStatus().equals("0")){
			statusName = "空载";
		}else{
			statusName = "重载";
		}
		
		carStatusTv.setText(statusName);
		
		// Metres are rounded to one decimal, half up. For example, 1234.56 becomes 1234.6, which
		// exceeds 999 and is shown as 1.2346 km through the ####0.0 pattern. 999.96 rounds to
		// 1000.0 and also switches to kilometres, while 999.94 becomes 999.9 and stays in metres.
		double distance = new BigDecimal(car.getDCdistances()).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();//米
		if(distance>999){
			double distanceDouble = distance/1000;
			distinceTv.setText(CommMethod.convertMoneyString(distanceDouble, "####0.0"));
			unitText.setText("公里");
		}else{
			distinceTv.setText(distance+"");
			unitText.setText("米");
		}
		
		
		// The level string must parse as an integer. Values 0 to 5 light that many stars from the
		// left; any other value leaves the five images as the layout set them.
		int levelInt = Integer.parseInt(car.getLevel());
		
		Log.d("TAXI_PASSENGER", "levelInt=="+levelInt);
		if(levelInt==0){
			ImageLevel1.setImageResource(R.drawable.credit_no);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt==1){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt==2){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt==3){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt==4){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt==5){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_show);
		}
		
        // The result arrives later through getoCoderlistener, so the address view is filled only
        // after initData returns.
        LatLng ll = new LatLng(car.getLatitude(), car.getLongitude());
   		ReverseGeoCodeOption reverseGeoCodeOptionnew=new ReverseGeoCodeOption(); 
   		reverseGeoCodeOptionnew.location(ll);
   		mSearch.reverseGeoCode(reverseGeoCodeOptionnew);	
   		
   		// The grey background only signals the blocked state; the click handler checks the same
   		// condition again before acting.
   		if( myApp.getCurTaxiOrder() != null && myApp.getCurTaxiOrder().getOperationId() != null){//在订单过程中不能点到车
   			pointCarLayout.setBackgroundResource(R.color.gray);
   		}
		
	}
	
	public void findView(){
		carCodeTv = (TextView)findViewById(R.id.carCodeTv);
		cancelPointCarLayout = (LinearLayout)findViewById(R.id.cancelPointCarLayout);
		pointCarLayout = (LinearLayout)findViewById(R.id.pointCarLayout);
		carStatusTv = (TextView)findViewById(R.id.carStatusTv);
		carAddressTv = (TextView)findViewById(R.id.carAddressTv);
		distinceTv = (TextView)findViewById(R.id.distinceTv);
		unitText = (TextView)findViewById(R.id.unitText);
		ImageLevel1 = (ImageView)findViewById(R.id.level1);
		ImageLevel2 = (ImageView)findViewById(R.id.level2);
		ImageLevel3 = (ImageView)findViewById(R.id.level3);
		ImageLevel4 = (ImageView)findViewById(R.id.level4);
		ImageLevel5 = (ImageView)findViewById(R.id.level5);
		mSearch = GeoCoder.newInstance();
		
	}

	
	public void setListen(){
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
		
		cancelPointCarLayout.setOnClickListener(new View.OnClickListener() {//取消点到车
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		pointCarLayout.setOnClickListener(new View.OnClickListener() {//点到车
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to the login screen, and this screen stays open behind
				// it.
				if(myApp.isLogin()==false){//未登录
					//去登录
					Intent i = new Intent(PointCarActivity.this,ActivityLogin.class);
					startActivity(i);
				}else{
					//点到车命令
					if( myApp.getCurTaxiOrder() != null && myApp.getCurTaxiOrder().getOperationId() != null){//在订单过程中不能点到车
			   			
			   		}else{
			   			// The caller receives the car number under "carCode" with RESULT_OK.
			   			Intent data = new Intent();
						data.putExtra("carCode", car.getCarNo());
				        setResult(RESULT_OK, data); 
				        finish();
			   		}
				}
			}
		});
	}

	/**
	 * This activity issues only reverse geocode requests, so the reverse callback is the one that
	 * updates the screen.
	 */
	OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
			carAddressTv.setText(result.getAddress());
		}
	};
	
	/**
	 * Returns the handler built in onCreate with this activity as callback, so messages sent to it
	 * reach handleMessage.
	 */
	@Override
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * Each of the six handled codes becomes this activity's result code for the caller before it
	 * finishes; other codes are ignored. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 705:
			
			setResult(705);
			finish();
			break;
		case 706:
			
			setResult(706);
			finish();
			break;
		case 707:
			
			setResult(707);
			finish();
			break;
		case 701:
			
			setResult(701);
			finish();
			
			break;
		case 702:
			
			setResult(702);
			finish();
			break;
		case 703:
			setResult(703);
			finish();
			break;

		}
		return false;
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		// The geocoder is released before the superclass teardown; it was created in findView
		// during onCreate, so it is non-null here.
		mSearch.destroy();
		super.onDestroy();
	}
}
