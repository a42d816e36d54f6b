/*
 * Shows a finished taxi order on a map and lets the passenger pay for, rate, complain about or
 * bookmark it. findview reads the order id from the intent and starts GetDataTask, which posts 701
 * or 703 to the Handler created in onCreate. On 701, handleMessage fills the views through
 * setData, then draws either the recorded route (status "3", via GetHistoryTrackTask) or the
 * driver's marker, with an info bubble above it. Worker threads started here share the single
 * thread field, and the two dialog helpers share the dialog field. The "receive_car_price"
 * receiver exists only between onResume and onPause.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.entity.Track;
import com.elnevan.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.elnevan.android.taxi.passenger.task.DesDecryptTask;
import com.elnevan.android.taxi.passenger.task.GetEvaluationTask;
import com.elnevan.android.taxi.passenger.task.StoreDriversTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单完成，乘客待支付
 */
public class StatusFinishOrder extends MyBaseActivity implements Handler.Callback,
        Constant {

	
	//------recevier
	private BroadcastReceiver receiver;
	
	private TextView title;

	private LinearLayout backLayout;
	private EditText payPriceText;
	private LinearLayout evaluationAddLayout;
	private LinearLayout payLayout;
	private LinearLayout bottomPayLayout;	//底部 付款布局

	private LinearLayout closeBottomPayLayout;
	private Button addMoneyBtn;
	private Button subMoneyBtn;
	private LinearLayout paySubmitLayout;
	private LinearLayout collectLayout;
	private ImageView collectImage;
	
	private LinearLayout callLayout; //呼叫司机
	private LinearLayout complaintlayout; //投诉
	
	private TextView name;   //司机姓名
	private TextView carNumText;
	private TextView orderDateText;
	private TextView startAddrText;
	private TextView endAddrText;
	private TextView bookingTimeText;
	private LinearLayout bookingTimeLayout;
	private LinearLayout timeKMLayout;
	private TextView feescaleText;
	
	private TextView payStatusText;
	private TextView evaluationText;

	/**
	 * Application-wide state: network check, toasts, current location and the current taxi order
	 * whose price feeds the pay panel.
	 */
	private MyApp myApp;
	/**
	 * Id sent to the order-detail request; it comes from the intent's Order when present,
	 * otherwise from the "orderId" string extra.
	 */
	private String orderId;

	/**
	 * Created in onCreate before findview, because findview may already start GetDataTask, which
	 * posts its result here.
	 */
	Handler handler;
	
	private LinearLayout layout11;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView useTimeText;
	private TextView taxiStandDistanceText;
	/**
	 * Holds the most recently started worker thread, so each new task can interrupt a
	 * still-running previous one before replacing it.
	 */
	Thread thread;
	/**
	 * Order shown on screen; GetDataTask replaces it from the background thread before posting
	 * 701, and handleMessage then reads the new value.
	 */
	private Order orderDetail;
	
	/**
	 * Shared by showWaitDialog and showProgressDialog, so either close method dismisses whichever
	 * dialog is currently open.
	 */
	private ProgressDialog dialog = null;
	
    /**
     * Anchor of the info bubble: the last track point in draw, or the driver position in
     * drawResponseCar.
     */
    private LatLng carLatlng;
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.my_position);
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position); // 引入车位图片

	BitmapDescriptor start = BitmapDescriptorFactory
			.fromResource(R.drawable.start);
	BitmapDescriptor end = BitmapDescriptorFactory
			.fromResource(R.drawable.final_end);
	/**
	 * Stays null until a bubble has been drawn once; the map listener redraws the bubble only when
	 * this is set.
	 */
	private InfoWindow carInfoWindow;
	/**
	 * Pixel offset used to lift the bubble above its marker; findview overwrites the default 30
	 * with the final_end drawable's intrinsic height.
	 */
	private int carLocationHeight=30;
	
	/**
	 * Inflated once in findview and reused for every InfoWindow, so draw and drawResponseCar just
	 * rewrite its text fields.
	 */
	private View carPopView = null;
	
	/**
	 * Set when the bookmark state changes, so the back button returns RESULT_OK and the calling
	 * screen can reload.
	 */
	private boolean isParentRefresh=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.staypayment);

		/** 程序全局变量 */
		myApp = (MyApp) getApplication();

		// The activity itself is the callback, so every posted message arrives in handleMessage on
		// the main thread.
		handler = new Handler(this);
		
		findview();

		// Must follow findview, because every listener is attached to a view that findview looked
		// up.
		setListeners();

		// Hides each direct child of the map view that is a ZoomControls, RelativeLayout or
		// ImageView, leaving the map drawing visible.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls
					|| child instanceof RelativeLayout
					|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		
		// Only builds the receiver; registration happens in onResume.
		initReceiver();
	}

	private void findview() {
		callLayout=(LinearLayout) findViewById(R.id.callLayout);
		complaintlayout=(LinearLayout) findViewById(R.id.complaintlayout);
		
		evaluationAddLayout=(LinearLayout) findViewById(R.id.evaluationAddLayout);
		title = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		
		payPriceText = (EditText) findViewById(R.id.payPriceText);
		payLayout = (LinearLayout) findViewById(R.id.payLayout);
		bottomPayLayout=(LinearLayout) findViewById(R.id.bottomPayLayout);
		closeBottomPayLayout = (LinearLayout) findViewById(R.id.closeBottomPayLayout);
		addMoneyBtn = (Button) findViewById(R.id.addMoneyBtn);
		subMoneyBtn = (Button) findViewById(R.id.subMoneyBtn);
		paySubmitLayout=(LinearLayout) findViewById(R.id.paySubmitLayout);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		
		Intent intent = getIntent();
		// The Order extra may be absent; orderDetail then stays null until GetDataTask fills it.
		orderDetail = (Order) intent.getExtras().get("orderDetail");

		carPopView = super.getLayoutInflater().inflate(
				R.layout.popview_car, null);
		collectLayout=(LinearLayout)findViewById(R.id.collectLayout);
		collectImage=(ImageView)findViewById(R.id.collectImage);
		

		name = (TextView) findViewById(R.id.nameText);
		carNumText=(TextView) findViewById(R.id.carNumText);
		orderDateText=(TextView) findViewById(R.id.orderDateText);
		startAddrText=(TextView) findViewById(R.id.startAddrText);
		endAddrText=(TextView) findViewById(R.id.endAddrText);
		bookingTimeText=(TextView) findViewById(R.id.bookingTimeText);
		bookingTimeLayout=(LinearLayout) findViewById(R.id.bookingTimeLayout);
		timeKMLayout=(LinearLayout) findViewById(R.id.timeKMLayout);
		feescaleText=(TextView) findViewById(R.id.feescaleText);
		
		
		payStatusText=(TextView) findViewById(R.id.payStatusText);
		evaluationText=(TextView) findViewById(R.id.evaluationText);
		useTimeText=(TextView) findViewById(R.id.useTimeText);
		taxiStandDistanceText=(TextView)findViewById(R.id.taxiStandDistanceText);

		

		mBaiduMap = mMapView.getMap();
		
		// Runs only when a current location is known: centres the map on the last known position
		// at zoom 16 and adds the passenger marker, parsed from the address info's string
		// coordinates.
		if (myApp.getCurLocation() != null) {
			System.out.println("-------:" + myApp.getCurLocation().getLatitude()
					+ " " + myApp.getCurLocation().getLongitude());
			
			LatLng defaultCenter=myApp.getLastLatiLongi();

			// 定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(defaultCenter).zoom(16).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			// 定义Maker坐标点
            LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo()
                    .getLati()), Double.parseDouble(myApp.getCurAddressInfo()
                    .getLongi()));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ooA = new MarkerOptions().position(llmyLocation)
					.icon(bdMyLocation).zIndex(9).draggable(false);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooA);

		}
		// 取终点图标高度，用于气泡偏移
		ImageView carPositionImageView = new ImageView(this);
		// -1 is MATCH_PARENT for both width and height.
		ViewGroup.LayoutParams lp1 =  new ViewGroup.LayoutParams(-1,-1);
		carPositionImageView.setLayoutParams(lp1);
		carPositionImageView.setImageResource(R.drawable.final_end);
		// Measures the end-marker drawable so that drawCarQipao can move the bubble up by exactly
		// one icon height.
		carLocationHeight=carPositionImageView.getDrawable().getIntrinsicHeight();
		
		if (orderDetail != null) {
			System.out.println("orderDetail.getOrderID():"
					+ orderDetail.getOrderID());
			Log.i("测试开始时间", orderDetail.getCreateDate());
			orderId = orderDetail.getOrderID();
		} else {
			orderId = getIntent().getStringExtra("orderId");
		}

		// get the data from server

		if (orderId != null) {// 增加非空判断
			// Without an id there is nothing to request, so the screen keeps only the map set up
			// above.
			refresh();
		}
		
	}
	
	//设置布局数据
	private void setData(Order order){
		// Every caller passes orderDetail, so the order parameter and the field refer to the same
		// object here.
		name.setText(orderDetail.getDriverName());
		carNumText.setText(orderDetail.getCarNum());
		orderDateText.setText(orderDetail.getCreateDate());
		startAddrText.setText(orderDetail.getStartAddr());
		endAddrText.setText(orderDetail.getEndAddr());
		
		//title
		if(!CommMethod.isEmpty(orderDetail.getCarNum())){
			title.setText(orderDetail.getCarNum());
		}
		//bookingTime 
		if(CommMethod.isEmpty(orderDetail.getBookingTime())){
			bookingTimeLayout.setVisibility(View.GONE);
			timeKMLayout.setVisibility(View.VISIBLE);
		}
		else{
			bookingTimeText.setText(orderDetail.getBookingTime());
			bookingTimeLayout.setVisibility(View.VISIBLE);
			timeKMLayout.setVisibility(View.GONE);
		}
		
		// Converts seconds to whole minutes by integer division, e.g. "150" gives 2 and "2分"; a
		// non-numeric value leaves the text empty.
		if(!CommMethod.isEmpty(orderDetail.getUsedTime())){
			String useTimeStr="";
			try {
				//秒转分钟
				int useTimeint=Integer.parseInt(orderDetail.getUsedTime())/60;
				useTimeStr=new StringBuilder(String.valueOf(useTimeint)).append("分").toString();

			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			useTimeText.setText(useTimeStr);
		}
		
		// Distance is shown as stored, with 公里 appended and no unit conversion.
		if(!CommMethod.isEmpty(orderDetail.getTaxiStandDistance())){
			taxiStandDistanceText.setText(new StringBuilder(String.valueOf(orderDetail.getTaxiStandDistance())).append("公里").toString());
		}
		
		//是否收藏
		if(orderDetail.isStore()){
			collectImage.setImageResource(R.drawable.collect_record);
		}else{
			collectImage.setImageResource(R.drawable.no_collect_record);
		}
		
		
		// Sets the title without the emptiness check above, so the final title is always the
		// order's car number.
		title.setText(order.getCarNum());
		
		//支付信息
		String payStatus=orderDetail.getPayStatus();
		// An empty status or "0" counts as unpaid; any other value shows the paid amount.
		if(CommMethod.isEmpty(orderDetail.getPayStatus()) || orderDetail.getPayStatus().equals("0")){
			payStatusText.setText("待支付");
		}
		else{
			payStatusText.setText("已支付:"+orderDetail.getAmount()+"元"); 
		}
		
		// Only status "1" hides all three pay controls; every other status goes through the
		// two-hour check below.
		if(!CommMethod.isEmpty(payStatus) && payStatus.equals("1")){
			payLayout.setVisibility(View.GONE);
			bottomPayLayout.setVisibility(View.GONE);
			paySubmitLayout.setVisibility(View.GONE);
		}
		else{
			//如果 当前时间大于 订单生成时间 两小时 下次进入时，不能支付
			if(order.getCreateDate() != null ){
				String date1=order.getCreateDate();
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				try {
					java.util.Date dateone = format.parse(date1);
					java.util.Date datetwo=new java.util.Date();
					
					long dbr = (datetwo.getTime()/1000) - (dateone.getTime()/1000);
					if(dbr > (2*60*60)){
						System.out.println("----完成订单大于2小时，不能支付---");
						payLayout.setVisibility(View.GONE);
					}
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		//评价是否打分
		if(!CommMethod.isEmpty(orderDetail.getLevel())){
			evaluationText.setTextColor(getResources().getColor(R.color.gray_color));
		}
	}
	

	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(
					R.string.no_network));
		} else {
			// The wait dialog is shown after execute, but the result arrives through the
			// main-thread Handler, so closeWaitDialog cannot run before the dialog exists.
			new GetDataTask().execute();

			showWaitDialog("正在获取数据…");
		}
	}

	// 设置需要监听的事件
	private void setListeners() {
		// 返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("=====isParentRefresh:"+isParentRefresh);
				if(isParentRefresh){
					Intent intentData = new Intent();
					setResult(RESULT_OK, intentData);
				}
				finish();
			}
		});
		// Swaps the pay button for the bottom pay panel; the close button below reverses the swap.
		payLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payLayout.setVisibility(View.INVISIBLE);
				bottomPayLayout.setVisibility(View.VISIBLE);
			}
		});
		
		closeBottomPayLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payLayout.setVisibility(View.VISIBLE);
				bottomPayLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		// Adds 1 to the typed amount and reformats it; an empty field is left unchanged.
		addMoneyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("---------addMoneyBtn-------");
				String priceStr=payPriceText.getText().toString();
				if(!CommMethod.isEmpty(priceStr)){
					double price=Double.parseDouble(priceStr)+1;
					payPriceText.setText(CommMethod.convertMoney1StringCN(price));
				}
			}
		});
		// Lowers the amount by 1 only while the result stays above 0: 1.5 becomes 0.5, but 1 is
		// not lowered to 0.
		subMoneyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("---------subMoneyBtn-------");
				String priceStr=payPriceText.getText().toString();
				if(!CommMethod.isEmpty(priceStr)){
					double price=Double.parseDouble(priceStr)-1;
					if(price>0){
						payPriceText.setText(CommMethod.convertMoney1StringCN(price));
					}
				}
			}
		});
		
		//确认支付
		paySubmitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String priceStr=payPriceText.getText().toString();
				//判断金额是否正确
				if(!CommMethod.isEmpty(priceStr)){
					if(!CommMethod.isMoney(priceStr)){
						myApp.displayToast("金额输入有误");
					}
					else{
						double price=Double.parseDouble(priceStr);
						if(price==0){
							myApp.displayToast("金额输入有误");
						}
						else if(price >= 1000){
							myApp.displayToast("金额不能大于1000");
						}
						else{
							Intent i = new Intent(StatusFinishOrder.this,
									WallectPayWayActivity.class);
							i.putExtra("payPrice", priceStr);
							i.putExtra("payModel", "taxi_price");
							i.putExtra("orderId", orderDetail.getOrderID());	//订单id
							startActivityForResult(i, 910);
						}
					}
				}
				else{
					myApp.displayToast("请输入金额");
				}
			}
		});
		
		//点击事件：呼叫司机
		callLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(orderDetail!=null && !CommMethod.isEmpty(orderDetail.getContactMobile()))
				{
					callDriver(orderDetail.getContactMobile());
				}
			}
			});

		//点击事件：投诉
		complaintlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderDetail == null) {
					return;
				}
				Intent intent=new Intent(StatusFinishOrder.this,ComplaintActivity.class);
				Order order=orderDetail;
				intent.putExtra("orderDetail",order);
				startActivity(intent);
			}
		});
		
		//点击事件：评价	
		evaluationAddLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(orderDetail != null && CommMethod.isEmpty(orderDetail.getLevel())){
					Intent intent=new Intent(StatusFinishOrder.this,EvaluationAddActivity.class);
					Order order=orderDetail;
					intent.putExtra("orderDetail",order);
					startActivityForResult(intent, 40111);
				}
			}
		});
		
		//查看计费规则
		feescaleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StatusFinishOrder.this,Activitycharge.class);
				startActivity(intent);
			}
		});
		
		//收藏
		collectLayout.setOnClickListener(new View.OnClickListener() {
							
				@Override
				public void onClick(View arg0) {
					if (orderDetail != null) {
							System.out.println("收藏 司机 driverId:"
									+ orderDetail.getDriversID());
						}

						if (orderDetail != null && !CommMethod.isEmpty(orderDetail.getDriversID())) {
							if (orderDetail.isStore()) {
								abolirDriverStore(orderDetail.getDriversID());// 取消收藏
							} else {
								storeDrivers(orderDetail.getDriversID());// 收藏
							}
						} else {
							myApp.displayToast("没有司机接单。");
						}
					}
				});

		// 监听 可视范围变化的接口
		BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener = new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				// 地图状态开始改变。
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
				// 地图状态变化中
				Log.d("TAXI_PASSENGER", "onMapStatusChange");
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 地图状态改变结束
				Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");
				// Redraws only once a bubble has been shown, so an order without a marker gets
				// none.
				if(carInfoWindow!=null){
					drawCarQipao();
				}
				
			}
		};
		// 注册 可视范围变化的接口
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
		
	}

	// 获取订单巡航轨迹的服务
	public void GetTrack() {
		// GET轨迹
		GetHistoryTrackTask task3 = new GetHistoryTrackTask();
		task3.execute();
	}



	/**
	 * Filled by GetHistoryTrackTask on its background thread and read by draw after message 1380.
	 */
	private List<Track> listtracks;
	
	
	/**
	 * Returns the Handler created in onCreate, whose callback is handleMessage.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Cancelling this dialog finishes the activity, unlike showProgressDialog, whose cancel only
	 * dismisses it.
	 */
	protected void showWaitDialog(String msg) {
		dialog = ProgressDialog.show(this, null, msg);
		dialog.setCancelable(true);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface arg0) {	
				arg0.dismiss();
				StatusFinishOrder.this.finish();
			}
		});
	
	}

	/**
	 * Nulls the field, so calling it again is a no-op.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		// draw reads the first and last points, so it runs only with at least one track point.
		case 1380:	//轨迹获取成功
			if(listtracks != null&&listtracks.size()>0){
				draw();
			}
			break;
		
		// Status "3" draws the recorded route; other statuses draw the driver marker, and only
		// when both driver coordinates are non-empty.
		case 701:	//订单详情获取成功
			if (orderDetail != null) {
				setData(orderDetail);
			}
			
			// 状态 3：用GetTrack方法画线轨迹
			if (orderDetail.getStatus().equals("3")) {
				GetTrack();
			}
			// 其它状态
			else {
				if(!CommMethod.isEmpty(orderDetail.getDriverLat()) && !CommMethod.isEmpty(orderDetail.getDriverLng())){
					drawResponseCar(orderDetail);
				}
			}
			
			closeWaitDialog();
			break;
			
		// Codes from here on are not set anywhere in this class; each case closes the open dialog
		// before reacting.
		case 40102:
			closeProgressDialog();
			myApp.displayToast("您已经评价过了");
			break;
		case 703:	//订单详情获取失败
			closeWaitDialog();
			myApp.displayToast("加载数据失败，请稍候再试！");
			break;
		case 202:
			closeProgressDialog();
			myApp.displayToast("网络错误");
			break;

		// Opens the rating screen with the same request code 40111 as the evaluation button.
		case 40104:
			//没有评价
			closeProgressDialog();
			Intent intent=new Intent(this,EvaluationAddActivity.class);
			Order order=orderDetail;
			intent.putExtra("orderDetail",order);
			startActivityForResult(intent, 40111);
			break;
			
		case 708:
			closeWaitDialog();
			break;

		//======================收藏司机
		case 41101:
			//收藏成功
			closeWaitDialog();
			isParentRefresh=true;
			if(orderDetail!=null){
				orderDetail.setStore(true); //收藏
				setData(orderDetail);
			}
			break;
		case 41102:
			closeWaitDialog();
			myApp.displayToast("收藏失败");
			break;
		case 41103:
			closeWaitDialog();
			isParentRefresh=true;
			if(orderDetail!=null){
				orderDetail.setStore(false); //取消收藏
				setData(orderDetail);
			}
			
			break;
		case 41104:
			closeWaitDialog();
			myApp.displayToast("取消收藏失败");
			break;
			//支付
		case 20007:
			closeWaitDialog();
			payLayout.setVisibility(View.INVISIBLE);
			TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
			if(taxiOrder!=null){
				payPriceText.setText(new StringBuilder(String.valueOf(taxiOrder.getPrice())).toString());
			}else{
				payPriceText.setText("0");
			}
			bottomPayLayout.setVisibility(View.VISIBLE);	//底部 付款布局
			
			break;
		case 20008:
			closeWaitDialog();
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}

	//画轨迹图
	public void draw() {
		int colorInt;
		
		// 定义覆盖物
		List<LatLng> pts = new ArrayList<LatLng>();

		for (int i = 0; i < listtracks.size(); i++) {

			Point p = new Point();
			LatLng llcarLocation = new LatLng(Double.parseDouble(listtracks.get(
					i).getLatitude()),
					Double.parseDouble(listtracks.get(i).getLongitude()));
			pts.add(llcarLocation);
		}

		// 构建颜色
		colorInt = Color.rgb(172,194,155);
		

		// 设置overlay
		if (pts.size() > 1) {
			OverlayOptions polygonOption = new PolylineOptions()
					.width(6) //设置宽度
					.color(colorInt) //设置轨迹线颜色
					.points(pts); //设置轨迹点集合
			mBaiduMap.addOverlay(polygonOption);
		}

		// 在地图上画出起点覆盖物
		// 定义Maker坐标点
		LatLng llmyLocation = new LatLng(Double.parseDouble(listtracks.get(0)
				.getLatitude()), Double.parseDouble(listtracks.get(0)
				.getLongitude()));

		OverlayOptions ooA = new MarkerOptions().position(llmyLocation)
				.icon(start).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooA);

		// 终点覆盖物
		carLatlng = new LatLng(Double.parseDouble(listtracks
				.get(listtracks.size() - 1).getLatitude()),
				Double.parseDouble(listtracks.get(listtracks.size() - 1)
						.getLongitude()));
		OverlayOptions ooCar = new MarkerOptions().position(carLatlng)
				.icon(end).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooCar);
		
		// 添加气泡
        TextView driverName=(TextView)carPopView.findViewById(R.id.driverName);
        driverName.setText(orderDetail.getDriverName());
        TextView carCode=(TextView)carPopView.findViewById(R.id.carCode);
        carCode.setText(orderDetail.getCarNum());  //车牌号
        final TextView view=(TextView)carPopView.findViewById(R.id.distanct);
        String distance=orderDetail.getTaxiStandDistance();  //距离
        
        TextView useTime=(TextView)carPopView.findViewById(R.id.useTime);
        // Shows elapsed whole minutes from creation to end date, e.g. 10:00:00 to 10:25:30 is
        // 1530000 ms, giving 25; without an end date it shows "0".
        String createTime=orderDetail.getCreateDate();
        java.util.Date createDate=CommMethod.convertStrToDate(createTime, "yyyy/MM/dd HH:mm:ss");
        java.util.Date now=new java.util.Date();
        if(!CommMethod.isEmpty(orderDetail.getEndDate())){
        	now=CommMethod.convertStrToDate(orderDetail.getEndDate(), "yyyy/MM/dd HH:mm:ss");
        	long timeLong=(now.getTime()-createDate.getTime())/60000;
        	useTime.setText(new StringBuilder(String.valueOf(timeLong)).toString());
        }else{
        	useTime.setText("0");
        }
        
        drawCarQipao();
		
	}
	
	/**
	 * 画司机车，位置信息
	 * @param order
	 */
	private void drawResponseCar(Order order){
		
		/********* 车上生成最高的覆盖物 *********/
		carLatlng = new LatLng(Double.parseDouble(order
				.getDriverLat()), Double.parseDouble(order
				.getDriverLng()));
		System.out.println("司机标注位置===llcarLocation:"+carLatlng);
		OverlayOptions ooA = new MarkerOptions().position(carLatlng).icon(bdCarLocation).zIndex(11).draggable(false); 
		mBaiduMap.addOverlay(ooA);
		
		// 添加气泡
        TextView driverName=(TextView)carPopView.findViewById(R.id.driverName);
        driverName.setText(order.getDriverName());
        TextView carCode=(TextView)carPopView.findViewById(R.id.carCode);
        carCode.setText(order.getCarNum());  //车牌号
        TextView distanct=(TextView)carPopView.findViewById(R.id.distanct);
        String distance=order.getTaxiStandDistance();  //距离
        // Converts metres to kilometres with one decimal, e.g. "1500" gives 1.5 and "1.5"; an
        // unparsable value shows "0.0".
        if(distance!=null){
        	double distanceInt=0.0;
        	try {
        		distanceInt=Double.parseDouble(distance)/1000d;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        	distanct.setText(CommMethod.convertMoneyString(distanceInt,"####0.0"));
        }
        
        // Elapsed minutes run from creation to the end date, or to now when there is none.
        java.util.Date createDate=CommMethod.convertStrToDate(orderDetail.getCreateDate(), "yyyy/MM/dd HH:mm:ss");
        java.util.Date now=new java.util.Date();
        if(!CommMethod.isEmpty(orderDetail.getEndDate())){
        	now=CommMethod.convertStrToDate(orderDetail.getEndDate(), "yyyy/MM/dd HH:mm:ss");
        }
        
        long timeLong=(now.getTime()-createDate.getTime())/60000;
        TextView useTime=(TextView)carPopView.findViewById(R.id.useTime);
        useTime.setText(new StringBuilder(String.valueOf(timeLong)).toString());
        
        drawCarQipao();
	}

	/**
	 * 画司机位置气泡
	 */
	private void drawCarQipao() {
		System.out.println("=====draw()==");
		if (carLatlng != null && carPopView != null) {// 可视化图层
			// 气泡位置上移车标高度
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(carLatlng);
			carPoint.y -= carLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);
			
			
			// Storing the window enables the redraw in the map listener's onMapStatusChangeFinish.
			carInfoWindow = new InfoWindow(carPopView, llInfo, null);
			if (carInfoWindow != null) {
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A RESULT_OK from request 911 or from rating (40111) closes this screen as well.
		if (requestCode == 911) {
				if (resultCode == RESULT_OK) {
					finish();
				}
			} else if (requestCode == 40111) {
				if (resultCode == RESULT_OK) {
					finish();
				}
			}
		//==============支付================
		else if(requestCode==910){
			if(resultCode==RESULT_OK){
				String payResult=data.getStringExtra("payResult");
				if(payResult.equals("success")){	//支付成功
					refresh();
				}
			}
		}
	}
	
	//==============前往评价
	private void getEvaluation() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else if(CommMethod.isEmpty(orderId)){
			myApp.displayToast("缺少订单id");
		} else{
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			showProgressDialog();
			thread = new Thread(new GetEvaluationTask(this,orderId,orderDetail.getDriversID(),"StatusFinishOrder"));
			thread.start();
		}
	}
	
	/**
	 * Reuses the shared dialog field; cancelling only dismisses the dialog and keeps the activity
	 * open.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
			}
		});
		
	}
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Downloads the order's position history between its create and end dates. The message always
	 * goes out from the finally block, even when a catch returns; it keeps 1381 unless the body
	 * parsed, and handleMessage has no case for 1381, so nothing is drawn.
	 */
	private class GetHistoryTrackTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// Reset before the request, so a failed fetch leaves an empty list rather than the
			// previous route.
			listtracks = new ArrayList<Track>();
			HttpClient httpclient = new DefaultHttpClient();

			myApp.getCurPassenger();
			
			String url = StatusFinishOrder.this.getResources().getString(R.string.api_http_url);
			
			String stime=orderDetail.getCreateDate();
			
			String etime=orderDetail.getEndDate();
			
			//url编码
			try {
				// Encodes the dates, which contain spaces, slashes and colons, so that they can be
				// used as query values.
				stime=URLEncoder.encode(stime,"UTF-8");
				etime=URLEncoder.encode(etime,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			url+="&module=Order&action=GetHistoryDataByTerminal" 
					+"&terminal="+orderDetail.getTerminal()
					+"&stime="+stime
					+"&etime="+etime;
			Log.i("url:", url);
			
			HttpGet request = new HttpGet(url);

			Message msg = new Message();
			msg.what = 1381;

			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text------------:" + response);

				if (response != null) {
					response = response.trim();
					if (!response.equals("")) {
						// Each element of the "HistoryData" array becomes one Track, in server
						// order, which draw uses as the route order.
						JSONObject jsonObj = new JSONObject(response);
						JSONArray array = jsonObj.getJSONArray("HistoryData");
						JSONObject obj;
						for (int i = 0; i < array.length() && array != null
								&& array.length() > 0; i++) {
							obj = (JSONObject) array.opt(i);

							Track track = new Track(obj);
							listtracks.add(track);
						}
						System.out.println("====listtracks.size:"+listtracks.size());
						msg.what = 1380;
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
			}finally{
				handler.sendMessage(msg);
				// Each call creates its own client, so its connections are shut down after the
				// single request.
				httpclient.getConnectionManager().shutdown();
			}

			return null;
		}

	}
	
	/**
	 * 收藏司机
	 */

	public void storeDrivers(String driversID) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(
					R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new StoreDriversTask(this,driversID,"StatusFinishOrder"));
			thread.start();
		}
	}
	/**
	 * 取消收藏司机
	 */

	public void abolirDriverStore(String driversID) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(
					R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AbolirDriverStoreTask(this,driversID,"StatusFinishOrder"));
			thread.start();
		}
	}


	/**
	 * 呼叫司机
	 */
	public void callDriver(String mmsi) {  //传一个参数 电话号码
		 AlertDialog.Builder builder = new AlertDialog.Builder(StatusFinishOrder.this);
	        builder.setMessage("呼叫"+mmsi+"？");
	        builder.setTitle("提示");
	        // Copied into a final local so that the anonymous listener can capture it.
	        final String tempTel=mmsi;
	        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    // 拨打电话
	                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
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
	
	//******************** Broadcast Receiver **********************
		private void initReceiver(){
			receiver=new BroadcastReceiver(){

				@Override
				public void onReceive(Context arg0, Intent intent) {
					// Only the "receive_car_price" action starts price decryption.
					if(intent.getAction().equals("receive_car_price")){
						desDecryptPrice();
					}
				}
			};
		}
		/**
		 * Private no-argument overload; the inner call resolves to Context.registerReceiver with
		 * the filter.
		 */
		private void registerReceiver(){
			IntentFilter filter=new IntentFilter();
			filter.addAction("receive_car_price");
			registerReceiver(receiver, filter);
		}
		@Override
		protected void onPause(){
			mMapView.onPause();
			super.onPause();
			// Paired with registration in onResume, so price broadcasts are handled only while
			// this screen is in the foreground.
			if(receiver!=null)
				unregisterReceiver(receiver);
			
		}
		@Override
		protected void onDestroy(){
			mMapView.onDestroy();
			super.onDestroy();
		}
		@Override
		protected void onResume(){
			super.onResume();
			mMapView.onResume();
			registerReceiver();
		}
		
			
	/**
	 * Shows a wait dialog whose cancel finishes the activity, then decrypts the current taxi
	 * order's price on a worker thread. handleMessage's 20007 case reads its price from the same
	 * MyApp taxi order.
	 */
	public void desDecryptPrice(){
		if (!myApp.isNetworkAvailable()) {	
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {

			// 正在发送
			showWaitDialog("正在发送，请稍后…");

			if (thread != null && thread.isAlive()) {// 确保就一个 thread在运行
				thread.interrupt();
			}

			TaxiOrder order = myApp.getCurTaxiOrder();
			// 解密价格
			thread = new Thread(new DesDecryptTask(this,order.getPriceDecrypt(),"StatusFinishOrder"));
			thread.start();
		}
	}
		
		  /**
		   * Requests the single order's detail; the message defaults to 703 and becomes 701 only
		   * when the JSON has a "Msg" object, and any exception still sends 703 from the finally
		   * block.
		   */
		  private class GetDataTask extends AsyncTask<Void, Void,
		  ArrayList<HashMap<String, String>>> {
		  @Override 
		  protected ArrayList<HashMap<String, String>>doInBackground(Void... params) {
			 
			  	HttpClient httpclient = new DefaultHttpClient();
			  	myApp.getCurPassenger();
			  	String url = getResources().getString(R.string.api_http_url);
				  
				url+="&module=Order&action=GetSignalOrderDetail" + "&orderID="+orderId;
				Log.d("TAXI_PASSENGER", "url:"+url);
				HttpGet request = new HttpGet(url);
				
				Message msg = new Message();
				msg.what = 703;
			
				// Create a response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
				try {
					String response = httpclient.execute(request, responseHandler);
					Log.d("TAXI_PASSENGER", "response text------------:" + response);
					
					if (response != null) {
						response = response.trim();
						if (!response.equals("")) {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj.getJSONObject("Msg");

								// Replaces the shared order before the message is sent, so
								// handleMessage sees the fresh order on 701.
								orderDetail=new Order(orderObj);
								
								msg.what = 701;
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
				}finally{
					handler.sendMessage(msg);
					httpclient.getConnectionManager().shutdown();
				}

				return null;
		  }
		  }
		 
	}
