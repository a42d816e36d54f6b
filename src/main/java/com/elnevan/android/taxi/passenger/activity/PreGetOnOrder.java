/*
 * Shows one order's pickup stage on a Baidu map, while the driver is on the way to the passenger.
 * onCreate wires the views and findview starts GetDataTask for the orderId extra. Its message 701
 * fills the driver panel through setData and starts GetDriverInfoByTerminalTask, whose message
 * 1709 updates the distance text and redraws the car and passenger markers. After that, each
 * location fix, about every 30 s, starts the driver task again. Background tasks only write
 * orderDetail and updateDistanceAndUsetime and post a message code; all view changes happen in
 * handleMessage on the main thread. Broadcasts for driver-confirmed boarding or driver
 * cancellation close this screen and open the next one.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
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
 * Message codes handled in handleMessage: 701 order loaded, 703 load failed, 708 order not found,
 * 1709 driver position refreshed, 10000 request failed, and 20007/20008, which close the wait
 * dialog.
 */
public class PreGetOnOrder extends Activity implements Handler.Callback, Constant{
    private MyApp myApp;
    private TextView title;
    private TextView distanceTv,useTimeTv,driverNameTv,driverAcceptNumTv,carCodeTv;
    private TextView distanceUnitTv,timeUnitTv;
    private LinearLayout backLayout;
    /**
     * The wait dialog currently showing, or null when none is, so closeWaitDialog can be called
     * any number of times.
     */
    private ProgressDialog dialog = null;
    
	private EditText payPriceText;

    /**
     * 底部完成服务的面板
     */
    private LinearLayout bottomPayLayout,payLayout,paySubmitLayout;
    private LinearLayout closeBottomPayLayout;
    


	/**
	 * Created in onCreate with this activity as its callback, so it is bound to the main looper
	 * and messages sent from AsyncTask threads are handled on the UI thread.
	 */
	Handler handler;
	private String orderId;
	/**
	 * Null until GetDataTask parses a successful response; it is written on a worker thread and
	 * read on the main thread only after that task's message arrives. The click listeners and the
	 * location listener check it for null first.
	 */
	private Order orderDetail;
	private Thread thread;
	
    private LinearLayout layout11;
    private Button btnCancel,btnCall;
    private ImageView ImageLevel1,ImageLevel2,ImageLevel3,ImageLevel4,ImageLevel5;
    private CircularImage driverImage;
    private BroadcastReceiver receiver;

     private Marker carMarker;
     private Marker myLocationMarker;
     /**
      * Car marker icon, shared by every redraw in drawResponseCar and recycled in onDestroy.
      */
     BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);
     private LatLng carLatlng;
     private MapView mMapView;
     private BaiduMap mBaiduMap;
     private RoutePlanSearch mRoutePlanSearch;
     private LinearLayout carDistancUseTimeLayout,carHaveComeLayout;
     
     
     
     /**
      * 司机车的泡泡
      */
     private View carPopView = null;
     private InfoWindow carInfoWindow;
     private AsyncImageLoader loader=AsyncImageLoader.getInstance();
     /**
      * Pixel height of the car icon, measured in findview; drawCarQipao lifts the info window by
      * this much so it sits above the icon, not on it.
      */
     private int carLocationHeight = 10;
     /**
      * Passenger marker built once in findview from the app's current address; it stays null when
      * there was no current location, and drawResponseCar then draws only the car.
      */
     private OverlayOptions ooMyLocate;
	/**
	 * Backing list returned by the OverlayManager in drawResponseCar; it is cleared and refilled
	 * on each redraw, so it holds at most the car and passenger markers.
	 */
	List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
	OverlayManager manager;
	
	/* 定位SDK的核心类 */
	private LocationClient mLocClient;
	/**
	 * Baidu coordinate type, requested so location fixes use the same coordinates as the map
	 * markers.
	 */
	private String tempcoor="bd09ll";


	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;//高精度定位
	// UI相关
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.my_position);


	private static final String LOGTAG = LogUtil
			.makeLogTag( PreGetOnOrder.class );
	/* 自定义定位监听 */
	public MyLocationListener myListener = new MyLocationListener();

	/**
	 * 定位刷新频率 30秒刷新一次
	 */
	private int refreshLocalScan = 30;
    
    /**
     * Zoom used by initMyLocation; since that runs after findview, it replaces the zoom of 16 set
     * there.
     */
    float curZoomLevel = 15;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_get_on);
        myApp = (MyApp) getApplication();
        handler = new Handler(this);
        // findview must run before setListeners and initMyLocation, because it assigns the views
        // and mBaiduMap they use; it also starts the first order load.
        findview();
        setListeners();
        initReceiver();
        initMyLocation();
    }
    
	/**
	 * Puts a fixed sample driver on the app's current taxi order; with distance 2300 (over 50),
	 * setData would keep the distance/time panel visible.
	 */
	public void testData(){
		Driver driver = new Driver();
		driver.setCarCode("粤B12345");
		driver.setDriverName("test");
		driver.setLati(22.540771);
		driver.setLongi(114.07646);
		driver.setCredibility("3");
		driver.setDistance(2300);
		driver.setUseSecond(200);
		driver.setTel("13000000000");
		driver.setAcceptOrderNum(3);
	    myApp.getCurTaxiOrder().setDriver(driver);
	}
	
	private void initMyLocation(){
		// zoomTo changes only the zoom level, so the center set in findview is kept.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		
		//不显示定位图标
		
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		 mLocClient = new LocationClient(this);
		 // The listener is registered before start so the first fix reaches it; start uses the
		 // options built below.
		 mLocClient.registerLocationListener(myListener);
		 LocationClientOption option = new LocationClientOption();
		 option.setOpenGps(true);// 打开gps
		 option.setLocationMode(mCurrentMode); // 设置定位模式
		 option.setCoorType(tempcoor); // 返回的定位结果是百度经纬度
		 // Scan span is in milliseconds: 30 * 1000 = 30000, one fix request every 30 s.
		 option.setScanSpan(refreshLocalScan*1000); // 设置发起定位请求的间隔时间为30s
		 option.setIsNeedAddress(true);
		 mLocClient.setLocOption(option);
		 mLocClient.start();
	}
	
	@SuppressWarnings("deprecation")
	private void findview() {
		layout11=(LinearLayout) findViewById(R.id.layout11);
		title = (TextView) findViewById( R.id.title );
		distanceTv = (TextView) findViewById(R.id.distanceTv);


		driverNameTv = (TextView) findViewById(R.id.driverNameTv);
		driverAcceptNumTv = (TextView) findViewById(R.id.driverAcceptNumTv);
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		
		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCall=(Button) findViewById(R.id.btnCall);
		ImageLevel1 = (ImageView)findViewById(R.id.level1);
		ImageLevel2 = (ImageView)findViewById(R.id.level2);
		ImageLevel3 = (ImageView)findViewById(R.id.level3);
		ImageLevel4 = (ImageView)findViewById(R.id.level4);
		ImageLevel5 = (ImageView)findViewById(R.id.level5);
		driverImage = (CircularImage)findViewById(R.id.driverProfileImage);
		
		carHaveComeLayout = (LinearLayout)findViewById(R.id.carHaveComeLayout);
		carDistancUseTimeLayout = (LinearLayout)findViewById(R.id.carDistancUseTimeLayout);

		// Bubble view for the car, shown by drawCarQipao through an InfoWindow.
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		
		mBaiduMap = mMapView.getMap();
    	// Centers the map on the last known position at zoom 16 only when the app already has a
    	// location; otherwise the map keeps its default center and ooMyLocate stays null.
    	if(myApp.getCurLocation()!=null){
    		System.out.println("-------:"+myApp.getCurLocation().getLatitude()+" "+myApp.getCurLocation().getLongitude());
    		LatLng defaultCenter = myApp.getLastLatiLongi();
    		MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter).zoom(16).build();
    		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
    		mBaiduMap.setMapStatus(mMapStatusUpdate);    		
    		// The stored address keeps latitude and longitude as strings, so they are parsed to
    		// doubles here.
    		LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
    		ooMyLocate = new MarkerOptions().position(llmyLocation).icon(bdMyLocation).zIndex(9).draggable(false);	    		
    	}
    	//百度地图缩放控件的处理
    	int count = mMapView.getChildCount();   
        // Hides the map's built-in child views (zoom controls, layouts and images) by type; they
        // stay in the layout but are not visible.
        for(int i = 0; i < count; i++){   
            View child = mMapView.getChildAt(i);   
            if(child instanceof ZoomControls || child instanceof RelativeLayout || child instanceof ImageView) {  
                child.setVisibility(View.INVISIBLE);   
            }   
        }   
		
		
        // This ImageView is never attached to a layout; it only loads the car drawable so its
        // intrinsic height can be read.
        ImageView carPositionImageView = new ImageView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT); 
        carPositionImageView.setLayoutParams(lp);
        carPositionImageView.setImageResource(R.drawable.car_position);
        carLocationHeight = carPositionImageView.getDrawable().getIntrinsicHeight();
        
		
        // Without an orderId extra nothing is loaded, orderDetail stays null, and the buttons that
        // need it do nothing.
        orderId=getIntent().getStringExtra("orderId");
        if (orderId!=null) 
        	refresh();
	}
	

	
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			(new GetDataTask()).execute();
			// The dialog is shown right after execute; the task's message is handled on the main
			// looper only after this code returns, so closeWaitDialog always finds the dialog.
			showWaitDialog("正在获取数据…");
		}
	}
	
	private void setData(Order order){

		title.setText("接驾中");
		// Attribute "1" gives the cancel-order label; any other value gives the cancel-booking
		// label.
		if (order.getOrderAttritute().equals("1")) {
			btnCancel.setText("取消订单");
		}else{
			btnCancel.setText("取消预约");
		}
		loadImage(driverImage, order.getProFileImagePath(), R.drawable.btn_orange_2_disabled);
		
		driverNameTv.setText(order.getDriverName());
		driverAcceptNumTv.setText(order.getAcceptOrderNum()+"");
		carCodeTv.setText(order.getCarNum());

		// Within 50 m, per the app-level taxi order's driver distance, the "car has arrived" panel
		// replaces the distance/time panel; nothing here switches it back.
		if(myApp.getCurTaxiOrder() != null){
			if(myApp.getCurTaxiOrder().getDriver() != null){
				if(myApp.getCurTaxiOrder().getDriver().getDistance() <=50 ){
					carHaveComeLayout.setVisibility(View.VISIBLE);
					carDistancUseTimeLayout.setVisibility(View.GONE);
				}
			}
		}
		
		// Level n lights the first n of the five star images (for example 3 shows three lit, two
		// empty); a value outside 0–5 leaves the images as they were.
		int levelInt = Integer.parseInt(order.getServiceLevel());
		if (levelInt == 0) {
			ImageLevel1.setImageResource(R.drawable.credit_no);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt == 1){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt == 2){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt == 3){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt == 4){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		}else if(levelInt == 5){
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_show);
		}
	}
	
	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		driverNameTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until the order details have loaded, since the driver id comes from
				// orderDetail.
				if (orderDetail == null) return;
				Intent i = new Intent(PreGetOnOrder.this,DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
                // Request code 911 is shared by all child screens; onActivityResult finishes this
                // screen when any of them returns RESULT_OK.
                startActivityForResult(i,911);
			}
		});
		driverImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if (orderDetail == null) return;
                Intent i = new Intent(PreGetOnOrder.this,DriverInfoActivity.class);
                i.putExtra("driverId", orderDetail.getDriversID());
                startActivityForResult(i,911);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Opens the no-boarding reason screen; if it returns RESULT_OK, onActivityResult
                // passes that result up and closes this screen.
                Intent i = new Intent(PreGetOnOrder.this,NoGetOnReasonActivity.class);
                i.putExtra("orderId", orderId);
                startActivityForResult(i,911);
			}
			
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderDetail!=null) {
					callDriver(orderDetail.getContactMobile());
				}
			}
		});

		/**
		 * 地图状态改变相关接口
		 */
		BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener = new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status 地图状态改变开始时的地图状态
			 */
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				if(carInfoWindow != null){
					Log.d("TAXI_PASSENGER", "remove carInfoWindow----");
				}
				
			}

			/**
			 * 地图状态变化中
			 *
			 * @param status 当前地图状态
			 */
			@Override
			public void onMapStatusChange(MapStatus status) {
				Log.d("TAXI_PASSENGER", "onMapStatusChange");
			}

			/**
			 * 地图状态改变结束
			 * 
			 * @param status 地图状态改变结束后的地图状态
			 */
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");
			}
		};
		// The listener only logs; map gestures do not change the markers or the info window.
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
	
	}


	@Override
	protected void onPause() {
		// Location updates stop while paused; onResume restarts them.
		if(mLocClient != null)mLocClient.stop();
		
		mMapView.onPause();
		
		super.onPause();
		
		// Pairs with registerReceiver in onResume, so broadcasts reach this screen only while it
		// is in the foreground.
		if (receiver!=null) unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		mMapView.onResume();
		// isStarted avoids a second start, since onResume also runs right after onCreate has
		// started the client.
		if(mLocClient != null && !mLocClient.isStarted()) mLocClient.start();
		
		super.onResume();
		registerReceiver();
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed so the client cannot call back into a destroyed activity.
		if(mLocClient != null){
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mMapView.onDestroy();
		// Bitmaps are recycled after the map view is destroyed, so no marker still draws them.
		bdCarLocation.recycle();
		bdMyLocation.recycle();
		super.onDestroy();
	}
	
	public Handler getHandler() {
		return handler;
	}

	protected void showWaitDialog(String title){
		// Cancelling the dialog (for example with Back) closes the whole screen, not just the
		// dialog.
		dialog = ProgressDialog.show(this, null, title);
	    dialog.setCancelable(true);
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
	    });
	}
	protected void closeWaitDialog()
	{
		if(dialog!=null)
        {
    		dialog.dismiss();
    		dialog=null;
        }
	}
	@Override
	public boolean handleMessage(Message msg) {
		
		// Returns false in every case, so the handler's own handleMessage also runs; a plain
		// Handler's default does nothing.
		switch (msg.what) {
		case 701:
			closeWaitDialog();
			if(orderDetail != null){
				setData(orderDetail);
				// The first driver-position request starts only after the order is set, because
				// that task reads orderDetail's car number.
				new GetDriverInfoByTerminalTask().execute();
			}						
			break;
		case 1709:
			Log.d("TAXI_PASSENGER", "准备更新司机位置");
			// updateDistanceAndUsetime and orderDetail's driver coordinates were set by the worker
			// just before it sent 1709.
			reSetDistanceAndUsetime(updateDistanceAndUsetime);
			drawResponseCar(orderDetail);
			break;
		case 10000:
			closeWaitDialog();
			myApp.displayToast("请求失败");
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 708:
			closeWaitDialog();
			myApp.displayToast( "没有此订单信息！" );
			// If the missing order is the one the app remembers as the last order, that reference
			// is cleared so it is not reopened.
			String lastOrderId=myApp.getLastOrderId();
			if (lastOrderId!=null && orderId.equals(lastOrderId)) 
				myApp.setLastOrderId(null);
			finish();
			break;
		case 20007:
			closeWaitDialog();
			// Hides the pay panel and shows the bottom panel with the current order's price, or 0
			// when there is no current taxi order.
			payLayout.setVisibility(View.INVISIBLE);
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
			if(taxiOrder != null){
				payPriceText.setText(taxiOrder.getPrice() +"");
			}else{
				payPriceText.setText("0");
			}
			
			bottomPayLayout.setVisibility(View.VISIBLE);
			break;
		case 20008:
			closeWaitDialog();
			break;


		default:
			break;
		}
		return false;
	}
	
	private void initReceiver(){
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action=intent.getAction();
                    // Action strings must match registerReceiver's filter exactly, including their
                    // spelling as written.
                    if (action.equals("reveive_driver_confirm_get_on_success")) {
                    	log("准备上车");
                        String orderId=intent.getStringExtra("orderId");
                        finish();
                        Intent i = new Intent(PreGetOnOrder.this,GetOnOrder.class);
                        // Appending "" makes a missing extra arrive as the text "null" rather than
                        // a null extra.
                        i.putExtra("orderId", orderId+"");
                        startActivity(i);
                    }else if(action.equals("receive_driver_cancel_order")){
                        String orderId=intent.getStringExtra("orderId");
                        String lastOrderId=myApp.getLastOrderId();
                        // Same clearing of the remembered last order as message 708, done before
                        // this screen is replaced by the cancel screen.
                        if (lastOrderId!=null && orderId.equals(lastOrderId)) 
                        	myApp.setLastOrderId(null);                              
                        finish();
                        Intent i = new Intent(PreGetOnOrder.this,CancelOrder.class);
                        i.putExtra("orderId", orderId+"");
                        startActivity(i);
                    }
            }
        };
    }

	private void registerReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("reveive_driver_confirm_get_on_success");
        filter.addAction("receive_driver_cancel_order");
        // Called from onResume each time; onPause unregisters, so at most one registration is
        // active at once.
        registerReceiver(receiver, filter);
    }
	

	public void drawResponseCar(Order order) {
		Log.d("TAXI_PASSENGER", "drawResponseCar");
		// Clearing the whole map removes the previous car and passenger markers before the new
		// pair is added.
		clearMarker();
		// 只保留本次的司机和乘客标注
		overlayOptions.clear();
		// Driver coordinates are strings from the order or the last position response and are
		// parsed here.
		carLatlng = new LatLng(Double.parseDouble(order.getDriverLat()), Double.parseDouble(order.getDriverLng()));
		System.out.println("司机标注位置===llcarLocation:"+carLatlng);
		// zIndex 11 draws the car above the passenger marker (zIndex 9) when they overlap.
		OverlayOptions ooDriver = new MarkerOptions().position(carLatlng).icon(bdCarLocation).zIndex(11).draggable(false);
		overlayOptions.add(ooDriver);
		if (ooMyLocate != null) overlayOptions.add(ooMyLocate);
		
		manager = new OverlayManager(mBaiduMap) {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Returning true consumes marker taps, so they have no further effect.
				return true;
			}

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return overlayOptions;
			}
		};
		manager.addToMap();
		// Fits the view to both markers, so each position update can change the map's zoom and
		// center.
		manager.zoomToSpan();
			
	}


	public void clearMarker(){
		log("clearMarker");
		// BaiduMap.clear removes all overlays on the map, not only this screen's markers.
		mBaiduMap.clear();
	}
	
	private void drawCarQipao(){
		System.out.println("=====draw()==");
		if(carLatlng != null&& carPopView != null){
			// Converts the car position to screen pixels, moves it up by the icon height, and
			// converts back; the result is a map point just above the car icon, so it depends on
			// the current zoom.
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(carLatlng);
			carPoint.y -= carLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);  
			carInfoWindow = new InfoWindow(carPopView, llInfo, null);
			if(carInfoWindow != null){
				mBaiduMap.showInfoWindow(carInfoWindow);	
			}
		}
	}

    
    @Override
    protected void onActivityResult(int requestCode,
            final int resultCode, final Intent data) {
		// Any child screen started with 911 that returns OK passes an empty OK result to this
		// screen's caller and closes it.
		if (requestCode==911 && resultCode==RESULT_OK) {
			Intent intentData = new Intent();
			setResult(RESULT_OK, intentData);
			finish();
		}
	}
    public void callDriver(final String tel){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("呼叫"+tel+"？");
        builder.setTitle("提示");
        final String tempTel=tel;
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_CALL dials at once, without the dialer, and needs the CALL_PHONE
                // permission; the confirm dialog above is the user's only check.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    private void loadImage(final ImageView imageView,String url,final int id){
    	try {
    		// The URL is stored as the view's tag alongside the loader callback.
    		imageView.setTag(url);
    		Drawable cacheImage=loader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {
    			public void imageLoaded(Drawable imageDrawable) {
    				if (imageDrawable!=null) {
    					imageView.setImageDrawable(imageDrawable);
					}else{
						imageView.setImageResource(id);
					}
    			}
    		});
    		// The loader returns a cached drawable at once, or null and delivers it later through
    		// the callback; either way the placeholder id is shown until a real image is set.
    		if(cacheImage!=null){
    			imageView.setImageDrawable(cacheImage);
    		}else{
    			imageView.setImageResource(id);
    		}
		} catch (Exception e) {
			// Any failure while loading is only printed, and the view keeps whatever image it had.
			e.printStackTrace();
		}
    }
	private void log(String msg){
		Log.e(getClass().getSimpleName(), msg);
	}
	
	/**
	 * 更新距离，及时间
	 * @param distance 单位 米
	 * @param useTimeSecond  用时 秒
	 */
	public void setDistanceAndUsetime(double distance, int useTimeSecond){
		String distanceAndUseTime;
		// Under 1000 m the double is shown as is: 850 becomes "850.0 米"; from 1000 up, 2300 is
		// passed as 2.3 to CommMethod.convertMoneyString with the one-decimal pattern, shown in
		// kilometres.
		if(distance < 1000){
			distanceAndUseTime = "距离您" + distance + " 米";
		}else{
			distanceAndUseTime = "距离您" + CommMethod.convertMoneyString(distance/1000, "####0.0") + " 公里";
		}
		String useTimeStr;
		if(useTimeSecond < 60){
			useTimeStr = "预计用时" +useTimeSecond + " 秒";
		}else{
			// The string round trip simply turns the int into a double; for example 200 s becomes
			// 200 / 60 = 3.33…, passed to convertMoneyString with the whole-number pattern and
			// shown in minutes.
			double second = Double.parseDouble(useTimeSecond+"")/60;
			useTimeStr = "预计用时" +CommMethod.convertMoneyString(second, "####0") + " 分";
		}
		
		distanceTv.setText(distanceAndUseTime+"  " +useTimeStr);
		
	}
	public void reSetDistanceAndUsetime(String distanceAndUsetime){
		Log.d("TAXI_PASSENGER", "setDistanceAndUsetime ="+distanceAndUsetime);
		// Shows the server-built text unchanged; because of the "" concatenation, a null arrives
		// as the text "null".
		distanceTv.setText(distanceAndUsetime+"");
		
	}
	/**
	 * 更新用时
	 * @param useTimeSecond  用时 秒
	 */
	public void setUseTime(int useTimeSecond){
		// Same seconds-to-minutes rule as setDistanceAndUsetime, but it writes only the time to
		// useTimeTv.
		if(useTimeSecond < 60){
			useTimeTv.setText(useTimeSecond + " 秒");
		}else{
			double second = Double.parseDouble(useTimeSecond+"")/60;
			useTimeTv.setText(CommMethod.convertMoneyString(second, "####0") + " 分");
		}		
	}
	/**
	 * This method shares its name with the nested task class; "new GetDriverInfoByTerminalTask()"
	 * creates the class, not a call to this method.
	 */
	public void GetDriverInfoByTerminalTask(){
		log("GetDriverInfoByTerminalTask");
	}
	public void setDriverDistanceMaker(String lati,String longi,String distanceAndUseTime){}
    
	/**
	 * 获取订单详情
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// Runs on a worker thread; the result list is always null and there is no
			// onPostExecute, so the outcome reaches the UI only through the handler message.
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = null;
			String apiUrl =  getResources().getString(R.string.api_http_url);

			//取单
			url = apiUrl + "&module=Order&action=GetSignalOrderDetail_All&orderID="+orderId;

			// orderId is appended to the URL as is, without encoding.
			Log.d("TAXI_PASSENGER", "url:"+url);
			HttpGet request = new HttpGet(url);

			Message msg =new Message();
			// Starts as 703 (load failed) and stays so for an empty body, or for success code
			// SM0013 without a Msg object.
			msg.what = 703;
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws a ClientProtocolException subclass for HTTP status
				// 300 and above, which the catch below turns into 703.
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text------------:" +response);
				JSONObject jsonObj;
				String result;
				if(response!=null){
					response = response.trim(); 
					if (!response.equals("")) {
						jsonObj = new JSONObject(response);
						result = "";
						if (jsonObj.has("Result")) {
							result = jsonObj.getString("Result");
						}
						// SM0013 is the success code; a missing Result is read as "", which also
						// takes the 708 "order not found" branch.
						if (result.equals("SM0013")) {
							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj.getJSONObject("Msg");
								orderDetail = new Order(orderObj);
								
								msg.what = 701;
							}
						}else{
							// Any non-success Result is treated as the order not existing, and the
							// screen closes.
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
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Sent in finally, so exactly one message follows each request, including after an
				// exception and before the early returns take effect.
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	/**
	 * 获取司机位置及到乘客的距离用时
	 */
	private class GetDriverInfoByTerminalTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... paramsTemp) {
			HttpClient httpclient = new DefaultHttpClient();

			String httpUrl = getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Order"));
			params.add(new BasicNameValuePair("action", "GetDistanceCartoCustomer"));
			// Driver id and terminal are sent empty; the server is asked to find the driver by
			// carNo.
			params.add(new BasicNameValuePair("driversID", ""));
			params.add(new BasicNameValuePair("terminal", ""));
			params.add(new BasicNameValuePair("carNo", orderDetail.getCarNum()));
			log("orderDetail.getDriver().getCarCode()=="+orderDetail.getCarNum());
			// Without a passenger location, this returns before any request and sends 703, so the
			// handler shows the load-failed toast.
			if (myApp.getCurLocation() == null) {
				handler.sendEmptyMessage(703);
				return null;
			}
			params.add(new BasicNameValuePair("customerLat", String.valueOf( myApp.getCurLocation().getLatitude())));
			params.add(new BasicNameValuePair("customerLng", String.valueOf( myApp.getCurLocation().getLongitude())));
			
			// The query-string form is built only for printing; the request itself sends the same
			// pairs as a UTF-8 form body.
			for (NameValuePair nameValuePair : params) {
				httpUrl += "&"+nameValuePair.getName()+"="+nameValuePair.getValue();
			}
			System.out.println(httpUrl);
			
			Message msg =new Message();
			// Remains 703 unless a Result array's first element has Timelongs; a missing Result, a
			// non-200 status or an empty body all lead to 703.
			msg.what = 703;
			try {
				// 设置字符集
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				// 请求httpRequest
				httpRequest.setEntity(httpentity);
				// 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// 200表示连接成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取得返回的字符串
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response!=null) {
						response = response.trim(); 
						if (!response.equals("")) {
							JSONObject jsonObj = new JSONObject(response);
							// getJSONArray throws when Result is missing or not an array; the
							// generic catch turns that into 703.
							JSONArray array = jsonObj.getJSONArray("Result");
							if (array!=null && array.length()>0) {
								// Only the first element is used; opt returns null for a
								// non-object entry, which the null check below skips.
								JSONObject json = (JSONObject) array.opt(0);
								Log.d("TAXI_PASSENGER", "json===" +json);
								
								if(json != null )
								{
									if(json.has("Timelongs")){

										String distanceAndUsetime = json.getString("Timelongs");
										Log.d("TAXI_PASSENGER", "distanceAndUsetime==" +distanceAndUsetime);
										// Shared with the main thread, which reads it while
										// handling 1709; the handler's message order ensures it is
										// set first.
										updateDistanceAndUsetime = distanceAndUsetime;

										if(json.has("lat"))
										{
										  String latitudeStr = json.getString("lat");
										  orderDetail.setDriverLat(latitudeStr);
										}
										
										if(json.has("log"))
										{
										  String longiStr = json.getString("log");
										  // The parse result is discarded, but a non-numeric
										  // longitude throws here, before setDriverLng and before
										  // 1709 is set, so 703 is sent and the old longitude is
										  // kept.
										  Double.parseDouble(longiStr);
										  orderDetail.setDriverLng(longiStr);
										}
										
										// Set only when Timelongs is present; lat and log are
										// optional, and drawResponseCar then uses the previous
										// coordinates.
										msg.what = 1709;
									}
									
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
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Sent in finally, as in GetDataTask, so each request yields exactly one 1709 or
				// 703.
				handler.sendMessage(msg);
			}

			return null;
		}
	}
	
	/**
	 * Latest distance/time text from the server, written by GetDriverInfoByTerminalTask and shown
	 * by message 1709.
	 */
	String updateDistanceAndUsetime;
	
	
	public class MyLocationListener implements BDLocationListener {

		/**
		 * 定位请求回调函数
		 * @param location 定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i( LOGTAG , "statusnoFinish 定位结束 location=="+location );
			Log.i( LOGTAG , "location.getLongitude()=="+location.getLongitude());
			Log.i( LOGTAG , "location.getLatitude()=="+location.getLatitude() );
			
			// Each location fix, about every 30 s, refreshes the driver's position only after the
			// order has loaded and while the network is up; without orderDetail the task would
			// have no car number to send.
			if (location != null && mMapView != null && myApp.isNetworkAvailable() &&  orderDetail != null) {
				new GetDriverInfoByTerminalTask().execute();	
			}
		}
	}

    
}
