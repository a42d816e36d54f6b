/*
 * Shows a map centred on the position passed in the Intent. It forwards the activity's pause,
 * resume and destroy calls to the MapView, which needs them to manage its rendering and resources.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;

/**
 * 查看离线地图：以 Intent 参数 "x"（经度）、"y"（纬度）为中心显示地图。
 */
public class BaseMapDemo extends MyBaseActivity implements Constant {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_map_demo);

		Button btnReturn = (Button) findViewById(R.id.btn);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		tvTitle.setText("离线地图");
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Without the extras the centre falls back to SHENZHEN_CENTER, read as longitude at index
		// 0 and latitude at index 1.
		double longitude = getIntent().getDoubleExtra("x", SHENZHEN_CENTER[0]);
		double latitude = getIntent().getDoubleExtra("y", SHENZHEN_CENTER[1]);
		// LatLng takes latitude first, so the order is the reverse of the x, y extras; the view
		// opens at zoom level 12.
		MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(12).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity itself.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
