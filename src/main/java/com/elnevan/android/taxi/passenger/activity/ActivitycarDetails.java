/*
 * Shows one taxi order's driver, trip and payment details on a Baidu map, and lets the passenger
 * rate, complain, call or bookmark the driver. findViews reads the order passed in the intent and
 * starts GetDataTask, which reloads the order from the server and posts 701 (success) or 703
 * (failure) to the handler. On 701, handleMessage fills the views with setData, then either
 * fetches and draws the trip track (status "3") or marks the driver's car. Bookmark changes run on
 * the shared `thread` field; results 41101–41104 update the order's stored flag and set
 * isParentRefresh, which the back button reports to the caller. Both wait-dialog helpers share one
 * `dialog` field.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.elnevan.android.taxi.passenger.entity.Track;
import com.elnevan.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.elnevan.android.taxi.passenger.task.GetEvaluationTask;
import com.elnevan.android.taxi.passenger.task.StoreDriversTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * 司机详情
 */
public class ActivitycarDetails extends MyBaseActivity  implements Handler.Callback,Constant{
	private LinearLayout backLayout;//返回键
	private TextView title,
	name,//司机姓名
	carNumText,//车牌号
	orderDateText,//订单时间
	startAddrText,//出发地
	endAddrText,//目的地
	evaluationAddText,//添加评价
	payStatusText,//已支付:16元
	feescaleText,//查看计费标准
	suggestText,//投诉建议
	useTimeText,//用时:35分
	taxiStandDistanceText,//距离出租车站点:5公里
	bookingTimeText;
	private LinearLayout 
	callLayout,            //呼叫语音 布局
	collectLayout,
	bookingTimeLayout,      //预定时间
	timeKMLayout;
	private Button btn;
	private ImageView collectImage;
	private MyApp myApp;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	Handler handler;
	Thread thread;
	/**
	 * Starts as the "orderDetail" intent extra and is replaced by GetDataTask on a background
	 * thread. Main-thread code reads the new value after message 701 arrives.
	 */
	private Order orderDetail;
	private String orderId;//订单id
	/**
	 * Rebuilt by GetHistoryTrackTask off the main thread; draw reads it only after message 1380.
	 */
	private List<Track>listtracks;
	public LocationClient mLocationClient = null;
	float curZoomLevel = 15.0f;

	/**
	 * Marker icons: 99 marks the passenger's position, 100 the driver's car, and 101 and 102 the
	 * first and last track points.
	 */
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_position);
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
	BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start);
	BitmapDescriptor end = BitmapDescriptorFactory.fromResource( R.drawable.final_end); 
	private View carPopView = null;
	/**
	 * Set true after a bookmark is added or removed, so the back button returns RESULT_OK and the
	 * calling screen can reload.
	 */
	private boolean isParentRefresh=false;//collect与abol的标志
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardetails);
		myApp=(MyApp)getApplication();
		handler=new Handler(this);
		// findViews must run before setListeners because the listeners attach to the views it
		// looks up. findViews also starts the order request, but its reply reaches handleMessage
		// on the main looper only after onCreate returns, so mBaiduMap is assigned by then.
		findViews();
		setListeners();
		mBaiduMap = mMapView.getMap();
		// The map is centered at zoom 16 and the passenger marker is added only when the app has a
		// current location. The address coordinates are parsed with Double.parseDouble, so they
		// must be numeric strings or onCreate throws.
		if(myApp.getCurLocation()!=null){
			System.out.println("-------:"+myApp.getCurLocation().getLatitude()+" "+myApp.getCurLocation().getLongitude());
			LatLng defaultCenter=myApp.getLastLatiLongi();
			MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter).zoom(16f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap .setMapStatus(mMapStatusUpdate);	
			LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()),Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
			OverlayOptions ooA = new MarkerOptions().position(llmyLocation).icon(bdMyLocation).zIndex(9).draggable(false);
			mBaiduMap.addOverlay(ooA);
	
		}
		// 隐藏地图自带的缩放控件、比例尺和logo
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof RelativeLayout
					|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * 监听
	 */
	private void  setListeners(){
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a bookmark change no result is set, so the caller receives the default
				// RESULT_CANCELED.
				if(isParentRefresh){
					Intent intentData = new Intent();
					setResult(RESULT_OK, intentData);
				}
				
				finish();
			}
		});
		//查看计费标准
		feescaleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ActivitycarDetails.this,Activitycharge.class);
				startActivity(intent);
				
			}
		});
		//提交
		btn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//评价
		evaluationAddText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Needs a loaded order with payStatus "1". An empty level means the order is not
				// yet rated, and request code 40111 is handled in onActivityResult. A rated order
				// does nothing here; setData grays the text instead.
				if(orderDetail.getPayStatus().equals("1")){//支付成功
					if (CommMethod.isEmpty(orderDetail.getLevel())) {// 没有评论
						Intent intent = new Intent(ActivitycarDetails.this, EvaluationAddActivity.class);
						intent.putExtra("orderDetail", orderDetail);
						startActivityForResult(intent, 40111);
					}
				}else{
					Toast.makeText(ActivitycarDetails.this, "完成支付后才可以评价哦！", 2000).show();
				}
			}
		});
	     //投诉建议
		suggestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String payValue="";
				if(payStatusText.getText()!=null)
				   payValue=(String) payStatusText.getText();
			    // Passes the whole order object to the complaint screen.
			    Intent intent=new Intent(ActivitycarDetails.this,ComplaintActivity.class);
			    intent.putExtra("orderDetail", orderDetail);
			    startActivity(intent);
				
			}
		});
		//呼叫语音
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No dialog opens when the order or its contact mobile number is missing.
				if(orderDetail!=null && !CommMethod.isEmpty(orderDetail.getContactMobile()))
					callDriver(orderDetail.getContactMobile());
			}
		});
		//收藏
		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(orderDetail!=null)
					System.out.println("收藏 司机 driverId:"+orderDetail.getDriversID());
				// The order's current isStore flag picks the action: a bookmarked driver is
				// removed, any other is added. An empty driver id means no driver took the order.
				if(!CommMethod.isEmpty(orderDetail.getDriversID())){
					if(orderDetail.isStore())
						abolirDriverStore(orderDetail.getDriversID());
					else
						storeDrivers(orderDetail.getDriversID());
				}else
					myApp.displayToast("没有司机接单。");
				
				
			}
		});
		
	}
	/**
	 * Besides looking up views, reads the "orderDetail" extra, so the starting intent must carry
	 * extras. The reload starts only when that extra is present, and orderId is kept for the
	 * request URL.
	 */
	public void findViews(){
		title=(TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		name = (TextView) findViewById(R.id.nameText);
		carNumText = (TextView) findViewById(R.id.carNumText);
		orderDateText = (TextView) findViewById(R.id.orderDateText);
		startAddrText = (TextView) findViewById(R.id.startAddrText);
		endAddrText = (TextView) findViewById(R.id.endAddrText);
		evaluationAddText = (TextView) findViewById(R.id.evaluationAddText);
		payStatusText = (TextView) findViewById(R.id.payStatusText);
		feescaleText = (TextView) findViewById(R.id.feescaleText);
		suggestText = (TextView) findViewById(R.id.suggestText);
		callLayout = (LinearLayout) findViewById(R.id.callLayout);
		useTimeText = (TextView) findViewById(R.id.useTimeText);
		taxiStandDistanceText = (TextView) findViewById(R.id.taxiStandDistanceText);
		bookingTimeText = (TextView) findViewById(R.id.bookingTimeText);
		bookingTimeLayout = (LinearLayout) findViewById(R.id.bookingTimeLayout);
		timeKMLayout = (LinearLayout) findViewById(R.id.timeKMLayout);
		btn=(Button) findViewById(R.id.btn);
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
		collectImage=(ImageView)findViewById(R.id.collectImage);
		mMapView=(MapView)findViewById(R.id.bmapsView);
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		orderDetail=(Order) getIntent().getExtras().get("orderDetail");
		if(orderDetail!=null){
			orderId=orderDetail.getOrderID();
			refresh();
		}
	}
	/**
	 * Called again after each bookmark change, so every branch sets both visibility states and the
	 * icon explicitly.
	 */
	private void setData(){
		name.setText(orderDetail.getDriverName());
		carNumText.setText(orderDetail.getCarNum());
		orderDateText.setText(orderDetail.getCreateDate());
		startAddrText.setText(orderDetail.getStartAddr());
		endAddrText.setText(orderDetail.getEndAddr());
		if(!CommMethod.isEmpty(orderDetail.getCarNum())){
			title.setText(orderDetail.getCarNum());
		}
		// With no booking time, the booking row is hidden and the duration/distance row shown;
		// with one, the reverse.
		if(CommMethod.isEmpty(orderDetail.getBookingTime())){
			bookingTimeLayout.setVisibility(View.GONE);
			timeKMLayout.setVisibility(View.VISIBLE);
		}
		else{
			bookingTimeText.setText(orderDetail.getBookingTime());
			bookingTimeLayout.setVisibility(View.VISIBLE);
			timeKMLayout.setVisibility(View.GONE);
		}
		if(!CommMethod.isEmpty(orderDetail.getUsedTime())){
			String useTimeStr="";
			try {
				// usedTime is divided by 60 and shown in minutes, so it is treated as seconds.
				// Integer division truncates: "2130" gives 35, shown as "35分". A non-numeric value
				// leaves the text empty.
				int useTimeint=Integer.parseInt(orderDetail.getUsedTime())/60;
				useTimeStr=useTimeint+"分";
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			useTimeText.setText(useTimeStr);
		}
		if(!CommMethod.isEmpty(orderDetail.getTaxiStandDistance())){
			taxiStandDistanceText.setText(orderDetail.getTaxiStandDistance()+"公里");
		}
		// Only "0" shows as unpaid. Every other value shows the paid amount, e.g. amount "16"
		// gives "已支付:16元".
		if(orderDetail.getPayStatus().equals("0")){
			payStatusText.setText("待支付");
		}
		else{
			payStatusText.setText("已支付:"+orderDetail.getAmount()+"元");
		}
		if(orderDetail.isStore())
			collectImage.setImageResource(R.drawable.collect_record);
		else
			collectImage.setImageResource(R.drawable.no_collect_record);
		// A non-empty level means the order is rated, so the evaluation link is grayed.
		if(!CommMethod.isEmpty(orderDetail.getLevel())){
			evaluationAddText.setTextColor(getResources().getColor(R.color.gray_color));
		}
		
	}
	/**
	 * Offline, only a toast appears and no dialog opens. Otherwise the task runs and the wait
	 * dialog stays open until handleMessage closes it on 701 or 703.
	 */
	private void refresh(){
	    if (!myApp.isNetworkAvailable())
	    	myApp.displayToast(getResources().getString(R.string.no_network));
		else{
			new GetDataTask().execute();
			showWaitDialog("正在获取数据…");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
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

	@Override
	public Handler getHandler() {
		return handler;
	}
	private ProgressDialog dialog = null;
	/**
	 * Cancelling this dialog also finishes the activity, whereas the one from showProgressDialog
	 * only dismisses. Both write the same `dialog` field, so either close method dismisses
	 * whichever is open, and opening one while the other is showing loses the earlier reference.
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

	protected void closeWaitDialog(){
		if( dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 202:
			closeProgressDialog();
			myApp.displayToast("网络错误");
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		// Fresh order loaded: fill the views, then choose the map drawing.
		case 701:
			if(orderDetail!=null)
				setData();
			// Status "3" fetches the trip track. Otherwise the car is marked only when both driver
			// coordinates are non-empty.
			if(orderDetail.getStatus().equals("3")){//完成的
				GetTrack();
			}else if(!CommMethod.isEmpty(orderDetail.getDriverLat()) && !CommMethod.isEmpty(orderDetail.getDriverLng()))
				drawResponseCar(orderDetail);
			closeWaitDialog();
			break;
		// The track is drawn only when points came back; control then falls into default. The
		// failure code 1381 also lands in default and is ignored without a message.
		case 1380:
			if(listtracks!=null && listtracks.size()>0)
				draw();
		default:
			break;
		case 708:
			closeWaitDialog();
			break;
		// The order has no rating yet, so the evaluation screen opens with the same request code
		// as the click path.
		case 40104://没有评价
			closeProgressDialog();
			Intent intent=new Intent(this,EvaluationAddActivity.class);
			intent.putExtra("orderDetail", orderDetail);
			startActivityForResult(intent, 40111);
			break;
		case 40102://已经评价过了 异常情况
			closeProgressDialog();
			myApp.displayToast("您已经评价过了");
			break;
		// Bookmark added: update the local flag and redraw so the icon changes, and remember the
		// change for the caller.
		case 41101: //收藏成功
			closeWaitDialog();
			isParentRefresh=true;
			if(orderDetail!=null){
				orderDetail.setStore(true);
				setData();
			}
			break;
		case 41102: //收藏失败
			closeWaitDialog();
			myApp.displayToast("收藏失败");
			break;
		// Bookmark removed: the reverse of 41101.
		case 41103:
			closeWaitDialog();
			isParentRefresh=true;
			if(orderDetail!=null){
				orderDetail.setStore(false);
				setData();
			}
			break;
		case 41104:
			closeWaitDialog();
			myApp.displayToast("取消收藏失败");
			break;
		}
		// Returning false lets Handler also call its own handleMessage, which does nothing by
		// default.
		return false;
	}
	/**
	 * 获取订单详情
	 *
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>>{

		/**
		 * Runs off the main thread. It reports only through the activity's handler and returns
		 * null, with no onPostExecute.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			System.out.println("测试12");
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
				String url = getResources().getString(R.string.api_http_url);
				 // Request URL is the base API address from resources plus the order-detail action
				 // and orderId.
				 url+="&module=Order&action=GetSignalOrderDetail&orderID="+orderId;
				Log.d("TAXI_PASSENGER", "url:"+ url);
				HttpGet request = new HttpGet(url);
				String responseBody = null;
				JSONObject jsonObj;
				JSONObject obj;
				Message msg=new Message();
				// 703 stays in place on every failure path: exceptions, an empty body, or a reply
				// without "Msg".
				msg.what=703;//默认值
				try {
					ResponseHandler<String> handler = new BasicResponseHandler();
					responseBody = httpclient.execute(request, handler);
					Log.d("TAXI_PASSENGER", "response text------------:"+ responseBody);
					if(responseBody!=null){
						responseBody=responseBody.trim();
						if(!responseBody.equals("")){
							jsonObj = new JSONObject(responseBody);
							if(jsonObj.has("Msg")){
							     obj=jsonObj.getJSONObject("Msg");
							     // Replaces the activity's order before the message is sent, so
							     // the 701 handler sees the new object.
							     orderDetail=new Order(obj);
							     msg.what=701;
							}
						}
						
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// `handler` here is the activity's Handler field, because the ResponseHandler
					// local is scoped to the try block. The finally block posts exactly one
					// message and shuts down the connection manager on every path.
					handler.sendMessage(msg);
					httpclient.getConnectionManager().shutdown();
				}
			return null;
		}
		
	}
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true); 
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog(){
		if( dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 收藏司机
	 */
	public void storeDrivers(String driverId) {
		// Offline calls only toast, without starting a thread or dialog.
		if (!myApp.isNetworkAvailable()) 
			myApp.displayToast(getResources().getString(R.string.no_network));
		else 
		{
			showProgressDialog();
			// store, abolir and getEvaluation share one `thread` field, so starting one interrupts
			// any earlier one still running.
			if (thread != null && thread.isAlive())
				thread.interrupt();
			// The task receives this activity and the tag "ActivitycarDetails". Its outcome is
			// expected back as 41101 or 41102 in handleMessage.
			thread = new Thread(new StoreDriversTask(this,
					driverId,"ActivitycarDetails"));
			thread.start();
		}
	}
	/**
	 * 取消收藏司机
	 */
	public void abolirDriverStore(String driverId)
	{
		if (!myApp.isNetworkAvailable())
			myApp.displayToast(getResources().getString(R.string.no_network));
		else 
		{
			showProgressDialog();
			if (thread != null && thread.isAlive())
				thread.interrupt();
			// Pairs with result codes 41103 and 41104 in handleMessage.
			thread = new Thread(new AbolirDriverStoreTask(this,
					driverId,"ActivitycarDetails"));
			thread.start();
		}
	}
	/**
	 * 绘制路径等
	 */
	public void GetTrack(){
		// Called only for completed orders; the result arrives as 1380 or 1381.
		new GetHistoryTrackTask().execute();
	}
	
	/**
	 * 绘制历史轨迹
	 *
	 */
	private class GetHistoryTrackTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// A new list is created before the request, so a failed run leaves it empty rather
			// than keeping older points.
			listtracks=new ArrayList<Track>();
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
				String url = getResources().getString(R.string.api_http_url);
				String stime;
				 String etime;
				 // The time window runs from the order's creation date to its end date. Both are
				 // URL-encoded as UTF-8 so spaces and other reserved characters survive in the
				 // query. If encoding throws, the raw strings are used.
				 stime=orderDetail.getCreateDate();
				 etime=orderDetail.getEndDate();
				 try{
					    stime=URLEncoder.encode(stime,"UTF-8");
				    	etime=URLEncoder.encode(etime,"UTF-8");
		            } catch (UnsupportedEncodingException e1) {
		    			e1.printStackTrace();
		    		}
				 url=url+"&module=Order&action=GetHistoryDataByTerminal&terminal="
					+orderDetail.getTerminal()
					+"&stime="+stime+"&etime="+etime;
		    	Log.i("url:",url);
		    	HttpGet request = new HttpGet(url);
		    	String responseBody = null;
		    	JSONObject jsonObj;
		    	JSONArray array;
		    	JSONObject obj;
		    	Track track;
				Message msg=new Message();
				// 1381 stays in place when the body is empty or parsing throws; getJSONArray
				// throws if "HistoryData" is absent.
				msg.what=1381;//默认值
				try {
					ResponseHandler<String> handler = new BasicResponseHandler();
					responseBody = httpclient.execute(request, handler);
					Log.d("TAXI_PASSENGER", "response text------------:"+ responseBody);
					if(responseBody!=null){
						responseBody=responseBody.trim();
						if(!responseBody.equals("")){
							jsonObj = new JSONObject(responseBody);
							array=jsonObj.getJSONArray("HistoryData");
							for(int i=0; array !=null && array.length() >0 && i<array.length(); i++){
								obj=(JSONObject) array.opt(i);
								track=new Track(obj);
								listtracks.add(track);
							}
							System.out.println("====listtracks.size:"+listtracks.size());
							// Success is reported even for zero points; handleMessage then skips
							// drawing because the list is empty.
							msg.what=1380;
						}
						
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				} finally{
					handler.sendMessage(msg);
					httpclient.getConnectionManager().shutdown();
				}
			return null;
		}
	}
	/**
	 * 绘制
	 */
	public void draw(){
		//轨迹点
		List<LatLng> pts = new ArrayList<LatLng>();
		// Each track point's latitude and longitude strings are parsed into map coordinates, in
		// list order.
		for(int i=0;i<listtracks.size();i++){
			Point p=new Point();
			LatLng llcarLocation = new LatLng(Double.parseDouble(listtracks.get(i).getLatitude()),Double.parseDouble(listtracks.get(i).getLongitude()));
			pts.add(llcarLocation);
		}
		int colorInt=Color.rgb(172, 194, 155);
		//构建折线的Option对象
		if(pts.size()>1){
			OverlayOptions polygonOption = new PolylineOptions()
			.width(6)
			.color(colorInt)//172, 194, 155
			.points(pts);
			//在地图上添加折线，用于显示
			mBaiduMap.addOverlay(polygonOption);
		}
		
		// The first point gets the start icon and the last gets the end icon; the caller
		// guarantees the list is non-empty.
		LatLng llmyLocation = new LatLng(Double.parseDouble(listtracks.get(0).getLatitude()),Double.parseDouble(listtracks.get(0).getLongitude()));
		OverlayOptions ooA = new MarkerOptions().position(llmyLocation).icon(start).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooA);
		
		LatLng llmyLocation2 = new LatLng(Double.parseDouble(listtracks.get(listtracks.size()-1).getLatitude()),Double.parseDouble(listtracks.get(listtracks.size()-1).getLongitude()));
		OverlayOptions ooA2 = new MarkerOptions().position(llmyLocation2).icon(end).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooA2);
		mMapView.invalidate();
	}
	/**
	 * 用定位图标 标注响应车辆
	 * @param orderDetail
	 */
	private void drawResponseCar(Order orderDetail) {
		// zIndex 11 draws the car above the passenger and track markers, which use 9.
		LatLng llcarLocation = new LatLng(Double.parseDouble(orderDetail.getDriverLat()),Double.parseDouble(orderDetail.getDriverLng()));
		System.out.println("司机标注位置===llcarLocation:"+llcarLocation);
		OverlayOptions ooA = new MarkerOptions().position(llcarLocation).icon(bdCarLocation).zIndex(11).draggable(false);
		mBaiduMap.addOverlay(ooA);
	}
	/**
	 * Asks the server whether the order is already rated. Replies come back as 40104 (not rated,
	 * open the evaluation screen) or 40102 (already rated).
	 */
	private void getEvaluation(){
		if (!myApp.isNetworkAvailable())
			myApp.displayToast(getResources().getString(R.string.no_network));
		else{
			// A missing orderId stops the request before any dialog or thread starts.
			if(CommMethod.isEmpty(orderId)){
				myApp.displayToast("缺少订单id");
			}else{
				
				if (thread != null && thread.isAlive())
					thread.interrupt();
			    showProgressDialog();
				thread = new Thread(new GetEvaluationTask(this,orderId,orderDetail.getDriversID(),"ActivitycarDetails"));
				thread.start();
				
			}
		}
	}
	/**
	 * 根据电话号码拨打电话
	 * @param tel 电话号码
	 */
	public void callDriver(String tel){
		 // Asks for confirmation first. Confirming sends ACTION_CALL with a tel: URI, which dials
		 // directly rather than opening the dialer and requires the CALL_PHONE permission.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("呼叫" + tel+"？");
	        builder.setTitle("提示");
	        // A final copy lets the anonymous confirm listener capture the number.
	        final String tempTel=tel;
	        builder.setPositiveButton("确认",
	                new android.content.DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tempTel));
	          
	                        startActivity(intent);
	                    }
	                });
	        builder.setNegativeButton("取消",
	                new android.content.DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.create().show();
	 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the evaluation request (40111) is handled. RESULT_OK closes this screen as well,
		// while other non-cancelled codes are ignored.
		if (requestCode == 40111 && resultCode != RESULT_CANCELED) { // 添加评价
			if (resultCode == RESULT_OK)
				finish();

		}

	}
}
