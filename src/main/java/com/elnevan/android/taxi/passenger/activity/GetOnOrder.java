/*
 * Shows a passenger's ride once they are on board: a map with the passenger, the driver's car and
 * the destination, and the driver's name, rating, car plate and route. The order arrives either
 * ready-made in the "orderDetail" extra or as an "orderId" that GetDataTask fetches, reporting
 * through handleMessage on the main thread. Every location fix from the 10-second location client
 * starts GetDriverInfoByTerminalTask, which updates the driver's coordinates in orderDetail and
 * redraws the markers through drawMaker. A broadcast receiver, registered in onResume and
 * unregistered in onPause, leaves this screen for the payment or cancellation screen. onCreate
 * must run findview before setListeners and initMyLocation, because findview is what sets
 * mBaiduMap.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CircularImage;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that background tasks can report results as numbered messages,
 * which are then handled on the thread that created the handler in onCreate.
 */
public class GetOnOrder extends Activity implements Constant, Handler.Callback {
	private static final String LOGTAG = LogUtil
			.makeLogTag(GetOnOrder.class);
	private LinearLayout layout11;// 公共标题
	private TextView title;
	private ProgressDialog dialog = null;
	private BroadcastReceiver receiver;
	Handler handler;
	private LinearLayout backLayout;// 后退键
	private TextView useTimeTv;
	private TextView distanceTv;
	private TextView driverNameTv;
	private TextView driverAcceptNumTv;
	private TextView carCodeTv;
	private TextView startAddrText;
	private TextView endAddrText;
	private TextView bookingTimeText;
	private LinearLayout bookingTimeLayout;
	private ImageView ImageLevel1, ImageLevel2, ImageLevel3, ImageLevel4,
			ImageLevel5;
	private CircularImage driverImage;// 司机头像
	private LinearLayout bottomPayLayout;// 付款区域
	private LinearLayout payLayout;// 支付区域
	private EditText payPriceText;
	private Button btnCancel;
	private Button btnCall;
	private Order orderDetail;
	private Marker endAddrMarker;// 目的地的图标
	private Marker carMarker;
	private Marker myLocationMarker;// 当前位置的图标
	private MyApp myApp;
	private AsyncImageLoader loader;
	private View carPopView;// 车辆弹框內容
	private InfoWindow carInfoWindow;
	private String orderId;
	private Thread thread;
	/**
	 * Applied in initMyLocation after findview has centred the map at zoom 16, so the screen opens
	 * at zoom 15 around that centre.
	 */
	float curZoomLevel = 15;
	private LatLng carLatlng;// 车辆定位坐标
	
	/**
	 * Destination coordinates computed by drawMaker when the order carries a non-empty end
	 * latitude and longitude.
	 */
	private LatLng orderEndLatlng;

	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.my_position);
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);

	BitmapDescriptor end = BitmapDescriptorFactory
			.fromResource(R.drawable.final_end);

	/**
	 * Starts at 30 but findview replaces it with the car drawable's intrinsic height, in pixels;
	 * drawCarQipao uses it to lift the pop-up above the car icon.
	 */
	private int carLocationHeight = 30;// 车位置图片的高度
	private BaiduMap mBaiduMap;// 百度地图
	private MapView mMapView;// 百度地图控件
	private String tempcoor = "bd09ll";// 定位模式
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private LocationClient mLocClient;// 定位类
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * Passed to the location client as 10 * 1000 = 10000 ms, so location fixes, and with them
	 * driver refreshes, come about every ten seconds.
	 */
	private int refreshLocalScan = 10;// 定位刷新频率10秒

	/**
	 * Rebuilt on every drawMaker call; it supplies the marker list shown on the map and fits the
	 * view around it.
	 */
	OverlayManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findview looks up its views and the map control.
		setContentView(R.layout.get_on_success);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		loader = AsyncImageLoader.getInstance();
		findview();
		setListeners();
		initReceiver();
		// Comes after findview because it needs mBaiduMap, and it starts the periodic fixes that
		// drive the driver refresh.
		initMyLocation();
	}

	/**
	 * Builds a sample driver with a fixed plate, position, rating, distance and phone number, and
	 * attaches it to the app's current taxi order.
	 */
	public void testData() {
		Driver driver = new Driver();
		driver.setCarCode("粤B12345");
		driver.setDriverName("test");
		driver.setLati(22.540771);
		driver.setLongi(114.07646);
		driver.setCredibility("3");
		driver.setDistance(2300);
		driver.setUseSecond(200);
		driver.setTel("13800000000");
		driver.setAcceptOrderNum(3);
		myApp.getCurTaxiOrder().setDriver(driver);
	}

	/**
	 * 初始化定位
	 */
	private void initMyLocation() {
		// Changes only the zoom, so the centre set in findview is kept.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		// The map's own location layer stays off; the passenger is shown with the marker added in
		// findview instead.
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(mCurrentMode); // 设置定位模式
		option.setCoorType(tempcoor); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(refreshLocalScan * 1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void findview() {
		layout11 = (LinearLayout) findViewById(R.id.layout11);
		title = (TextView) findViewById(R.id.title);
		useTimeTv = (TextView) findViewById(R.id.useTimeTv);
		distanceTv = (TextView) findViewById(R.id.distanceTv);
		driverNameTv = (TextView) findViewById(R.id.driverNameTv);
		driverAcceptNumTv = (TextView) findViewById(R.id.driverAcceptNumTv);
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		startAddrText = (TextView) findViewById(R.id.startAddrText);
		endAddrText = (TextView) findViewById(R.id.endAddrText);
		bookingTimeText = (TextView) findViewById(R.id.bookingTimeText);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		bookingTimeLayout = (LinearLayout) findViewById(R.id.bookingTimeLayout);
		ImageLevel1 = (ImageView) findViewById(R.id.level1);
		ImageLevel2 = (ImageView) findViewById(R.id.level2);
		ImageLevel3 = (ImageView) findViewById(R.id.level3);
		ImageLevel4 = (ImageView) findViewById(R.id.level4);
		ImageLevel5 = (ImageView) findViewById(R.id.level5);
		driverImage = (CircularImage) findViewById(R.id.driverProfileImage);
		// Inflated once and reused for every car pop-up that drawCarQipao creates.
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car,
				null);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// With no known current location the map keeps its default view and no passenger marker is
		// added.
		if (myApp.getCurLocation() != null) {
			System.out.println("-------:"
					+ myApp.getCurLocation().getLatitude() + " "
					+ myApp.getCurLocation().getLongitude());
			LatLng defaultCenter = myApp.getLastLatiLongi();
			MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter)
					.zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			// Parses the stored address coordinates as strings, so a non-numeric value throws
			// NumberFormatException and stops onCreate.
			LatLng llmyLocation = new LatLng(Double.parseDouble(myApp
					.getCurAddressInfo().getLati()), Double.parseDouble(myApp
					.getCurAddressInfo().getLongi()));
			OverlayOptions ooA = new MarkerOptions().position(llmyLocation)
					.icon(bdMyLocation).zIndex(9).draggable(false);
			myLocationMarker = (Marker) mBaiduMap.addOverlay(ooA);
		}
		// Hides every direct child of the map view that is zoom controls, a RelativeLayout or an
		// ImageView, such as the built-in zoom buttons.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls
					|| child instanceof RelativeLayout
					|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		ImageView carPositionImageView = new ImageView(this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		// Reads the height from a throwaway ImageView that holds the same car drawable, because
		// the marker itself exposes no pixel size.
		carLocationHeight = carPositionImageView.getDrawable()
				.getIntrinsicHeight();
		orderDetail = (Order) getIntent().getExtras().get("orderDetail");
		System.out.println("-------orderId:" + orderId);
		// A passed-in order is shown at once; otherwise the order is fetched by id, and if neither
		// extra is present the screen stays empty and the click handlers return early.
		if (orderDetail != null) {
			setData(orderDetail);
			orderId = orderDetail.getOrderID();
			System.out.println("orderDetail.getOrderID():"
					+ orderDetail.getOrderID());
		} else {
			orderId = getIntent().getStringExtra("orderId");
			if (orderId != null) {
				refresh();
			}
		}
	}

	/**
	 * Checks network availability before the wait dialog is shown, so no dialog is left open when
	 * the fetch is skipped.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			new GetDataTask().execute();
			showWaitDialog("正在获取数据…");
		}
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	/**
	 * Both callers pass orderDetail, so the booking time read from orderDetail below belongs to
	 * the same order as the other fields.
	 */
	private void setData(Order order) {
		title.setText("已上车");
		loadImage(driverImage, order.getProFileImagePath(),
				R.drawable.btn_orange_2_disabled);
		driverNameTv.setText(order.getDriverName());
		driverAcceptNumTv
				.setText(new StringBuilder(String.valueOf(order.getAcceptOrderNum())).toString());
		carCodeTv.setText(order.getCarNum());
		startAddrText.setText(order.getStartAddr());
		endAddrText.setText(order.getEndAddr());
		// The booking-time row is collapsed with GONE when the order has no booking time, so it
		// takes no space.
		if (CommMethod.isEmpty(orderDetail.getBookingTime())) {
			bookingTimeLayout.setVisibility(View.GONE);
		} else {
			bookingTimeText.setText(orderDetail.getBookingTime());
			bookingTimeLayout.setVisibility(View.VISIBLE);
		}
		log("order.getLevel()===" + order.getLevel());
		// Lights as many of the five rating images as the level gives: a level of 3 shows
		// credit_show on images 1 to 3 and credit_no on 4 and 5. Values outside 0 to 5 leave the
		// images unchanged, and a non-numeric level throws NumberFormatException.
		int levelInt = Integer.parseInt(order.getServiceLevel());
		if (levelInt == 0) {
			ImageLevel1.setImageResource(R.drawable.credit_no);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 1) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 2) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 3) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 4) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 5) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_show);
		}
	}

	/**
	 * Sets up the driver-details navigation and keeps the car pop-up attached to the car while the
	 * map moves.
	 */
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The name and the photo open the same driver screen with request code 911, whose OK
		// result onActivityResult passes back to this screen's caller.
		driverNameTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (orderDetail == null) {
					return;
				}
				Intent i = new Intent(GetOnOrder.this,
						DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
				startActivityForResult(i, 911);
			}
		});

		driverImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (orderDetail == null) {
					return;
				}
				Intent i = new Intent(GetOnOrder.this,
						DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
				startActivityForResult(i, 911);
			}
		});

		// The pop-up's position is worked out as a fixed pixel offset at the current projection,
		// so it is hidden when a pan or zoom starts and placed again when the movement ends.
		BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener = new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				if (carInfoWindow != null) {
					Log.d("TAXI_PASSENGER", "remove carInfoWindow----");
					mBaiduMap.hideInfoWindow();
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				Log.d("TAXI_PASSENGER", "onMapStatusChange");
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");
				if (carInfoWindow != null) {
					drawCarQipao();
				}
			}
		};
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
	}

	@Override
	protected void onPause() {
		// Stopping the client while paused also stops the periodic driver-position requests;
		// onResume restarts it.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onPause();
		super.onPause();
		// This must balance the registration in onResume, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		mMapView.onResume();
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		super.onResume();
		// Registers on every resume, so the receiver is active only while this screen is in the
		// foreground.
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		// Stops the client and detaches the listener so that no late fix starts a task after the
		// activity is gone.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Cancelling the dialog with the back key closes the whole screen as well as the dialog.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Clearing the field makes repeated calls harmless, since several message cases close the
	 * dialog.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Runs on the main thread and maps task results to UI. Returning false lets the Handler go on
	 * to its own handleMessage after this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Sent by GetDataTask after it has stored the fetched order in orderDetail.
		case 701:
			log("准备关闭！");
			closeWaitDialog();
			if (orderDetail != null) {
				setData(orderDetail);
			}
			break;
		
		// GetDataTask's default code: it is sent when the request fails, when the response is
		// empty, or when the success result arrives without a "Msg" object.
		// GetDriverInfoByTerminalTask also sends it when there is no current location.
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		// Sent when the server returns any result other than the success code. The app-wide last
		// order id is cleared only when it names this order, and then the screen closes.
		case 708: {
			closeWaitDialog();
			myApp.displayToast("没有此订单信息！");

			String lastOrderId = myApp.getLastOrderId();
			if (lastOrderId != null && orderId.equals(lastOrderId)) {
				myApp.setLastOrderId(null);
			}

			finish();
			break;
		}
		case 10000:
			closeWaitDialog();
			myApp.displayToast("请求失败");
			break;
		default:
			break;
		}
		// Returns false for every code, including unknown ones.
		return false;
	}

	private void initReceiver() {
		// Created once in onCreate and then registered and unregistered repeatedly across resume
		// and pause.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				// The driver has settled the fare, so this screen is replaced by WaitPayOrder,
				// which is given the order's payment fields.
				if (action.equals("receive_car_price")) {
					
					// 收到司机结账的消息
					// 客户端进入待付款界面
					TaxiOrder order = myApp.getCurTaxiOrder();
					finish();
					Intent i = new Intent(GetOnOrder.this,
							WaitPayOrder.class);
					// The operation id is read as hexadecimal and passed on as a decimal string:
					// "1A" becomes 26 and is sent as "26". A non-hex id throws
					// NumberFormatException inside onReceive.
					String oderId=new StringBuilder(String.valueOf(Integer.parseInt(myApp.getCurTaxiOrder().getOperationId(), 16))).toString();
					i.putExtra("orderId", new StringBuilder(String.valueOf(oderId)).toString());
					i.putExtra("priceDecrpy", new StringBuilder(String.valueOf(order.getPriceDecrypt())).toString());
					i.putExtra("tipPriceDecrpy", order.getPayTipPriceDesEncrypt());
					i.putExtra("payCode", new StringBuilder(String.valueOf(order.getPayCode())).toString());
					startActivityForResult(i, 916);
				} else if (action.equals("receive_driver_cancel_order")) {
					// On a driver cancellation, the order id comes from the broadcast itself. The
					// app's last order id is cleared only when it matches, and then the
					// cancellation screen opens.
					String orderId = intent.getStringExtra("orderId");
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null && orderId.equals(lastOrderId)) {
						myApp.setLastOrderId(null);
					}
					finish();
					Intent i = new Intent(GetOnOrder.this,
							CancelOrder.class);
					i.putExtra("orderId", new StringBuilder(String.valueOf(orderId)).toString());
					startActivity(i);
				}
			}
		};
	}

	/**
	 * Both actions must be listed here for onReceive to see them; any other action never reaches
	 * the receiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_car_price");
		filter.addAction("receive_driver_cancel_order");
		registerReceiver(receiver, filter);
	}

	/**
	 * Adds a destination marker when both end coordinates are present. It stores them in
	 * carLatlng, the point that drawCarQipao anchors the pop-up to.
	 */
	private void drawEndAddress(Order order) {
		System.out.println("目的地位置===");
		if (order.getEndLat() != null && order.getEndLng() != null) {
			carLatlng = new LatLng(Double.parseDouble(order.getEndLat()),
					Double.parseDouble(order.getEndLng()));
			OverlayOptions ooA = new MarkerOptions().position(carLatlng)
					.icon(end).zIndex(11).draggable(false);
			endAddrMarker = (Marker) mBaiduMap.addOverlay(ooA);
		}
	}

	/**
	 * Converts the car position to screen pixels, moves it up by the icon height and converts it
	 * back, so the pop-up sits above the icon rather than over its base.
	 */
	private void drawCarQipao() {
		System.out.println("=====draw()==");
		if (carLatlng != null && carPopView != null) {
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(
					carLatlng);
			// 将泡泡的虚拟坐标，其y方向向上偏移车位置图片的高度，以使车位置图片的尾部对准车实现位置
			carPoint.y -= carLocationHeight;
			// Example: with the car at screen point (200, 500) and a 30-pixel icon, the pop-up is
			// anchored at the map coordinate of (200, 470).
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(
					carPoint);
			carInfoWindow = new InfoWindow(carPopView, llInfo, null);
			if (carInfoWindow != null) {
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
	}

	/**
	 * Only an OK result from the driver screen (request 911) is passed back to this screen's
	 * caller with RESULT_OK, after which the screen closes; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 911
				&& resultCode == Activity.RESULT_OK) {
			Intent intentData = new Intent();
			setResult(Activity.RESULT_OK, intentData);
			finish();
		}
	}

	/**
	 * Asks for confirmation first, and dials straight away with ACTION_CALL only after "confirm",
	 * which needs the CALL_PHONE permission.
	 */
	public void callDriver(String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel + "？");
		builder.setTitle("提示");
		final String tempTel = tel;
		builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tempTel));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void loadImage(final ImageView imageView, String url, final int id) {
		try {
			// The tag records which URL this view was last asked to show.
			imageView.setTag(url);
			// The loader returns a drawable at once when it has one ready, and may also deliver
			// one later through the callback. Until then the fallback resource id is shown, and it
			// is also used if the callback brings null.
			Drawable cacheImage = loader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							} else {
								imageView.setImageResource(id);
							}
						}
					});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			} else {
				imageView.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the whole map from orderDetail. It needs non-null numeric driver coordinates,
	 * otherwise parseDouble throws.
	 */
	public void drawMaker() {
		log("drawMaker");
		// Clearing removes every overlay, including the passenger marker from findview and any
		// open info window, so only the car and destination are left afterwards.
		clearMarker();
		System.out.println("目的地位置===");
		carLatlng = new LatLng(Double.parseDouble(orderDetail.getDriverLat()),
				Double.parseDouble(orderDetail.getDriverLng()));
		System.out.println("司机标注位置===llcarLocation:" + carLatlng);
		OverlayOptions ooDriver = new MarkerOptions().position(carLatlng)
				.icon(bdCarLocation).zIndex(11).draggable(false);
		final List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		overlayOptions.add(ooDriver);
		// The destination is added only when both end coordinates are non-empty; otherwise the
		// view is fitted to the car alone.
		if (!CommMethod.isEmpty(orderDetail.getEndLat())
				&& !CommMethod.isEmpty(orderDetail.getEndLng())) {
			orderEndLatlng = new LatLng(Double.parseDouble(orderDetail
					.getEndLat()), Double.parseDouble(orderDetail.getEndLng()));
			OverlayOptions ooEnd = new MarkerOptions().position(orderEndLatlng)
					.icon(end).zIndex(11).draggable(false);
			overlayOptions.add(ooEnd);
		}
		manager = new OverlayManager(mBaiduMap) {

			// Returning true consumes marker taps, so they cause no further action.
			@Override
			public boolean onMarkerClick(Marker arg0) {
				return true;
			}

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return overlayOptions;
			}
		};
		// zoomToSpan fits the view around the overlays just added, so each refresh re-frames the
		// car and the destination.
		manager.addToMap();
		manager.zoomToSpan();
	}

	public void clearMarker() {
		mBaiduMap.clear();
	}

	/**
	 * Fetches the full order by orderId and reports the outcome to the handler. The ArrayList
	 * return value is always null; the real result is orderDetail together with the message code.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// Runs off the main thread, so it can make the blocking HTTP call; the order id goes
			// into the query string of a GET request.
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = url
					+ "&module=Order&action=GetSignalOrderDetail_All&orderID="
					+ orderId;
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			// The code starts as the failure code and is changed only on a recognised reply, so
			// every path that does not change it reports failure.
			Message msg = new Message();
			msg.what = 703;
			try {
				// BasicResponseHandler throws for non-2xx statuses, so error replies end up in the
				// catch blocks and still send the failure code.
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response != null) {
					response = response.trim();
					if (!response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						String result = "";
						if (jsonObj.has("Result")) {
							result = jsonObj.getString("Result");
						}
						// Only the result "SM0013" counts as success, and then only if a "Msg"
						// object is present. A missing "Result" leaves an empty string and is
						// handled as code 708.
						if (result.equals("SM0013")) {
							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj
										.getJSONObject("Msg");
								// orderDetail is replaced here, on the worker thread, before
								// message 701 tells the main thread to display it.
								orderDetail = new Order(orderObj);
								msg.what = 701;
							}
						} else {
							msg.what = 708;
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block guarantees that exactly one message is sent, even when an
				// exception returns early.
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * 根据终端号获取司机的当前信息,并刷新位置
	 * 
	 */
	private class GetDriverInfoByTerminalTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Sends the car plate and the passenger's position and reads back the driver's
		 * coordinates. It sends no message on success; it reports by scheduling drawMaker.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... paramsTemp) {
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = getResources().getString(R.string.api_http_url);
			// The parameters are sent as a form body to the base URL; the query-style string built
			// from them below is only printed.
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Order")); // 传入表单参数
			params.add(new BasicNameValuePair("action",
					"GetDistanceCartoCustomer")); // 传入表单参数
			params.add(new BasicNameValuePair("driversID", ""));
			params.add(new BasicNameValuePair("terminal", ""));
			// Reads orderDetail from the worker thread, which is why MyLocationListener starts
			// this task only once the order exists.
			params.add(new BasicNameValuePair("carNo", orderDetail.getCarNum()));
			// Without a current location there is nothing to send, so the task reports code 703
			// and stops.
			if (myApp.getCurLocation() == null) {
				handler.sendEmptyMessage(703);
				return null;
			}
			params.add(new BasicNameValuePair("customerLat", new StringBuilder(String.valueOf(myApp.getCurLocation()
							.getLatitude())).toString()));
			params.add(new BasicNameValuePair("customerLng", new StringBuilder(String.valueOf(myApp.getCurLocation()
							.getLongitude())).toString()));

			// Example: base URL plus
			// "&module=Order&action=GetDistanceCartoCustomer&driversID=&terminal=&carNo=..." and
			// the passenger coordinates.
			for (NameValuePair pair : params) {
				httpUrl += "&" + pair.getName() + "=" + pair.getValue();
			}
			System.out.println(httpUrl);
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity;
				try {
					httpentity = new UrlEncodedFormEntity(params, "utf-8");
					httpRequest.setEntity(httpentity);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Responses other than HTTP 200 are dropped silently, and the markers keep
					// their last position.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils
								.toString(httpResponse.getEntity());
						Log.i("response", response);
						if (response != null) {
							response = response.trim();
							if (!response.equals("")) {
								JSONObject jsonObj = new JSONObject(response);
								// Only the first element of the "Result" array is used;
								// getJSONArray throws when the key is missing, and the exception
								// is swallowed by the catch below.
								JSONArray array = jsonObj
										.getJSONArray("Result");
								if (array != null && array.length() > 0) {
									JSONObject json = (JSONObject) array
											.opt(0);
									if (json.has("lat")) {
										String latitudeStr = json
												.getString("lat");
										orderDetail.setDriverLat(latitudeStr);
									}

									if (json.has("log")) {
										String longiStr = json.getString("log");
										// The parsed value is thrown away, but a non-numeric "log"
										// throws here, so the longitude is not stored and no
										// redraw is scheduled.
										Double.parseDouble(longiStr);
										orderDetail.setDriverLng(longiStr);
										// Map overlays are changed on the UI thread, so the redraw
										// is posted there rather than run on this worker.
										runOnUiThread(new Runnable() {
											public void run() {
												drawMaker();
											}
										});
									}
								}
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return null;
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * 定位请求回调函数
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Uses each fix only as a timer for the driver refresh. The refresh task reads the app's
		 * stored current location, not this location object.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i(LOGTAG, "statusnoFinish 定位结束 location==" + location);
			Log.i(LOGTAG, "location.getLongitude()==" + location.getLongitude());
			Log.i(LOGTAG, "location.getLatitude()==" + location.getLatitude());
			// No request is made until an order has been loaded, the map exists and the network is
			// available.
			if (location == null || mMapView == null || !myApp.isNetworkAvailable()
					|| orderDetail ==null) {
				return;
			}else{
				// Starts a new task on each qualifying fix, about every ten seconds while the
				// client runs.
				new GetDriverInfoByTerminalTask().execute();
			}
		}
	}
}
