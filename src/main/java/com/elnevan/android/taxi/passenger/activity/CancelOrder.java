/*
 * Shows the details of one cancelled taxi order. onCreate builds the views, reads the order id
 * and, if there is one, starts GetDataTask, which fetches the order over HTTP on a background
 * thread. The task stores the parsed Order in orderDetail and always posts one result code to the
 * main-thread handler. handleMessage then closes the wait dialog and either fills the screen
 * through setData, shows an error, or clears the remembered last order and closes. Each click
 * listener that needs the order does nothing while orderDetail is still null, so the buttons only
 * act after a successful fetch.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.entity.Track;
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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CancelOrder extends MyBaseActivity implements Handler.Callback, Constant{
	private static final String LOGTAG = LogUtil.makeLogTag(CancelOrder.class);
	private ProgressDialog dialog = null;
	private TextView useTimeTv;
	private CircularImage driverImage;
	private LinearLayout backLayout;
	private LinearLayout bottomPayLayout;
	private LinearLayout payLayout;
	private EditText payPriceText;
	private Button btnPay;
	private MyApp myApp;
	private TextView priceTv;
	/**
	 * Null until GetDataTask parses a successful response; written on the background thread and
	 * only read on the main thread after the 701 message arrives, and the click listeners check it
	 * for null first.
	 */
	private Order orderDetail;                    // 订单
	private String orderId;
	private ImageView ImageLevel1;
	private ImageView ImageLevel2;
	private ImageView ImageLevel3;
	private ImageView ImageLevel4;
	private ImageView ImageLevel5;
	private Button btnCancel;
	private Button btnCall;
	private TextView driverNameTv;
	private TextView driverAcceptNumTv;
	private TextView carCodeTv;
	private TextView startAddrText;
	private TextView endAddrText;
	private TextView bookingTimeText;
	private LinearLayout bookingTimeLayout;
	private TextView tipPriceTv;
	private TextView distanceTv;
	private TextView cancelDesciptionTv;
	private Button callBtn;
	private Button complainBtn;
	private LinearLayout layout11;
	private TextView title;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private RoutePlanSearch mRoutePlanSearch;
	private LocationClient mLocClient;
	float curZoomLevel = 15;
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_position);
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
	BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.final_end);
	private LatLng carLatlng;
	private Marker myLocationMarker;
	private Marker carMarker;
	private Marker endAddrMarker;
	private BroadcastReceiver receiver;    
	private View carPopView = null;
	
	private List<Track> listtracks; 
	
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and handleMessage
	 * runs on the UI thread even though GetDataTask posts from a worker thread.
	 */
	Handler handler;
	private InfoWindow carInfoWindow;
	private int carLocationHeight = 30;
	
	private Thread thread;
	
	private String tempcoor="bd09ll"; // 百度坐标
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;   // 设置定位模式
	private int refreshLocalScan = 15;      // 定时获取订单位置间隔时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_order);
		myApp = (MyApp)getApplication();
		
		// Must exist before findview, because findview may call refresh, whose task posts to this
		// handler.
		handler = new Handler(this);
		findview();
		setListeners();
	}
	
	public void testData(){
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
	
	private void findview(){
		layout11 = (LinearLayout) findViewById(R.id.layout11);
		title = (TextView) findViewById(R.id.title);
		useTimeTv = (TextView) findViewById(R.id.useTimeTv);
		distanceTv = (TextView) findViewById(R.id.distanceTv);
		cancelDesciptionTv = (TextView) findViewById(R.id.cancelDesciption);
		priceTv = (TextView) findViewById(R.id.priceTv);
		tipPriceTv = (TextView) findViewById(R.id.tipPriceTv);
		driverNameTv = (TextView) findViewById(R.id.driverNameTv);
		driverAcceptNumTv = (TextView) findViewById(R.id.driverAcceptNumTv);
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		startAddrText = (TextView) findViewById(R.id.startAddrText);
		endAddrText = (TextView) findViewById(R.id.endAddrText);
		priceTv = (TextView) findViewById(R.id.priceTv);
		tipPriceTv = (TextView) findViewById(R.id.tipPriceTv);
		btnPay = (Button) findViewById(R.id.btnPay);
		bookingTimeText = (TextView) findViewById(R.id.bookingTimeText);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		bookingTimeLayout = (LinearLayout) findViewById(R.id.bookingTimeLayout);
		ImageLevel1 = (ImageView) findViewById(R.id.level1);
		ImageLevel2 = (ImageView) findViewById(R.id.level2);
		ImageLevel3 = (ImageView) findViewById(R.id.level3);
		ImageLevel4 = (ImageView) findViewById(R.id.level4);
		ImageLevel5 = (ImageView) findViewById(R.id.level5);	
		driverImage = (CircularImage)findViewById(R.id.driverProfileImage);
		callBtn = (Button)findViewById(R.id.callBtn);
		complainBtn = (Button)findViewById(R.id.complainBtn);

		// When called from onCreate, orderDetail has not been set yet because only GetDataTask
		// assigns it, so the id comes from the "orderId" intent extra.
		if(orderDetail != null){
			orderId = orderDetail.getOrderID();	
			System.out.println("orderDetail.getOrderID():" + orderDetail.getOrderID());
		}else{
			orderId = getIntent().getStringExtra("orderId");
		}
		// Without an id no request is made and the screen keeps its layout defaults.
		if(orderId != null){ 
			refresh();// 加载界面
		} 
	}
	

	/**
	 * Checks the network first, so with no connection the user only gets a toast and no dialog.
	 * The dialog is shown after execute, but the task's result arrives as a message on the main
	 * looper, so handleMessage cannot run before this method returns and the dialog exists.
	 */
	private void refresh(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			new GetDataTask().execute();// 网络 ：获取订单信息
			showWaitDialog("正在获取数据…");
		}
	}
	
	/**
	 * Returns null and has no onPostExecute; the result reaches the activity only through the
	 * message posted to handler in the finally block.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {					
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);// 组建url			
			// The base URL comes from the api_http_url string resource, and these parameters begin
			// with "&", so that resource must already contain a query string.
			url = url +"&module=Order&action=GetSignalOrderDetail_All&orderID="+orderId;
			Log.d("TAXI_PASSENGER","url:"+url);

			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Defaults to 703, so any exception, a null response or an empty response is reported
			// as a load failure. Only the paths below change it.
			msg.what = 703;// 网络访问错误
			// 提交HTTP请求
			try {
				BasicResponseHandler responseHander = new BasicResponseHandler();
				String responseText = httpclient.execute(request,
						responseHander);
				Log.d("TAXI_PASSENGER", "response text------------:" + responseText);

				if (responseText != null) {
					responseText = responseText.trim();
					if (!responseText.equals("")) {
						JSONObject jsonObj = new JSONObject(responseText);
						String result = "";
						// A response with no "Result" key leaves result as "", which does not
						// equal "SM0013" and so is reported as 708.
						if (jsonObj.has("Result")) {
							result = jsonObj.getString("Result");
						}
						// With "SM0013" but no "Msg" key, msg.what stays 703 and is reported as a
						// load failure, not as a missing order.
						if (result.equals("SM0013")) {
							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj.getJSONObject("Msg");							
								// Must be assigned before the message is sent in finally, since
								// the 701 handler reads orderDetail.
								orderDetail = new Order(orderObj);
								msg.what = 701;
							}
						} else {
							msg.what = 708;//不存在订单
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
				// The finally block guarantees exactly one message per run, whether parsing
				// succeeded or threw, and then shuts down the client's connections.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	private void log(String msg) {
		Log.e(this.getClass().getSimpleName(), msg);
	}
	/**
	 * Called only from the 701 case with orderDetail, so order and orderDetail refer to the same
	 * object here.
	 */
	private void setData(Order order){
		title.setText("已取消");
		loadImage(driverImage, order.getProFileImagePath(),
				R.drawable.btn_orange_2_disabled);	
		driverNameTv.setText(order.getDriverName());
		driverAcceptNumTv.setText(order.getAcceptOrderNum()+"");
		carCodeTv.setText(order.getCarNum());
		startAddrText.setText(order.getStartAddr());
		endAddrText.setText(order.getEndAddr()); 
		// An empty booking time hides the whole booking row instead of showing a blank value.
		if(CommMethod.isEmpty(orderDetail.getBookingTime())){
			bookingTimeLayout.setVisibility(View.GONE);
		}else{
			bookingTimeText.setText(orderDetail.getBookingTime());
			bookingTimeLayout.setVisibility(View.VISIBLE);
		}
		
		//设置等级
		log("order.getLevel()===" + order.getLevel());
		// Lights the first levelInt stars and dims the rest; for example "3" shows three
		// credit_show and two credit_no. Values outside 0 to 5 leave the images as the layout set
		// them, and a non-numeric string throws NumberFormatException.
		int levelInt =  Integer.parseInt(order.getServiceLevel()); 
		if(levelInt == 0){			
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
		// Status "6" shows who cancelled and when; for other statuses the text comes from the
		// cancellation reason code.
		if(order.getStatus().equals("6")){
			cancelDesciptionTv.setText(order.getDriverName()+"于"+order.getEndDate()+"取消订单!");
		}else{
			// A null reason clears the text. Codes "1", "2" and "3" map to fixed messages, and any
			// other code shows the generic other-reason text.
			if(order.getCancellationReason() == null){
				cancelDesciptionTv.setText("");
			}else{
				String cancelReson ="";
			   if(order.getCancellationReason().equals("3")){
				  cancelReson = "等太久，取消订单";
				}else if(order.getCancellationReason().equals("2")){
				  cancelReson = "临时有事，暂不打车";
				}else if(order.getCancellationReason().equals("1")){
					cancelReson = "我已和司机协商，取消订单";
				}else{
					cancelReson = "其它原因";
				}
			   cancelDesciptionTv.setText(cancelReson);
			}			
		}
		
	}
		
	// 设置监听器
	private void setListeners() {
		// 返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//跳转到司机信息页面
		driverNameTv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Ignores taps until the order has loaded, since the driver id comes from
				// orderDetail.
				if (orderDetail == null) {
					return;
				}
				Intent i = new Intent(CancelOrder.this,DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
				// Request code 911 is the one onActivityResult checks to close this screen as
				// well.
				startActivityForResult(i, 911);
			}
		});
		// Same behaviour as tapping the driver name, so both open the driver info screen.
		driverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderDetail == null) {
					return;
				}
				Intent i = new Intent(CancelOrder.this,DriverInfoActivity.class);
				i.putExtra("driverId", orderDetail.getDriversID());
				startActivityForResult(i, 911);
			}
		});
		
		//拨打电话
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CancelOrder.this);
				builder.setMessage("呼叫" + orderDetail.getContactMobile()+ "？");
				builder.setTitle("提示");
				
			    // Copied into a final local so the anonymous dialog listener can use it;
			    // ACTION_CALL places the call directly instead of opening the dialer.
			    final String tempTel = orderDetail.getContactMobile();
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								Intent intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + tempTel));
								CancelOrder.this.startActivity(intent);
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
		});

		//投诉
		complainBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (orderDetail == null) {
					return;
				}
				Intent intent = new Intent(CancelOrder.this, ComplaintActivity.class);
				Order order = orderDetail;
				// Passing Order through putExtra compiles only if Order is Serializable or
				// Parcelable, so the complaint screen receives it from the extras.
				intent.putExtra("orderDetail", order);
				startActivity(intent);
			}
		});
	}


	protected void onPause() {		
		super.onPause();
	}
	
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");

		super.onResume();		
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * The dialog can be dismissed with back; doing so closes the whole activity rather than
	 * leaving an empty screen.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(CancelOrder.this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// The fetch task is not cancelled here, so its message may still arrive after the
				// activity has finished.
				CancelOrder.this.finish();// 如果点击取消，则直接关闭本页
			}
		});
	}

	/**
	 * Clears the field after dismissing, so a second call, such as one in another message case,
	 * does nothing.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		TaxiOrder taxiOrder;	
		switch (msg.what) {		
		case 10000:
			// 请求失败
			closeWaitDialog();
			myApp.displayToast("请求失败");
			break;
		case 703:
			// 加载数据失败
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		// Success code posted by GetDataTask after orderDetail has been parsed.
		case 701:
			// 加载数据成功
			closeWaitDialog();	
			if(orderDetail != null){
				setData(orderDetail);	
			}
			break;
		// Code for a server answer other than "SM0013", treated as the order not existing.
		case 708:
			closeWaitDialog();
			myApp.displayToast("没有此订单信息！");
			String lastOrderId = myApp.getLastOrderId();
			// orderId is non-null here because a request is only started when it is set. The
			// app-wide last order id is cleared only when it names this same order.
			if(lastOrderId != null && orderId.equals(lastOrderId)){//如果是最近记录的订单
				myApp.setLastOrderId(null);			
			}
			finish();
			break;
		case 20007:
			closeWaitDialog();
			payLayout.setVisibility(View.INVISIBLE);
			taxiOrder = myApp.getCurTaxiOrder();
			if (taxiOrder != null) {
				payPriceText.setText(taxiOrder.getPrice() + "");				
			} else {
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
		

	/**
	 * 司机信息页返回成功时，设置结果并关闭本页
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// When the driver info screen returns RESULT_OK for request 911, this screen also returns
		// RESULT_OK with an empty intent and closes, passing the result to whatever started it.
		if(requestCode==911 && resultCode==RESULT_OK){
			Intent intentData = new Intent();			
			setResult(RESULT_OK,intentData);
			finish();
		}
	
	}
	
	/**
	 * Shows the same confirm-then-call dialog as callBtn, but for a number passed in by the caller
	 * instead of the order's contact mobile.
	 */
	public void callDriver(String tel){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel+ "？");
		builder.setTitle("提示");
		
	    final String tempTel = tel;
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + tempTel));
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
	
	/**
	 * 使用缓存加载图片
	 */
	private void loadImage(final ImageView imageView,final String url,final int id) {
		try {
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {	
					if(imageDrawable != null){
						imageView.setImageDrawable(imageDrawable);
					}else{
						imageView.setImageResource(id);
					}
				}
			});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}else{
				imageView.setImageResource(id); // 初始化
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
