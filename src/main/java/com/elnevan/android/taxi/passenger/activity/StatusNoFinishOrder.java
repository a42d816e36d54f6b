/*
 * Shows a taxi order that is still open: the passenger and the driver's car on a Baidu map, with
 * buttons to cancel, finish, call the driver or pay. The order comes either as an Order extra or
 * as an order id that GetDataTask fetches over HTTP. The task posts a numbered Message to handler,
 * and handleMessage then runs setData on the main thread. setData starts the location client, and
 * each fix triggers GetDriverInfoByTerminalTask, which refreshes the driver's coordinates and
 * redraws the car marker and its popup. Finishing goes through the shared socket; its outcome,
 * like driver cancel, driver finish and price pushes, arrives as a broadcast to the receiver
 * registered in onResume and unregistered in onPause.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.elnevan.android.socket.ConvertUtil;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.DesDecryptTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONObject;

/**
 * Implements Handler.Callback so background work can hand results back through handler, which
 * getHandler also exposes to the base class.
 */
public class StatusNoFinishOrder extends MyBaseActivity implements Handler.Callback,
		Constant {
	private static final String LOGTAG = LogUtil
			.makeLogTag(StatusNoFinishOrder.class);
	/**
	 * Created in onCreate with this activity as callback, so every message it receives runs
	 * handleMessage on the main thread.
	 */
	Handler handler;
	/**
	 * Holds the single wait dialog; showWaitDialog replaces the reference and closeWaitDialog
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog dialog = null;

	/**
	 * The order on screen: taken from the intent, replaced by GetDataTask, or built in setData
	 * from the current taxi order; its driver position, distance and used-time fields are
	 * rewritten by GetDriverInfoByTerminalTask before each redraw.
	 */
	private Order orderDetail;
	// button
	private LinearLayout backLayout;

	private LinearLayout layout11;
	private TextView title, cancelText;
	private EditText payPriceText;
	private Button subMoneyBtn, addMoneyBtn;
	private LinearLayout payLayout, bottomPayLayout,
			paySubmitLayout, cancelBottomOperateLayout,
			finishBottomOperateLayout, callBottomOperateLayout;
	private LinearLayout closeBottomPayLayout;

	private MyApp myApp;

	private LocationClient mLocClient;

	// 更改图标
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.my_position);
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);
	/**
	 * Non-null once drawCarQipao has run; the map status listener uses that to hide the popup when
	 * a move starts and rebuild it when the move ends.
	 */
	private InfoWindow carInfoWindow;

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * Inflated once in findview and reused; drawResponseCar rewrites its text views before each
	 * popup is shown.
	 */
	private View carPopView = null;// qi泡view

	private Marker myLocationMarker;
	private Marker carMarker;

	/**
	 * Driver position on the map; drawCarQipao does nothing while it is null.
	 */
	private LatLng carLatlng;

	/**
	 * Starts at 30 but findview replaces it with the car drawable's intrinsic height in pixels,
	 * which lifts the popup above the marker icon.
	 */
	private int carLocationHeight = 30;

	/**
	 * Coordinate type handed to the location client in initMyLocation.
	 */
	private String tempcoor = "bd09ll";
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	public MyLocationListener myListener = new MyLocationListener();
	// 定位间隔（秒）
	private int refreshLocalScan = 15;

	/**
	 * Applied by initMyLocation; it runs after findview has set zoom 16, so the map ends up at 15
	 * once an order is applied.
	 */
	float curZoomLevel = 15;

	/**
	 * String order id used for the fetch URL, the cancel screen and the finish request (which
	 * parses it to an int), and compared with MyApp's last order id when the order ends.
	 */
	private String orderId;

	/**
	 * Built once in onCreate, then registered on every resume and unregistered on every pause.
	 */
	private BroadcastReceiver receiver;
	/**
	 * The running price-decryption thread; desDecryptPrice interrupts it if it is still alive
	 * before starting a new one.
	 */
	private Thread thread;

	/**
	 * handler must exist before findview, because findview can call refresh, whose task posts to
	 * handler; setListeners comes after findview because it attaches to the views and mBaiduMap
	 * that findview looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.staypayment2);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// 启动加载界面
		findview();
		setListeners();
		initReceiver();
	}

	// 初始化我的位置
	private void initMyLocation() {
		// Runs from setData each time order data is applied: resets the zoom, then builds and
		// starts a LocationClient whose fixes go to myListener.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		// The built-in location layer stays off; the passenger is drawn as a marker in findview
		// instead.
		mBaiduMap.setMyLocationEnabled(false);

		// 初始化定位相关
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setLocationMode(mCurrentMode);
		option.setCoorType(tempcoor);
		// Scan span is in milliseconds: 15 * 1000 = 15000, so a fix, and with it a driver lookup,
		// about every 15 seconds.
		option.setScanSpan(refreshLocalScan * 1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// onPause stops this client, onResume restarts it if it is not running, and onDestroy
		// stops it and removes the listener.
		mLocClient.start();
	}

	/**
	 * Looks up views, centers the map, then picks how to load the order: render the Order extra
	 * directly or fetch it by id.
	 */
	private void findview() {
		layout11 = (LinearLayout) this.findViewById(R.id.layout11);
		title = (TextView) this.findViewById(R.id.title);
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);

		payPriceText = (EditText) findViewById(R.id.payPriceText);
		cancelText = (TextView) this.findViewById(R.id.cancelText);

		payLayout = (LinearLayout) findViewById(R.id.payLayout);
		bottomPayLayout = (LinearLayout) findViewById(R.id.bottomPayLayout);
		closeBottomPayLayout = (LinearLayout) findViewById(R.id.closeBottomPayLayout);
		addMoneyBtn = (Button) findViewById(R.id.addMoneyBtn);
		subMoneyBtn = (Button) findViewById(R.id.subMoneyBtn);
		paySubmitLayout = (LinearLayout) findViewById(R.id.paySubmitLayout);

		cancelBottomOperateLayout = (LinearLayout) findViewById(R.id.cancelBottomOperateLayout);
		finishBottomOperateLayout = (LinearLayout) findViewById(R.id.finishBottomOperateLayout);
		callBottomOperateLayout = (LinearLayout) findViewById(R.id.callBottomOperateLayout);

		carPopView = this.getLayoutInflater().inflate(R.layout.popview_car,
				null);

		mMapView = (MapView) findViewById(R.id.bmapsView);

		Bundle bundle = getIntent().getExtras();
		// getExtras is read here without a null check, so the activity expects to be started with
		// extras.
		orderDetail = (Order) bundle.get("orderDetail");
		mBaiduMap = mMapView.getMap();
		// Only when the app already has a fix: center on the last known coordinates at zoom 16 and
		// add the passenger marker, parsed from the stored address info strings.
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

			LatLng llmyLocation = new LatLng(Double.parseDouble(myApp
					.getCurAddressInfo().getLati()), Double
					.parseDouble(myApp.getCurAddressInfo().getLongi()));

			// 定义Maker坐标点
			OverlayOptions ooA = new MarkerOptions().position(llmyLocation)
					.icon(bdMyLocation).zIndex(9).draggable(false);
			myLocationMarker = (Marker) mBaiduMap.addOverlay(ooA);

		}

		// 去掉放大缩小按钮
		int count = mMapView.getChildCount();
		// Hides the MapView's zoom controls and any RelativeLayout or ImageView children;
		// INVISIBLE keeps the space they take in the layout.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof RelativeLayout
					|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// This ImageView is never added to a layout; it only exists so the car icon's intrinsic
		// height can be read.
		ImageView carPositionImageView = new ImageView(this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		carLocationHeight = carPositionImageView.getDrawable()
				.getIntrinsicHeight();

		// With an Order extra the screen is filled at once; otherwise the "orderId" string extra
		// is fetched through refresh, and with neither nothing is loaded.
		if (orderDetail != null) {
			this.setData(orderDetail);
			orderId = orderDetail.getOrderID();
			System.out.println("orderDetail.getOrderID():"
					+ orderDetail.getOrderID());
		} else {
			orderId = this.getIntent().getStringExtra("orderId");
			System.out.println("-------orderId:" + orderId);
			if (orderId != null) {
				this.refresh();
			}
		}
	}

	private void setData(Order order) {
		// 设置订单标题
		title.setText("准备上车");

		// A non-empty booking time picks the cancel-booking label, otherwise the cancel-order
		// label.
		if (!CommMethod.isEmpty(order.getBookingTime())) {
			cancelText.setText("取消预约");
		} else {
			cancelText.setText("取消订单");
		}
		// The car number, when present, replaces the default title set just above.
		if (order.getCarNum() != null) {
			title.setText(order.getCarNum());
		}
		// Both coordinates must be non-empty because drawResponseCar parses each with
		// Double.parseDouble.
		if (!CommMethod.isEmpty(order.getDriverLat())
				&& !CommMethod.isEmpty(order.getDriverLng())) {
			this.drawResponseCar(order);
		}

		// Reads the field rather than the parameter; both callers pass orderDetail, so they are
		// the same object.
		String payStatus = orderDetail.getPayStatus();
		System.out.println("-----------payStatus:" + payStatus);
		// Pay status "1" hides the pay button, the bottom pay panel and the submit button
		// together.
		if (!CommMethod.isEmpty(payStatus) && payStatus.equals("1")) {
			payLayout.setVisibility(View.GONE);
			bottomPayLayout.setVisibility(View.GONE);
			paySubmitLayout.setVisibility(View.GONE);
		} else {

			// Otherwise the pay button is shown only within 7200 seconds of the creation date; an
			// unparseable date leaves its visibility unchanged.
			if (order.getCreateDate() != null) {

				String date1 = order.getCreateDate();

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				try {
					Date dateone = dateFormat.parse(date1);
					Date now = new Date();
					// Each time is cut to whole seconds before subtracting: created at 10:00:00,
					// checked at 11:59:59 gives 7199 and shows the button, at 12:00:01 gives 7201
					// and hides it.
					if ((now.getTime() / 1000 - dateone.getTime() / 1000) > 7200) {
						System.out.println("----未完成订单大于2小时，不能支付---");
						payLayout.setVisibility(View.GONE);
					} else {
						payLayout.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}

		// Started after the order is applied, so the location listener's orderDetail check can
		// pass.
		this.initMyLocation();

		// A pending car-price order id stored in MyApp triggers one decryption; it is cleared
		// before decrypting so the next setData call does not repeat it.
		String carPriceOrderId = myApp.getCarPriceOrderId();
		System.out.println("---noFinishOrder carPriceOrderId:" + carPriceOrderId);
		if (carPriceOrderId != null) {
			System.out.println("---noFinishOrder carPriceOrderId 22:" + carPriceOrderId);
			TaxiOrder curOrder = myApp.getCurTaxiOrder();
			myApp.setCarPriceOrderId(null);
			if (curOrder != null
					&& !CommMethod.isEmpty(curOrder.getOrderCode())) {
				// With no order yet, a bare Order carrying only the current taxi order's code is
				// made so payment has an id to send.
				if (orderDetail == null) {
					orderDetail = new Order();
					orderDetail.setOrderID(curOrder.getOrderCode());
					orderId = curOrder.getOrderCode();
				}

				this.desDecryptPrice();

			}

		}
	}

	/**
	 * Starts GetDataTask and the wait dialog; the result comes back as message 701, 703 or 708 in
	 * handleMessage.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else {
			new GetDataTask().execute();
			this.showWaitDialog("正在获取数据…");
		}
	}

	// 设置各种监听器
	private void setListeners() {
		// Back simply finishes the activity.
		backLayout.setOnClickListener(new View.OnClickListener() { // 返回
					@Override
					public void onClick(View v) {
						StatusNoFinishOrder.this.finish();
					}
				});
		// The pay button and the close area swap between the small pay button and the bottom pay
		// panel.
		payLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payLayout.setVisibility(View.INVISIBLE);
						bottomPayLayout.setVisibility(View.VISIBLE);

					}
				});

		closeBottomPayLayout.setOnClickListener(new View.OnClickListener() { // 取消弹出位置
					@Override
					public void onClick(View v) {
						payLayout.setVisibility(View.VISIBLE);
						bottomPayLayout.setVisibility(View.INVISIBLE);
					}
				});
		// Adds 1 to the typed amount, e.g. "12.5" becomes 13.5 before formatting by
		// convertMoney1StringCN; empty text is ignored.
		addMoneyBtn.setOnClickListener(new View.OnClickListener() { // 加
					@Override
					public void onClick(View v) {
						System.out.println("---------addMoneyBtn-------");
						String priceStr = payPriceText.getText().toString();
						if (!CommMethod.isEmpty(priceStr)) {
							double price = Double.parseDouble(priceStr);
							price = price + 1;
							payPriceText.setText(CommMethod
									.convertMoney1StringCN(price));
						}

					}
				});

		// Subtracts 1 but writes the result only if it stays above 0: "1.5" becomes 0.5, while "1"
		// leaves the text unchanged.
		subMoneyBtn.setOnClickListener(new View.OnClickListener() { // 减
					@Override
					public void onClick(View v) {
						System.out.println("---------subMoneyBtn-------");
						String priceStr = payPriceText.getText().toString();
						if (!CommMethod.isEmpty(priceStr)) {
							double price = Double.parseDouble(priceStr);
							price = price - 1;
							if (price > 0) {
								payPriceText.setText(CommMethod
										.convertMoney1StringCN(price));
							}
						}

					}
				});

		// Checks run in order: non-empty, isMoney, not zero, below 1000, so "999.9" passes and
		// "1000" is rejected; a passing amount opens the pay-way screen under request 910.
		paySubmitLayout.setOnClickListener(new View.OnClickListener() { // 提交
					@Override
					public void onClick(View v) {
						String priceStr = payPriceText.getText().toString();
						if (!CommMethod.isEmpty(priceStr)) {
							if (CommMethod.isMoney(priceStr)) {
								double price = Double.parseDouble(priceStr);
								if (price == 0) {
									myApp.displayToast("金额输入有误");
								} else if (price >= 1000) {
									myApp.displayToast("金额不能大于1000");
								} else {
									if (orderDetail != null) {
										Intent i = new Intent(
												StatusNoFinishOrder.this,
												WallectPayWayActivity.class);
										i.putExtra("payPrice", priceStr);
										i.putExtra("payModel", "taxi_price");
										i.putExtra("orderId",
												orderDetail.getOrderID());
										startActivityForResult(i, 910);
									}
								}
							} else {
								myApp.displayToast("金额输入有误");
							}
						} else {
							myApp.displayToast("请输入金额");
						}

					}
				});

		// Opens the reason screen under request 911; onActivityResult finishes this screen with
		// RESULT_OK when that screen returns RESULT_OK.
		this.cancelBottomOperateLayout
				.setOnClickListener(new View.OnClickListener() { // 取消订单
							@Override
							public void onClick(View v) {
								Intent i = new Intent(StatusNoFinishOrder.this,
										NoGetOnReasonActivity.class);
								System.out
										.println("Activitystaypayment2===orderId:"
												+ orderId);
								i.putExtra("orderId", orderId);
								startActivityForResult(i, 911);
							}
						});

		// orderId must be non-empty because doFinishOrder parses it to an int.
		this.finishBottomOperateLayout
				.setOnClickListener(new View.OnClickListener() { // 完成
							@Override
							public void onClick(View v) {
								if (!CommMethod.isEmpty(orderId)) {
									StatusNoFinishOrder.this.doFinishOrder();
								} else {
									myApp.displayToast("缺少订单id");
								}
							}
						});

		// Calling needs an order with a non-empty contact mobile; otherwise the tap does nothing.
		this.callBottomOperateLayout
				.setOnClickListener(new View.OnClickListener() { // 拨打电话
							@Override
							public void onClick(View v) {
								if (orderDetail != null
										&& !CommMethod.isEmpty(orderDetail
												.getContactMobile())) {
									StatusNoFinishOrder.this
											.callDriver(orderDetail
													.getContactMobile());
								}
							}
						});

		// The popup position is computed in screen pixels, so it is hidden when a map move starts
		// and rebuilt for the new projection when the move ends.
		BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener = new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");

				// Redrawn only after drawCarQipao has created a popup at least once.
				if (carInfoWindow != null) {
					StatusNoFinishOrder.this.drawCarQipao();
				}

			}

			@Override
			public void onMapStatusChange(MapStatus status) {
				Log.d("TAXI_PASSENGER", "onMapStatusChange");

			}

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				if (carInfoWindow != null) {
					Log.d("TAXI_PASSENGER", "remove carInfoWindow----");
					mBaiduMap.hideInfoWindow();
				}
			}
		};
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
	}

	/**
	 * Unregistering here pairs with registerReceiver in onResume, so the receiver is only active
	 * while the screen is in front.
	 */
	@Override
	protected void onPause() {
		// 暂停时停止定位
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.onPause();
		super.onPause();
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	/**
	 * mLocClient is null until setData runs, so a resume before data loads starts no location
	 * updates.
	 */
	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		mMapView.onResume();
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		super.onResume();
		registerReceiver();

	}

	/**
	 * Stops location updates and detaches the listener before the map view is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	// 显示弹出框
	protected void showWaitDialog(String title) {
		// The dialog is cancelable, and cancelling it both dismisses it and finishes the activity.
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				StatusNoFinishOrder.this.finish();
			}
		});
	}

	// 关闭弹出框
	protected void closeWaitDialog() {
		// Nulling the reference makes further calls no-ops; the handler, the receiver and
		// doFinishOrder can all close the same dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Dispatches results by msg.what; 701, 703 and 708 come from GetDataTask, and each branch
	 * closes the wait dialog. Returns false in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		// 等待加载，获取加载完成数据
		case 701:
			closeWaitDialog();
			// Case 701: GetDataTask has already replaced orderDetail, so the fresh order is
			// rendered.
			if (orderDetail != null) {
				this.setData(orderDetail);
			}
			break;

		// Case 703 is GetDataTask's default: network error, exception, empty body, or a success
		// code without "Msg".
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		// Case 708 means the server answered with a different Result: the order is dropped,
		// MyApp's last order id is cleared if it matches, and the screen closes.
		case 708:
			closeWaitDialog();
			myApp.displayToast("没有此订单信息！");
			String lastOrderId = myApp.getLastOrderId();
			if (lastOrderId != null && this.orderId.equals(lastOrderId)) {
				myApp.setLastOrderId(null);
			}
			this.finish();
			break;
		case 10000:
			closeWaitDialog();
			myApp.displayToast("请求失败");
			break;
		// Case 20007 opens the bottom pay panel prefilled with the current taxi order's price, or
		// "0" when there is none.
		case 20007:
			closeWaitDialog();
			payLayout.setVisibility(View.INVISIBLE);

			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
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
		}
		return false;
	}

	/**
	 * Sends the finish request over the socket held by the location service's thread manager; with
	 * a socket and a true result the dialog stays up until the "finish_order" broadcast closes it.
	 */
	private void doFinishOrder() {
		ThreadManager threadManager = ServiceBdLocation
				.getSocketThreadManager();

		this.showWaitDialog("正在发送，请稍后…");

		Socket socket = null;
		if (threadManager != null) {
			socket = threadManager.getSocket();
		}
		if (socket != null) {
			// The order id becomes an int, then four bytes, then their hex text, e.g. "255" is
			// sent as the hex form of the four-byte int 255.
			String operateId = ConvertUtil.bytesToHexString(ConvertUtil
					.intToByte4(Integer.parseInt(this.orderId)));
			boolean result = RenrenSocket.finishOrder(socket, operateId, myApp);
			// A false result from finishOrder closes the dialog right away since no broadcast is
			// expected.
			if (!result) {
				closeWaitDialog();
			}
		}
	}

	/**
	 * Handles the four actions added in registerReceiver; any other action is ignored.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// "finish_order" carries a result code: "00" is success, "01" and "02" show a
				// toast, and any other code only closes the dialog.
				if (action.equals("finish_order")) {
					closeWaitDialog();
					String result = intent.getStringExtra("result");

					// On success the matching last order id is cleared, RESULT_OK is returned to
					// the caller, and the evaluation screen is opened with orderDetail.
					if (result.equals("00")) {
						// 结束成功
						String lastOrderId = myApp.getLastOrderId();
						if (lastOrderId != null
								&& StatusNoFinishOrder.this.orderId
										.equals(lastOrderId)) {
							myApp.setLastOrderId(null);
						}

						Intent data = new Intent();
						StatusNoFinishOrder.this.setResult(RESULT_OK, data);
						StatusNoFinishOrder.this.finish();
						// 跳转到评价页面
						Intent i = new Intent(StatusNoFinishOrder.this,
								EvaluationAddActivity.class);
						i.putExtra("orderDetail", orderDetail);
						startActivity(i);
					} else if (result.equals("01")) {
						myApp.displayToast("完成失败，请重试。");
					} else if (result.equals("02")) {
						myApp.displayToast("消息有误。");
					}
				} else if (action.equals("receive_car_price")) {

					// A car price push starts decryption of the current taxi order's price.
					StatusNoFinishOrder.this.desDecryptPrice();
				} else if (action.equals("receive_driver_cancel_order")) {

					// When the driver cancels, the matching last order id is cleared and this
					// screen is replaced by the driver-cancel screen.
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null
							&& StatusNoFinishOrder.this.orderId
									.equals(lastOrderId)) {
						myApp.setLastOrderId(null);
					}

					StatusNoFinishOrder.this.finish();
					Intent i = new Intent(StatusNoFinishOrder.this,
							DriverCancelOrderActivity.class);
					startActivityForResult(i, 913);
				} else if (action.equals("receive_driver_finish_order")) {

					// This local orderId comes from the broadcast and shadows the field, so the
					// finished-order screen opens for the id the broadcast names.
					String orderId = intent.getStringExtra("orderId");
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null && orderId.equals(lastOrderId)) {
						myApp.setLastOrderId(null);
					}

					StatusNoFinishOrder.this.finish();

					Intent i = new Intent(StatusNoFinishOrder.this,
							StatusFinishOrder.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
				}
			}
		};
	}

	/**
	 * The actions must match the branches in initReceiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_order");
		filter.addAction("receive_car_price");
		filter.addAction("receive_driver_cancel_order");
		filter.addAction("receive_driver_finish_order");
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Fetches one order by id with a GET whose query is appended to the base API URL; it always
	 * returns null, and its result only travels through handler.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();

			String url = StatusNoFinishOrder.this.getResources().getString(
					R.string.api_http_url);

			url += "&module=Order&action=GetSignalOrderDetail&orderID="
					+ orderId;

			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler;
			String response;
			Message msg = new Message();
			// 703 stays unless the response parses into an order, so every failure path reports
			// 703.
			msg.what = 703;

			try {

				responseHandler = new BasicResponseHandler();
				response = httpclient.execute(request, responseHandler);

				Log.d("TAXI_PASSENGER", "response text------------:" + response);

				if (response != null) {
					response = response.trim();
					if (!response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);

						String result = "";
						if (jsonObj.has("Result")) {
							result = jsonObj.getString("Result");
						}

						// Only "SM0013" with a "Msg" object counts as success; a missing Result
						// leaves "" and, like any other code, gives 708.
						if (result.equals("SM0013")) {

							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj
										.getJSONObject("Msg");

								// orderDetail is written on the worker thread; handleMessage reads
								// it only after the message is delivered.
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
				// Sent from finally, so the handler hears back even on the paths that return
				// early.
				StatusNoFinishOrder.this.handler.sendMessage(msg);
			}

			return null;
		}
	}

	/**
	 * 定位SDK监听函数 baidu
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			Log.i(LOGTAG, "statusnoFinish 定位结束 location==" + location);
			// The fix only works as a timer: its coordinates are logged, not stored, and a driver
			// lookup starts when the map, network and order are all available.
			if (location == null) {
				return;
			}
			Log.i(LOGTAG, "location.getLongitude()==" + location.getLongitude());
			Log.i(LOGTAG, "location.getLatitude()==" + location.getLatitude());
			if (location == null || mMapView == null
					|| !myApp.isNetworkAvailable() || orderDetail == null) {
				return;
			}

			new GetDriverInfoByTerminalTask().execute();
		}
	}

	/**
	 * Posts a form with the order's car number to the base API URL and, on success, updates
	 * orderDetail's driver position, distance and used time and then redraws the car.
	 */
	private class GetDriverInfoByTerminalTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... paramsTemp) {

			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = StatusNoFinishOrder.this.getResources().getString(
					R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Order"));
			params.add(new BasicNameValuePair("action",
					"GetDriverInfoByTerminal"));
			params.add(new BasicNameValuePair("driversID", ""));
			params.add(new BasicNameValuePair("terminal", ""));
			params.add(new BasicNameValuePair("carNo", orderDetail.getCarNum()));

			// This query string is built after the HttpPost was created, so it only feeds the
			// println; the request itself carries the form entity.
			for (NameValuePair pair : params) {
				httpUrl += "&" + pair.getName() + "=" + pair.getValue();
			}

			System.out.println(httpUrl);

			try {
				try {
					HttpEntity httpentity = new UrlEncodedFormEntity(params,
							"utf-8");

					httpRequest.setEntity(httpentity);
					HttpResponse httpResponse = httpclient.execute(httpRequest);

					// Non-200 responses are dropped without any message.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(httpResponse
								.getEntity());
						Log.i("response", response);

						if (response != null) {
							response = response.trim();
							if (!response.equals("")) {
								JSONObject jsonObj = new JSONObject(response);

								String result = jsonObj.getString("Result");

								// "Failed" does nothing; any other Result with a "Msg" object
								// updates the order.
								if (result.equals("Failed")) {

								} else {
									if (jsonObj.has("Msg")) {
										JSONObject orderObj = jsonObj
												.getJSONObject("Msg");

										// A missing Latitude or Longitude leaves 0 in the distance
										// calculation and keeps the old stored coordinate.
										double latiDouble = 0;
										if (orderObj.has("Latitude")) {
											String latitudeStr = orderObj
													.getString("Latitude");
											latiDouble = Double
													.parseDouble(latitudeStr);
											orderDetail
													.setDriverLat(latitudeStr);
										}

										double longiDouble = 0;
										if (orderObj.has("Longitude")) {
											String longiStr = orderObj
													.getString("Longitude");

											longiDouble = Double
													.parseDouble(longiStr);
											orderDetail
													.setDriverLng(longiStr);
										}

										// Distance from the driver to the passenger's current fix
										// (longitude first in each pair), truncated to an int and
										// stored as text.
										double distanceDouble = myApp
												.getShortDistance(
														longiDouble,
														latiDouble,
														myApp.getCurLocation()
																.getLongitude(),
														myApp.getCurLocation()
																.getLatitude());

										orderDetail
												.setTaxiStandDistance((int) distanceDouble
														+ "");

										// 计算时间
										Date createDate = CommMethod
												.convertStrToDate(
														orderDetail
																.getCreateDate(),
														"yyyy/MM/dd HH:mm:ss");
										Date now = new Date();
										if (!CommMethod.isEmpty(orderDetail
												.getEndDate())) {
											now = CommMethod.convertStrToDate(
													orderDetail.getEndDate(),
													"yyyy/MM/dd HH:mm:ss");
										}

										// Minutes from creation to now, or to EndDate when set:
										// created 10:00:00 and now 10:17:40 gives 1060000 ms /
										// 60000 = 17.
										long timeLong = (now.getTime() - createDate
												.getTime()) / (1000 * 60);

										String OrderAttritute = orderDetail
												.getOrderAttritute();
										// For attribute "2" with a booking time earlier than now,
										// the used time is shown as 0.
										if (OrderAttritute != null
												&& OrderAttritute.equals("2")) {
											if (!CommMethod.isEmpty(orderDetail
													.getBookingTime())) {
												Date bookTime = CommMethod
														.convertStrToDate(
																orderDetail
																		.getBookingTime(),
																"yyyy/MM/dd HH:mm:ss");
												if (bookTime != null) {
													if (bookTime.before(now)) {
														timeLong = 0;
													}
												}

											}
										}

										System.out.println("---timeLong:"
												+ timeLong);

										orderDetail.setUsedTime(timeLong + "");
										// Overlays and views are touched, so the redraw is posted
										// to the main thread.
										runOnUiThread(new Runnable() {
											public void run() {
												drawResponseCar(orderDetail);
											}
										});
									}
								}
							}
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
			}

			return null;
		}

	}

	// 司机的定位信息，点坐标
	private void drawResponseCar(Order order) {
		// The old marker is removed first so only one car marker stays on the map.
		if (carMarker != null) {
			carMarker.remove();
		}
		carLatlng = new LatLng(Double.parseDouble(order.getDriverLat()),
				Double.parseDouble(order.getDriverLng()));

		System.out.println("司机标注位置===llcarLocation:" + carLatlng);
		// 定义Maker坐标点
		OverlayOptions ooA = new MarkerOptions().position(carLatlng)
				.icon(bdCarLocation).zIndex(11).draggable(false);
		carMarker = (Marker) mBaiduMap.addOverlay(ooA);

		// 添加司机信息
		TextView driverName = (TextView) carPopView
				.findViewById(R.id.driverName);
		driverName.setText(order.getDriverName());

		TextView carCode = (TextView) carPopView.findViewById(R.id.carCode);
		carCode.setText(order.getCarNum());

		TextView distanct = (TextView) carPopView.findViewById(R.id.distanct);
		// Shown divided by 1000 with one decimal, e.g. a stored 2340 displays as 2.3; an empty
		// value leaves the old text.
		if (order.getTaxiStandDistance() != null
				&& order.getTaxiStandDistance().length() > 0) {
			distanct.setText(CommMethod.convertMoneyString(
					Double.parseDouble(order.getTaxiStandDistance()) / 1000,
					"####0.0"));
		}

		TextView useTime = (TextView) carPopView.findViewById(R.id.useTime);
		useTime.setText(order.getUsedTime() + "");

		// The popup needs a projection, so it is skipped until the map has one.
		if (mBaiduMap.getProjection() != null) {
			this.drawCarQipao();
		}
	}

	private void drawCarQipao() {

		System.out.println("=====draw()==");
		// 泡泡提示层
		if (carLatlng != null) {

			if (carPopView != null) {
				// The car point is moved to screen pixels, raised by the icon height and converted
				// back, e.g. a car at y=500 with a 60-pixel icon anchors the popup at y=440.
				Point carPoint = mBaiduMap.getProjection().toScreenLocation(
						carLatlng);
				carPoint.y = carPoint.y - carLocationHeight;

				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(
						carPoint);

				carInfoWindow = new InfoWindow(carPopView, llInfo, null);
				if (carInfoWindow != null) {
					mBaiduMap.showInfoWindow(carInfoWindow);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 911 is the cancel-reason screen: a successful cancel is passed on to the caller as
		// RESULT_OK and this screen closes.
		if (requestCode == 911) {
			if (resultCode == RESULT_OK) {
				Intent intentData = new Intent();
				setResult(RESULT_OK, intentData);
				StatusNoFinishOrder.this.finish();
			}
		} else if (requestCode == 910) {
			// 910 is payment: a "success" result reloads the order so setData can hide the pay
			// views.
			if (resultCode == RESULT_OK) {
				String payResult = data.getStringExtra("payResult");
				if (payResult.equals("success")) {
					this.refresh();
				}
			}
		}
	}

	/**
	 * Decrypts the current taxi order's encrypted price on a new thread running DesDecryptTask,
	 * tagged with this activity's name; the wait dialog stays up while it runs.
	 */
	public void desDecryptPrice() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else {

			this.showWaitDialog("正在发送，请稍后…");

			// A still-running earlier decryption is interrupted so the newest price request is the
			// one started last.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}

			TaxiOrder order = myApp.getCurTaxiOrder();

			thread = new Thread(new DesDecryptTask(this, order.getPriceDecrypt(),
					"StatusNoFinishOrder"));

			thread.start();

		}
	}

	public void callDriver(String tel) {
		// Asks before dialing; confirming starts an android.intent.action.CALL intent with a tel:
		// URI, which dials directly and needs the call-phone permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel + "？");
		builder.setTitle("提示");

		final String tempTel = tel;

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + tempTel));
				StatusNoFinishOrder.this.startActivity(intent);
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.create().show();
	}

}
