/*
 * Sets up a top bar with two controls: a menu button that only shows a toast, and a login control
 * that shows a toast and then opens ActivityLogin. Most fields describe map and list display
 * modes, download states, menus and driver views, but the methods here do not read them.
 * handleMessage returns false for every message. getHandler returns the handler field.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.DriverView;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class Activity01 extends MyBaseActivity implements Handler.Callback,Constant{
	private static final String LOGTAG = LogUtil.makeLogTag(Activity01.class);
	private Button leftBtn;
	
	private TextView rightTv;
	
	/**
	 * Display mode values; showMode starts at MAP_MODE.
	 */
	private static final int MAP_MODE = 1;
	private static final int LIST_MODE = 2;
	
	// download state
		private static final int DOWNLOAD_ERROR = -1;
		/**
		 * Download progress states run from error (-1) through ready (0) and downloading (1) to
		 * done (2).
		 */
		private static final int READY_TO_DOWNLOAD = 0;
		private static final int DOWNLOADING = 1;
		private static final int DOWLOAD_DONE = 2;
		private int fileSize;
		private int downLoadFileSize;
		private String filename;

		private Handler handler;
		
		
		private boolean destinationGetGps = false;

		private int launchCount;

		private boolean openDriverDialog = false;
		private ProgressDialog pb;

		// 顾客评价
		private int REQUEST_FEEDBACK = 8001;

		private int defauleZoomLevel = 14;
		
		private DriverView[] driverViews;
		private int showMode = MAP_MODE;
		
		private LinearLayout driverConfirmedAndArrivingHint;
		
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}

		@Override
		public Handler getHandler() {
			return handler;
		}
		
		private ImageView ivNews;
		private ImageView ivNewsNew;
		private ImageView ivMyPosDetailMark;
		private ImageView imgSaveAddress;

		private RelativeLayout mapContainer;
		private ScrollView listView;

		private MyApp myApp;

		private LinearLayout menuButtons;
		private LinearLayout menuHistory;
		private LinearLayout menuAccount;
		private LinearLayout menuSettings;
		private LinearLayout menuSharePosition;
		private LinearLayout menuExit;
		
		private TextView tvTopHint;
		private TextView tvPostionTitle;
		private TextView tvPositionSummary;
		private TextView tvETA;
		private TextView tvPreETA;
		private TextView tvPostETA;
		private TextView tvDriverName;
		private TextView tvDriverNum;
		private TextView tvDriverTel;
		private TextView tvDriverArrived;
		private TextView tvDriverComeTimeLong;
		private TextView tvCarNumber;
		private TextView tvCarCode;
		private TextView tvCarAddress;
		
		private LinearLayout bottomHint;
		
		private Button btnComplete;
		private Button btnCancelOrder;
		
		// 列表模式
		private LinearLayout driverListContainer;
		private Button btnLocate;
		private Button btnRefresh;
		private TextView tvMapMod;
		private TextView tvListMod;
		private Button btnVoiceCall;
		
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The layout must be set before findViews, since findViewById searches it. findViews
			// must run before setListeners, which attaches listeners to the views it stores. myApp
			// is assigned before both because both click handlers use it.
			Log.i(LOGTAG, "-----------onCreate()------------");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity01);
			myApp = (MyApp)getApplication();
			findViews();
			setListeners();
		}
		
		private void findViews(){
			// The login control is looked up under the id rightBtn and cast to TextView, so that
			// view must be a TextView or a subclass such as Button.
			rightTv = (TextView)findViewById(R.id.rightBtn);
			leftBtn = (Button)findViewById(R.id.leftBtn);
		}
		private void setListeners(){
			leftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myApp.displayToast("点击菜单");
				}
			});
			rightTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myApp.displayToast("点击登录");
					// The login screen opens on top of this one, so going back returns here.
					Intent i = new Intent(Activity01.this,ActivityLogin.class);
					startActivity(i);
				}
			});
		}
}
