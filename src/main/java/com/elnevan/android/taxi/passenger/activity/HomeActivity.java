/*
 * Runs the passenger home screen: a Baidu map centred on the passenger, nearby cars drawn from the
 * car list held in MyApp, and the flows for voice ordering, reservation, tips, payment, cancelling
 * and finishing an order. Background tasks, touch events and the download thread report back by
 * posting message codes to the activity's Handler, and handleMessage turns each code into a UI
 * step on the main thread. Periodic location fixes from LocationClient update the shared address
 * in MyApp, redraw the passenger marker and then either poll the accepted driver's position or
 * reload nearby cars. Most state is shared through MyApp (current address, current taxi order, car
 * list, version, advertisement), plus fields such as drawDriver, which decides whether the map
 * tracks one driver or shows all nearby cars. onCreate must build views in findView before the
 * sliding menu and location are set up, and onResume rebinds every listener each time the screen
 * returns.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ant.liao.GifView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.Advertisement;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.DesDecryptTask;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.task.GetCarListTask;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.task.GetReleaseADTask;
import com.elnevan.android.taxi.passenger.task.GetVersionNowTask;
import com.elnevan.android.taxi.passenger.task.UploadFileTask;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.AutoScrollTextView;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import org.json.JSONObject;

/**
 * 首页：地图定位、周边车辆显示、语音/预约叫车及订单状态处理。
 */
public class HomeActivity extends MyBaseActivity implements Handler.Callback, Constant, SensorEventListener {
	/**
	 * Log tag made by LogUtil from this class; used by onCreate and the location callback, while
	 * most other logging uses a fixed string tag.
	 */
	private static final String LOGTAG = LogUtil.makeLogTag(HomeActivity.class);

	private TextView titleText;
	private ImageView imageViewLoginSign;
	private TextView loginSignTxt;
	private Button leftBtn;
	private LinearLayout leftLayout;

	private Button location;
	private LinearLayout collectLayout;

	private LinearLayout callCenterLayout;
	private LinearLayout useRecordLayout;
	private LinearLayout loginLayout;
	private LinearLayout aboutLayout;
	private LinearLayout setLayout;

	private LinearLayout accountLayout;
	private LinearLayout addressLayout;
	private LinearLayout carLayout;
	private LinearLayout profileLayout;
	private LinearLayout profileLineLayout;

	private ImageView playSoundImage;
	private LinearLayout closeVoiceLayout;

	private LinearLayout voiceLayout;
	private LinearLayout bottemBtnlayout;
	private LinearLayout locationLayout;
	private TextView rightTv;

	private LinearLayout callTaxiLayout;
	private LinearLayout reserveLayout;
	private LinearLayout voiceCallLayout;
	private LinearLayout sendVoiceCallLayout;
	private LinearLayout layoutTip;

	private TextView shitingTv;

	private TextView noticeTv;

	private LinearLayout layoutO;
	private LinearLayout layout5;
	private LinearLayout layout10;
	private LinearLayout layout15;
	private LinearLayout layoutOther;
	private GifView gfView;
	private GifView loadingGif;

	// 小费选择
	private TextView selectTipPrice;
	private EditText inputTipPrice;

	private TextView locatLabel;
	private TextView locatLabelEnd;

	/** 重置地图覆盖物所需的View */
	public View mPopView = null;
	private View carPopView = null;
	private View carInfoPopView = null;

	private MapView mMapView;
	private LinearLayout pointCarLayout;

	// 主信息栏
	private LinearLayout bottomOperateLayout;
	// 主信息栏右边按钮
	private LinearLayout finishBottomOperateLayout;
	private LinearLayout cancelBottomOperateLayout;
	private LinearLayout callBottomOperateLayout;

	// 预约状态layout
	private LinearLayout reserveDriverLayout;
	private TextView reserveCarCode;
	private TextView reserveDriverName;
	private TextView reserveResponseTime;

	private TextView reserveStartAddr;
	private TextView reserveEndAddr;
	private TextView reserveBookTime;
	private TextView cancelTextBottom;

	// 本地坐标
	/** 设置自己位置的图标 */
	private Marker myLocationMarker;
	// 司机位置的图标
	private Marker carMarker;

	private BaiduMap mBaiduMap;
	/**
	 * Becomes true once the passenger picks an address by hand (request 901); from then on the
	 * locate button pans to the stored address instead of restarting location, which would
	 * overwrite the chosen address.
	 */
	private boolean isManuChangeAddress = false;

	// 设置请求坐标系类型
	private String tempcoor = "bd09ll";

	/**
	 * High accuracy mode; initMyLocation applies it together with the bd09ll coordinate type, so
	 * fixes arrive in the same coordinate system the map draws in.
	 */
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Zoom that initMyLocation applies each time location restarts; findView first sets zoom 16,
	 * so the first restart zooms out one level.
	 */
	float curZoomLevel = 15.0f;
	float maxZoomLevel;
	float minZoomLevel;

	// 支付相关控件
	private LinearLayout closeBottomPayLayout;
	private LinearLayout payLayout;
	private LinearLayout bottomPayLayout;
	private Button addMoneyBtn;
	private Button subMoneyBtn;

	private EditText payPriceText;
	private LinearLayout paySubmitLayout;

	// 广告条控件
	private LinearLayout ADLayout;
	private AutoScrollTextView AdContentText;
	private LinearLayout AdContentLayout;
	private LinearLayout closeAdLayout;
	private ImageView closeAdImage;

	// 覆盖物通过bitmapDescriptor设置
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_position);
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);

	BitmapDescriptor mCurrentMarker;

	// 左拉菜单
	public DisplayMetrics mDisplayMetrics;
	private SlidingMenu slidingMenu = null;

	/**
	 * True until the first location callback arrives; that callback then shows the bottom buttons,
	 * pans the map and checks for an unfinished order, and only then is it cleared. Volatile
	 * because it is written from the location callback.
	 */
	private volatile boolean isFristLocation = true;

	private TextView carAddressTv;

	// 定位SDK
	private LocationClient mLocClient;

	/**
	 * One listener instance, registered again on every new LocationClient that initMyLocation
	 * creates.
	 */
	public MyLocationListener myListener = new MyLocationListener();

	// 输入法管理器
	InputMethodManager manager;

	// -----------声音控制层--------------
	private MediaRecorder iMediaRecorder;
	private File iRecAudioDir;
	private File iRecAudioFile;// 录音文件
	private String iTempFileNameString;
	private boolean isSDCardExit;
	private boolean isStopRecord;
	/**
	 * Ten-second limit timer for a voice recording; startRecording cancels any earlier one before
	 * making a new timer.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Milliseconds recorded so far, updated on each timer tick; handler code 6007 uses it to
	 * reject recordings shorter than one second.
	 */
	private long recordTimeLong;
	/**
	 * Path of the downloaded update package, set by downloadFile and later checked and installed
	 * or deleted by the DOWLOAD_DONE case.
	 */
	private String filename;

	// -----------成员变量---------------
	// 司机信息，画地图标注信息
	private Driver drawDriver;
	private MediaPlayer mp;
	private TextView phoneText;
	File dirFile1;

	private MyApp myApp;
	private Handler handler;

	LocationClientOption option;
	/**
	 * Intrinsic size of the car information bubble image, measured in onCreate.
	 */
	private int carInfoHeight;
	private int carInfoWidth;

	private ProgressDialog dialog = null;

	SensorManager sensorManager = null;
	Vibrator vibrator = null;

	/**
	 * Image loader shared through its getInstance accessor; used for picture advertisements.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	/**
	 * Worker thread shared by uploadFile, desDecryptPrice and checkVersion; each of them
	 * interrupts the previous one if it is still alive before starting its own.
	 */
	private Thread thread;
	/**
	 * Separate worker for tip encryption, so encrypting a tip does not interrupt an upload running
	 * on the shared thread.
	 */
	private Thread threadDes;
	/**
	 * Unfinished order loaded by GetDataTask; goLastOrderDetail reads its status to pick the next
	 * screen.
	 */
	private Order lastOrderDetail;
	/**
	 * Id of the unfinished order, taken from MyApp on the first location fix and used in the
	 * GetDataTask request URL.
	 */
	private String lastOrderId;

	/**
	 * Encrypted tip amount, set through the setter; handler code 20000 copies it onto the current
	 * order and voiceOrderSubmit puts it into the order it sends.
	 */
	private String payTipPriceDesEncrypt;

	public String getPayTipPriceDesEncrypt() {
		return payTipPriceDesEncrypt;
	}

	public void setPayTipPriceDesEncrypt(String payTipPriceDesEncrypt) {
		this.payTipPriceDesEncrypt = payTipPriceDesEncrypt;
	}

	// 左菜单是否打开
	private boolean openLeftMenu;

	/**
	 * Setup order matters: myApp and handler are assigned first because findView reads the current
	 * order from myApp, and findView must run before initSlidingMenu and initMyLocation because
	 * both use views and the map it finds. Listeners are not bound here; onResume binds them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOGTAG, "-----------onCreate()------------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity01);

		System.out.println("======onCreate myAPP =====HomeActivity====");
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findView();
		checkVersion();

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initSlidingMenu();
		// 初始化定位
		initMyLocation();

		// The GPS prompt appears only when the launch intent carries a source_activity extra equal
		// to ActivityLoad's simple name, so returning from other screens does not prompt again.
		if (getIntent().getStringExtra("source_activity") != null && getIntent().getStringExtra("source_activity").equals(ActivityLoad.class.getSimpleName())) {
			promptToStartGpsIfNotStarted();
		}

		// Only a logged-in user with network gets a fresh client detail load and a check that the
		// background location service is running, which is started if it is not.
		if (myApp.isLogin() && myApp.isNetworkAvailable()) {
			/** 登录过则更新最新客户信息 */
			new Thread(new GetClientDetailTask(this)).start();
			/** 没有启动定位则启动定位 */
			String servieBdLocation = ServiceBdLocation.class.getName();
			System.out.println("====home===!myApp.isServiceRunning(servieBdLocation):" + !myApp.isServiceRunning(servieBdLocation));
			if (!myApp.isServiceRunning(servieBdLocation)) {
				Intent intent = new Intent(this, ServiceBdLocation.class);
				startService(intent);
			}
		}

		initReceiver();

		// The sensor manager is only obtained here; the accelerometer listener is registered in
		// onResume and removed in onPause.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// 获取广告
		new Thread(new GetReleaseADTask(this)).start();

		// Throwaway ImageViews measure the intrinsic pixel height of each marker icon. These
		// heights replace the field defaults (47 and 30) and are used to lift info windows above
		// their markers.
		ImageView myPositionImageView = new ImageView(this);
		myPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		myPositionImageView.setImageResource(R.drawable.my_position);
		bdMyLocationHeight = myPositionImageView.getDrawable().getIntrinsicHeight();

		ImageView carPositionImageView = new ImageView(this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		carLocationHeight = carPositionImageView.getDrawable().getIntrinsicHeight();

		ImageView carInfoImageView = new ImageView(this);
		carInfoImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		carInfoImageView.setImageResource(R.drawable.car_info_qipao);
		// Height and width of the car bubble image, kept in carInfoHeight and carInfoWidth.
		carInfoHeight = carInfoImageView.getDrawable().getIntrinsicHeight();
		carInfoWidth = carInfoImageView.getDrawable().getIntrinsicWidth();
	}

	/**
	 * Builds the left sliding menu over the activity, finds its rows, sets their login-dependent
	 * look through refreshLeftMenu, and keeps the open or closed state in openLeftMenu for the
	 * menu key.
	 */
	public void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setMenu(R.layout.left_menu);
		// 设置content后的剩余宽度
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// SLIDING_CONTENT slides only the content area, leaving the title bar in place.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		phoneText = (TextView) slidingMenu.findViewById(R.id.phoneText);
		loginSignTxt = (TextView) slidingMenu.findViewById(R.id.loginSignTxt);
		imageViewLoginSign = (ImageView) slidingMenu.findViewById(R.id.imageViewLoginSign);

		profileLayout = (LinearLayout) slidingMenu.findViewById(R.id.profileLayout);

		profileLineLayout = (LinearLayout) slidingMenu.findViewById(R.id.profileLineLayout);

		carLayout = (LinearLayout) slidingMenu.findViewById(R.id.carLayout);
		addressLayout = (LinearLayout) slidingMenu.findViewById(R.id.addressLayout);
		setLayout = (LinearLayout) slidingMenu.findViewById(R.id.setLayout);
		aboutLayout = (LinearLayout) slidingMenu.findViewById(R.id.aboutLayout);
		useRecordLayout = (LinearLayout) slidingMenu.findViewById(R.id.useRecordLayout);
		loginLayout = (LinearLayout) slidingMenu.findViewById(R.id.loginLayout);

		accountLayout = (LinearLayout) slidingMenu.findViewById(R.id.accountLayout);
		collectLayout = (LinearLayout) slidingMenu.findViewById(R.id.collectLayout);

		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				openLeftMenu = true;
			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {
				openLeftMenu = false;
			}
		});

		callCenterLayout = (LinearLayout) slidingMenu.findViewById(R.id.callCenterLayout);

		// refreshLeftMenu needs the menu views found above, so it must come after them.
		refreshLeftMenu();

		// Default left-button behaviour is to open the menu; setListeners binds this field in
		// onResume, and driverResponseDeal or backBeforeTaxiOrder replace it.
		leftClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		};
	}

	/**
	 * 刷新大UI
	 */
	public void refreshHomeUI() {
		// rightTv is the login entry in the title bar, so it shows only while logged out.
		if (myApp.isLogin()) {
			rightTv.setVisibility(View.GONE);
		} else {
			rightTv.setVisibility(View.VISIBLE);
		}

		refreshLeftMenu();
	}

	/**
	 * 左菜单UI处理
	 */
	public void refreshLeftMenu() {
		System.out.println("refreshLeftMenu");

		// Logged in: the bottom row becomes logout, the phone number of the current passenger is
		// shown, and the profile rows appear. Logged out: the row becomes login and the profile
		// rows are hidden.
		if (myApp.isLogin()) {
			loginLayout.setVisibility(View.VISIBLE);
			loginLayout.setBackgroundResource(R.drawable.logout_btn_bg_selector);
			loginSignTxt.setText("登出");
			imageViewLoginSign.setImageResource(R.drawable.logout);

			// While logged in, the current passenger's phone number is read here directly.
			Passenger curPassenger = myApp.getCurPassenger();

			phoneText.setText(curPassenger.getPhoneNum());

			profileLayout.setVisibility(View.VISIBLE);
			profileLineLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			loginSignTxt.setText("登录");
			imageViewLoginSign.setImageResource(R.drawable.login_left_menu);

			profileLayout.setVisibility(View.GONE);
			profileLineLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks only when MyApp reports GPS as off; confirming opens the device location settings.
	 */
	private void promptToStartGpsIfNotStarted() {
		if (!myApp.isGPSLaunched()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.start_gps_hint));
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivityGPSSettings();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 跳转到手机GPS设置界面
	 */
	protected void startActivityGPSSettings() {
		// Tries the location settings screen first; if no activity handles it, falls back to the
		// general settings screen, and a second failure is only logged.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Finds every view on the home layout, sets up the map and its first centre, and creates the
	 * reverse geocoder used for car bubbles. Bottom buttons and the locate button start hidden
	 * until the first location fix.
	 */
	public void findView() {
		titleText = (TextView) findViewById(R.id.title);

		layoutO = (LinearLayout) findViewById(R.id.layoutOneNew);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		layout10 = (LinearLayout) findViewById(R.id.layout10);
		layout15 = (LinearLayout) findViewById(R.id.layout15);
		layoutOther = (LinearLayout) findViewById(R.id.layoutOther);

		selectTipPrice = (TextView) findViewById(R.id.selectTipPrice);
		inputTipPrice = (EditText) findViewById(R.id.inputTipPrice);
		inputTipPrice.addTextChangedListener(mTextWatcher);

		// Fills both tip fields from the current order's tip when it is non-empty, so a tip chosen
		// earlier survives the screen being rebuilt.
		if (!CommMethod.isEmpty(myApp.getCurTaxiOrder().getTipPrice())) {
			selectTipPrice.setText(myApp.getCurTaxiOrder().getTipPrice());
			inputTipPrice.setText(myApp.getCurTaxiOrder().getTipPrice());
		}

		gfView = (GifView) findViewById(R.id.gif1);
		gfView.setGifImage(R.drawable.voice_gif);

		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);

		locatLabel = (TextView) findViewById(R.id.locatLabel);
		locatLabelEnd = (TextView) findViewById(R.id.locatLabelEnd);

		location = (Button) findViewById(R.id.location);

		// These pop views are inflated without a parent; they serve only as content for map info
		// windows: mPopView for the passenger, carPopView for the accepted driver, and
		// carInfoPopView for a tapped nearby car.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);

		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		carInfoPopView = super.getLayoutInflater().inflate(R.layout.popview_car_info, null);

		voiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);

		bottemBtnlayout = (LinearLayout) findViewById(R.id.bottem_btn_layout);
		sendVoiceCallLayout = (LinearLayout) findViewById(R.id.sendVoiceCallLayout);
		layoutTip = (LinearLayout) findViewById(R.id.layoutTip);

		// Hidden until the first location fix; the location callback makes them visible.
		bottemBtnlayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);

		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		locationLayout.setVisibility(View.GONE);

		callTaxiLayout = (LinearLayout) findViewById(R.id.callTaxiLayout);
		reserveLayout = (LinearLayout) findViewById(R.id.reserveLayout);

		voiceCallLayout = (LinearLayout) findViewById(R.id.voiceCallLayout);
		rightTv = (TextView) findViewById(R.id.rightBtn);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);

		// 底部主层
		payLayout = (LinearLayout) findViewById(R.id.payLayout);
		bottomPayLayout = (LinearLayout) findViewById(R.id.bottomPayLayout);
		bottomOperateLayout = (LinearLayout) findViewById(R.id.bottomOperateLayout);

		closeBottomPayLayout = (LinearLayout) findViewById(R.id.closeBottomPayLayout);
		addMoneyBtn = (Button) findViewById(R.id.addMoneyBtn);
		subMoneyBtn = (Button) findViewById(R.id.subMoneyBtn);
		payPriceText = (EditText) findViewById(R.id.payPriceText);
		paySubmitLayout = (LinearLayout) findViewById(R.id.paySubmitLayout);

		cancelBottomOperateLayout = (LinearLayout) findViewById(R.id.cancelBottomOperateLayout);
		finishBottomOperateLayout = (LinearLayout) findViewById(R.id.finishBottomOperateLayout);
		callBottomOperateLayout = (LinearLayout) findViewById(R.id.callBottomOperateLayout);

		reserveDriverLayout = (LinearLayout) findViewById(R.id.reserveDriverLayout);
		reserveCarCode = (TextView) findViewById(R.id.reserveCarCode);
		reserveDriverName = (TextView) findViewById(R.id.reserveDriverName);
		reserveResponseTime = (TextView) findViewById(R.id.reserveResponseTime);
		reserveStartAddr = (TextView) findViewById(R.id.reserveStartAddr);
		reserveEndAddr = (TextView) findViewById(R.id.reserveEndAddr);
		reserveBookTime = (TextView) findViewById(R.id.reserveBookTime);
		cancelTextBottom = (TextView) findViewById(R.id.cancelTextBottom);

		playSoundImage = (ImageView) findViewById(R.id.playSoundImage);
		closeVoiceLayout = (LinearLayout) findViewById(R.id.closeVoiceLayout);

		noticeTv = (TextView) findViewById(R.id.noticeTv);
		shitingTv = (TextView) findViewById(R.id.shitingTv);

		// ------广告条-----
		ADLayout = (LinearLayout) findViewById(R.id.ADLayout);
		AdContentText = (AutoScrollTextView) findViewById(R.id.AdContentText);

		AdContentLayout = (LinearLayout) findViewById(R.id.AdContentLayout);
		closeAdLayout = (LinearLayout) findViewById(R.id.closeAdLayout);
		closeAdImage = (ImageView) findViewById(R.id.closeAdImage);

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMarkerDragListener(null);

		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		minZoomLevel = mBaiduMap.getMinZoomLevel();

		// 隐藏地图自带的缩放控件等子控件
		int count = mMapView.getChildCount();
		// Hides the map's own direct children that are zoom controls, RelativeLayouts or
		// ImageViews, so the default zoom and scale widgets do not cover the custom layout.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof RelativeLayout || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		// Opens on the last known coordinates at zoom 16, before any live fix; initMyLocation
		// later applies curZoomLevel.
		LatLng defaultCenter = myApp.getLastLatiLongi();
		MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter).zoom(16).build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		carAddressTv = (TextView) carInfoPopView.findViewById(R.id.carAddressTv);
		// Reverse geocoder for tapped cars: pointCar sends the request and prepares carInfoWindow,
		// and the callback below fills the address text and shows that bubble.
		mSearch = GeoCoder.newInstance();

		// 逆解析监听
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}

			// Arrives after pointCar has already built carInfoWindow, so showCarInfo shows the
			// bubble only once the address text is in place.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
				carAddressTv.setText(result.getAddress());
				showCarInfo();
			}
		};

		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	}

	/**
	 * Redraws the passenger marker and bubble, then starts a background load of nearby cars;
	 * handler code 4001 draws them through showCar.
	 */
	public void initOverlay() {
		// 刷新司机
		setStartPlace();
		refreshCarList();
	}

	/**
	 * Each call starts a new thread, so several location fixes in a row can run several loads at
	 * once.
	 */
	public void refreshCarList() {
		new Thread(new GetCarListTask(HomeActivity.this)).start();
	}

	/**
	 * Removes every overlay on the map, including the passenger marker, not just the cars.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	/**
	 * 重新添加覆盖物
	 * 
	 * @param view
	 */
	public void resetOverlay(View view) {
		// Removes car markers and any car bubble first so initOverlay does not draw cars on top of
		// old ones.
		clearCarListMarker();
		initOverlay();
	}

	/**
	 * Limits the free tip input to at most four whole digits or one digit after a decimal point,
	 * by deleting the character just typed when a rule is broken.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		private int editStart;

		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Setting the text again inside afterTextChanged calls this watcher again, but the trimmed
		// text passes the check, so the loop stops after one extra pass.
		public void afterTextChanged(Editable s) {
			editStart = inputTipPrice.getSelectionStart();
			editEnd = inputTipPrice.getSelectionEnd();
			String currenValue = inputTipPrice.getText().toString();
			Log.d("TAXI_PASSENGER", "currenValue==" + currenValue);
			// indexOf greater than 0 means a point that is not the first character; a leading
			// point falls through to the length rule below.
			int IntNo = currenValue.indexOf(".");
			if (IntNo > 0) {
				// 包含小数点
				Log.d("TAXI_PASSENGER", "包含小");
				Log.d("TAXI_PASSENGER", "IntNo==" + IntNo);
				// Takes the text from the point up to but not including the last character. For
				// "12.34": the point is at index 2, substring(2, 4) gives ".3", length 2, so the
				// typed "4" is deleted and "12.3" stays. For "12.3": substring(2, 3) gives ".",
				// length 1, so it is kept.
				String decimalStr = currenValue.substring(IntNo, currenValue.length() - 1);
				Log.d("TAXI_PASSENGER", "decimalStr==" + decimalStr);
				if (decimalStr.length() > 1) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputTipPrice.setText(s);
					inputTipPrice.setSelection(tempSelection);
				}
			} else {
				// 不包含小数点
				Log.d("TAXI_PASSENGER", "不包含");
				// temp holds the full text from onTextChanged; for "12345" the length 5 exceeds 4,
				// so the character before the cursor is removed and four digits remain.
				if (temp.length() > 4) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputTipPrice.setText(s);
					inputTipPrice.setSelection(tempSelection);
				}
			}
		}
	};

	// 设置点击事件
	private void setListeners() {

		// setListeners runs on every onResume, so each listener is replaced rather than added
		// again. The four preset tip buttons each highlight themselves, reset the others to the
		// bordered style, write their amount into selectTipPrice and hide and clear the free
		// input, because desTipPrice reads selectTipPrice whenever it is visible.
		layoutO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layoutO, getResources().getColor(R.color.white));

				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(R.color.black_color));

				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(R.color.black_color));

				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(R.color.black_color));

				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(R.color.black_color));

				selectTipPrice.setText("0");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");

				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});

		layout5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(R.color.black_color));

				layout5.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout5, getResources().getColor(R.color.white));

				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(R.color.black_color));

				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(R.color.black_color));

				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(R.color.black_color));

				selectTipPrice.setText("5");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");

				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});

		layout10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(R.color.black_color));

				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(R.color.black_color));

				layout10.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout10, getResources().getColor(R.color.white));

				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(R.color.black_color));

				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(R.color.black_color));

				selectTipPrice.setText("10");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");

				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});

		layout15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(R.color.black_color));

				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(R.color.black_color));

				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(R.color.black_color));

				layout15.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout15, getResources().getColor(R.color.white));

				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(R.color.black_color));

				selectTipPrice.setText("15");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");

				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// The "other" option hides selectTipPrice so that desTipPrice reads the free input
		// instead, then focuses the input and opens the keyboard.
		layoutOther.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTipPrice.setText("0");
				selectTipPrice.setVisibility(View.GONE);

				inputTipPrice.setVisibility(View.VISIBLE);

				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(R.color.black_color));

				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(R.color.black_color));

				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(R.color.black_color));

				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(R.color.black_color));

				layoutOther.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layoutOther, getResources().getColor(R.color.white));

				inputTipPrice.requestFocus();
				((InputMethodManager) inputTipPrice.getContext().getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		callCenterLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:555010"));
				startActivity(intent);
			}
		});

		gfView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}

		});

		// 开始录音处理，只绑定已登录的用户
		if (myApp.isLogin()) {
			// Pressing posts 6001 to start recording and releasing posts 6007 to stop it, so both
			// run through handleMessage on the main thread. Returning true consumes every touch,
			// so no click event fires.
			voiceCallLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (!myApp.isNetworkAvailable()) {
						myApp.displayToast(getResources().getString(R.string.no_network));
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							handler.sendEmptyMessage(6001);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							handler.sendEmptyMessage(6007);
						}
					}
					return true;
				}
			});
		} else {
			Log.d("TAXI_PASSENGER", "go set voice click !");
			// When logged out at the last onResume, the voice button only opens the login screen;
			// after logging in, the next onResume binds the recording touch handler instead.
			voiceCallLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("TAXI_PASSENGER", "go login!");
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			});
		}

		// isClickLocation makes the next fix redraw and recentre the passenger marker. After a
		// manual address choice the map only pans to that address, because restarting location
		// would replace it with the live fix.
		locationLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("TAXI_PASSENGER", "locationLayout");
				isClickLocation = true;
				// Restarting location here also lets periodic fixes resume after request 901
				// stopped them.
				if (!isManuChangeAddress) {
					initMyLocation();
				} else {
					LatLng cenpt = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);
					mBaiduMap.animateMapStatus(u);
				}
			}
		});

		leftLayout.setOnClickListener(leftClickListener);

		leftBtn.setOnClickListener(leftClickListener);

		rightTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
				startActivity(i);
			}
		});

		// Reservation opens ReserveActivity with request 908; a RESULT_OK then goes on to
		// subReserveTaxiOrder.
		reserveLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					if (!myApp.isNetworkAvailable()) {
						myApp.displayToast(getResources().getString(R.string.no_network));
					} else {
						Intent i = new Intent(HomeActivity.this, ReserveActivity.class);
						startActivityForResult(i, 908);
					}
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		callTaxiLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Needs login and network. If voiceCallLayout is GONE and a named current address
				// exists, the recording is uploaded; if voiceCallLayout is showing, the
				// destination screen opens with no car code.
				if (myApp.isLogin()) {
					if (!myApp.isNetworkAvailable()) {
						myApp.displayToast(getResources().getString(R.string.no_network));
					} else {
						// 下单，拉起语音层
						if (voiceCallLayout.getVisibility() == View.GONE) {
							if (myApp.getCurAddressInfo() == null || CommMethod.isEmpty(myApp.getCurAddressInfo().getName())) {
								myApp.displayToast("无当前位置，请先定位。");
							} else {
								uploadFile();
							}
						} else {
							setEndPlace(null);
						}
					}
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}

		});

		addressLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(HomeActivity.this, MyAddressActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		setLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(HomeActivity.this, MySettingActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		useRecordLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(HomeActivity.this, MyOrderHistoryListActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, ActivityAbout.class);
				startActivity(i);
			}
		});

		// Logging out also broadcasts update_left_menu, so any receiver for that action can
		// refresh its menu.
		loginLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					myApp.logout();
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
					Intent mIntent = new Intent("update_left_menu");
					sendBroadcast(mIntent);
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		// Collected addresses use request 915; RESULT_OK closes the menu and continues to the
		// order screen.
		collectLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(HomeActivity.this, ActivityCollectList.class);
					startActivityForResult(i, 915);
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		accountLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(HomeActivity.this, MyAcountWalletActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		carLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.showContent();
			}
		});

		profileLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, MyProfileActivity.class);
				startActivity(i);
			}
		});

		// Markers are told apart by identity: the passenger marker shows the address bubble, the
		// accepted driver's marker shows carResponseWindow, and any other marker is taken to be a
		// nearby car. Returning true stops the map's default marker handling.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				Log.d("TAXI_PASSENGER", "setOnMarkerClickListener");
				if (marker == myLocationMarker) {
					LatLng ll = marker.getPosition();
					// Converts the marker to screen pixels, raises it by the icon height and
					// converts back, so the bubble sits above the icon. With a 47 px icon and the
					// marker at y 600, the bubble is anchored at y 553.
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					p.y -= bdMyLocationHeight;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					// 新建气泡监听事件
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {

							if (voiceLayout.getVisibility() != View.VISIBLE) {
								Intent i = new Intent(HomeActivity.this, MyOptionLocationActivity.class);
								startActivityForResult(i, 901);
							}
						}
					};

					{
						TextView addressTv = (TextView) mPopView.findViewById(R.id.title);
						// With network, the call and voice buttons appear only when a current
						// address is known; without network their visibility is left as it was.
						if (myApp.isNetworkAvailable()) {
							if (myApp.getCurAddressInfo() != null) {
								System.out.println("=====myApp.getCurAddressInfo().getName():" + myApp.getCurAddressInfo().getName());
								addressTv.setText(myApp.getCurAddressInfo().getName());
								voiceCallLayout.setVisibility(View.VISIBLE);
								callTaxiLayout.setVisibility(View.VISIBLE);
							} else {
								addressTv.setText("无定位信息…");

								voiceCallLayout.setVisibility(View.GONE);
								callTaxiLayout.setVisibility(View.GONE);
							}
						}
						if (myApp.getCurAddressInfo() != null) {
							addressTv.setText(myApp.getCurAddressInfo().getName());
						}
						mInfoWindow = new InfoWindow(mPopView, llInfo, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				} else if (marker == carMarker) {
					mBaiduMap.showInfoWindow(carResponseWindow);
				} else {
					pointCar(marker);
				}
				return true;
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);

		// Tapping empty map hides whichever info window is open; POI taps are not handled.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			public void onMapClick(LatLng latLng) {
				mBaiduMap.hideInfoWindow();
			}
		});

		// The collapsed pay bar and the full pay panel replace each other; the close button swaps
		// them back.
		payLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payLayout.setVisibility(View.INVISIBLE);
				bottomPayLayout.setVisibility(View.VISIBLE);
			}
		});

		closeBottomPayLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				payLayout.setVisibility(View.VISIBLE);
				bottomPayLayout.setVisibility(View.INVISIBLE);
			}
		});

		// Adds one unit to the parsed amount and reformats it through convertMoney1StringCN; an
		// empty field is ignored.
		addMoneyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				System.out.println("---------addMoneyBtn-------");
				String priceStr = payPriceText.getText().toString();
				if (!CommMethod.isEmpty(priceStr)) {
					double price = Double.parseDouble(priceStr) + 1;
					payPriceText.setText(CommMethod.convertMoney1StringCN(price));
				}
			}
		});

		// Subtracts one only when the result stays above zero, so an amount of 1 cannot go down to
		// 0.
		subMoneyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				System.out.println("---------subMoneyBtn-------");
				String priceStr = payPriceText.getText().toString();
				if (!CommMethod.isEmpty(priceStr)) {
					double price = Double.parseDouble(priceStr) - 1;
					if (price > 0) {
						payPriceText.setText(CommMethod.convertMoney1StringCN(price));
					}
				}
			}
		});

		// Checks in order: empty, then not money-shaped, then exactly zero, then 1000 or more;
		// only an amount in between opens WallectPayWayActivity with request 910 and the current
		// order code.
		paySubmitLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String priceStr = payPriceText.getText().toString();
				if (!CommMethod.isEmpty(priceStr)) {
					if (!CommMethod.isMoney(priceStr)) {
						myApp.displayToast("金额输入有误");
					} else {
						double price = Double.parseDouble(priceStr);
						if (price == 0) {
							myApp.displayToast("金额输入有误");
						} else if (price >= 1000) {
							myApp.displayToast("金额不能大于1000");
						} else {
							Intent i = new Intent(HomeActivity.this, WallectPayWayActivity.class);
							i.putExtra("payPrice", priceStr);
							i.putExtra("payModel", "taxi_price");
							TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
							if (taxiOrder != null) {
								i.putExtra("orderId", taxiOrder.getOrderCode());
							}
							startActivityForResult(i, 910);
						}
					}
				} else {
					myApp.displayToast("请输入金额");
				}
			}
		});

		// Cancelling opens the reason screen with the order code; RESULT_OK on request 911 clears
		// the order and resets the home screen.
		cancelBottomOperateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if (taxiOrder != null) {
					Intent i = new Intent(HomeActivity.this, NoGetOnReasonActivity.class);
					i.putExtra("orderId", taxiOrder.getOrderCode());
					startActivityForResult(i, 911);
				} else {
					myApp.displayToast("没有订单数据。");
				}
			}
		});

		finishBottomOperateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doFinishOrder();
			}
		});

		// Calls only when the current order has a driver with a phone number; otherwise the tap
		// does nothing.
		callBottomOperateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaxiOrder order = myApp.getCurTaxiOrder();
				if (order != null && order.getDriver() != null && order.getDriver().getTel() != null) {
					callDriver(order.getDriver().getTel());
				}
			}
		});

		// Plays the file last renamed by stopRecording.
		playSoundImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playAmr(amrFileName);
			}
		});

		closeVoiceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeVoice();
			}
		});

		// 确认提交
		sendVoiceCallLayout.setOnClickListener(new View.OnClickListener() {
			// Sends the recording with the same checks as the call button: login, network, and a
			// named current address.
			public void onClick(View v) {
				if (myApp.isLogin()) {
					if (!myApp.isNetworkAvailable()) {
						myApp.displayToast(getResources().getString(R.string.no_network));
					} else {
						if (myApp.getCurAddressInfo() == null || CommMethod.isEmpty(myApp.getCurAddressInfo().getName())) {
							myApp.displayToast("无当前位置，请先定位。");
						} else {
							uploadFile();
						}
					}
				} else {
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});

		closeAdLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ADLayout.setVisibility(View.GONE);
			}
		});

		// Opens the advertisement link in a viewer, but only when the stored advertisement has
		// one.
		AdContentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Advertisement ad = myApp.getAdvertisement();
				if (ad != null && ad.getAdHttp() != null) {
					Uri uri = Uri.parse(ad.getAdHttp());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
	}

	/**
	 * Closes the menu after 470 ms instead of at once.
	 */
	public void delayCloseLeftMenu() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				slidingMenu.showContent();
			}
		}, 470);
	}

	// 左上角按钮点击事件
	private View.OnClickListener leftClickListener;

	// 周边车辆信息气泡
	private InfoWindow carInfoWindow;

	/**
	 * Finds the car whose coordinates equal the tapped marker's, fills the car bubble (plate,
	 * status, distance, stars), asks the geocoder for its address and builds carInfoWindow, which
	 * the geocoder callback shows.
	 */
	public void pointCar(Marker marker) {
		Log.d("TAXI_PASSENGER", "pointCar" + marker.getPosition().latitude + "|" + marker.getPosition().longitude);

		Car car = null;
		List<Car> carList = myApp.getCurCarList();
		for (int i = 0, j = carList.size(); i < j; i++) {
			Car tempCar = carList.get(i);
			Log.d("TAXI_PASSENGER", "tempCar==" + tempCar.getLatitude() + "|" + tempCar.getLongitude());
			// Exact double equality works because showCar builds each marker's position from these
			// same car values; if the car list has been replaced since, no car matches and nothing
			// is shown.
			if (tempCar.getLatitude() == marker.getPosition().latitude && tempCar.getLongitude() == marker.getPosition().longitude) {
				car = tempCar;
				break;
			}
		}
		Log.d("TAXI_PASSENGER", "tag car driver==" + car);
		if (car != null) {
			TextView carCodeTv = (TextView) carInfoPopView.findViewById(R.id.carCodeTv);
			pointCarLayout = (LinearLayout) carInfoPopView.findViewById(R.id.pointCarLayout);

			TextView carStatusTv = (TextView) carInfoPopView.findViewById(R.id.carStatusTv);
			TextView view = (TextView) carInfoPopView.findViewById(R.id.carAddressTv);
			TextView distinceTv = (TextView) carInfoPopView.findViewById(R.id.distinceTv);
			TextView unitText = (TextView) carInfoPopView.findViewById(R.id.unitText);

			ImageView ImageLevel1 = (ImageView) carInfoPopView.findViewById(R.id.level1);
			ImageView ImageLevel2 = (ImageView) carInfoPopView.findViewById(R.id.level2);
			ImageView ImageLevel3 = (ImageView) carInfoPopView.findViewById(R.id.level3);
			ImageView ImageLevel4 = (ImageView) carInfoPopView.findViewById(R.id.level4);
			ImageView ImageLevel5 = (ImageView) carInfoPopView.findViewById(R.id.level5);

			carCodeTv.setText(car.getCarNo());
			String statusName = "";
			// Driver status "0" is shown as empty; any other value is shown as occupied.
			if (car.getDriverStatus().equals("0")) {
				statusName = "空载";
			} else {
				statusName = "重载";
			}
			carStatusTv.setText(statusName);

			// The distance is rounded half-up to one decimal place, and values above 999 are shown
			// in kilometres: 1534.26 becomes 1534.3, then 1.5 km; 850.04 becomes 850.0 m.
			BigDecimal bg = new BigDecimal(car.getDCdistances());
			double distance = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			if (distance > 999) {
				double distanceDouble = distance / 1000;
				distinceTv.setText(CommMethod.convertMoneyString(distanceDouble, "####0.0"));
				unitText.setText("公里");
			} else {
				distinceTv.setText(distance + "");
				unitText.setText("米");
			}

			// Fills one star per level from 0 to 5; any other value leaves the star images as the
			// previous car left them.
			int levelInt = Integer.parseInt(car.getLevel());
			Log.d("TAXI_PASSENGER", "levelInt==" + levelInt);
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

			// 逆地理编码获取车辆地址，结果回调中显示气泡
			LatLng ll = new LatLng(car.getLatitude(), car.getLongitude());
			// The address arrives later in onGetReverseGeoCodeResult, which shows the bubble built
			// below.
			ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
			reverseGeoCodeOptionnew.location(ll);
			mSearch.reverseGeoCode(reverseGeoCodeOptionnew);

			mBaiduMap.hideInfoWindow();

			// Java precedence makes this p.y -= (carLocationHeight - 5): with a 30 px icon the
			// bubble anchor rises 25 px.
			Point p = mBaiduMap.getProjection().toScreenLocation(marker.getPosition());
			p.y -= carLocationHeight - 5;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

			final Car clickCar = car;
			// 新建气泡监听事件
			InfoWindow.OnInfoWindowClickListener carlistener = new InfoWindow.OnInfoWindowClickListener() {
				// Tapping the car bubble orders that car when logged in and no order is running:
				// the destination screen opens with its plate (request 903).
				public void onInfoWindowClick() {
					if (myApp.isLogin()) {
						if (myApp.getCurTaxiOrder() == null || myApp.getCurTaxiOrder().getOperationId() == null) {
							setEndPlace(clickCar.getCarNo());
						}
					} else {
						Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
						startActivity(i);
					}
				}
			};

			carInfoWindow = new InfoWindow(carInfoPopView, llInfo, carlistener);
		}
	}

	/**
	 * Reverse geocoder created in findView; pointCar sends requests through it.
	 */
	GeoCoder mSearch;

	// 定位间隔（秒）
	private int refreshLocalScan = 30;

	/**
	 * Replaces any running location client with a new one, so two clients never deliver fixes to
	 * myListener. It asks for GPS, an address with each fix and a repeat every refreshLocalScan
	 * seconds.
	 */
	private void initMyLocation() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));

		// The map's built-in location layer stays off; the activity draws its own passenger
		// marker.
		mBaiduMap.setMyLocationEnabled(false);
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(mCurrentMode);
		option.setCoorType(tempcoor);

		// Converts seconds to the milliseconds setScanSpan expects: 30 s gives 30000 ms.
		int pauseSecond = refreshLocalScan * 1000;
		option.setScanSpan(pauseSecond);

		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Opens the screen for the unfinished order's status, always with request 1015, which
	 * onActivityResult does not handle.
	 */
	public void goLastOrderDetail() {
		Log.d("TAXI_PASSENGER", "goLastOrderDetail ");
		String status = lastOrderDetail.getStatus();
		int statusInt = Integer.parseInt(status);

		String payStatus = lastOrderDetail.getPayStatus();
		System.out.println("-----status：" + status + "order.getPayStatus():" + payStatus);
		// Status 1 or 9 opens the before-boarding screen and status 2 the on-board screen; the
		// else branch maps 4, 5 and 6 to cancelled, 3 to awaiting payment and 10 to an unstarted
		// reservation. Any other status opens nothing.
		if (statusInt == 1 || statusInt == 9) {
			Intent intent = new Intent(HomeActivity.this, PreGetOnOrder.class);
			intent.putExtra("orderId", lastOrderDetail.getOrderID());
			startActivityForResult(intent, 1015);
		} else if (statusInt == 2) {
			Intent intent = new Intent(HomeActivity.this, GetOnOrder.class);
			intent.putExtra("orderId", lastOrderDetail.getOrderID());
			startActivityForResult(intent, 1015);
		} else {
			if (status != null && (status.equals("4") || status.equals("5") || status.equals("6"))) {
				Intent intent = new Intent(HomeActivity.this, CancelOrder.class);
				intent.putExtra("orderId", lastOrderDetail.getOrderID());
				startActivityForResult(intent, 1015);
			} else if (status != null && status.equals("3")) {
				Intent intent = new Intent(HomeActivity.this, WaitPayOrder.class);
				intent.putExtra("orderId", lastOrderDetail.getOrderID());
				startActivityForResult(intent, 1015);
			} else if (status != null && status.equals("10")) {
				Intent intent = new Intent(HomeActivity.this, ReserveOrderNotStart.class);
				intent.putExtra("orderId", lastOrderDetail.getOrderID());
				startActivityForResult(intent, 1015);
			} else if (status != null && status.equals("9")) {
				Intent intent = new Intent(HomeActivity.this, PreGetOnOrder.class);
				intent.putExtra("orderId", lastOrderDetail.getOrderID());
				startActivityForResult(intent, 1015);
			}
		}
	}

	/**
	 * Pausing stops shake detection and marks home as not in front, so location fixes stop
	 * reloading nearby cars while another screen is open.
	 */
	@Override
	protected void onPause() {
		Log.d("TAXI_PASSENGER", "home onPause");

		mMapView.onPause();
		super.onPause();

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		myApp.setHomeActivity(false);
	}

	/**
	 * MapView的生命周期与Activity同步
	 */
	@Override
	protected void onResume() {
		// Listeners and login-dependent UI are refreshed on every return, because login state may
		// have changed on another screen.
		Log.d("TAXI_PASSENGER", "home onResume");
		mMapView.onResume();

		setListeners();
		refreshHomeUI();
		super.onResume();

		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}

		// These three order ids are only logged here.
		String cancelOrderId = myApp.getCancelOrderId();
		Log.d("TAXI_PASSENGER", "home onResume cancelOrderId:" + cancelOrderId);
		String finishOrderId = myApp.getFinishOrderId();
		Log.d("TAXI_PASSENGER", "home onResume finishOrderId:" + finishOrderId);
		String carPriceOrderId = myApp.getCarPriceOrderId();
		Log.d("TAXI_PASSENGER", "home onResume carPriceOrderId:" + carPriceOrderId);

		myApp.setHomeActivity(true);

		// A stored driver response means the screen was entered from the status bar; the response
		// and the current order are cleared and the UI goes back to its state before ordering.
		String receiveDriverResponse = myApp.getReceiveDriverResponse();
		Log.d("TAXI_PASSENGER", "home onResume receiveDriverResponse:" + receiveDriverResponse);
		if (receiveDriverResponse != null && receiveDriverResponse.length() > 0) {
			// 从状态栏进入，清除数据并恢复下单前状态
			Log.d("TAXI_PASSENGER", "----状态栏进入的，恢复下单前状态");
			myApp.setReceiveDriverResponse(null);
			myApp.setCurTaxiOrder(null);
			backBeforeTaxiOrder();
		} else {
			Log.d("TAXI_PASSENGER", "----home receiveDriverResponse is null");
		}
	}

	/**
	 * Stops location before the map is destroyed; setting mMapView to null makes any late location
	 * callback return at once.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Destroys the MapView along with the activity.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	// 定位SDK监听函数
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Each fix stores the address and coordinates in MyApp, redraws the passenger marker when
		 * needed, runs first-fix setup once, and then refreshes either the tracked driver or the
		 * nearby cars. Without network only a marker at the last coordinates is shown.
		 */
		public void onReceiveLocation(BDLocation location) {
			Log.i(LOGTAG, "定位结束 location==" + location);
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			if (myApp.isNetworkAvailable()) {
				Log.i(LOGTAG, "location.getLongitude()==" + location.getLongitude());
				Log.i(LOGTAG, "location.getLatitude()==" + location.getLatitude());

				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				myApp.setCurLocation(location);
				AddressInfo addressInfo = new AddressInfo();
				String addressStr = location.getAddrStr();
				// Removes every occurrence of the province and then the city name from the full
				// address, so the bubble shows the shorter remainder.
				if (location.getProvince() != null) {
					addressStr = addressStr.replace(location.getProvince(), "");
				}
				if (location.getCity() != null) {
					addressStr = addressStr.replace(location.getCity(), "");
				}
				addressInfo.setName(addressStr);
				addressInfo.setLati(location.getLatitude() + "");
				addressInfo.setLongi(location.getLongitude() + "");

				myApp.setCurAddressInfo(addressInfo);
				myApp.setLastLatiLongi(location.getLatitude(), location.getLongitude());
				// Only the first fix or a locate tap redraws and recentres, so the periodic fixes
				// do not move the map while the user is looking elsewhere.
				if (isClickLocation || isFristLocation) {
					setStartPlace();
					isClickLocation = false;
				}

				// 启动的时候定位，
				if (isFristLocation) {
					isFristLocation = false;
					bottemBtnlayout.setVisibility(View.VISIBLE);
					locationLayout.setVisibility(View.VISIBLE);

					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

					myApp.setStartPlace(location.getAddrStr());
					// The unfinished order id is cleared in MyApp before loading it, so later
					// fixes do not load it again.
					lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null) {
						myApp.setLastOrderId(null);
						new GetDataTask().execute();
					}
				}
				// 有接单司机时刷新司机位置，否则刷新周边车辆
				if (drawDriver != null) {
					// With a tracked driver, nearby car markers are removed and the driver's
					// position is polled; otherwise nearby cars reload only while home is in
					// front.
					clearCarListMarker();
					new GetDriverInfoByTerminalTask().execute();
				} else {
					if (myApp.isHomeActivity()) {
						refreshCarList();
					}
				}

			} else {
				// Without network the passenger marker moves to the last stored coordinates.
				setNoNetWorkStartPlace();
			}
		}
	}

	// 重新设置监听，可以处理拖动后地图中心点发生变化。而非定位中心点。
	BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener = new BaiduMap.OnMapStatusChangeListener() {
		// Hides the bubble when a drag or zoom starts, except before the first fix.
		public void onMapStatusChangeStart(MapStatus status) {
			if (!isFristLocation) {
				mBaiduMap.hideInfoWindow();
			}
		}

		public void onMapStatusChange(MapStatus status) {
			Log.d("TAXI_PASSENGER", "onMapStatusChange");
		}

		// After the map settles, the passenger bubble is anchored again over the marker, because
		// the pixel offset must be worked out again at the new zoom and position.
		public void onMapStatusChangeFinish(MapStatus status) {
			Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");
			if (myApp.isNetworkAvailable()) {
				AddressInfo addressInfo = myApp.getCurAddressInfo();
				if (addressInfo != null) {
					LatLng llmyLocation = new LatLng(Double.parseDouble(addressInfo.getLati()), Double.parseDouble(addressInfo.getLongi()));
					Point p = mBaiduMap.getProjection().toScreenLocation(llmyLocation);
					// Same pixel lift as on marker click: the marker's screen y minus the icon
					// height.
					p.y = p.y - bdMyLocationHeight;

					// 新建气泡监听事件
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							if (voiceLayout.getVisibility() != View.VISIBLE) {
								Intent i = new Intent(HomeActivity.this, MyOptionLocationActivity.class);
								startActivityForResult(i, 901);
							}
						}
					};

					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					TextView addressTv = (TextView) mPopView.findViewById(R.id.title);
					if (myApp.isNetworkAvailable()) {
						if (myApp.getCurAddressInfo() != null) {
							addressTv.setText(myApp.getCurAddressInfo().getName());
						} else {
							addressTv.setText("无定位信息…");
						}
					}

					mInfoWindow = new InfoWindow(mPopView, llInfo, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);

				}
			} else {
				setNoNetWorkStartPlace();
			}
		}
	};

	/**
	 * 动画形式 如果以动画形式移动中心点，动画结束前用户再次拖动中心点，地图会直接移动到拖动后的位置。
	 */
	public void animateMapCenter() {
		// Pans to the stored current address; with no address nothing happens. The same update is
		// applied both animated and directly.
		Log.d("TAXI_PASSENGER", "animateMapCenter");
		if (myApp.getCurAddressInfo() != null) {
			LatLng ll = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			mBaiduMap.setMapStatus(u);
		}
	}

	/** 你的位置的气泡 */
	private InfoWindow mInfoWindow;
	/**
	 * Markers of the nearby cars drawn by showCar; null whenever none are on the map.
	 */
	public List<Marker> carMarkerList = null;

	/**
	 * Redraws every car in the MyApp car list after removing the old markers; an empty or missing
	 * list only removes them.
	 */
	public void showCar() {
		Log.d("TAXI_PASSENGER", "showCar");
		// Car z-indexes start at 1001 and rise by one per car (three cars get 1001, 1002, 1003),
		// so they sit above the passenger marker (9) and the driver marker (11).
		int zIndex = 1001;
		// 遍历司机，循环画司机。
		if (myApp.getCurCarList() != null && myApp.getCurCarList().size() > 0) {

			clearCarListMarker(); // 统一清除后显示
			carMarkerList = null; // 重设数组
			carMarkerList = new LinkedList<Marker>();
			for (int i = 0, j = myApp.getCurCarList().size(); i < j; i++) {
				Car car = myApp.getCurCarList().get(i);
				LatLng llcarLocation = new LatLng(car.getLatitude(), car.getLongitude());
				OverlayOptions ooA = new MarkerOptions().position(llcarLocation).icon(bdCarLocation).zIndex(zIndex + i).draggable(false);
				Log.d("TAXI_PASSENGER", "add a car name==" + car.getDriverName());
				Marker newMarker = (Marker) mBaiduMap.addOverlay(ooA);
				carMarkerList.add(newMarker);
			}
		} else {
			clearCarListMarker();
		}
	}

	/**
	 * Hides the open info window only when a car bubble had been prepared, then removes each car
	 * marker and resets the list to null.
	 */
	public void clearCarListMarker() {
		if (carInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
			carInfoWindow = null;
		}
		if (carMarkerList != null && carMarkerList.size() > 0) {
			System.out.println("clearCarListMarker carMarkerList.size()==" + carMarkerList.size());
			for (Marker marker : carMarkerList) {
				marker.remove();
			}
			carMarkerList.clear();
		} else {
			System.out.println("clearCarListMarker carMarkerList.size()==0");
		}
		// Always null afterwards, so showCar builds a new list and a second call here finds
		// nothing to remove.
		carMarkerList = null;
	}

	/**
	 * Clears every overlay on the map, not only the cars.
	 */
	public void clearCar() {
		mBaiduMap.clear();
	}

	/**
	 * Results are dispatched by request code: 901 manual address, 902 chosen car, 903 destination
	 * set, 908 reservation, 904 order waiting screen, 910 payment, 911 passenger cancel, 913
	 * driver cancel, 914 always clears the order, 915 collected address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After a manual address choice, location updates stop so they cannot overwrite it;
		// backBeforeTaxiOrder and the locate button can restart them.
		if (requestCode == 901) {
			if (resultCode == RESULT_OK) {
				isManuChangeAddress = true;
				mLocClient.stop();
				clearCarListMarker();
				initOverlay();
			}
		} else if (requestCode == 902) {
			if (resultCode == RESULT_OK) {
				String carCode = data.getStringExtra("carCode");
				setEndPlace(carCode);
			}
		} else if (requestCode == 903) {
			if (resultCode == RESULT_OK) {
				subTaxiOrder();
			}
		} else if (requestCode == 908) {
			if (resultCode == RESULT_OK) {
				subReserveTaxiOrder();
			}
		} else if (requestCode == 904) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("returnResult");
				System.out.println("=======关闭appontCallOrderActivity:" + result);
				// A RESULT_OK from the waiting screen must carry returnResult: "cancel" resets the
				// screen, "driverResponse" shows the accepted driver, and any other value does
				// nothing.
				if (result.equals("cancel")) {
					backBeforeTaxiOrder();
				} else if (result.equals("driverResponse")) {
					driverResponseDeal();
				}
			}
		} else if (requestCode == 910) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("payResult");
				if (result.equals("success")) {
					payLayout.setVisibility(View.GONE);
					bottomPayLayout.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == 911) {
			if (resultCode == RESULT_OK) {
				myApp.setCurTaxiOrder(null);
				backBeforeTaxiOrder();
			}
		} else if (requestCode == 913) {
			if (resultCode == RESULT_OK) {
				// 推送取消订单，还原下单页面
				myApp.setCurTaxiOrder(null);
				backBeforeTaxiOrder();
			}
		} else if (requestCode == 914) {
			// 无任何动作，清除curOrder数据
			myApp.setCurTaxiOrder(null);
		} else if (requestCode == 915) {
			if (resultCode == RESULT_OK) {
				slidingMenu.showContent();
				subReserveTaxiOrder();
			}
		}
	}

	/**
	 * Set by the locate button and cleared by the next fix after it redraws the passenger marker.
	 */
	boolean isClickLocation = false;

	/**
	 * Height of the car icon in pixels; onCreate replaces the default with the measured height.
	 */
	private int carLocationHeight = 30;

	/**
	 * Puts the screen back to its state before an order: no tracked driver, order panels hidden,
	 * bottom buttons shown, app title, driver marker removed, location restarted, left button
	 * opening the menu again and nearby cars reloaded.
	 */
	public void backBeforeTaxiOrder() {
		drawDriver = null;
		loadingGif.setVisibility(View.GONE);
		payLayout.setVisibility(View.INVISIBLE);
		bottomOperateLayout.setVisibility(View.GONE);
		bottomPayLayout.setVisibility(View.GONE);
		bottemBtnlayout.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.app_name));
		reserveDriverLayout.setVisibility(View.GONE);
		if (carMarker != null) {
			carMarker.remove();
			mBaiduMap.hideInfoWindow();
		}

		// Restarts location in case request 901 stopped it.
		mLocClient.start();
		leftClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		};

		leftBtn.setOnClickListener(leftClickListener);
		leftLayout.setOnClickListener(leftClickListener);

		refreshCarList();
	}

	/**
	 * 提交
	 */
	public void subReserveTaxiOrder() {
		// Reservation and normal ordering both continue to AppointCallOrderActivity with request
		// 904, whose result decides between resetting and showing the driver.
		Intent i = new Intent(HomeActivity.this, AppointCallOrderActivity.class);
		startActivityForResult(i, 904);
	}

	/**
	 * Same as subReserveTaxiOrder, except the pay panel is hidden first.
	 */
	public void subTaxiOrder() {
		bottomPayLayout.setVisibility(View.GONE);
		Intent i = new Intent(HomeActivity.this, AppointCallOrderActivity.class);
		startActivityForResult(i, 904);
	}

	/**
	 * carCode may be null when no car was picked; RESULT_OK on request 903 continues to
	 * subTaxiOrder.
	 */
	public void setEndPlace(String carCode) {
		Intent i = new Intent(HomeActivity.this, EndPlaceActivity.class);
		i.putExtra("carCode", carCode);
		startActivityForResult(i, 903);
	}

	/** 你的位置的重置气泡 */
	public void setStartPlace() {
		// Replaces the passenger marker at the stored address and opens its bubble. A stored
		// address is required, because its coordinates are parsed before any of the null checks
		// below.
		System.out.println("setStartPlace==");
		// Coordinates are kept as strings in AddressInfo and parsed back to doubles here.
		LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
		if (myLocationMarker != null) {
			myLocationMarker.remove();
		}

		OverlayOptions ooA = new MarkerOptions().position(llmyLocation).icon(bdMyLocation).zIndex(9).draggable(false);

		myLocationMarker = (Marker) mBaiduMap.addOverlay(ooA);
		// 气泡监听事件
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				if (voiceLayout.getVisibility() != View.VISIBLE) {
					Intent i = new Intent(HomeActivity.this, MyOptionLocationActivity.class);
					startActivityForResult(i, 901);
				}
			}
		};

		TextView addressTv = (TextView) mPopView.findViewById(R.id.title);
		if (myApp.isNetworkAvailable()) {
			if (myApp.getCurAddressInfo() != null) {
				System.out.println("=====myApp.getCurAddressInfo().getName():" + myApp.getCurAddressInfo().getName());
				// An empty address name hides both location labels and shows a locating text
				// instead.
				if (CommMethod.isEmpty(myApp.getCurAddressInfo().getName())) {
					locatLabel.setVisibility(View.GONE);
					locatLabelEnd.setVisibility(View.GONE);
					addressTv.setText("定位中...");
				} else {
					addressTv.setText(myApp.getCurAddressInfo().getName());
				}
			} else {
				addressTv.setText("正在获取当前位置");
			}
		} else {
			addressTv.setText("正在获取当前位置");
		}

		System.out.println("mBaiduMap.getProjection()!=null:" + (mBaiduMap.getProjection() != null));
		// Before the map has a projection, the marker is added but no bubble is shown and the map
		// does not pan.
		if (mBaiduMap.getProjection() != null) {
			Point p = mBaiduMap.getProjection().toScreenLocation(llmyLocation);
			p.y -= bdMyLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			mInfoWindow = new InfoWindow(mPopView, llInfo, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
			animateMapCenter();
		}
	}

	// 无网络时用上次的经纬度设置定位标注
	public void setNoNetWorkStartPlace() {
		// Reuses the passenger marker or creates it, moves it to the last stored coordinates, and
		// shows a locating bubble.
		System.out.println("setNoNetWorkStartPlace==");

		LatLng llmyLocation = myApp.getLastLatiLongi();

		if (myLocationMarker == null) {
			OverlayOptions ooA = new MarkerOptions().position(llmyLocation).icon(bdMyLocation).zIndex(9).draggable(false);

			myLocationMarker = (Marker) mBaiduMap.addOverlay(ooA);
		}

		if (myLocationMarker != null) {
			myLocationMarker.setPosition(llmyLocation);
			// 气泡监听事件
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				// Deliberately empty, so tapping this bubble does not open the address picker
				// while there is no network.
				public void onInfoWindowClick() {
				}
			};

			TextView addressTv = (TextView) mPopView.findViewById(R.id.title);
			addressTv.setText("正在定位...");

			locatLabel.setVisibility(View.GONE);
			locatLabelEnd.setVisibility(View.GONE);

			Point p = mBaiduMap.getProjection().toScreenLocation(llmyLocation);
			p.y -= bdMyLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			mInfoWindow = new InfoWindow(mPopView, llInfo, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * Time of the last back press in milliseconds, used for the exit confirmation.
	 */
	private long exitTime = 0;

	/**
	 * 设置返回键行为
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key toggles the side menu and is then also passed to the superclass, since only
		// the back key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (openLeftMenu) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showMenu();
			}
		}
		boolean istrue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit: a press at 10000 shows the hint, a second at
			// 11500 (1500 apart) exits, while one at 12500 (2500 apart) shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Exiting stops the location service and clears its static socket manager before
				// ending the process.
				String servieBdLocation = ServiceBdLocation.class.getName();
				if (myApp.isServiceRunning(servieBdLocation)) {
					Intent intent = new Intent(this, ServiceBdLocation.class);
					stopService(intent);
					ServiceBdLocation.socketThreadManager = null;
				}
				finish();
				onDestroy();
				System.exit(0);

			}
			istrue = true;
		} else {
			istrue = super.onKeyDown(keyCode, event);
		}

		return istrue;
	}

	/**
	 * Receiver created in initReceiver and registered by registerReceiver.
	 */
	private BroadcastReceiver receiver;

	/**
	 * An upload_order_success broadcast closes the voice panel and opens the order waiting screen.
	 * A receive_driver_cancel_order broadcast opens the driver-cancel screen (request 913), but
	 * only while an order exists.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("upload_order_success")) {
					closeVoice();
					subTaxiOrder();
				} else if (action.equals("receive_driver_cancel_order")) {
					// 司机手机终端取消，弹出对话框告诉乘客。
					TaxiOrder curOrder = myApp.getCurTaxiOrder();
					if (curOrder != null) {
						Intent i = new Intent(HomeActivity.this, DriverCancelOrderActivity.class);
						startActivityForResult(i, 913);
					}
				}
			}
		};
	}

	/**
	 * Registers the receiver for finish_order and upload_order_success.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_order");
		filter.addAction("upload_order_success");
		registerReceiver(receiver, filter);
	}

	// 完成订单
	private void doFinishOrder() {
		// Finishing needs the current order's operation id; without it only a message is shown.
		if (CommMethod.isEmpty(myApp.getCurTaxiOrder().getOperationId())) {
			myApp.displayToast("无订单operateID。");
		} else {
			// The finish request travels over the socket held by the location service; the
			// progress dialog closes when sending fails, when a handler code closes it, or after
			// the ten-second timer.
			ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
			showProgressDialog();
			Socket socket = null;
			if (threadManager != null) {
				socket = threadManager.getSocket();
			}
			// With no socket, nothing is sent and the dialog stays until the timer or the user
			// cancels it.
			if (socket != null) {
				boolean result = RenrenSocket.finishOrder(socket, myApp.getCurTaxiOrder().getOperationId(), myApp);
				if (!result) {
					closeProgressDialog();
				}
			}
		}
	}

	/** socket发送数据显示等待进度框 */
	protected void showProgressDialog() {
		// Replaces the dialog field, so closeProgressDialog always acts on the dialog shown most
		// recently.
		dialog = ProgressDialog.show(HomeActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// 十秒loading后自动关闭
		new Handler().postDelayed(new Runnable() {
			// The ten-second timer calls closeProgressDialog, which dismisses whatever dialog the
			// field holds at that time.
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10000L);
	}

	/**
	 * Safe to call repeatedly: after the first dismissal the field is null and later calls do
	 * nothing.
	 */
	protected void closeProgressDialog() {
		Log.d("TAXI_PASSENGER", "###closeProgressDialog dialog==" + dialog);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 画响应的司机车
	 * 
	 * @param driver
	 */
	private void drawResponseCar(Driver driver) {
		// 1、清除所有覆盖物
		clearCarListMarker();
		// 2、画响应的司机
		if (carMarker != null) {
			// drawResponseCar removes the nearby cars and the previous driver marker, adds one
			// marker for the accepted driver, fills the driver bubble with name, plate, distance
			// and waiting time, and shows it above the marker.
			carMarker.remove();
		}
		double carLati = driver.getLati();
		double carLongi = driver.getLongi();
		LatLng llcarLocation = new LatLng(carLati, carLongi);
		System.out.println("司机标注位置===llcarLocation:" + llcarLocation);
		// z-index 11 puts the driver above the passenger marker (9).
		OverlayOptions ooA = new MarkerOptions().position(llcarLocation).icon(bdCarLocation).zIndex(11).draggable(false);
		carMarker = (Marker) mBaiduMap.addOverlay(ooA);

		TextView driverName = (TextView) carPopView.findViewById(R.id.driverName);
		driverName.setText(driver.getDriverName());
		TextView carCode = (TextView) carPopView.findViewById(R.id.carCode);
		carCode.setText(driver.getCarCode());
		TextView distanct = (TextView) carPopView.findViewById(R.id.distanct);
		distanct.setText(driver.getDistance() + "");
		// Converts metres to kilometres for display: 1200 m shows as 1.2.
		double distance = driver.getDistance() / 1000.0; // 米转公里
		distanct.setText(CommMethod.convertMoneyString(distance, "####0.0"));

		TextView useTime = (TextView) carPopView.findViewById(R.id.useTime);
		TaxiOrder order = myApp.getCurTaxiOrder();
		if (order != null && order.getCreateDate() != null) {
			Date createDate = order.getCreateDate();
			Date now = new Date();
			// Whole minutes since the order was created, with integer division dropping the rest:
			// 14 min 50 s gives 14. Without a creation date the driver's own value is shown.
			long timeLong = (now.getTime() - createDate.getTime()) / (1000 * 60); // 单位分钟
			useTime.setText(timeLong + "");
		} else {
			useTime.setText(driver.getUseSecond() + "");
		}
		mBaiduMap.hideInfoWindow();
		Point p = mBaiduMap.getProjection().toScreenLocation(llcarLocation);
		// The driver bubble rises by the full car icon height, unlike the nearby car bubble, which
		// rises 5 px less.
		p.y -= carLocationHeight;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		carResponseWindow = new InfoWindow(carPopView, llInfo, null);
		mBaiduMap.showInfoWindow(carResponseWindow);
	}

	/**
	 * Bubble of the accepted driver, shown again when its marker is tapped.
	 */
	private InfoWindow carResponseWindow;

	/**
	 * 开始录音工作
	 */
	private void startRecording() {
		// Locks the order and reservation buttons and switches the voice panel into recording mode
		// until stopRecording or the too-short path unlocks them.
		callTaxiLayout.setClickable(false);
		reserveLayout.setClickable(false);
		gfView.setVisibility(View.VISIBLE);
		playSoundImage.setImageResource(R.drawable.play);
		playSoundImage.setVisibility(View.GONE);
		noticeTv.setText("例:我在哪、要去哪");
		noticeTv.setVisibility(View.VISIBLE);
		shitingTv.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.VISIBLE);
		sendVoiceCallLayout.setVisibility(View.GONE);
		layoutTip.setVisibility(View.GONE);
		locationLayout.setVisibility(View.GONE);

		// An IOException from creating the file or preparing the recorder ends up in the outer
		// catch, which releases the recorder.
		try {
			// 判断SD卡是否存在
			isSDCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			// 获得存储卡的路径
			if (isSDCardExit) {
				iRecAudioDir = Environment.getExternalStorageDirectory();
				// dirFile1 is set only when external storage is mounted; otherwise it stays as it
				// was, and a null directory makes createTempFile use the system temporary
				// directory.
				String path1 = File.separator + "mnt" + File.separator + "sdcard" + File.separator + getResources().getString(R.string.app_name) + File.separator;
				dirFile1 = new File(path1);
				if (!dirFile1.exists()) {
					dirFile1.mkdir();
				}
			}
			// 创建临时文件
			iTempFileNameString = CommMethod.formatDate(new Date(), "yyyyMMddHHmmssSSSS");
			System.out.println("iTempFileNameString:" + iTempFileNameString);
			// createTempFile inserts random characters between the timestamp prefix and the .amr
			// suffix, so stopRecording renames the file to a clean timestamp name.
			iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr", dirFile1);
			try {
				iMediaRecorder = null;
				iMediaRecorder = new MediaRecorder();
				iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
				iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());// 写入到文件
				System.out.println("-------path:" + iRecAudioFile.getAbsolutePath());
				iMediaRecorder.prepare();
				iMediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				myApp.displayToast("无法录音，请重试。");
			}

			// Cleared at start so the timer's onFinish stops the recording unless stopRecording
			// ran first.
			isStopRecord = false;
			// 十秒后自动停止
			recordTimeLong = 0;
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = null;
			// A 10000 ms countdown with 1000 ms ticks; when it finishes without a manual stop, the
			// recording is stopped automatically.
			countDownTimer = new CountDownTimer(10000, 1000) {
				public void onTick(long millisUntilFinished) {
					// Elapsed time is the total minus the time left: about 1000 ms after the first
					// second. A release before that leaves it below 1000, which code 6007 rejects
					// as too short.
					recordTimeLong = 10000 - millisUntilFinished;
				}

				public void onFinish() {
					// 时间到且未手动停止，则停止录音
					if (!isStopRecord) {
						stopRecording();
					}
				}
			}.start();

		} catch (IOException e) {
			e.printStackTrace();
			if (iMediaRecorder != null) {
				iMediaRecorder.release();
				iMediaRecorder = null;
			}
		}
	}

	/**
	 * 停止录音动作
	 */
	protected void stopRecording() {
		// Switches the panel to review mode (play, send, tip), stops and releases the recorder,
		// marks the recording as stopped and renames the temporary file.
		Log.d("TAXI_PASSENGER", "stopRecording");
		callTaxiLayout.setClickable(true);
		reserveLayout.setClickable(true);
		bottemBtnlayout.setVisibility(View.GONE);
		sendVoiceCallLayout.setVisibility(View.VISIBLE);
		gfView.setVisibility(View.GONE);
		playSoundImage.setVisibility(View.VISIBLE);
		shitingTv.setVisibility(View.VISIBLE);
		noticeTv.setVisibility(View.GONE);
		sendVoiceCallLayout.setVisibility(View.VISIBLE);
		layoutTip.setVisibility(View.VISIBLE);
		locationLayout.setVisibility(View.GONE);
		// Needs both a file and a live recorder, so calling it after the too-short path or a
		// second time does nothing to the recorder.
		if (iRecAudioFile != null && iMediaRecorder != null) {
			iMediaRecorder.stop();
			iMediaRecorder.release();
			iMediaRecorder = null;
			isStopRecord = true;
			// 将临时录音文件重命名为amr文件
			if (iRecAudioFile.exists()) {
				// amrFileName is set to the new name before the rename is attempted; playAmr,
				// uploadFile and closeVoice use it.
				String iTempFileNameString = CommMethod.formatDate(new Date(), "yyyyMMddHHmmssSSSS");
				String c = iRecAudioFile.getParent();
				amrFileName = c + File.separator + iTempFileNameString + ".amr";
				System.out.println(amrFileName);
				File mm = new File(amrFileName);

				if (iRecAudioFile.renameTo(mm))
					System.out.println("修改成功!");
				else
					System.out.println("修改失败");
			}
		}
	}

	/**
	 * Path of the finished recording, set in stopRecording.
	 */
	private String amrFileName;
	/**
	 * Server id of the uploaded recording, set through the setter and copied into the order by
	 * voiceOrderSubmit; a shake clears it to null.
	 */
	private String audioFileID; // 录音文件ID，下单用。

	public String getAudioFileID() {
		return audioFileID;
	}

	public void setAudioFileID(String audioFileID) {
		this.audioFileID = audioFileID;
	}

	/**
	 * 播放声音文件
	 * 
	 * @param url
	 */
	private void playAmr(String url) {
		// Creates a new MediaPlayer on every call; the completion listener releases it and puts
		// the play icon back.
		mp = new MediaPlayer();
		try {
			playSoundImage.setImageResource(R.drawable.pause_sound);
			mp.setDataSource(url);
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			myApp.displayToast("语音文件不存在！");
		}
		// An IOException such as a missing file shows a message.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
				playSoundImage.setImageResource(R.drawable.play);
				myApp.displayToast("播放结束");
			}
		});
	}

	/**
	 * Needs network; interrupts an alive shared worker, shows the progress dialog and uploads
	 * amrFileName on a new thread.
	 */
	private void uploadFile() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			showProgressDialog();
			thread = new Thread(new UploadFileTask(this, amrFileName));
			thread.start();
		}
	}

	/**
	 * 向服务器提交订单
	 */
	private void voiceOrderSubmit() {
		// Clears the stored order, then fills the order returned by getCurTaxiOrder with the start
		// address and coordinates, the encrypted tip when present and the recording id, and stores
		// it back before sending.
		myApp.setCurTaxiOrder(null);

		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
		taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati() + "");
		taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi() + "");

		if (payTipPriceDesEncrypt != null) {
			taxiOrder.setPayTipPriceDesEncrypt(payTipPriceDesEncrypt);
		}
		taxiOrder.setAudioFileID(audioFileID);

		myApp.setCurTaxiOrder(taxiOrder);

		// Sends with order type "00" over the location service's socket, then closes the voice
		// panel and opens the waiting screen. A missing socket shows a failure message, and a
		// missing manager does nothing.
		ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		String orderType = "00"; // 语音下单
		if (threadManager != null) {
			Socket socket = threadManager.getSocket();
			if (socket != null) {
				RenrenSocket.uploadOrder(socket, taxiOrder, passenger, orderType, myApp);
				closeVoice();
				subTaxiOrder();
			} else {
				myApp.displayToast("请求失败");
			}
		}
	}

	// 关闭录音窗口，删除录音文件
	private void closeVoice() {
		// Hides the voice panel, brings back the bottom and locate buttons, and deletes the
		// recording file if it exists.
		System.out.println("关闭录音界面");
		voiceLayout.setVisibility(View.GONE);
		bottemBtnlayout.setVisibility(View.VISIBLE);
		locationLayout.setVisibility(View.VISIBLE);
		gfView.setVisibility(View.GONE);
		playSoundImage.setVisibility(View.GONE);
		shitingTv.setText("重听");

		// A failed delete is only logged.
		if (amrFileName != null) {
			try {
				File voiceFile = new File(amrFileName);
				if (voiceFile.exists()) {
					voiceFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 刷新地图,解决地图停止请求。
		mMapView.onResume();
	}

	/**
	 * Height of the passenger icon in pixels, replaced in onCreate by the measured value.
	 */
	private int bdMyLocationHeight = 47;

	/**
	 * Message codes the download thread sends through sendMsg; handleMessage turns them into
	 * toasts, progress updates and the install step.
	 */
	private static final int DOWNLOADING = 1231;
	private static final int DOWLOAD_DONE = 1232;
	private static final int DOWNLOAD_ERROR = -1231;
	private static final int READY_TO_DOWNLOAD = 1230;
	private static final int TIME_OUT = -1232;

	/**
	 * Written by the download thread and read by the DOWNLOADING case on the main thread.
	 */
	private int fileSize;
	private int downLoadFileSize;
	/**
	 * Set by the cancel button in either dialog and checked before each 1024-byte read.
	 */
	private boolean cancelDownload = false;

	/**
	 * Dispatches codes posted by tasks, touch handlers and the download thread. Returning false
	 * means the Handler's own handleMessage is also called.
	 */
	@SuppressWarnings("deprecation")
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 4001:
			showCar();
			break;
		// 6001 and 6007 come from pressing and releasing the voice button.
		case 6001:
			startRecording();
			break;
		case 6007:
			// Recordings under 1000 ms are thrown away: a warning icon and message, buttons
			// unlocked, and the recorder stopped. A stop this early can throw RuntimeException,
			// which is caught so the recorder is still released.
			if (recordTimeLong < 1000) {
				gfView.setVisibility(View.GONE);
				playSoundImage.setImageResource(R.drawable.little);
				playSoundImage.setVisibility(View.VISIBLE);
				shitingTv.setVisibility(View.GONE);
				layoutTip.setVisibility(View.GONE);
				sendVoiceCallLayout.setVisibility(View.GONE);

				myApp.displayToast("录音时间过短");
				callTaxiLayout.setClickable(true);
				reserveLayout.setClickable(true);
				isStopRecord = true;
				if (iMediaRecorder != null) {
					try {
						iMediaRecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					iMediaRecorder.release();
					iMediaRecorder = null;
				}
			} else {
				stopRecording();
			}
			break;
		case 10000:
			closeProgressDialog();
			myApp.displayToast("请求失败");
			break;
		case 10010:
			closeProgressDialog();
			break;
		// 1379 closes the dialog and starts tip encryption; its outcome arrives as 20000 (success,
		// submit order) or 20001 (failure).
		case 1379:
			closeProgressDialog();
			desTipPrice();
			break;
		case 20005:
			chekcLocalVersion();
			break;
		case 701:
			showDialogNotFinishOrder();
			break;
		case READY_TO_DOWNLOAD:
			myApp.displayToast("开始下载");
			break;
		// The long cast keeps downLoadFileSize * 100 from overflowing int for files over
		// 21,474,836 bytes, where the product would pass Integer.MAX_VALUE.
		case DOWNLOADING:
			// Integer percentage: 512000 of 2048000 bytes gives 25.
			int result = (int) ((long) downLoadFileSize * 100 / fileSize);
			System.out.println(result);
			refreshProgress(result);
			break;
		// Completion first checks that MyApp reports the download as saved, then that the package
		// is signed like the installed app; only then does installation start, otherwise the file
		// is deleted.
		case DOWLOAD_DONE:
			refreshProgress(100);
			if (myApp.isNewEditionDownloadedSuc()) {
				if (isSignedAsInstalled(filename)) {
					myApp.startInstall();
				} else {
					if (filename != null) {
						new File(filename).delete();
					}
					myApp.displayAlertDialog("下载失败，请稍后再试！");
				}
			} else {
				myApp.displayAlertDialog("请检查空间是否充足！");
			}
			break;
		case DOWNLOAD_ERROR:
			myApp.displayAlertDialog("下载失败，请稍后再试！");
			break;
		case 20009:
			setAd();
			break;
		case 20001:
			closeProgressDialog();
			myApp.displayAlertDialog("小费加密失败！");
			break;
		// 20000 is the encrypted tip: it is stored on the current order and the voice order is
		// submitted.
		case 20000:
			myApp.getCurTaxiOrder().setPayTipPriceDesEncrypt(payTipPriceDesEncrypt);
			Log.d("TAXI_PASSENGER", "准备关闭dialog");
			voiceOrderSubmit();
			break;
		}
		// 701 comes from GetDataTask; its other codes (703, 708) have no case here.
		return false;
	}

	/**
	 * A shake opens ordering without voice: it works only while the current order has no operation
	 * id, vibrates for 500 ms and, when logged in with network, clears the recording id and opens
	 * the destination screen.
	 */
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// A shake is any axis above 17 m/s² in absolute value; a reading of x = 18.2 triggers
			// it, while the usual 9.8 from gravity does not.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
				Log.d("sensor x ", "============ values[0] = " + values[0]);
				Log.d("sensor y ", "============ values[1] = " + values[1]);
				Log.d("sensor z ", "============ values[2] = " + values[2]);
				System.out.println("摇一摇成功!!!");

				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				String curOperateId = taxiOrder.getOperationId();
				// A non-null operation id means an order is running, and shakes are only logged.
				if (curOperateId == null) {
					// 震动
					vibrator.vibrate(500);
					// 判断是否登录
					if (myApp.isLogin()) {
						if (!myApp.isNetworkAvailable()) {
							myApp.displayToast(getResources().getString(R.string.no_network));
						} else {
							setAudioFileID(null);
							setEndPlace(null);
						}
					} else {
						Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
						startActivity(i);
					}

				} else {
					System.out.println("正在处理订单：" + curOperateId);
				}
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Runs decryption of the current order's price on the shared worker, tagged with this screen's
	 * name, while showing the progress dialog.
	 */
	public void desDecryptPrice() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			TaxiOrder order = myApp.getCurTaxiOrder();
			thread = new Thread(new DesDecryptTask(this, order.getPriceDecrypt(), "HomeActivity"));
			thread.start();
		}
	}

	/**
	 * A text advertisement scrolls its content and links to its URL. Any other type is treated as
	 * an image URL loaded as the bar background. With no content the bar is hidden.
	 */
	public void setAd() {
		Advertisement ad = myApp.getAdvertisement();
		if (ad != null && !CommMethod.isEmpty(ad.getAdContent())) {
			if (ad.getAdType().equals("文本")) {
				System.out.println("------文本");
				AdContentText.setText(ad.getAdContent());
				AdContentText.init(getWindowManager());
				AdContentText.startScroll();

				AdContentText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Advertisement ad = myApp.getAdvertisement();
						if (ad != null && ad.getAdHttp() != null) {
							Uri uri = Uri.parse(ad.getAdHttp());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				});

				findViewById(R.id.AdbackgroundLayout).setBackgroundResource(R.color.map_layout_bg_color);
				AdContentText.setVisibility(View.VISIBLE);
			} else {
				System.out.println("------图片");
				AdContentText.setVisibility(View.GONE);
				closeAdImage.setImageResource(R.drawable.pic_clear_icon);
				loadImage(ad.getAdContent());
			}
			ADLayout.setVisibility(View.VISIBLE);
		} else {
			ADLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A cached drawable is applied at once; otherwise the callback applies it when it arrives, and
	 * loader errors are only logged.
	 */
	private void loadImage(String url) {
		try {
			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						ADLayout.setBackgroundDrawable(imageDrawable);
					}
				}
			});
			if (cacheImage != null) {
				ADLayout.setBackgroundDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示车
	private void showCarInfo() {
		// Shows the car bubble prepared by pointCar; when clearCarListMarker has reset it in the
		// meantime, nothing shows.
		if (carInfoWindow != null) {
			mBaiduMap.showInfoWindow(carInfoWindow);
		}
	}

	/**
	 * Asks for confirmation before placing the call to the driver's number.
	 */
	public void callDriver(String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel + "？");
		builder.setTitle("提示");

		final String tempTel = tel;
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	// 回显当前接单信息，根据是否为预约单分段表示出来
	public void driverResponseDeal() {

		// Requires a current order. It shows the order panel instead of the order buttons, and
		// everything else applies only when the order has an operation id.
		TaxiOrder order = myApp.getCurTaxiOrder();

		loadingGif.setVisibility(View.GONE);
		bottemBtnlayout.setVisibility(View.GONE);

		bottomOperateLayout.setVisibility(View.VISIBLE);
		bottomPayLayout.setVisibility(View.INVISIBLE);

		if (!CommMethod.isEmpty(order.getOperationId())) {
			titleText.setText(order.getDriver().getCarCode());

			// A booking date marks a reservation: the finish and pay controls are hidden, the
			// reservation details are shown, and the left button acts as back.
			if (order.getBookDate() != null) {
				cancelTextBottom.setText("取消预约");
				finishBottomOperateLayout.setVisibility(View.GONE);
				payLayout.setVisibility(View.GONE);
				leftBtn.setBackgroundResource(R.drawable.back);
				System.out.println("---------修改左菜单方法");
				// The new back action clears the order and resets the screen; only this field is
				// replaced here, and the buttons use it once it is bound to them.
				leftClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						leftBtn.setBackgroundResource(R.drawable.menu_btn);
						myApp.setCurTaxiOrder(null);
						backBeforeTaxiOrder();
					}
				};

				reserveCarCode.setText(order.getDriver().getCarCode());
				reserveDriverName.setText(order.getDriver().getDriverName());
				reserveResponseTime.setText(order.getDriverReceiveDate() != null ? CommMethod.formatDate(order.getDriverReceiveDate(), "yyyy-MM-dd HH:mm") : "");
				reserveStartAddr.setText(order.getStartAddr());
				reserveEndAddr.setText(order.getEndAddr());
				reserveBookTime.setText(order.getBookDate() != null ? CommMethod.formatDate(order.getBookDate(), "yyyy-MM-dd HH:mm") : "");

				reserveDriverLayout.setVisibility(View.VISIBLE);
			} else {
				cancelTextBottom.setText("取消订单");
				finishBottomOperateLayout.setVisibility(View.VISIBLE);
				payLayout.setVisibility(View.VISIBLE);

				// An immediate order shows finish and pay and starts tracking the driver, so later
				// location fixes poll this driver's position.
				if (order != null && order.getDriver() != null) {
					System.out.println("-----增加接单司机标注-----");
					drawDriver = order.getDriver();
					drawResponseCar(drawDriver);
				}

			}
		}
	}

	// 递归设置字体颜色
	public void setFontColor(View v, int fontColorValue) {
		// Colours every text view in a view tree. EditText and Button are TextView subclasses, so
		// the first branch handles them; any other view is treated as a ViewGroup and its children
		// are visited.
		if (v instanceof TextView) {
			((TextView) v).setTextColor(fontColorValue);
		} else if (v instanceof EditText) {
			((EditText) v).setTextColor(fontColorValue);
		} else if (v instanceof Button) {
			((Button) v).setTextColor(fontColorValue);
		} else {
			int vChildCount = ((ViewGroup) v).getChildCount();
			for (int i = 0; i < vChildCount; i++) {
				View v1 = ((ViewGroup) v).getChildAt(i);
				setFontColor(v1, fontColorValue);
			}
		}
	}

	/**
	 * Dialog shared by the version prompt and the unfinished-order prompt; showing either one
	 * dismisses the other.
	 */
	private AlertDialog myDialog;

	/**
	 * Version checking runs once per app session: the flag is set before the task starts, so later
	 * calls skip it.
	 */
	public void checkVersion() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			if (!myApp.isHaveCheckVersion()) {
				// 未检查版本
				myApp.setHaveCheckVersion(true);
				thread = new Thread(new GetVersionNowTask(this));
				thread.start();
			}
		}
	}

	/**
	 * Runs on handler code 20005, after the version task has stored the server version in MyApp.
	 */
	public void chekcLocalVersion() {

		if (myApp.getVersion() != null) {
			try {
				PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
				// 当前版本号
				String curVersionName = packageInfo.versionName;
				// 服务器最新版本号
				String version = myApp.getVersion().getVersionNo();
				if (CommMethod.isEmpty(version)) {
					myApp.displayToast("无法获取版本信息，请稍后再试。");
				} else {
					Log.d("TAXI_PASSENGER", "curVersionName-==" + curVersionName);
					Log.d("TAXI_PASSENGER", "version-==" + version);
					// Versions are compared part by part: "2.1.0" is older than "2.1.1", so the
					// update dialog shows.
					int cmp = ActivityAbout.compareVersion(curVersionName, version);
					Log.d("TAXI_PASSENGER", "compareVersion-==" + cmp);
					if (cmp < 0) {
						showDialogNewVersion();
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.d("TAXI_PASSENGER", "获取本版本号出错！");
			}
		}
	}

	/**
	 * Progress widgets of the dialog shown most recently; refreshProgress writes to them.
	 */
	TextView percentText;
	private ProgressBar downloadProgressBar;

	@SuppressLint("NewApi")
	private void showDialogNewVersion() {

		if (myDialog != null) {
			myDialog.dismiss();
		}

		Log.d("TAXI_PASSENGER", "Build.VERSION.SDK_IN==" + Build.VERSION.SDK_INT);
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(false);
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.dialog_layout);

		TextView tvQuestion = (TextView) window.findViewById(R.id.tv_question);
		tvQuestion.setText("您有新版本可用" + myApp.getVersion().getVersionNo() + ",是否下载？");

		Button btnDialogCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		Button btnDialogEnter = (Button) window.findViewById(R.id.btn_enter);
		final LinearLayout btnLayout = (LinearLayout) window.findViewById(R.id.btnLayout);
		final LinearLayout downloadingLayout = (LinearLayout) window.findViewById(R.id.downloadingLayout);
		percentText = (TextView) window.findViewById(R.id.percentText);
		downloadProgressBar = (ProgressBar) window.findViewById(R.id.downloadProgressBar);

		// Download starts only after confirmation: the buttons give way to the progress area.
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				startDownloadNewEdition();
			}
		});

		// Cancelling also stops a running download through cancelDownload.
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDownload = true;
				myDialog.dismiss();
			}
		});

	}

	/**
	 * Reuses the update dialog layout with renamed buttons to offer the unfinished order found by
	 * GetDataTask.
	 */
	@SuppressLint("NewApi")
	private void showDialogNotFinishOrder() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		Log.d("TAXI_PASSENGER", "Build.VERSION.SDK_IN==" + Build.VERSION.SDK_INT);
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(false);
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView tvQuestion = (TextView) window.findViewById(R.id.tv_question);
		tvQuestion.setText("您有进行中的订单，是否进入？");
		Button btnDialogCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnDialogCancel.setText("关闭");
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) window.findViewById(R.id.btn_enter);
		btnDialogEnter.setText("进入");
		LinearLayout layout = (LinearLayout) window.findViewById(R.id.btnLayout);
		LinearLayout layout1 = (LinearLayout) window.findViewById(R.id.downloadingLayout);
		percentText = (TextView) window.findViewById(R.id.percentText);
		downloadProgressBar = (ProgressBar) window.findViewById(R.id.downloadProgressBar);
		// Entering dismisses the dialog and opens the screen matching the order's status.
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				goLastOrderDetail();
			}
		});
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDownload = true;
				myDialog.dismiss();
			}
		});
	}

	/**
	 * 下载apk
	 */
	protected void startDownloadNewEdition() {
		// Downloads on a new thread so network reads stay off the main thread; without a download
		// URL nothing happens.
		if (myApp.getVersion().getDownloadHttp() != null) {
			new Thread(new Runnable() {
				public void run() {
					String url = myApp.getVersion().getDownloadHttp();
					System.out.println("下载地址：" + url);
					downloadFile(url);
				}
			}).start();
		}
	}

	/**
	 * Streams the update to external storage in 1024-byte chunks, posting progress through the
	 * handler after each chunk and a done or error code at the end.
	 */
	public void downloadFile(String url) {
		try {
			// The file name is everything after the last slash: a path ending in /passenger.apk
			// gives passenger.apk.
			filename = url.substring(url.lastIndexOf("/") + 1);// 获得文件名
			System.out.println("filename:" + filename);
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			fileSize = conn.getContentLength();
			Log.i("value", "length = " + fileSize);
			// 长度已知时的下载实现
			if (fileSize <= 0) {
				Log.d("TAXI_PASSENGER", "无法获知文件大小");
				sendMsg(DOWNLOAD_ERROR);
				if (is != null) {
					is.close();
				}
			} else if (is == null) {
				Log.d("TAXI_PASSENGER", "stream is null");
				sendMsg(DOWNLOAD_ERROR);
			} else {
				// Saved at the root of external storage; the full path also goes to MyApp for the
				// install step.
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				filename = baseDir + File.separator + filename;
				System.out.println("111file name:" + filename);
				myApp.setLocalhostFilePath(filename);
				File file = new File(filename);
				FileOutputStream fos = new FileOutputStream(file);
				/*
				 * 把数据存入路径+文件名
				 */
				byte buf[] = new byte[1024];
				downLoadFileSize = 0;
				sendMsg(READY_TO_DOWNLOAD);
				// One progress message per chunk: a 2,048,000-byte file sends 2000 DOWNLOADING
				// messages.
				do {
					if (cancelDownload) {
						System.out.println("取消下载。");
						file.delete();
						break;
					}
					// 循环读取
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					// 更新进度条
					sendMsg(DOWNLOADING);
				} while (true);
				fos.close();
				// A cancelled download deletes its file and sends no done message.
				if (!cancelDownload) {
					sendMsg(DOWLOAD_DONE);// 通知下载完成
				}
				is.close();
			}
		} catch (IOException e) {
			sendMsg(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Accepts the package only when it can be read, has the same package name as this app and
	 * carries exactly the installed signatures; any failure returns false.
	 */
	private boolean isSignedAsInstalled(String apkPath) {
		if (apkPath == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0 || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] installed = installedInfo.signatures;
			// Arrays.equals compares the two signature arrays element by element and in order.
			return installed != null && installed.length > 0 && Arrays.equals(installed, archiveInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Lets the download thread reach handleMessage, which runs on the thread that owns the
	 * handler.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 设置进度条
	public void refreshProgress(int progress) {
		// Updates the bar and the percent text of the last shown dialog.
		downloadProgressBar.setProgress(progress);
		percentText.setText(progress + "%");
	}

	/**
	 * 小费加密
	 */
	public void desTipPrice() {
		// Reads the tip from whichever field is visible, stores it unencrypted on the current
		// order, and encrypts it on its own worker tagged homeTipPrice.
		Log.d("TAXI_PASSENGER", "desTipPrice");
		showProgressDialog();
		String tipPriceStr = "";
		if (selectTipPrice.getVisibility() == View.GONE) {
			tipPriceStr = inputTipPrice.getText().toString();
		} else {
			tipPriceStr = selectTipPrice.getText().toString();
		}

		Log.d("TAXI_PASSENGER", "加密前tipPriceStr===" + tipPriceStr);
		myApp.getCurTaxiOrder().setTipPrice(tipPriceStr);
		if (threadDes != null && threadDes.isAlive()) {
			threadDes.interrupt();
		}
		threadDes = new Thread(new DesEncryptTask(this, tipPriceStr, "homeTipPrice"));
		threadDes.start();
	}

	/**
	 * Polls the accepted driver's position by plate number, works out the distance to the
	 * passenger, and redraws the driver on the UI thread; it always returns null.
	 */
	private class GetDriverInfoByTerminalTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		protected ArrayList<HashMap<String, String>> doInBackground(Void... paramsTemp) {
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Order"));
			params.add(new BasicNameValuePair("action", "GetDriverInfoByTerminal"));
			params.add(new BasicNameValuePair("driversID", ""));
			params.add(new BasicNameValuePair("terminal", ""));
			params.add(new BasicNameValuePair("carNo", drawDriver.getCarCode()));
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response != null) {
						response = response.trim();
						if (!response.equals("")) {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.has("Msg")) {
								JSONObject orderObj = jsonObj.getJSONObject("Msg");
								// A missing Latitude or Longitude leaves 0 in place, so the driver
								// is drawn at 0 on that axis.
								double latiDouble = 0;
								if (orderObj.has("Latitude"))
									latiDouble = Double.parseDouble(orderObj.getString("Latitude"));
								drawDriver.setLati(latiDouble);
								double longiDouble = 0;
								if (orderObj.has("Longitude"))
									longiDouble = Double.parseDouble(orderObj.getString("Longitude"));
								drawDriver.setLongi(longiDouble);
								// Distance from the driver to the passenger's last fix, cut to
								// whole metres by the int cast.
								double distanceDouble = myApp.getShortDistance(longiDouble, latiDouble, myApp.getCurLocation().getLongitude(),
										myApp.getCurLocation().getLatitude());
								drawDriver.setDistance((int) distanceDouble);
								runOnUiThread(new Runnable() {
									public void run() {
										// drawDriver can be cleared by backBeforeTaxiOrder while
										// the request runs, so it is checked again on the UI
										// thread.
										if (drawDriver != null) {
											drawResponseCar(drawDriver);
										}
									}
								});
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
			return null;
		}
	}

	/**
	 * 获取上次未完成订单详情
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Loads the unfinished order and always reports through the handler: 701 when Result is
		 * SM0013 with a Msg, 708 for any other result, and 703 when the request fails or the
		 * response is empty.
		 */
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// The order id is appended to the base API URL as a query parameter.
			url += "&module=Order&action=GetSignalOrderDetail_All&orderID=" + lastOrderId;
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			ArrayList<HashMap<String, String>> arrayList = null;
			Message msg = new Message();
			msg.what = 703;
			try {
				// BasicResponseHandler throws for non-success HTTP status, which is caught below
				// and leaves code 703.
				String response = httpclient.execute(request, new BasicResponseHandler());

				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response != null) {
					response = response.trim();
					if (!response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						String result = "";
						if (jsonObj.has("Result")) {
							result = jsonObj.getString("Result");
						}
						if (result.equals("SM0013")) {// 成功
							JSONObject orderObj = null;
							if (jsonObj.has("Msg")) {
								orderObj = jsonObj.getJSONObject("Msg");
								lastOrderDetail = new Order(orderObj);
								msg.what = 701;
							}
						} else {
							msg.what = 708;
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
				// Sent in finally, so the main thread always hears back, even after an exception.
				handler.sendMessage(msg); // 向Handler发送消息,更新UI
			}
			return arrayList;
		}
	}
}
