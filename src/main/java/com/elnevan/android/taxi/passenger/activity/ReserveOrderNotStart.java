/*
 * Shows an accepted reservation that has not started yet. It loads the order by the id in the
 * launching intent, fills in the driver card, and keeps a map of the passenger and driver
 * positions up to date. Each location fix from the map SDK starts a background request for the
 * driver's position. That task draws the car on the UI thread and then posts a message that
 * renders the order again. Order-state broadcasts, such as a fare, driver arrival, cancellation or
 * boarding, close this screen and open the activity that handles the new state. A one-second timer
 * counts down while the running flag is set.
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
import com.baidu.mapapi.search.route.RoutePlanSearch;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
 * Receives all of its background results as Handler messages through handleMessage. The message
 * codes are: 701 for order loaded, 703 for failure, 708 for no such order, and 1709 for driver
 * position refreshed.
 */
public class ReserveOrderNotStart extends Activity implements Handler.Callback, Constant {

	private static final String LOGTAG = LogUtil.makeLogTag(ReserveOrderNotStart.class);

	private BaiduMap mBaiduMap = null;
	private MapView mMapView;
	private MyApp myApp;	
	private String orderId;// 订单Id
	private Order orderDetail;

	Handler handler;

	private TextView title;
	private TextView distanceTv;// 距离
	private TextView useTimeTv;// 耗时
	private TextView distanceUnitTv;// 距离单位
	private TextView timeUnitTv;// 耗时单位
	private LinearLayout backLayout;// 返回按钮
	private LinearLayout paySubmitLayout;// 支付按钮
	private LinearLayout layout11;// 地图上图层
	private EditText payPriceText;// 司机在数据库已经核实过的价格
	private LinearLayout payLayout;//最底下的一个图层， 用于显示司机已经送达的通知的 显示与隐藏
	private LinearLayout closeBottomPayLayout;// 关闭价格支付二维码布局
	private LinearLayout bottomPayLayout;// 最底部的司机已经前往上车地点布局
	private LinearLayout carDistancUseTimeLayout, carHaveComeLayout;// 小车与前往上车的距离和时间（司机正在接驾布局）

	private CircularImage driverImage;// 司机头像
	private TextView driverNameTv;// 司机姓名
	private TextView driverAcceptNumTv;// 司机接单数量
	private ImageView ImageLevel1;// 5颗代表度的图片引用
	private ImageView ImageLevel2;
	private ImageView ImageLevel3;
	private ImageView ImageLevel4;
	private ImageView ImageLevel5;
	private TextView carCodeTv;//车牌号枚举
	private Button btnCancel;// 取消订单按钮
	private Button btnCall;// 呼叫按钮
	private TextView startAddrText;// 上车地点
	private TextView endAddrText;// 目的地

	private LocationClient mLocClient;// 百度定位功能
	private RoutePlanSearch mRoutePlanSearch;
	private Marker carMarker;
	private Marker myLocationMarker;
	private Thread thread;
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.my_position);// 自己当前位置图标
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);// 服务车辆位置图标
	
	private OverlayOptions ooMyLocate;

	
	private ProgressDialog dialog = null;// 加载的进度条


	String updateDistanceAndUsetime;

	private LinearLayout bookingTimeLayout;// 显示预约时间布局
	private TextView bookingTimeText;// 显示预约时间文本
	/**
	 * Pixel height of the car icon. The value 10 is used only until findview reads the drawable's
	 * intrinsic height; it sets how far the info bubble is lifted above the car marker.
	 */
	private int carLocationHeight = 10;

	/**
	 * Set in drawResponseCar from the order's driver coordinates and read by drawCarQipao; it
	 * stays null until the first driver-position response.
	 */
	private LatLng carLatlng;// 司机位置

	/**
	 * Shared with the OverlayManager built in drawResponseCar, which returns this same list from
	 * getOverlayOptions. Clearing and refilling it changes what the next addToMap draws.
	 */
	List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
	/**
	 * Coordinate type string passed to the location client, so reported fixes use the same system
	 * as the map's LatLng values.
	 */
	private String tempcoor = "bd09ll";
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;  
	public MyLocationListener myListener = new MyLocationListener(); 

	private BroadcastReceiver receiver;
	/**
	 * The order of these calls matters. The handler must exist before findview, because findview
	 * may call refresh, and its task posts back to the handler. findview assigns mBaiduMap, which
	 * initMyLocation then uses. The receiver is created here so that onResume, which runs after
	 * onCreate, has a non-null receiver to register.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_order_not_start);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findview();
		setListeners();
		// The timer first fires after one second and then once every second; each tick only acts
		// while isRunning is true.
		timer.schedule(task, 1000, 1000);// 时间累计器		
		initReceiver();
		initMyLocation();//初始化定位图标
	}
	/**
	 * Builds a Driver with fixed sample values and attaches it to the application's current taxi
	 * order.
	 */
	public void testData(){
		Driver driver=new Driver();
		driver.setCarCode("粤B12345");
		driver.setDriverName("test");
		driver.setLati(22.540771);
		driver.setLongi(114.076460);
		driver.setCredibility("3");
		driver.setDistance(2300);
		driver.setUseSecond(200);
		driver.setTel("13800000000");
		driver.setAcceptOrderNum(3);
		myApp.getCurTaxiOrder().setDriver(driver);
		
	}
	
	/**
	 * Runs after findview, so its zoomTo(curZoomLevel) replaces the zoom 16 set there. With the
	 * defaults, the map ends at zoom 15.
	 */
	private void initMyLocation() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化  
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true); // 打开gps  
		option.setLocationMode(mCurrentMode);  
		option.setCoorType(tempcoor); // 设置坐标类型  
		// refreshLocalScan is in seconds, so the default of 30 gives a 30000 ms interval between
		// location callbacks. Each callback can start one driver-position request.
		option.setScanSpan(refreshLocalScan * 1000);  
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	/**
	 * Binds the views, prepares the map, and then starts the order fetch if the intent carries an
	 * orderId.
	 */
	private void findview() {
		
		layout11=(LinearLayout) findViewById(R.id.layout11);
		title = (TextView) findViewById(R.id.title);
		distanceTv = (TextView) findViewById(R.id.distanceTv);
			
		driverNameTv = (TextView) findViewById(R.id.driverNameTv);// 司机姓名
		driverAcceptNumTv = (TextView) findViewById(R.id.driverAcceptNumTv);
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		startAddrText = (TextView) findViewById(R.id.startAddrText);
		endAddrText = (TextView) findViewById(R.id.endAddrText);

		bookingTimeText = (TextView) findViewById(R.id.bookingTimeText);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCall = (Button) findViewById(R.id.btnCall);
		ImageLevel1 = (ImageView) findViewById(R.id.level1);
		ImageLevel2 = (ImageView) findViewById(R.id.level2);
		ImageLevel3 = (ImageView) findViewById(R.id.level3);
		ImageLevel4 = (ImageView) findViewById(R.id.level4);
		ImageLevel5 = (ImageView) findViewById(R.id.level5);
		
		driverImage=(CircularImage) findViewById(R.id.driverProfileImage);
		
		// The car bubble view is inflated once here and reused by every InfoWindow that
		// drawCarQipao creates.
		carPopView=super.getLayoutInflater().inflate(R.layout.popview_car,null);
		bookingTimeLayout = (LinearLayout) findViewById(R.id.bookingTimeLayout);
		mMapView=(MapView) findViewById(R.id.bmapsView);  
	    mBaiduMap = mMapView.getMap();
	    // The map is centred only when the app already has a location. The own-position marker
	    // options are built only on this path, so ooMyLocate stays null otherwise and
	    // drawResponseCar then draws no passenger marker.
	    if (myApp.getCurLocation() != null) {
	    	System.out.println("-------:"+myApp.getCurLocation().getLatitude()+" "+myApp.getCurLocation().getLongitude());
			LatLng defaultCenter = myApp.getLastLatiLongi();
			MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter).zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			// 改变地图状态  
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			// Reads the passenger position from the stored address info strings. A non-numeric
			// value would make parseDouble throw here.
			LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
			ooMyLocate = new MarkerOptions().position(llmyLocation).icon(
					bdMyLocation).zIndex(9).draggable(false);// 标注自已现在位置
		}else{
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		}
	    // Hides each direct child of the map view that is a ZoomControls, RelativeLayout or
	    // ImageView. Other children keep their visibility.
	    int count = mMapView.getChildCount();  
		for (int i = 0; i < count; i++) {  
			View child = mMapView.getChildAt(i);  
			if (child instanceof ZoomControls || child instanceof RelativeLayout  //把 百度地图的版权信息 和 缩放 控件 隐藏
					|| child instanceof ImageView ) {
				child.setVisibility(View.INVISIBLE);  
			}
		}
		// This ImageView is never added to the layout; it exists only so the car icon drawable can
		// report its intrinsic height.
		ImageView ImageViewdi=new ImageView(this);
		ViewGroup.LayoutParams parms=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		ImageViewdi.setLayoutParams(parms);
		ImageViewdi.setImageResource(R.drawable.car_position);
		carLocationHeight=ImageViewdi.getDrawable().getIntrinsicHeight();
		// Without an orderId, no fetch is made and the driver card keeps its layout defaults.
		orderId = getIntent().getStringExtra("orderId");
		if (orderId != null) {
			refresh();
		}
		String fromSocket=getIntent().getStringExtra("fromSocket");
		log("fromSocket==="+fromSocket);
		

	}

	/**
	 * With no network it only shows a toast and no dialog. Otherwise it starts the task before
	 * showing the wait dialog, and the task's handler message closes the dialog.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			new GetDataTask().execute();
			showWaitDialog("\u6b63\u5728\u83b7\u53d6\u6570\u636e\u2026");
		}
	}

	/**
	 * Called on the UI thread from handleMessage once orderDetail is set. An order attribute of
	 * "1" gives the cancel-order label, and any other value gives the cancel-reservation label.
	 */
	private void setData(Order order) {		
		title.setText("未开始");
		
		//设置司机 的 姓名， 头像， 用户接单数 ， 车牌号
		if(order.getOrderAttritute().equals("1")){
			btnCancel.setText("取消订单");
		}else{
			btnCancel.setText("取消预约");
		}
		loadImage(driverImage,order.getProFileImagePath(),R.drawable.btn_orange_2_disabled);
		
		driverNameTv.setText(order.getDriverName());
		driverAcceptNumTv.setText(order.getAcceptOrderNum() + "");
		carCodeTv.setText(order.getCarNum());//设置 车牌号
		
		// Fills one star per level point. For example, level 3 gives three shown stars and two
		// empty ones. A level outside 0 to 5 leaves the star images unchanged, and a non-numeric
		// level throws from parseInt.
		int level = Integer.parseInt(order.getServiceLevel());
		
		if (level == 0) {//司机没有信誉值
			ImageLevel1.setImageResource(R.drawable.credit_no);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (level == 1) {//信誉值为1
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (level == 2) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (level == 3) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (level == 4) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (level == 5) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_show);
		}
		startAddrText.setText(order.getStartAddr());// 订单上车地点
		endAddrText.setText(order.getEndAddr());
		//设置 预约 时间
		if (CommMethod.isEmpty(orderDetail.getBookingTime())) {
			// Booking time is read from the orderDetail field rather than the parameter. They are
			// the same object when called from handleMessage.
			bookingTimeLayout.setVisibility(View.GONE);
		} else {
			bookingTimeText.setText(orderDetail.getBookingTime());
			bookingTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires the buttons and the map listener. Driver info and cancel-reason screens both use
	 * request code 911, which onActivityResult treats the same way.
	 */
	private void setListeners() {
		// 后退按钮
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//点击司机的 名字 查看 司机的信息
		driverNameTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReserveOrderNotStart.this,DriverInfoActivity.class);
				i.putExtra("driverId",orderDetail.getDriversID());
				ReserveOrderNotStart.this.startActivityForResult(i, 911);
			}
		});
		
		driverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReserveOrderNotStart.this,DriverInfoActivity.class);
				i.putExtra("driverId",orderDetail.getDriversID());
				ReserveOrderNotStart.this.startActivityForResult(i, 911);
			}
		});
		
		// 取消订单
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReserveOrderNotStart.this, NoGetOnReasonActivity.class);
				i.putExtra("orderId", orderId);
				ReserveOrderNotStart.this.startActivityForResult(i, 911);
			}
		});
		// 呼叫按钮
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the order detail has loaded, because the phone number comes
				// from it.
				if (orderDetail != null) {
					callDriver(orderDetail.getContactMobile());
				}
			}
		});
		
		// Moving or zooming changes the screen projection, so the car bubble is hidden when a
		// change starts. It is placed again at the new position when the change finishes.
		BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener = new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				if(carInfoWindow!=null){//如果车辆弹出泡泡不为空，地图开始移动的时候则隐藏之
					Log.d("TAXI_PASSENGER","remove carInfoWindow----");
					mBaiduMap.hideInfoWindow();
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				Log.d("TAXI_PASSENGER","onMapStatusChange");
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				
				Log.d("TAXI_PASSENGER","onMapStatusChangeFinish");
				if(carInfoWindow!=null){
					drawCarQipao();//车辆泡泡的重新绘制
				}
			}
		};
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);

	}

	/**
	 * Stops location updates and unregisters the receiver that onResume registered. This keeps the
	 * two calls paired on every pause and resume cycle.
	 */
	@Override
	protected void onPause() {
		if (mLocClient!=null) {
			mLocClient.stop();
		}
		mMapView.onPause();
		
		super.onPause();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER","onResume");
		mMapView.onResume();
		// The location client is started once in initMyLocation. The isStarted check keeps the
		// first onResume from starting it a second time.
		if (mLocClient!=null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		super.onResume();
		// Registers the receiver that initReceiver built in onCreate. It is undone in onPause.
		registerReceiver();
	}

	/**
	 * Cancelling the timer stops its thread, so the countdown task cannot call finish after
	 * destruction.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		mMapView.onDestroy();
		super.onDestroy();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Cancelling the dialog with the back key also finishes the activity, so leaving a pending
	 * load exits the screen rather than showing an empty card.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);// 用户可按“返回键”，默认true。  
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {// 添加取消事件  
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				ReserveOrderNotStart.this.finish();
			}
		});
	}

	/** 关闭等待提示框 */
	protected void closeWaitDialog() {
		// Setting the field to null makes repeated calls harmless, since several message cases
		// close the dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returning false lets the Handler also run its own handleMessage after this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Case 1709 has no break and falls into 701. A driver-position update therefore also
			// closes the wait dialog and renders the order details again.
			case 1709://更新司机的位置
				Log.d("TAXI_PASSENGER","准备更新司机位置");
			case 701://显示订单的信息
				closeWaitDialog();
				if (orderDetail != null) {
					setData(orderDetail);
				}
				break;
			case 703:
				myApp.displayToast("加载数据失败，请稍候再试！");
				closeWaitDialog();
				break;
			case 708://没有此订单
				closeWaitDialog();
				myApp.displayToast("没有此订单信息！");
				String lastOrderId = myApp.getLastOrderId();
				// Clears the app's remembered last order only when it is this order, so a
				// different pending order is left alone. orderId is non-null here because refresh
				// runs only when it is set.
				if (lastOrderId != null && orderId.equals(lastOrderId)) {
					myApp.setLastOrderId(null);
				}
				finish();
				break;
			case 10000:
				closeWaitDialog();
				myApp.displayToast("请求失败");
				break;
			case 20007:
				closeWaitDialog();
				payLayout.setVisibility(View.INVISIBLE);        
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if (taxiOrder != null) {
					payPriceText.setText(taxiOrder.getPrice() + "");
				} else {
					payPriceText.setText("0");
				}
				bottomPayLayout.setVisibility(View.VISIBLE);// 显示底部 支付二维码 页面
				break;
			case 20008:
				closeWaitDialog();
				break;
		}
		return false;
	}

	/**
	 * Each branch below, except the fare branch, works the same way. It clears the remembered last
	 * order if it matches, finishes this screen, and starts the screen for the new order state,
	 * passing the orderId from the broadcast.
	 */
	private void initReceiver(){
		receiver=new BroadcastReceiver(){  
		    @Override  
		        public void onReceive(Context context, Intent intent) {  
		    	String action=intent.getAction();
		    	if(action.equals("receive_car_price")){//接受到司机传来的 车费 信息
		    		TaxiOrder order = myApp.getCurTaxiOrder();
		    		Intent i = new Intent(ReserveOrderNotStart.this,WaitPayOrder.class);
		    		// The operation id is read as hexadecimal and passed on in decimal. For
		    		// example, "1A" becomes "26". A non-hex value throws NumberFormatException.
		    		String oderId=Integer.parseInt(myApp.getCurTaxiOrder().getOperationId(),16)+"";
		    		i.putExtra("orderId", oderId+"");
		    		i.putExtra("priceDecrpy", order.getPriceDecrypt()+"");
		    		i.putExtra("tipPriceDecrpy", order.getPayTipPriceDesEncrypt());
		    		i.putExtra("payCode", order.getPayCode()+"");
		    		ReserveOrderNotStart.this.startActivityForResult(i,916);
		    	}else if(action.equals("reveive_driver_confirm_get_on_success")){//接受到司机到确认乘客已上车的 通知
					String orderId = intent.getStringExtra("orderId");
					Intent i = new Intent(ReserveOrderNotStart.this,GetOnOrder.class);
					i.putExtra("orderId", orderId+"");
					ReserveOrderNotStart.this.startActivity(i);
		    	}else if(action.equals("receive_driver_arrive_geton_finish_order")){//接受到司机到司机已到达上车点的通知
		    		String orderId=intent.getStringExtra("orderId");
		    		String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null && orderId.equals(lastOrderId)) {
						myApp.setLastOrderId(null);
					}
					finish();
					Intent i=new Intent(ReserveOrderNotStart.this,PreGetOnOrder.class);
					i.putExtra("orderId", orderId + "");
					ReserveOrderNotStart.this.startActivity(i);
		    	}else if(action.equals("receive_driver_cancel_order")){//接受到司机取消订单的通知
		    		String orderId=intent.getStringExtra("orderId");
		    		String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null && orderId.equals(lastOrderId)) {
						myApp.setLastOrderId(null);
					}
					finish();
					Intent i = new Intent(ReserveOrderNotStart.this,CancelOrder.class);
					i.putExtra("orderId", orderId + "");
					ReserveOrderNotStart.this.startActivity(i);
		    	}else if(action.equals("reveive_driver_resopnse_success")){//接受到司机已经应答接单的通知
		    		String orderId=intent.getStringExtra("orderId");
		    		String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null && orderId.equals(lastOrderId)) {
						myApp.setLastOrderId(null);
					}
					finish();
					// Without a booking date the order is immediate and goes to PreGetOnOrder.
					// With a date this activity is relaunched for the new order id, after the
					// current instance has already called finish.
					Intent i;
					//判断开始时间是否为null
		    		if(myApp.getCurTaxiOrder().getBookDate() == null){
		    			i = new Intent(ReserveOrderNotStart.this,PreGetOnOrder.class);
		    		}else{
		    			i=new Intent(ReserveOrderNotStart.this,ReserveOrderNotStart.class);
		    		}
		    		i.putExtra("orderId", orderId + "");
		    		ReserveOrderNotStart.this.startActivity(i);
					
		    	}
		       }  
		 };  
	}
	 

	/**
	 * Must be paired with the unregisterReceiver in onPause. Registering twice without
	 * unregistering would register the same receiver again.
	 */
	private void registerReceiver(){
		//注册监听器
		IntentFilter filter=new IntentFilter();  
		filter.addAction("receive_car_price");
		filter.addAction("reveive_driver_confirm_get_on_success");
		filter.addAction("receive_driver_finish_order");
		filter.addAction("receive_driver_arrive_geton_finish_order");
		filter.addAction("reveive_driver_resopnse_success");
		filter.addAction("receive_driver_cancel_order");
		registerReceiver(receiver, filter);
	}
	/**
	 * Clears the whole map and rebuilds the overlay list each time. The car marker is added only
	 * for bookings that start soon, and the own-position marker is added whenever it was built in
	 * findview.
	 */
	public void drawResponseCar(Order order) {// 绘制service car本车的位置，动态刷新
		Log.d("TAXI_PASSENGER","drawResponseCar");
		clearMarker();// 先消除上个订单可能 有 司机后来没有响应的，所以还保存着上个订单信息
		overlayOptions.clear();// 清除上次的标注
		carLatlng = new LatLng(//司机的位置
				Double.parseDouble(order.getDriverLat()),
				Double.parseDouble(order.getDriverLng()));
		System.out.println("司机标注位置===llcarLocation:"+carLatlng);
		OverlayOptions ooDriver = new MarkerOptions().position(carLatlng)
				.icon(bdCarLocation).zIndex(11).draggable(false);// 标注服务车辆位置（司机的位置）
		// The booking time must match "yyyy/MM/dd HH:mm:ss" exactly. A ParseException skips the
		// car marker but still draws the passenger marker.
		String date1=order.getBookingTime();
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		try {
			Date dateone = sdf.parse(date1);
			Date timenow=new Date();
			// Both times are reduced to whole seconds before subtracting, so the result is the
			// number of seconds until the booking. A negative value means the booking time has
			// passed.
			long time=(dateone.getTime()/1000)-(timenow.getTime()/1000);
			log("####time==="+time);
			// The car is drawn only when the booking is more than 0 and less than 1800 seconds
			// away. For example, 20 minutes away gives 1200 and shows the car, while 45 minutes
			// gives 2700 and hides it.
			if((time>0)&&(time<30*60)){
				System.out.println("----预约订单的时间小雨30分钟才显示司机位置---");
				overlayOptions.add(ooDriver);
			} 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The car marker has zIndex 11 and the own marker has zIndex 9, so the car is drawn on top
		// where they overlap.
		if (ooMyLocate != null) {
			overlayOptions.add(ooMyLocate);// 标注自已现在位置
		}
		// Returning true from onMarkerClick consumes marker taps. zoomToSpan then fits the view to
		// whatever markers the list holds.
		manager = new OverlayManager(mBaiduMap) {// 存储所有的Overlay信息
			@Override
			public boolean onMarkerClick(Marker mark) {
			return true;
			}
			
			@Override
			public List<OverlayOptions> getOverlayOptions() {
			// 获取所有的Overlay信息
			return overlayOptions;
			}
		};
		// 将所有的Overlay添加至地图上
		manager.addToMap();
		// 设置可以显示所有Overlay的缩放层级调整地图绘制范围，保证所有的Overlay在地图可视范围内
		manager.zoomToSpan();
	}
	/**
	 * Clears every overlay on the map, which includes markers from any earlier order.
	 */
	public void clearMarker(){
		log("clearMarker");
		mBaiduMap.clear();
	}
	/**
	 * When this is non-null, the map listener hides the bubble when a map change starts and calls
	 * drawCarQipao again when it finishes.
	 */
	private InfoWindow carInfoWindow;
	private View carPopView=null;
	private AsyncImageLoader loader=AsyncImageLoader.getInstance();
	/**
	 * Anchors the bubble above the car icon. It moves the car's screen point up by the icon height
	 * and converts it back to map coordinates. For example, a car at screen y 500 with a 40 px
	 * icon gives a bubble anchor at y 460.
	 */
	private  void drawCarQipao(){//根据司机的lati还有long获取司机位置的经纬度坐标
		System.out.println("=====draw()==");
		if (carLatlng != null && carPopView!=null) {
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(carLatlng);//根据司机的图标位置，取其屏幕像素坐标
			carPoint.y -= carLocationHeight;//根据司机的图标高度，把咱弹出页面的View位置根据司机图标的高度改变 ，让那个弹出的泡泡的下一段位置在司机的头上
			LatLng llInfo = mBaiduMap.getProjection()//根据屏幕像素坐标，取其经纬度坐标
					.fromScreenLocation(carPoint);
			carInfoWindow = new InfoWindow(carPopView, llInfo, null);
			if(carInfoWindow!=null){
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 911 covers both driver info and cancel reason. An OK result from either is
		// passed up to this activity's caller, and then this screen closes.
		if (requestCode == 911 && resultCode == RESULT_OK) {
			Intent intentData = new Intent();
			setResult(RESULT_OK, intentData);
			this.finish();
		}
	}

	public void callDriver(String tel) {// 呼叫司机电话
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel + "？");
		builder.setTitle("提示");
		final String tempTel = tel;
		// ACTION_CALL dials straight away rather than opening the dialer, so the confirmation
		// dialog is the only step before the call.
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // 隐藏对话框
						// 用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tempTel));
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 隐藏对话框
					}
				});
		builder.create().show();// 显示对话框
	}

	/**
	 * Fetches the order detail with a GET request. It stores the parsed Order in orderDetail on
	 * the background thread, and the UI reads it only after the handler message arrives.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);

			/** 获取订单详情 */
			url += "&module=Order&action=GetSignalOrderDetail_All" +
					"&orderID=" + orderId;

			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			// The message starts as 703 (failure) and is changed only on a parsed reply. Because
			// it is sent in finally, exactly one message reaches the UI, even when a catch block
			// returns.
			Message msg = new Message();
			msg.what = 703;
			try {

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

						// "SM0013" with a Msg object means success (701). "SM0013" without Msg
						// stays 703. Any other Result, or a missing one read as "", gives 708, so
						// the screen closes as "no such order".
						if (result.equals("SM0013")) {
							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj
										.getJSONObject("Msg");
								orderDetail = new Order(orderObj);
								//根据返回的值设置对应的变量值存储起来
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
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/* 根据车牌号获取司机位置及距离 */
	private class GetDriverInfoByTerminalTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Posts the car number and the passenger's current location to the API and receives the
		 * driver's position and travel time. If the app has no location yet, it sends 703 and
		 * returns without making a request.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... paramsTemp) {
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			// 建立一个NameValuePair数组，用于存储欲传递的参数  
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("module","Order"));  
			params.add(new BasicNameValuePair("action","GetDistanceCartoCustomer"));
			params.add(new BasicNameValuePair("driversID",""));  
			params.add(new BasicNameValuePair("terminal",""));  
			params.add(new BasicNameValuePair("carNo",orderDetail.getCarNum()));  
			log("orderDetail.getDriver().getCarCode()=="+orderDetail.getCarNum());
			if (myApp.getCurLocation() == null) {
				handler.sendEmptyMessage(703);
				return null;
			}
			params.add(new BasicNameValuePair("customerLat", myApp
					.getCurLocation().getLatitude()+""));  
			params.add(new BasicNameValuePair("customerLng", myApp
					.getCurLocation().getLongitude()+""));  
				
			// These appended query pairs only build the printed URL. The request itself was
			// created with the base URL and carries the same pairs as a UTF-8 form body.
			for(NameValuePair pair:params){
				httpUrl += ("&"+pair.getName()+"="+pair.getValue());
			}
			System.out.println(httpUrl);
			// The default is 703. It becomes 1709 only when the first Result element has
			// "Timelongs", so a non-200 status, an empty array or a missing field all report
			// failure.
			Message msg = new Message();
			msg.what = 703;
			try {
				// 实现将请求的参数封装到表单中，即请求体中
				HttpEntity httpentity = new UrlEncodedFormEntity(params,
						"utf-8");
				// 使用HttpPost对象来设置发送的参数
				httpRequest.setEntity(httpentity);
				// 执行请求并获得服务器的应答对象
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity());// 获取服务器的输出流
					Log.i("response", response);
					if (response != null) {
						response = response.trim();
						if (!response.equals("")) {
							JSONObject jsonObj = new JSONObject(response);
							JSONArray array = jsonObj
									.getJSONArray("Result");
							if (array != null && array.length() > 0) {
								// 获取结果集
								JSONObject json = (JSONObject) array.opt(0);
								Log.d("TAXI_PASSENGER", "json===" + json);
								if(json != null && json.has("Timelongs")){
									String distanceAndUsetime = json.getString("Timelongs");
									Log.d("TAXI_PASSENGER", "distanceAndUsetime==" + distanceAndUsetime);
									// The raw Timelongs text is kept in this field; the driver
									// coordinates that follow are written into orderDetail.
									updateDistanceAndUsetime = distanceAndUsetime;
									

									if (json.has("lat")){
										String latitude = json.getString("lat");
										orderDetail.setDriverLat(latitude);
	
									}
									if (json.has("log")) {
										String longi = json.getString("log");
										// A non-numeric "log" value throws here. The generic catch
										// then sends 703 without drawing, and the latitude set
										// just above stays in orderDetail.
										Double.parseDouble(longi);
										orderDetail.setDriverLng(longi);					
									}
									
									// Map overlays are changed on the UI thread. The 1709 message,
									// sent later in finally, then renders the order details again.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											drawResponseCar(orderDetail);
										}
									});
									msg.what = 1709;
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
			} finally {
				handler.sendMessage(msg);
			}

			return null;
		}
	}

	/**
	 * Assigned a new instance on each drawResponseCar call; it wraps the shared overlayOptions
	 * list.
	 */
	OverlayManager manager;

	/**
	 * Shows a cached drawable at once, or the default image id until the loader calls back. The
	 * callback then sets the loaded drawable, or the default again if loading gave null.
	 */
	private void loadImage(final ImageView imageView, String url, final int id) {
		try {
			// The view is tagged with its URL before loading starts, so the tag names the image
			// that was last requested for this view.
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					} else {
						imageView.setImageResource(id);
					}
				}
			});
			// 有缓存则直接显示，否则先显示默认图片
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			} else {
				imageView.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	/**
	 * 定位回调，有新位置时刷新司机位置
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Runs every scan span. Each fix starts a new driver-position task, but only when the map
		 * view exists, the network is up and the order detail has loaded.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i(LOGTAG, "statusnoFinish 定位结束 location=="+location);
			Log.i(LOGTAG, "location.getLongitude()=="+location.getLongitude());
			Log.i(LOGTAG, "location.getLatitude()=="+location.getLatitude());
			if (location == null || mMapView == null || !myApp.isNetworkAvailable() || orderDetail == null) {
				return;
			} else{
				new GetDriverInfoByTerminalTask().execute();
			}
		}
	}

	
	
	public void setDistanceAndUsetime(double distance, int useTimeSecond) {
		String distString;
		if (distance < 1000) {
			distString = distance + " 米";
		} else {
			distance = distance / 1000;
			distString = CommMethod.convertMoneyString(distance, "####0.0") + " 公里";
		}

		String time;
		if (useTimeSecond < 60) {
			time = useTimeSecond + " 秒";
		} else {
			double minute = Double.parseDouble(useTimeSecond + "") / 60;
			time = CommMethod.convertMoneyString(minute, "####0") + " 分";
		}
	}

	/**
	 * Replaces the distance text with the given string and logs the view's id and its text before
	 * and after the change.
	 */
	public void reSetDistanceAndUsetime(String distanceAndUsetime) {
		Log.d("TAXI_PASSENGER", "setDistanceAndUsetime "+distanceAndUsetime);
		Log.d("TAXI_PASSENGER", "distanceTv.getId() "+distanceTv.getId());
		Log.d("TAXI_PASSENGER", "distanceTv.getText() "+distanceTv.getText().toString());
		distanceTv.setText(distanceAndUsetime + "");
		Log.d("TAXI_PASSENGER", "re set distanceTv.getText() "+distanceTv.getText().toString());
	}

	public void setUseTime(int useTimeSecond) {
		if (useTimeSecond < 60) {
			useTimeTv.setText(useTimeSecond + " 秒");
		} else {
			double minute = Double.parseDouble(useTimeSecond + "") / 60;
			useTimeTv.setText(CommMethod.convertMoneyString(minute, "####0") + " 分");
		}
	}
	/**
	 * Applied by initMyLocation after findview, so 15 becomes the starting zoom.
	 */
	float curZoomLevel = 15.0F;
	private int refreshLocalScan = 30;
	/**
	 * The countdown only runs while this is true. It starts false, so timer ticks do nothing until
	 * it is set.
	 */
	boolean isRunning = false;
	/**
	 * Seconds left in the countdown. It drops by one on each tick while isRunning is true, so from
	 * 10 it reaches 0 after ten ticks.
	 */
	private int timeFirst = 10;
	Timer timer = new Timer();  
	/**
	 * The timer thread only posts work to the UI thread. The decrement and the finish call both
	 * run there, next to the other UI state changes.
	 */
	TimerTask task = new TimerTask() {  
	    @Override  
	    public void run() {  
	    	runOnUiThread(new Runnable() {
			
	    		@Override
	    		public void run() {
	    			if(isRunning){
		    			timeFirst--;
		    			log("timeFirst==="+timeFirst);
		    			// Finishes exactly once, when the count hits 0. Later ticks drive it
		    			// negative and never match zero again.
		    			if(timeFirst == 0){
		    				finish();
		    			}
	    			}
	    		}
    		});
	    }  
	};
	
	
}
