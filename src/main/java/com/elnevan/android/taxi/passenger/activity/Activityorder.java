/*
 * Shows one past order: driver name, car number and start and end addresses, read from the Order
 * passed in the "orderDetail" intent extra, above a map. onCreate must call findViews before using
 * mMapView, since findViews assigns it. When a current location is known, the map is centred on
 * the last stored coordinates at zoom 16, and the map's built-in zoom and overlay children are
 * hidden. The back layout and the button both finish the activity. The MapView's resume, pause and
 * destroy are forwarded from the matching activity callbacks.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 本地历史订单详细页面
 * 
 */
public class Activityorder extends Activity {

	private MyApp myApp;
	private LinearLayout backLayout;
	private TextView title;
	private LinearLayout layout11;
	private LinearLayout layout12;
	private TextView name;
	private TextView carNumText;
	private TextView orderDateText;
	private TextView startAddrText;
	private TextView endAddrText;
	private TextView date2;
	private TextView evaluate;
	private TextView suggest;
	private Button btn;
	private Order orderDetail;
	private LinearLayout canceLayout;
	private LinearLayout layoutown;
	private TextView feescale;
	private TextView evaluationAddText;
	private ImageView imageView2;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_order);
		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
		// mMapView is assigned in findViews, so this call must come after it.
		mBaiduMap = mMapView.getMap();

		// The guard checks getCurLocation, but the map is centred on getLastLatiLongi, so both
		// must be available when this branch runs.
		if (myApp.getCurLocation() != null) {

			System.out.println("-------:"
					+ myApp.getCurLocation().getLatitude() + " "
					+ myApp.getCurLocation().getLongitude());
			LatLng defaultCenter = myApp.getLastLatiLongi(); // 默认地图想要定位的坐标

			MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter)
					.zoom(16f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);

			mBaiduMap.setMapStatus(mMapStatusUpdate);

		}
		// Hides every direct MapView child that is a ZoomControls, RelativeLayout or ImageView,
		// which includes the default zoom buttons and overlays.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof RelativeLayout
					|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's lifecycle calls. It is resumed after the
		// activity and paused or destroyed before it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void setListeners() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activityorder.this.finish();
			}
		});
		layout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activityorder.this.finish();
			}
		});
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		name = (TextView) findViewById(R.id.nameText);
		carNumText = (TextView) findViewById(R.id.carNumText);
		orderDateText = (TextView) findViewById(R.id.orderDateText);
		startAddrText = (TextView) findViewById(R.id.startAddrText);
		endAddrText = (TextView) findViewById(R.id.endAddrText);
		evaluationAddText = (TextView) findViewById(R.id.evaluationAddText);
		date2 = (TextView) findViewById(R.id.textView6);
		evaluate = (TextView) findViewById(R.id.textView10);
		suggest = (TextView) findViewById(R.id.textView11);
		layout12 = (LinearLayout) findViewById(R.id.layout12);
		layout11 = (LinearLayout) findViewById(R.id.layout11);
		btn = (Button) findViewById(R.id.btn);
		mMapView = (MapView) findViewById(R.id.bmapsView);

		// 获取订单对象数据并显示
		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry an Order under "orderDetail". Without it, the
		// extras or the order is null and the lines below throw a NullPointerException.
		orderDetail = (Order) extras.get("orderDetail");
		name.setText(orderDetail.getDriverName());
		carNumText.setText(orderDetail.getCarNum());
		String orderDateStr = null;
		orderDateText.setText(orderDateStr);
		startAddrText.setText(orderDetail.getStartAddr());
		endAddrText.setText(orderDetail.getEndAddr());
		// The second date field is hidden, and the title is fixed whatever the order holds.
		date2.setVisibility(View.GONE);
		title.setText("准备上车");

	}

}
