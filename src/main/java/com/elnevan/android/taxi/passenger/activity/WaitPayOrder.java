/*
 * Shows one finished taxi order so the passenger can see its fare, rate it, complain about it or
 * pay it, with the trip's route drawn on a map. onCreate binds the views, reads the order id from
 * the launching intent and calls refresh, which runs GetDataTask on a worker thread. Workers never
 * touch views: each posts a message code to handler, and handleMessage runs on the main thread.
 * Code 701 fills the screen through setData and starts GetHistoryTrackTask, whose code 1380 leads
 * to draw. draw sends a driving-route search, and routePlanResultlistener adds the returned route
 * to the map. orderDetail and listtracks are written by workers and read on the main thread only
 * after their message arrives.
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
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.Track;
import com.elnevan.android.taxi.passenger.task.DesDecryptTask;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CircularImage;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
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
 * 待支付订单
 *
 */
public class WaitPayOrder extends Activity implements Handler.Callback ,Constant{
	/**
	 * Tag for the location listener's log lines.
	 */
	private static final String LOGTAG = LogUtil.makeLogTag(WaitPayOrder.class);
	/**
	 * Stays null until GetDataTask parses a successful reply on its worker thread. Most click
	 * handlers return early while it is null.
	 */
	private Order orderDetail;
	/**
	 * Appended to the detail request URL as orderID, and compared with the application's last
	 * order id when the order is not found.
	 */
	private String orderId;
	private  TextView useTimeTv;   //行驶时间
	private  TextView distanceTv;  //行驶距离
	private  TextView priceTv;    //费用
	private  TextView tipPriceTv;  //小费
	private  TextView driverNameTv;  //司机姓名
	private  TextView driverAcceptNumTv;  //服务单数
	private  TextView carCodeTv;
	private  TextView startAddrText;
	private  TextView endAddrText;
	private Button btnPay;
	private Button commentBtn;
	private CircularImage driverImage;
	/**
	 * Five star images that setData lights from the left according to the service level.
	 */
	private ImageView ImageLevel1,ImageLevel2, ImageLevel3, ImageLevel4, ImageLevel5;
	private LinearLayout backLayout;
	private LinearLayout layout11;
	private LinearLayout bookingTimeLayout;
	private TextView bookingTimeText;
	private LinearLayout payLayout;
	private LinearLayout bottomPayLayout;
	private  Button btnCancel;
	private  Button btnCall;
	private  Button complainBtn;
	private  TextView title;
	private EditText payPriceText;
	/**
	 * The progress dialog now showing, or null when there is none, so closeWaitDialog can tell
	 * whether there is anything to dismiss.
	 */
	private ProgressDialog dialog = null;
	private MyApp myApp;
	/**
	 * Created once in onCreate, registered in onResume and unregistered in onPause, so it only
	 * hears broadcasts while the screen is in front.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Most recently started decrypt worker, kept so desDecryptPrice can interrupt it before
	 * starting the next one.
	 */
	private Thread thread;
	private RoutePlanSearch mRoutePlanSearch;
	/**
	 * Created in onCreate on the main thread with this activity as callback, so messages posted
	 * from worker threads are handled on the UI thread.
	 */
	Handler  handler;
	//地图
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Zoom level applied by initMyLocation.
	 */
	float curZoomLevel=15;
	BitmapDescriptor bdMyLocation =BitmapDescriptorFactory.fromResource(R.drawable.my_position);
	private LocationClient mLocClient;
	private Marker myLocationMarker;
	private Marker carMarker;
	private Marker endAddrMarker;
	BitmapDescriptor bdCarLocation =BitmapDescriptorFactory.fromResource(R.drawable.car_position);
	BitmapDescriptor end =BitmapDescriptorFactory.fromResource(R.drawable.final_end);
	/**
	 * Map point the info bubble is anchored to. drawEndAddress stores the order's destination
	 * here.
	 */
	private LatLng carLatlng;  //司机的经纬度
	private InfoWindow carInfoWindow;
	private View carPopView=null;
	private AsyncImageLoader loader=AsyncImageLoader.getInstance();
	/**
	 * Pixel height of the car icon, measured in findview and used to raise the bubble above its
	 * anchor. 30 is the value until it is measured.
	 */
	private int carLocationHeight=30;
	/**
	 * Coordinate system requested from the location client.
	 */
	private String tempcoor = "bd09ll";
	private LocationClientOption.LocationMode mCurrentMode=LocationClientOption.LocationMode.Hight_Accuracy;
	public MyLocationListener myListener=new MyLocationListener();
	/**
	 * Seconds between location fixes. initMyLocation multiplies it by 1000 because the scan span
	 * is in milliseconds, so 15 becomes 15000.
	 */
	private int refreshLocalScan=15;
	/**
	 * Replaced with a new empty list at the start of each track request, then filled on the worker
	 * thread.
	 */
	private  List<Track>  listtracks;   //历史轨迹
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// handler has to exist before findview runs, because findview can call refresh, and the
		// task it starts posts to handler. findview must also come before setListeners and
		// initMyLocation, since both use mBaiduMap, which findview assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_pay_order);
		myApp=(MyApp)this.getApplication();
		handler=new Handler(this);
		findview();
		setListeners();
		initReceiver();
		// 初始化百度地图
		initMyLocation();
		// 初始化搜索模块
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
	}

	/**
	 * Builds a Driver from fixed values and hands it to the application's current taxi order
	 * through setDriver.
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
	/**
	 * 初始化我的位置
	 */
	private void initMyLocation(){
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		mBaiduMap.setMyLocationEnabled(false); 
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(mCurrentMode);
		option.setCoorType(tempcoor);
		option.setScanSpan(refreshLocalScan*1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 * Binds every view and sets up the map. When a location is known, it centres the map and draws
	 * the passenger's marker. It then hides the map's own controls, works out orderId, starts
	 * decrypting any price extras and requests the order details.
	 */
	private void findview() {
		layout11=(LinearLayout)findViewById(R.id.layout11);
		title=(TextView)findViewById(R.id.title);
		useTimeTv=(TextView)findViewById(R.id.useTimeTv);
		distanceTv=(TextView)findViewById(R.id.distanceTv);
		priceTv=(TextView)findViewById(R.id.priceTv);
		tipPriceTv=(TextView)findViewById(R.id.tipPriceTv);
		driverNameTv=(TextView)findViewById(R.id.driverNameTv);
		driverAcceptNumTv=(TextView)findViewById(R.id.driverAcceptNumTv);
		carCodeTv=(TextView)findViewById(R.id.carCodeTv);
		startAddrText=(TextView)findViewById(R.id.startAddrText);
		endAddrText=(TextView)findViewById(R.id.endAddrText);
		btnPay=(Button)findViewById(R.id.btnPay);
		commentBtn=(Button) findViewById(R.id.commentBtn);
		complainBtn=(Button) findViewById(R.id.complainBtn);
		bookingTimeText=(TextView)findViewById(R.id.bookingTimeText);
		backLayout=(LinearLayout)findViewById(R.id.backLayout);
		bookingTimeLayout=(LinearLayout)findViewById(R.id.bookingTimeLayout);
		ImageLevel1=(ImageView)findViewById(R.id.level1);
		ImageLevel2=(ImageView)findViewById(R.id.level2);
		ImageLevel3=(ImageView)findViewById(R.id.level3);
		ImageLevel4=(ImageView)findViewById(R.id.level4);
		ImageLevel5=(ImageView)findViewById(R.id.level5);
		driverImage=(CircularImage)findViewById(R.id.driverProfileImage);
		carPopView=super.getLayoutInflater().inflate(R.layout.popview_car,null);
		// 地图初始化
		mMapView = (MapView)findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// Without a known current location the map keeps its default centre and no passenger
		// marker is drawn. With one, the map centres on the last known coordinates at zoom 16.
		if(myApp.getCurLocation()!=null){
			System.out.println("-------:"+myApp.getCurLocation().getLatitude()+" "+myApp.getCurLocation().getLongitude());
			LatLng defaultCenter = myApp.getLastLatiLongi();
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(defaultCenter)
					.zoom(16)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			//画出我的当前位置
			LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
			OverlayOptions ooA = new MarkerOptions().position(llmyLocation).icon(bdMyLocation)
					.zIndex(9).draggable(false);
			myLocationMarker=(Marker)mBaiduMap.addOverlay(ooA);
		}
		//隐藏Zoom
		final int count = mMapView.getChildCount(); 
		for (int i = 0; i < count; i++) { 
			View child = mMapView.getChildAt(i); 
			if ( child instanceof ZoomControls|| child instanceof RelativeLayout|| child instanceof ImageView) { 
				child.setVisibility(View.INVISIBLE); 
			} 
		} 

		// This ImageView is never added to the layout. It exists only to read the car drawable's
		// intrinsic height.
		ImageView carPositionImageView=new ImageView(this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		carLocationHeight=carPositionImageView.getDrawable().getIntrinsicHeight();
		// Nothing assigns orderDetail before the detail request finishes, so on this first pass
		// the id always comes from the "orderId" intent extra.
		if(orderDetail!=null){
			orderId=orderDetail.getOrderID();
			System. out.println("orderDetail.getOrderID():"+orderDetail.getOrderID());
		}else{
			orderId=this.getIntent().getStringExtra("orderId");
		}
		// Each extra is decrypted on its own worker and reported back under code 200011 for the
		// fare or 200012 for the tip. desDecryptPrice interrupts a worker that is still alive, so
		// starting the tip decryption right after the fare one calls interrupt on the fare worker
		// if it has not finished.
		String priceDecrpy=getIntent().getStringExtra("priceDecrpy");
		if(priceDecrpy!=null){
			desDecryptPrice(priceDecrpy,200011);
		}
		String tipPriceDecrpy=getIntent().getStringExtra("tipPriceDecrpy");
		if(tipPriceDecrpy!=null){
			desDecryptPrice(tipPriceDecrpy,200012);
		}
		// The pay code is only printed.
		String payCode=getIntent().getStringExtra("payCode");
		System. out.println("-------payCode:"+payCode);
		// With no order id, no request is made and the screen keeps its layout defaults.
		if(orderId!=null){
			refresh();
		}
	}
	//解密加密的数据
	public  void desDecryptPrice(String text,int handWhat){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else {
			if(thread!=null &&thread.isAlive()){
				thread.interrupt();
			} 
			thread=new Thread(new DesDecryptTask(this, text, "WaitPayOrder",handWhat));
			thread.start();  
		}
	}

	/**
	 * The dialog is shown after the task starts but cannot be closed early. The task's message is
	 * handled on the main thread, which is busy until this method returns, so closeWaitDialog
	 * always runs after showWaitDialog.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else {
			new GetDataTask().execute();
			showWaitDialog("正在获取数据…");
		}
	}

	/**
	 * Logs at error level under the class's simple name.
	 */
	private void log(String msg){
		Log.e(getClass().getSimpleName(), msg);
	}
	
	/**
	 * Fills the screen from the order. Booking time, pay status, status and level are read from
	 * the orderDetail field, not from the argument. handleMessage passes orderDetail itself, so
	 * both are the same object.
	 */
	private void setData(Order order){
		title.setText("已完成");
		loadImage(driverImage,order.getProFileImagePath(),R.drawable.btn_orange_2_disabled);
		driverNameTv.setText(order.getDriverName());
		driverAcceptNumTv.setText(order.getAcceptOrderNum()+"");
		carCodeTv.setText(order.getCarNum());
		startAddrText.setText(order.getStartAddr());
		endAddrText.setText(order.getEndAddr());
		priceTv.setText(order.getAmount());
		tipPriceTv.setText(order.getTipsTotal());
		if(CommMethod.isEmpty(orderDetail.getBookingTime())){
		bookingTimeLayout.setVisibility(View.GONE);
		}else{
			bookingTimeText.setText(orderDetail.getBookingTime());
			bookingTimeLayout.setVisibility(View.VISIBLE);
		}
	
		// An empty value is shown as 0. For example, an empty actual distance and a used time of
		// "25" display as 0 km and 25 minutes.
		distanceTv.setText("行驶里程"+(CommMethod.isEmpty(order.getActualDistance())?"0":order.getActualDistance())+"公里");
		useTimeTv.setText("用时"+(CommMethod.isEmpty(order.getUsedTime())?"0":order.getUsedTime())+"分钟");
		log("order.getLevel()==="+order.getServiceLevel());
		// Levels 0 to 5 light that many stars from the left. For example, 3 shows three
		// credit_show images followed by two credit_no images. Any other number leaves the star
		// images as they were.
		int levelInt=Integer.parseInt(order.getServiceLevel());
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
		
		
		// Checked in this order: a pay status of "1" hides the pay button; otherwise status "11"
		// hides both the price area and the pay button; otherwise a create date shows the pay
		// button. With none of these, only the title changes, and the button keeps its layout
		// visibility. A paid order with status "11" therefore keeps its price area visible.
		String payStatus=orderDetail.getPayStatus();
		if(!CommMethod.isEmpty(payStatus)&&payStatus.equals("1")){
			btnPay.setVisibility(View.GONE);
		}else if(orderDetail.getStatus().equals("11")){
			findViewById(R.id.priceLinearLayout).setVisibility(View.INVISIBLE);
			btnPay.setVisibility(View.GONE);
		}else if(order.getCreateDate()!=null){
			btnPay.setVisibility(View.VISIBLE);
		}else{
			title.setText("支付费用");
		}
		
		// A non-empty level means the order already has a rating. The comment button is disabled
		// and greyed so it cannot be rated twice.
		if(orderDetail.getLevel()!=null&&orderDetail.getLevel().length()>0){
			this.commentBtn.setEnabled(false);
			this.commentBtn.setBackgroundResource(R.drawable.gray_conner_bg_selector);
		}
	}
	
	private void  setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WaitPayOrder.this.finish();
			}
		});
		
		// The driver's name and photo both open the driver's details with request code 911, which
		// onActivityResult handles.
		driverNameTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(orderDetail==null){
					return;
				}
				Intent i = new Intent(WaitPayOrder.this , DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
				WaitPayOrder.this.startActivityForResult(i ,911);
			}
		});
		
		driverImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(orderDetail==null){
					return;
				}
				Intent i = new Intent(WaitPayOrder.this , DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
				WaitPayOrder.this.startActivityForResult(i ,911);
			}
		});
		
		//服务评价
		commentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(WaitPayOrder.this , EvaluationAddActivity.class);
				Order order=orderDetail;
				i.putExtra("orderDetail", order);
				WaitPayOrder.this.startActivityForResult(i ,40111);
			 }

		});
		// 投诉
		complainBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(orderDetail==null){
					return;
				}
				Intent i = new Intent(WaitPayOrder.this  , ComplaintActivity.class);
				Order order=orderDetail;
				i.putExtra("orderDetail", order);
				WaitPayOrder.this.startActivity(i);
			 }

		});
		// Starts payment for the order's amount under pay model "taxi_price". Request code 910
		// comes back to onActivityResult, which reloads the order when the result is "success".
		btnPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(orderDetail==null){
					return;
				}
				Intent i = new Intent(WaitPayOrder.this , WallectPayWayActivity.class);
				i.putExtra("payPrice", orderDetail.getAmount());
				i.putExtra("payModel", "taxi_price");
				i.putExtra("CustomerPayId", orderDetail.getCustomerPayId());
				i.putExtra("orderId", orderDetail.getOrderID());
				WaitPayOrder.this.startActivityForResult(i ,910);
			}
		});
		 
		// The bubble's anchor is worked out in screen pixels from carLatlng, so it is wrong once
		// the map pans or zooms. It is hidden when a change starts and recomputed when the change
		// ends.
		BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener =new BaiduMap.OnMapStatusChangeListener(){

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				Log .d("TAXI_PASSENGER",  "onMapStatusChangeFinish");
				if(carInfoWindow!=null){
					 drawCarQipao();//完成缩放画气泡
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				Log .d("TAXI_PASSENGER",  "onMapStatusChange");
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				 if(carInfoWindow!=null){
					 Log.d("TAXI_PASSENGER", "remove carInfoWindow----");
					 mBaiduMap.hideInfoWindow();
				 }
			}
			
		};
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
	}

	@Override
	protected void onPause() {
		if(mLocClient !=null){
			mLocClient.stop();
		}
		mMapView.onPause();
		super.onPause();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		Log .d("TAXI_PASSENGER",  "onResume");
		mMapView.onResume();
		super.onResume();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		if(mLocClient !=null){
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		if(mRoutePlanSearch != null){
			mRoutePlanSearch.destroy();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
	/**
	 * 处理由于网络请求获的数据，结果.
	 *
	 */
	private class GetDataTask extends
	AsyncTask<Void, Void,ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = WaitPayOrder.this.getResources().getString(R.string.api_http_url);
			url += "&module=Order&action=GetSignalOrderDetail_All&orderID="+orderId;
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response == null) {
					return null;
				}
				response = response.trim();
				if (response.equals("")) {
					return null;
				}
				JSONObject jsonObj = new JSONObject(response);
				String result = "";
				if (jsonObj.has("Result")) {
					result = jsonObj.getString("Result");
				}
				if (result.equals("SM0013")) {// 成功获得数据
					if (jsonObj.has("Msg")) {
						JSONObject orderObj = jsonObj.getJSONObject("Msg");
						// Written on the worker thread. The main thread reads it only after
						// handling 701, which is posted after this assignment.
						orderDetail = new Order(orderObj);
						msg.what = 701;
					}
				} else {//服务器返回错误信息
					msg.what = 708;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				handler.sendMessage(msg);
			}
			// The task's return value is unused, because results travel through handler.
			return null;
		}
	}
	/**
	 * 显示进度数据.
	 * @param title
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(WaitPayOrder.this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				WaitPayOrder.this.finish();
			}
		});
	}
	/**
	 * 关闭进度对话框.
	 */
	protected void closeWaitDialog() {
		// Nulling the field makes a second call do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Lets code that holds this activity post messages to its main-thread handler.
	 */
	public Handler getHandler(){
		return handler;
	}
	/**
	 * 处理请求数据返回.
	 * 
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10000://请求失败
			closeWaitDialog();
			myApp.displayToast("请求失败");
			break;
		// Starts the track request before filling the views. GetHistoryTrackTask reads
		// orderDetail, which is already set at this point.
		case 701://成功获得数据
			closeWaitDialog();
			if(orderDetail!=null){
				GetTrack();
				setData(orderDetail);
			}
			break;
		case 703://加载失败
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		// When the missing order is the one the application remembers as its last, that record is
		// cleared, so it is not offered again, and the screen closes.
		case 708://无此订单信息
			closeWaitDialog();
			myApp.displayToast("没有此订单信息！");
			String lastOrderId = myApp.getLastOrderId();
			if(lastOrderId != null && orderId.equals(lastOrderId)){
				myApp.setLastOrderId(null);
			}
			this.finish();
			break;
		//解密集合
		case 200011://获取价格
			log("车费解密成功");
			Bundle data = msg.getData();
			myApp.getCurTaxiOrder();
			if(data != null){
				String result = data.getString("result");
				try{
					Double.parseDouble(result);
				}catch(NumberFormatException e){

				}
			}
			break;
		case 200012://获取小费
			
			log("小费解密成功");
			Bundle data1 = msg.getData();
			myApp.getCurTaxiOrder();
			if(data1 != null){
				data1.getString("result");
			}
			break;
		// An empty track list draws nothing. Code 1381, which the track task posts on failure, has
		// no case and is ignored.
		case 1380://历史轨迹获取成功
			if(listtracks!=null&&listtracks.size()>0){
				draw();
			}
			break;
		}
		return false;
	}

	/**
	 * On a driver-cancel broadcast, clears the application's last order id when it matches the
	 * cancelled order. It then closes this screen and opens CancelOrder with the id from the
	 * broadcast.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("receive_driver_cancel_order")) {
					String order = intent.getStringExtra("orderId");
					String lastOrderId = myApp.getLastOrderId();
					if(lastOrderId != null && order.equals(lastOrderId)){
						myApp.setLastOrderId(null);
					}
					WaitPayOrder.this.finish();
					Intent i = new Intent(WaitPayOrder.this , CancelOrder.class);
					i.putExtra("orderId" , order+"");
					WaitPayOrder.this.startActivity(i);

				}
			}
		};
	}

	/**
	 * Listens for the driver-cancel action only.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_driver_cancel_order");
		registerReceiver(receiver, filter);
	}

	/**
	 * Adds the destination marker at z-index 11, above the passenger marker's 9, and stores that
	 * point in carLatlng for the bubble. Nothing is drawn unless both coordinates are present.
	 */
	private void drawEndAddress(Order orderDetail){
		System. out.println( "目的地位置===");
		if(orderDetail.getEndLat()!=null&&orderDetail.getEndLng()!=null){
			carLatlng = new LatLng(Double.parseDouble(orderDetail.getEndLat()), Double.parseDouble(orderDetail.getEndLng()));
			OverlayOptions ooA = new MarkerOptions().position(carLatlng).icon(end)
					.zIndex(11).draggable(false);
			endAddrMarker=(Marker)mBaiduMap.addOverlay(ooA);
		}
	}
	/**
	 * 在车辆位置上方显示信息气泡
	 */
	private void drawCarQipao(){
		System. out.println( "=====draw()==");
		if (carLatlng != null && carPopView != null) {
			 Point carPoint =mBaiduMap.getProjection().toScreenLocation(carLatlng);
			 carPoint.y -=carLocationHeight;
			  LatLng llInfo =mBaiduMap.getProjection().fromScreenLocation(carPoint);
			carInfoWindow = new InfoWindow(carPopView, llInfo, null);
			if(carInfoWindow!=null){
			 mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
	}
	/**
	 * 911 with RESULT_OK passes RESULT_OK to this screen's caller and closes it. 910 reloads the
	 * order only when payResult is "success". 40111 with RESULT_OK reloads the order.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 911){//司机详情返回
			if(resultCode == RESULT_OK ){
				Intent intentData = new Intent();
				this.setResult(RESULT_OK , intentData);
				WaitPayOrder.this.finish();
			}
			//支付车费
		}else if(requestCode ==910){
			if(resultCode == RESULT_OK ){
				if(data.getStringExtra("payResult").equals("success")){
					refresh();
				}
			}
		}else if(requestCode ==40111){
			if(resultCode == RESULT_OK ){
			  refresh();
		   }
		}

	}
	// 电话呼叫司机
	public void callDriver(String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel + "？");
		builder.setTitle("提示");
		final String tempTel = tel;
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + tempTel));
				WaitPayOrder.this.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 加载图片，目前只支持网络的图片
	 * @param imageView 图片位置
	 * @param url 图片地址
	 * @param id 默认图片
	 */
	private void loadImage(final ImageView imageView,String url,final int id) {
		try{
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable == null) {
						imageView.setImageResource(id);
						return;
					}
					imageView.setImageDrawable(imageDrawable);
				}
			});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			} else {
				imageView.setImageResource(id);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/** 
	 * 计算线路
	 */

	OnGetRoutePlanResultListener routePlanResultlistener= new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			log( "onGetDrivingRouteResult("+result+")");
			// A null result or any search error leaves the map without a route.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			List<DrivingRouteLine> routeLineList=result.getRouteLines();
			int i=1;
			for(DrivingRouteLine line:routeLineList){
				System.out.println("===="+(i++)+" title :"+line.getTitle() +" distance:"+ line.getDistance());
			}
			// Draws only the first route line and zooms the map to fit it. The rounded distance is
			// only logged.
			DrivingRouteLine route = result.getRouteLines().get(0);

			route.getStarting();
			double distance= CommMethod.getDouble(route.getDistance(), 1);
			log("distance=="+distance+"|duration()=="+route.getDuration());

			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
			overlay.setData(route);
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	};
	/**
	 * Plans a driving route from the order's start to its end that passes through each track point
	 * in order, using a distance-first policy. The search is asynchronous, and its result arrives
	 * in routePlanResultlistener.
	 */
	private void draw(){
		log("draw");
		// All four coordinates must be non-empty. If any one is missing, no search is sent.
		if(CommMethod.isEmpty(orderDetail.getStartLat())){
			return;
		}
		if(CommMethod.isEmpty(orderDetail.getStartLng())){
			return;
		}
		if(CommMethod.isEmpty(orderDetail.getEndLat())){
			return;
		}
		if(CommMethod.isEmpty(orderDetail.getEndLng())){
			return;
		}
		double startLati=Double.parseDouble(orderDetail.getStartLat());
		double startLongti=Double.parseDouble(orderDetail.getStartLng());
		log("startLati=="+startLati);
		log("startLongti=="+startLongti);
		PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));

		double endLati=Double.parseDouble(orderDetail.getEndLat());
		double endLongti=Double.parseDouble(orderDetail.getEndLng());
		log("endLati=="+endLati);
		log("endLongti=="+endLongti);
		LatLng endLocation =new LatLng(endLati, endLongti);
		PlanNode enNode = PlanNode.withLocation(endLocation);

		if(mRoutePlanSearch != null ){
			try{
				DrivingRoutePlanOption drivingRoutePlanOption=new DrivingRoutePlanOption();
				List<PlanNode> planNodeList=new LinkedList<PlanNode>();
				// Track points keep the order the server returned, because a LinkedList preserves
				// insertion order.
				if(listtracks!=null){
					for(Track gps :listtracks){
						double passLati=Double.parseDouble(gps.getLatitude());
						double passLongti=Double.parseDouble(gps.getLongitude());
						PlanNode passNode = PlanNode.withLocation(new LatLng(passLati, passLongti));
						planNodeList.add(passNode);
					}
				}
				log("planNodeList.size=="+planNodeList.size());

				drivingRoutePlanOption.from(stNode);
				drivingRoutePlanOption.passBy(planNodeList);
				drivingRoutePlanOption.to(enNode);
				drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
				mRoutePlanSearch.drivingSearch(drivingRoutePlanOption);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called when handling 701, once orderDetail is set.
	 */
	public void  GetTrack(){
		new GetHistoryTrackTask().execute();
	}

	/**
	 * 通过终端编号，车牌号，得到司机信息
	 *
	 */
	private class GetDriverInfoByTerminalTask extends
	AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... paramsTemp) {
			HttpClient httpclient = new DefaultHttpClient();
			// 请求httppost
			String httpUrl = WaitPayOrder.this.getResources().getString ( R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Order"));
			params.add(new BasicNameValuePair("action","GetDriverInfoByTerminal"));
			params.add(new BasicNameValuePair("driversID","" ));
			params.add(new BasicNameValuePair("terminal", "" ));
			params.add(new BasicNameValuePair("carNo",orderDetail.getCarNum()));
			// The query string built here is only printed. The request itself carries the
			// parameters in the UTF-8 form body.
			for (NameValuePair p : params) {
				httpUrl += "&" + p.getName() + "=" + p.getValue();
			}
			System. out.println(httpUrl);
			HttpResponse httpResponse;
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				// 请求httppost
				httpRequest.setEntity(httpentity);
				httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);

					if (response == null) {
						return null;
					}
					response = response.trim();
					if (response.equals("")) {
						return null;
					}
					JSONObject jsonObj = new JSONObject(response);
					String result = jsonObj.getString("Result");
					if (!result.equals("Failed")) {
						if (jsonObj.has("Msg")) {
							JSONObject orderObj = jsonObj.getJSONObject("Msg");
							double lati = 0;
							if (orderObj.has("Latitude")) {
								orderObj.getString("Latitude");
							}
							double longi = 0;
							if (orderObj.has("Longitude")) {
								longi = Double.parseDouble(orderObj.getString("Longitude"));
							}

							myApp.getShortDistance(longi, lati,
									myApp.getCurLocation().getLongitude(),
									myApp.getCurLocation().getLatitude());

						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	//历史轨迹
	private class GetHistoryTrackTask extends AsyncTask<Void, Void,ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			listtracks=new ArrayList<Track>();
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = WaitPayOrder.this.getResources().getString(R.string.api_http_url);
			String stime=orderDetail.getCreateDate();
			String etime=orderDetail.getEndDate();
			try {
				// The dates are URL-encoded because they go into the query string.
				stime = URLEncoder.encode(stime,"UTF-8");
				etime = URLEncoder.encode(etime,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			url += "&module=Order&action=GetHistoryDataByTerminal&terminal="+orderDetail.getTerminal()+"&stime="+stime+"&etime="+etime;
			Log. i("url:" , url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// 1381 marks failure and becomes 1380 only after the whole array is parsed. A reply
			// without HistoryData makes getJSONArray throw, so 1381 is posted. An empty array
			// posts 1380 with no points, and handleMessage then skips drawing.
			msg.what = 1381;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response == null) {
					return null;
				}
				response = response.trim();
				if (response.equals("")) {
					return null;
				}
				JSONObject jsonObj = new JSONObject(response);
				JSONArray array = jsonObj.getJSONArray("HistoryData");
				for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.opt(i);
					Track track = new Track(obj);
					listtracks.add(track);
				}
				System.out.println("====listtracks.size:"+listtracks.size());
				msg.what =1380;

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Logs each location fix. A null fix, or a fix that arrives when there is no map view, is
	 * ignored.
	 */
	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			Log.i(LOGTAG, "statusnoFinish 定位结束 location=="+location);
			if (location == null || WaitPayOrder.this.mMapView == null)
				return;
			Log.i(LOGTAG, "location.getLongitude()=="+location.getLongitude());
			Log.i(LOGTAG, "location.getLatitude()=="+location.getLatitude());
			if(myApp.isNetworkAvailable()){
			}
		}
	}
	
}
