/*
 * Most members are getters and setters over shared fields; the rest fall into a few groups that
 * work alike. Most preference-backed getters read prefs on every call, while passengerId and
 * news_version are loaded once in onCreate and curPassenger is cached after its first rebuild.
 * Every database helper opens its own connection through openDb and closes it in finally, so no
 * connection is held between calls. getSocket, getCurTaxiOrder and getCurReserveTaxiOrder create
 * their object on demand, and the toast and dialog helpers go through runOnMain so worker threads
 * may call them.
 */
package com.elnevan.android.taxi.passenger.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.socket.DownCountCmd;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.activity.Activity01;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.Advertisement;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.City;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.entity.Version;
import com.elnevan.android.taxi.passenger.im.DatabaseHelper;
import com.elnevan.android.taxi.passenger.im.Msg;
import com.elnevan.android.taxi.passenger.androidpn.client.NotificationService;
import com.elnevan.android.taxi.passenger.receiver.ReceiverAlarm;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.service.ServiceDriverComeTimeLong;

/**
 * The older generation's application object: the state the old screens, tasks and sockets share
 * (account, current order, locations, socket to the "*HQ23" server), and the helpers they call
 * (toasts, notifications, network checks, the local address/message tables, APK install).
 * The account, launch count, settings and the signed-in passenger are kept in the default
 * SharedPreferences; everything else lives for the process only.
 * onCreate does no network work, so BaseApplication can call super.onCreate() first.
 */
public class MyApp extends Application implements Constant {

	/**
	 * SQLite file name that every openDb call passes to DatabaseHelper.
	 */
	private static final String DB_NAME = "elnevan_database";
	/**
	 * Notification channel id; on API 26 and later sendNotification creates the channel with this
	 * id on each call, and recreating an existing channel with the same values changes nothing.
	 */
	private static final String CHANNEL_ID = "taxi_passenger";

	/**
	 * Set in onCreate; every preference-backed accessor below relies on onCreate having run.
	 */
	public SharedPreferences prefs;

	public Activity01 activity01;
	/** last Baidu location fix (HomeActivity) */
	public BDLocation curLocation;
	/** the passenger's own position, the same fix as curLocation */
	public BDLocation myLocation;
	/** class name of the chat screen in front, "" when none */
	public String currentActivity = "";
	/** full JID of the user being chatted with, "" when none */
	public String userNameCurrentTalkingTo = "";
	public List<Msg> listMsg = new ArrayList<Msg>();
	public boolean hadNewNews = false;
	/**
	 * Loaded once from prefs key news_version in onCreate.
	 */
	public float news_version;

	/** connection to the "*HQ23" server, opened by getSocket() */
	public Socket socket;
	public int myLostTime = 0;
	/** msgId of the last command sent on the 7E order socket */
	public String socketCMDType;
	public boolean showHistoryOrderDriverLocation = false;
	public Driver historyDriver;
	public boolean isNearby = false;
	public boolean isSuperMember = false;
	public SoundPool sound;
	public int oldBicycle;

	/**
	 * Main-looper handler used by runOnMain; created in onCreate, or lazily if runOnMain runs
	 * first.
	 */
	private Handler mainHandler;

	/**
	 * Mirrors prefs key passenger_id: loaded in onCreate and written through by setPassengerId.
	 */
	private int passengerId;
	/**
	 * Cache for getCurPassenger; SetCurPassenger sets it and also updates prefs.
	 */
	private Passenger curPassenger;
	private String verificationCode;

	private boolean openThreadReceive;
	private int reconnectCount;
	private List<Driver> driverList;
	private Driver driver;
	private String strNewOrderCode;
	private String remoteUpdateVersionAddress;
	private String remoteFileMD5String;
	private String localhostFilePath;
	private int tipMoney;
	private String startPlace;
	private String destination;
	private String destinationLatLongtiStr;
	private List<City> cityList;
	/**
	 * Starts at BEFORE_CALL_CAR in each process; nothing here stores it.
	 */
	private int appStatus = AppStatus.BEFORE_CALL_CAR;
	private boolean newOrderCountDown;
	private boolean autoCreatedAndVabrated;
	private boolean bUploadLocationInfo;
	private JSONObject driverJson;
	private String driverGPSList;

	/**
	 * Read and written only through the synchronized getter and setter, which keeps it below
	 * 10000.
	 */
	private int orderSerial = 0;
	/**
	 * The synchronized wrapper lets entries be added and removed from several threads; iterating
	 * over it still needs a lock on the list itself.
	 */
	private List<DownCountCmd> downCountCmdList = Collections.synchronizedList(new ArrayList<DownCountCmd>());
	private TaxiOrder curTaxiOrder;
	private TaxiOrder curReserveTaxiOrder;
	private String lastOrderId;
	private String cancelOrderId;
	private String finishOrderId;
	private String carPriceOrderId;
	private String receiveDriverResponse;
	private boolean background;
	private String callType = "01";
	/**
	 * Returned by reference from getClickPayOrderIds, so callers add to and read this same list.
	 */
	private List<String> clickPayOrderIds = new ArrayList<String>();

	private JSONArray historyOrders;
	private JSONArray reservationOrders;
	private String[] reservationOrderDetail;
	private boolean reservationMineHasNew;
	private boolean reservationOthersHasNew;
	private boolean currentReservationListActivity;

	private Drawable drawableInComing;
	private Drawable drawableOutGoing;
	private AddressInfo curAddressInfo;
	private List<Car> curCarList;
	private Advertisement advertisement;
	private Version version;
	private boolean haveCheckVersion;
	private boolean homeActivity;
	private int receivedNetworkNotAvailableCount;

	@Override
	public void onCreate() {
		super.onCreate();
		// prefs must be set before anything else here reads it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mainHandler = new Handler(Looper.getMainLooper());
		// 0 when no id has ever been stored.
		passengerId = prefs.getInt("passenger_id", 0);
		news_version = prefs.getFloat("news_version", 0.0f);
		// the push client: its receiver turns pushes into notifications and broadcasts
		startService(new Intent(this, NotificationService.class));
	}

	// ---------------------------------------------------------------- account

	/**
	 * [0] name, [1] phone, [2] password (plain), [3] label code ("00" none), [4] age code from
	 * the login reply, [5] avatar file path, [6] unused, [7] sex, [8] age.
	 */
	public String[] getAccount() {
		// Nine slots. Unset keys fall back to display placeholders (the name hint resource, 性别,
		// 年龄) or to "", so no slot is null.
		String[] account = new String[9];
		account[0] = prefs.getString("account_name", getResources().getString(com.elnevan.android.taxi.passenger.R.string.name_hint));
		account[1] = prefs.getString("account_phone", "");
		account[2] = prefs.getString("account_password", "");
		account[3] = prefs.getString("account_label", "00");
		account[4] = prefs.getString("account_4", "");
		account[5] = prefs.getString("account_image", "");
		account[6] = "";
		account[7] = prefs.getString("account_sex", "性别");
		account[8] = prefs.getString("account_age", "年龄");
		return account;
	}

	/** sets the sex, [7] */
	public void setAccount(String sex) {
		// Every preference write in this class uses commit, which writes synchronously on the
		// calling thread.
		prefs.edit().putString("account_sex", sex).commit();
	}

	public void setAccount(String name, String phone, String password, String label) {
		// Overwrites all four keys; a null argument removes that key, so the getter then returns
		// its default.
		prefs.edit().putString("account_name", name).putString("account_phone", phone)
				.putString("account_password", password).putString("account_label", label).commit();
	}

	/**
	 * Each longer overload calls the shorter one and then commits its extra key separately, so the
	 * six-argument form makes three separate commits.
	 */
	public void setAccount(String name, String phone, String password, String label, String ageCode) {
		setAccount(name, phone, password, label);
		prefs.edit().putString("account_4", ageCode).commit();
	}

	public void setAccount(String name, String phone, String password, String label, String ageCode, String imagePath) {
		setAccount(name, phone, password, label, ageCode);
		prefs.edit().putString("account_image", imagePath).commit();
	}

	public void setAccountAge(String age) {
		prefs.edit().putString("account_age", age).commit();
	}

	public int getPassengerId() {
		return passengerId;
	}

	/**
	 * Writing through to prefs lets onCreate restore the id after a restart.
	 */
	public void setPassengerId(int passengerId) {
		this.passengerId = passengerId;
		prefs.edit().putInt("passenger_id", passengerId).commit();
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	/** the signed-in passenger; rebuilt from the id and phone kept at sign-in */
	public Passenger getCurPassenger() {
		// Rebuilt only when the id key exists; the rebuilt passenger has only its id and phone
		// set, and other fields keep Passenger's defaults.
		if (curPassenger == null && prefs.contains("cur_passenger_id")) {
			curPassenger = new Passenger();
			curPassenger.setId(prefs.getString("cur_passenger_id", null));
			curPassenger.setPhoneNum(prefs.getString("cur_passenger_phone", null));
		}
		return curPassenger;
	}

	public void SetCurPassenger(Passenger passenger) {
		this.curPassenger = passenger;
		SharedPreferences.Editor editor = prefs.edit();
		// A passenger without an id counts as signed out: both keys are removed, although the
		// object itself stays cached in curPassenger.
		if (passenger == null || passenger.getId() == null) {
			editor.remove("cur_passenger_id").remove("cur_passenger_phone");
		} else {
			editor.putString("cur_passenger_id", passenger.getId());
			editor.putString("cur_passenger_phone", passenger.getPhoneNum());
		}
		editor.commit();
	}

	public boolean isLogin() {
		Passenger p = getCurPassenger();
		// Signed in means a cached or stored passenger whose id is not blank.
		return p != null && !CommMethod.isEmpty(p.getId());
	}

	public void logout() {
		// Clears the stored passenger, the current order and the last order id, then stops the
		// order-socket thread manager if one exists; the account prefs stay.
		SetCurPassenger(null);
		curTaxiOrder = null;
		lastOrderId = null;
		ThreadManager tm = ServiceBdLocation.getSocketThreadManager();
		if (tm != null) {
			tm.stop();
		}
	}

	// ---------------------------------------------------------------- "*HQ23" socket

	/** the connection to the selected city's server (JTJClient's address when none is chosen); null when it cannot connect */
	public synchronized Socket getSocket() {
		// Reuses the current socket unless it is null or has been closed locally.
		if (socket == null || socket.isClosed()) {
			// Starts from JTJClient's address and port, which are replaced below by the cityList
			// entry whose name equals the chosen city.
			String ip = JTJClient.URL;
			int port = JTJClient.PORT;
			String findCity = getFindCity();
			if (cityList != null && findCity != null) {
				for (City c : cityList) {
					// Only a city with both ip and port set is used; a port that does not parse
					// keeps that city's ip with the default port.
					if (findCity.equals(c.getName()) && c.getIp() != null && c.getPort() != null) {
						ip = c.getIp();
						try {
							port = Integer.parseInt(c.getPort().trim());
						} catch (NumberFormatException e) {
							port = JTJClient.PORT;
						}
						break;
					}
				}
			}
			try {
				// An unconnected Socket is created first so that connect can take a timeout of its
				// own.
				Socket s = new Socket();
				// connect waits at most 10 seconds, and because the method is synchronized, other
				// callers wait that long too.
				s.connect(new InetSocketAddress(ip, port), 10000);
				socket = s;
				// reconnectCount counts consecutive failures: it is reset on success and
				// incremented on each failed attempt.
				reconnectCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
				reconnectCount++;
				// null tells the caller the connection failed; the next call tries again.
				socket = null;
			}
		}
		return socket;
	}

	public synchronized void setSocket(Socket socket) {
		// Setting null makes the next getSocket open a fresh connection.
		this.socket = socket;
	}

	public void setOpenThreadReceive(boolean openThreadReceive) {
		this.openThreadReceive = openThreadReceive;
	}

	public void setReconnectCount(int reconnectCount) {
		this.reconnectCount = reconnectCount;
	}

	public List<Driver> getDriverList() {
		return driverList;
	}

	public void setDriverList(List<Driver> driverList) {
		this.driverList = driverList;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public String getStrNewOrderCode() {
		return strNewOrderCode;
	}

	public void setStrNewOrderCode(String strNewOrderCode) {
		this.strNewOrderCode = strNewOrderCode;
	}

	public String getRemoteUpdateVersionAddress() {
		return remoteUpdateVersionAddress;
	}

	public void setRemoteUpdateVersionAddress(String remoteUpdateVersionAddress) {
		this.remoteUpdateVersionAddress = remoteUpdateVersionAddress;
	}

	public void setRemoteFileMD5String(String remoteFileMD5String) {
		this.remoteFileMD5String = remoteFileMD5String;
	}

	/** distance in metres between two points given as (longitude, latitude) */
	public double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula on a sphere of this radius in metres: s is the central angle in
		// radians and s*r the arc length. E.g. two points 0.01 degree of latitude apart on one
		// meridian give 0.000174533 * 6370996.81, about 1112 m.
		double r = 6370996.81;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * r;
	}

	public int getTipMoney() {
		return tipMoney;
	}

	public void setTipMoney(int tipMoney) {
		this.tipMoney = tipMoney;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/** "lat#lng" of the destination, or null */
	public String getDestinationLatLongtiStr() {
		return destinationLatLongtiStr;
	}

	/** search radius as shown, e.g. "3公里" */
	public String getFindCarDistance() {
		return prefs.getString("find_car_distance", "3公里");
	}

	/** search radius sent to the server: the km as two digits, e.g. "03" */
	public String getFindCarDistanceValue() {
		// Only the digits of the shown text are kept: "3公里" gives "3" and then "03", "10公里" gives
		// "10", and text without digits falls back to 3 km.
		String digits = getFindCarDistance().replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			digits = "3";
		}
		int km = Integer.parseInt(digits);
		return (km < 10 ? "0" : "") + km;
	}

	public void setFindCarDistance(String distance) {
		prefs.edit().putString("find_car_distance", distance).commit();
	}

	/** car kind as shown: "空车" (free taxis) or "全部" (all) */
	public String getFindCarType() {
		return prefs.getString("find_car_type", "空车");
	}

	/** car status sent with a near-car query: "1" free taxis only, "0" all */
	public String getFindCarTypeValue() {
		// Any stored text other than exactly 全部 counts as free taxis only.
		return "全部".equals(getFindCarType()) ? "0" : "1";
	}

	public void setFindCarType(String type) {
		prefs.edit().putString("find_car_type", type).commit();
	}

	public String getFindCity() {
		// null until a city has been chosen, and getSocket then uses the default server.
		return prefs.getString("find_city", null);
	}

	public void setFindCity(String city) {
		prefs.edit().putString("find_city", city).commit();
	}

	/** the city of the last location fix, or null */
	public String getLocationCity() {
		return curLocation == null ? null : curLocation.getCity();
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public void setNewOrderCountDown(boolean newOrderCountDown) {
		this.newOrderCountDown = newOrderCountDown;
	}

	public void startServiceDriverComeTimeLong() {
		startService(new Intent(this, ServiceDriverComeTimeLong.class));
	}

	public void setAutoCreatedAndVabrated(boolean autoCreatedAndVabrated) {
		this.autoCreatedAndVabrated = autoCreatedAndVabrated;
	}

	public void setbUploadLocationInfo(boolean bUploadLocationInfo) {
		this.bUploadLocationInfo = bUploadLocationInfo;
	}

	/** driver's answer code ("1" refused, "2" accepted) as the message code ActivityConfirmingCar handles */
	public int getPlainResponse(String response) {
		// A non-numeric answer gives 0, which matches neither 1 nor 2; null also ends as 0,
		// because trim throws inside the try.
		try {
			return Integer.parseInt(response.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public JSONObject getDriverJson() {
		return driverJson;
	}

	public void setDriverJson(JSONObject driverJson) {
		this.driverJson = driverJson;
	}

	public String getDriverGPSList() {
		return driverGPSList;
	}

	// ---------------------------------------------------------------- 7E order socket

	public synchronized int getOrderSerial() {
		return orderSerial;
	}

	/** the serial goes out as 4 decimal digits, so it wraps after 9999 */
	public synchronized void setOrderSerial(int orderSerial) {
		// E.g. 10000 becomes 0 and 10003 becomes 3, so callers can increment past the limit.
		this.orderSerial = orderSerial % 10000;
	}

	public List<DownCountCmd> getDownCountCmdList() {
		return downCountCmdList;
	}

	public void setDownCountCmdList(List<DownCountCmd> list) {
		// The caller's list is copied into a new synchronized list, so later changes to the
		// caller's list are not seen here.
		this.downCountCmdList = Collections.synchronizedList(new ArrayList<DownCountCmd>(list));
	}

	/** the order being placed or followed; a new empty one when none (the screens clear it with set(null) and read it back) */
	public TaxiOrder getCurTaxiOrder() {
		if (curTaxiOrder == null) {
			curTaxiOrder = new TaxiOrder();
		}
		return curTaxiOrder;
	}

	public void setCurTaxiOrder(TaxiOrder curTaxiOrder) {
		this.curTaxiOrder = curTaxiOrder;
	}

	/** the booking being filled in by ReserveActivity's pickers; a new empty one when none */
	public TaxiOrder getCurReserveTaxiOrder() {
		if (curReserveTaxiOrder == null) {
			curReserveTaxiOrder = new TaxiOrder();
		}
		return curReserveTaxiOrder;
	}

	public void setCurReserveTaxiOrder(TaxiOrder curReserveTaxiOrder) {
		this.curReserveTaxiOrder = curReserveTaxiOrder;
	}

	public String getLastOrderId() {
		return lastOrderId;
	}

	public void setLastOrderId(String lastOrderId) {
		this.lastOrderId = lastOrderId;
	}

	public String getCancelOrderId() {
		return cancelOrderId;
	}

	public void setCancelOrderId(String cancelOrderId) {
		this.cancelOrderId = cancelOrderId;
	}

	public String getFinishOrderId() {
		return finishOrderId;
	}

	public void setFinishOrderId(String finishOrderId) {
		this.finishOrderId = finishOrderId;
	}

	public String getCarPriceOrderId() {
		return carPriceOrderId;
	}

	public void setCarPriceOrderId(String carPriceOrderId) {
		this.carPriceOrderId = carPriceOrderId;
	}

	public String getReceiveDriverResponse() {
		return receiveDriverResponse;
	}

	public void setReceiveDriverResponse(String receiveDriverResponse) {
		this.receiveDriverResponse = receiveDriverResponse;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	/** reconnects the order socket, starting its reader if there is none yet */
	public void reConnectSocket() {
		ThreadManager tm = ServiceBdLocation.getSocketThreadManager();
		if (tm != null) {
			tm.reconnect();
		} else {
			ServiceBdLocation.initSocketThreadManager(this);
		}
	}

	/**
	 * True only for an active network that reports connected; a missing connectivity service
	 * counts as offline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public BDLocation getCurLocation() {
		return curLocation;
	}

	public void setCurLocation(BDLocation location) {
		this.curLocation = location;
		this.myLocation = location;
	}

	public String getCallType() {
		return callType;
	}

	public List<String> getClickPayOrderIds() {
		return clickPayOrderIds;
	}

	// ---------------------------------------------------------------- notifications and UI

	/** sound and vibration for a new event */
	public void NotificationAlert() {
		try {
			// The ringtone follows the sound setting, but the 500 ms vibration runs on every call;
			// any failure is only logged.
			if (getSoundOnOff()) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				if (ringtone != null) {
					ringtone.play();
				}
			}
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendNotification(String title, String text, String targetActivityClassName, String sourceName, int notifId) {
		sendNotification(title, text, targetActivityClassName, sourceName, notifId, null);
	}

	/** status-bar notification opening targetActivityClassName; extras are key, value, key, value... */
	public void sendNotification(String title, String text, String targetActivityClassName, String sourceName,
			int notifId, String[] extrasKeyValue) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setClassName(this, targetActivityClassName);
		// NEW_TASK is needed to start an activity from the application context; SINGLE_TOP reuses
		// the target if it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("source", sourceName);
		if (extrasKeyValue != null) {
			// Pairs are read two at a time and a trailing key without a value is ignored; e.g.
			// {"id","7","x"} adds only id=7.
			for (int i = 0; i + 1 < extrasKeyValue.length; i += 2) {
				intent.putExtra(extrasKeyValue[i], extrasKeyValue[i + 1]);
			}
		}
		// notifId also serves as the request code, so each id gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
		PendingIntent pi = PendingIntent.getActivity(this, notifId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Channels exist from API 26 on; older releases use the builder without a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getResources().getString(
					com.elnevan.android.taxi.passenger.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Falls back to a platform icon when the application has no icon set.
		builder.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(text).setTicker(text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pi);
		nm.notify(notifId, builder.build());
		// Every notification also plays the alert sound and vibration.
		NotificationAlert();
	}

	public void clearNotification(int notifId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifId);
	}

	/** a toast, from any thread */
	public void displayToast(final String text) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(MyApp.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** an alert shown over whatever is in front (callers include broadcast receivers) */
	public void displayAlertDialog(final String text) {
		runOnMain(new Runnable() {
			public void run() {
				try {
					// An application context has no window token, so the dialog needs an overlay
					// window type to show; from API 26 TYPE_APPLICATION_OVERLAY is the type
					// allowed for this.
					AlertDialog dialog = new AlertDialog.Builder(MyApp.this).setTitle("提示").setMessage(text)
							.setPositiveButton("确定", null).create();
					dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
							? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
				} catch (Exception e) {
					// no overlay permission: fall back to a toast
					Toast.makeText(MyApp.this, text, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Whether an AlertDialog stays visible after its button click: true keeps it open (the dismiss
	 * the click triggers finds it not showing), false lets that dismiss, or the caller's, close it.
	 */
	public void setDialogVisible(DialogInterface dialog, boolean visible) {
		try {
			Class<?> c = dialog.getClass();
			// Walks up from the concrete dialog class to android.app.Dialog, which declares
			// mShowing; if Dialog is never reached, nothing changes.
			while (c != null && c != android.app.Dialog.class) {
				c = c.getSuperclass();
			}
			if (c != null) {
				Field field = c.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, !visible);
			}
		} catch (Exception e) {
			// Any reflection failure is caught and logged, and the dialog is left unchanged.
			e.printStackTrace();
		}
	}

	/** opens the SMS editor addressed to phone with body filled in */
	public void showSMS(String phone, String body) {
		// smsto: with the number sets the recipient, sms_body carries the text, and NEW_TASK is
		// needed because this starts from the application context.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public boolean isServiceRunning(String className) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 200 running services and compares full class names; from API 26
		// getRunningServices reports only this app's own services.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** cancels the reservation reminder set by ActivityReservationDetail for this reservation */
	public void cancelAlert(int reservationId) {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent must match the one that set the alarm, with the same receiver class
		// and request code reservationId, or cancel finds nothing.
		Intent intent = new Intent(getApplicationContext(), ReceiverAlarm.class);
		PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(), reservationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmMgr.cancel(pendIntent);
		// Also removes the stored marker for this reservation's reminder.
		prefs.edit().remove("ALERM_ERSERVATION_ID_" + reservationId).commit();
	}

	private void runOnMain(Runnable r) {
		// Runs at once on the main thread, so a toast from the UI thread shows without delay; from
		// other threads it is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			// mainHandler can still be null if this runs before onCreate.
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(r);
		}
	}

	// ---------------------------------------------------------------- formatting

	private String formatMillis(String millis, String pattern) {
		// null gives "", and text that is not a number is returned unchanged, so an already
		// formatted string passes straight through.
		if (millis == null) {
			return "";
		}
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis.trim())));
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/** "MM月dd日 HH:mm" (the first 6 characters are the date) */
	public String formatTime(String millis) {
		return formatMillis(millis, "MM月dd日 HH:mm");
	}

	/** "MM-dd HH:mm" */
	public String formatTime2(String millis) {
		return formatMillis(millis, "MM-dd HH:mm");
	}

	/** "yyyy年MM月dd日 HH:mm" */
	public String formatTime3(String millis) {
		return formatMillis(millis, "yyyy年MM月dd日 HH:mm");
	}

	/** driver's answer code as text: "1" refused, "2" accepted */
	public String formatDriverResponse(String response) {
		// Any other code, null included, reads as no answer.
		if ("2".equals(response)) {
			return "司机已接单";
		} else if ("1".equals(response)) {
			return "司机已拒绝";
		}
		return "无司机应答";
	}

	/** order type code (as sent in 8F00: "00" voice, "01" reservation) as text */
	public String convertOrderTypeCodeToText(String code) {
		// Accepts both the two-digit and the one-digit form; every other code, null included, is
		// shown as an immediate call.
		if ("00".equals(code) || "0".equals(code)) {
			return "语音叫车";
		} else if ("01".equals(code) || "1".equals(code)) {
			return "预约叫车";
		}
		return "即时叫车";
	}

	// ---------------------------------------------------------------- orders and reservations

	public JSONArray getHistoryOrders() {
		return historyOrders;
	}

	public void setHistoryOrders(JSONArray historyOrders) {
		this.historyOrders = historyOrders;
	}

	public JSONArray getReservationOrders() {
		return reservationOrders;
	}

	public void setReservationOrders(JSONArray reservationOrders) {
		this.reservationOrders = reservationOrders;
	}

	public String[] getReservationOrderDetail() {
		return reservationOrderDetail;
	}

	public void setReservationOrderDetail(String[] reservationOrderDetail) {
		this.reservationOrderDetail = reservationOrderDetail;
	}

	/** {longitude, latitude} of the last fix, or of the last stored position; null when neither */
	public double[] getLastestPlace() {
		// Longitude comes first, matching the (lon, lat) argument order of getShortDistance.
		if (curLocation != null) {
			return new double[] { curLocation.getLongitude(), curLocation.getLatitude() };
		}
		if (prefs.contains("last_lati")) {
			// The position is stored as floats, so about seven significant digits survive.
			return new double[] { prefs.getFloat("last_longi", 0), prefs.getFloat("last_lati", 0) };
		}
		return null;
	}

	/** the board's page, kept by ActivityReservation in prefs "current_page_num" (from 0) */
	public int getReservationCurrentPageNum() {
		return prefs.getInt("current_page_num", 0);
	}

	/** the passenger types chosen in the board's filter (prefs "type_11".."type_24"), "_"-joined */
	public String getQueryType() {
		StringBuilder types = new StringBuilder();
		// The eight codes are checked in this fixed order, and only the presence of a key counts,
		// not its value; e.g. type_12 and type_21 set give "12_21", and none set gives "".
		for (String code : new String[] { "11", "12", "13", "14", "21", "22", "23", "24" }) {
			if (prefs.contains("type_" + code)) {
				// The separator goes only between codes, never before the first one.
				types.append(types.length() == 0 ? "" : "_").append(code);
			}
		}
		return types.toString();
	}

	public boolean isReservationMineHasNew() {
		return reservationMineHasNew;
	}

	public void setReservationMineHasNew(boolean b) {
		this.reservationMineHasNew = b;
	}

	public boolean isReservationOthersHasNew() {
		return reservationOthersHasNew;
	}

	public void setReservationOthersHasNew(boolean b) {
		this.reservationOthersHasNew = b;
	}

	public boolean isCurrentReservationListActivity() {
		return currentReservationListActivity;
	}

	public void setCurrentReservationListActivity(boolean b) {
		this.currentReservationListActivity = b;
	}

	// ---------------------------------------------------------------- phone contacts

	/** adds name/phone to the phone's contacts */
	public void addContact(String phone, String name) {
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Three inserts in one batch: a raw contact with no account, then a name row and a
			// mobile-number row that both take the first insert's id through the back reference to
			// index 0.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
			// The three inserts go to the provider in one call; any failure lands in the catch and
			// shows the failure toast instead of the success one.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			displayToast("已保存到通讯录");
		} catch (Exception e) {
			e.printStackTrace();
			displayToast("保存联系人失败！");
		}
	}

	public boolean isExistInContacts(String phone) {
		Cursor cursor = null;
		try {
			// The NUMBER column is compared with the given text for equality.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[] { phone }, null);
			// A null cursor also counts as not found.
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Errors such as missing contacts permission count as not found.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ---------------------------------------------------------------- local database (im.DatabaseHelper)

	private SQLiteDatabase openDb() {
		// Each call creates a new helper and a writable connection; the caller owns it and must
		// close it, and every method below does so in finally.
		return new DatabaseHelper(this, DB_NAME, DB_VERSION_NUM).getWritableDatabase();
	}

	/** adds or updates a chat contact in contact_user */
	public void compareLocalUserInfo(String userId, String userType, String nickname, String gender, String phone,
			String imageType) {
		// Makes no comparison of its own and saves exactly as saveLocally does.
		saveLocally(userId, userType, nickname, gender, phone, imageType);
	}

	/** stores a chat contact (contact_user), replacing the row for the same phone and type */
	public void saveLocally(String userId, String userType, String nickname, String gender, String phone,
			String imageType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDb();
			ContentValues values = new ContentValues();
			values.put(TABLE_USER_COL.USER_ID, userId);
			values.put(TABLE_USER_COL.USER_TYPE, userType);
			values.put(TABLE_USER_COL.NICKNAME, nickname);
			values.put(TABLE_USER_COL.USER_GENDER, gender);
			values.put(TABLE_USER_COL.USER_PHONE_NUM, phone);
			values.put(TABLE_USER_COL.USER_IMAGE_TYPE, imageType);
			// Phone plus user type identifies a contact: matching rows are updated in place, all
			// of them if there are several, and otherwise one row is inserted.
			String where = TABLE_USER_COL.USER_PHONE_NUM + "=? and " + TABLE_USER_COL.USER_TYPE + "=?";
			String[] args = new String[] { phone, userType };
			cursor = db.query(TABLE_USER_NAME, new String[] { TABLE_USER_COL.ID }, where, args, null, null, null);
			if (cursor.getCount() > 0) {
				db.update(TABLE_USER_NAME, values, where, args);
			} else {
				db.insert(TABLE_USER_NAME, null, values);
			}
		} catch (Exception e) {
			// Failures are only logged, and the caller gets no result.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Stores a chat message (local_msg) for the signed-in passenger.
	 * sourceType "1" incoming / "2" outgoing; msgType "1" text / "2" voice (content is then the
	 * file path); unread "1" / "2" read. Returns the new row id, -1 on failure.
	 */
	public long saveMessage(String sourceType, String phone, String userType, String msgType, String content,
			String unread, long time) {
		SQLiteDatabase db = null;
		try {
			db = openDb();
			ContentValues values = new ContentValues();
			values.put(TABLE_COL.SOURCE_TYPE, sourceType);
			// The phone goes into the USER_ID column, and the time is stored as text.
			values.put(TABLE_COL.USER_ID, phone);
			values.put(TABLE_COL.USER_TYPE, userType);
			values.put(TABLE_COL.MSG_TYPE, msgType);
			values.put(TABLE_COL.MSG_CONTENT, content);
			values.put(TABLE_COL.UNREAD, unread);
			values.put(TABLE_COL.TIME, String.valueOf(time));
			// Rows of every account share this table and are told apart by this id.
			values.put(TABLE_COL.MY_USER_ID, getPassengerId());
			// insert also returns -1 when the insert fails, the same value the catch returns.
			return db.insert("local_msg", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void updateMsgRead(int msgId) {
		SQLiteDatabase db = null;
		try {
			db = openDb();
			ContentValues values = new ContentValues();
			// The row is marked read with UN_READ_FALSE from Constant.
			values.put(TABLE_COL.UNREAD, UN_READ_FALSE);
			db.update("local_msg", values, TABLE_COL.ID + "=?", new String[] { String.valueOf(msgId) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** the system chat account's id, as TaskLoadSystemChatID stored it */
	public String getSystemChatInfoId() {
		return prefs.getString("sys_id", "0");
	}

	/** the system chat account's phone, as TaskLoadSystemChatID stored it */
	public String getSystemChatInfoPhone() {
		return prefs.getString("sys_phone", "");
	}

	public Drawable getDrawableInComing() {
		return drawableInComing;
	}

	public void setDrawableInComing(Drawable drawableInComing) {
		this.drawableInComing = drawableInComing;
	}

	public Drawable getDrawableOutGoing() {
		return drawableOutGoing;
	}

	public void setDrawableOutGoing(Drawable drawableOutGoing) {
		this.drawableOutGoing = drawableOutGoing;
	}

	/** rows of history_order, newest first, each a map of column name to value */
	public List<HashMap<String, String>> getLocalHistoryOrder() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDb();
			// Reads all columns (null projection), highest id first, and turns each row into a new
			// map keyed by column name with every value read as a string.
			cursor = db.query(TABLE_HISTORY_ORDER, null, null, null, null, null, TABLE_HISTORY_ORDER_COL.ID + " desc");
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} catch (Exception e) {
			// On an error the rows read so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/** every saved address (home, company, other, past destinations); never null */
	public List<AddressInfo> getLocalAddress() {
		return queryAddress(null, null);
	}

	/** the saved addresses of one type, newest first; never null */
	public List<AddressInfo> getLocalAddress(String type) {
		return queryAddress(TABLE_ADDRESS_COL.type + "=?", new String[] { type });
	}

	private List<AddressInfo> queryAddress(String where, String[] args) {
		// A null where and null args select every row; either way the result is ordered by id
		// descending, and on an error it is empty rather than null.
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDb();
			cursor = db.query(TABLE_ADDRESS, null, where, args, null, null, TABLE_ADDRESS_COL.ID + " desc");
			while (cursor.moveToNext()) {
				AddressInfo info = new AddressInfo();
				// Each column is looked up by name, so the order of columns in the table does not
				// matter.
				info.setId(cursor.getString(cursor.getColumnIndex(TABLE_ADDRESS_COL.ID)));
				info.setName(cursor.getString(cursor.getColumnIndex(TABLE_ADDRESS_COL.ADDRESSNAME)));
				info.setLati(cursor.getString(cursor.getColumnIndex(TABLE_ADDRESS_COL.LATI)));
				info.setLongi(cursor.getString(cursor.getColumnIndex(TABLE_ADDRESS_COL.LONGT)));
				info.setType(cursor.getString(cursor.getColumnIndex(TABLE_ADDRESS_COL.type)));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	private ContentValues addressValues(AddressInfo info) {
		// The id is left out, so insert assigns one and update keeps the existing one; getTypeName
		// is stored, and it is also the value the type lookups compare against.
		ContentValues values = new ContentValues();
		values.put(TABLE_ADDRESS_COL.ADDRESSNAME, info.getName());
		values.put(TABLE_ADDRESS_COL.LATI, info.getLati());
		values.put(TABLE_ADDRESS_COL.LONGT, info.getLongi());
		values.put(TABLE_ADDRESS_COL.type, info.getTypeName());
		return values;
	}

	/**
	 * Saves a typed address (home, company, other): one row per type. "had" when the same name
	 * is already saved under that type, "ok" when inserted or replaced, "error" on failure.
	 */
	public String compareLocalAddress(AddressInfo info) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDb();
			cursor = db.query(TABLE_ADDRESS, new String[] { TABLE_ADDRESS_COL.ID, TABLE_ADDRESS_COL.ADDRESSNAME },
					TABLE_ADDRESS_COL.type + "=?", new String[] { info.getTypeName() }, null, null, null);
			// Only the first row of this type is examined: the same name returns had without
			// writing, and a different name overwrites that row while keeping its id.
			if (cursor.moveToFirst()) {
				String id = cursor.getString(0);
				if (info.getName() != null && info.getName().equals(cursor.getString(1))) {
					return "had";
				}
				db.update(TABLE_ADDRESS, addressValues(info), TABLE_ADDRESS_COL.ID + "=?", new String[] { id });
				// In both branches the caller's info gets the id of the row it now occupies.
				info.setId(id);
			} else {
				long id = db.insert(TABLE_ADDRESS, null, addressValues(info));
				// insert signals failure with -1 rather than with an exception.
				if (id < 0) {
					return "error";
				}
				info.setId(String.valueOf(id));
			}
			return "ok";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/** records a past destination (type "endAddr") unless the same name of that type is already kept */
	public void compareLocalAddressForName(AddressInfo info) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDb();
			cursor = db.query(TABLE_ADDRESS, new String[] { TABLE_ADDRESS_COL.ID },
					TABLE_ADDRESS_COL.type + "=? and " + TABLE_ADDRESS_COL.ADDRESSNAME + "=?",
					new String[] { info.getTypeName(), info.getName() }, null, null, null);
			// Name and type must both match to count as already kept; unlike compareLocalAddress,
			// the new row's id is not written back to info.
			if (cursor.getCount() == 0) {
				db.insert(TABLE_ADDRESS, null, addressValues(info));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/** deletes the saved address of the info's type; "ok" or "error" */
	public String deleteLocalAddress(AddressInfo info) {
		SQLiteDatabase db = null;
		try {
			db = openDb();
			// With an id only that row is deleted; without one, every row of the info's type goes.
			if (!CommMethod.isEmpty(info.getId())) {
				db.delete(TABLE_ADDRESS, TABLE_ADDRESS_COL.ID + "=?", new String[] { info.getId() });
			} else {
				db.delete(TABLE_ADDRESS, TABLE_ADDRESS_COL.type + "=?", new String[] { info.getTypeName() });
			}
			// ok is returned even when no row matched.
			return "ok";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// ---------------------------------------------------------------- home screen state

	public AddressInfo getCurAddressInfo() {
		return curAddressInfo;
	}

	public void setCurAddressInfo(AddressInfo curAddressInfo) {
		this.curAddressInfo = curAddressInfo;
	}

	public List<Car> getCurCarList() {
		return curCarList;
	}

	public void setCurCarList(List<Car> curCarList) {
		this.curCarList = curCarList;
	}

	/** last map centre kept by setLastLatiLongi; Shenzhen centre before the first fix */
	public LatLng getLastLatiLongi() {
		if (prefs.contains("last_lati")) {
			// LatLng takes latitude first, so the stored pair is read lati, then longi.
			return new LatLng(prefs.getFloat("last_lati", 0), prefs.getFloat("last_longi", 0));
		}
		// SHENZHEN_CENTER is read with [1] as latitude and [0] as longitude, so it holds longitude
		// first.
		return new LatLng(SHENZHEN_CENTER[1], SHENZHEN_CENTER[0]);
	}

	public void setLastLatiLongi(double lati, double longi) {
		// Stored as floats; getLastestPlace reads the same two keys.
		prefs.edit().putFloat("last_lati", (float) lati).putFloat("last_longi", (float) longi).commit();
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public boolean isGPSLaunched() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the GPS provider is switched on, not whether a fix exists.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isHaveCheckVersion() {
		return haveCheckVersion;
	}

	public void setHaveCheckVersion(boolean haveCheckVersion) {
		this.haveCheckVersion = haveCheckVersion;
	}

	public boolean isHomeActivity() {
		return homeActivity;
	}

	public void setHomeActivity(boolean homeActivity) {
		this.homeActivity = homeActivity;
	}

	/** launches so far; -1 before the first (ActivityLoad then shows the guide) */
	public int getLaunchCount() {
		return prefs.getInt("launch_count", -1);
	}

	public void setLaunchCount(int count) {
		prefs.edit().putInt("launch_count", count).commit();
	}

	public boolean getSoundOnOff() {
		// Sound stays on until it is switched off.
		return prefs.getBoolean("sound_on_off", true);
	}

	public void setSoundOnOff(boolean on) {
		prefs.edit().putBoolean("sound_on_off", on).commit();
	}

	public int getReceivedNetworkNotAvailableCount() {
		return receivedNetworkNotAvailableCount;
	}

	public void setReceivedNetworkNotAvailableCount(int count) {
		this.receivedNetworkNotAvailableCount = count;
	}

	// ---------------------------------------------------------------- new version

	public void setLocalhostFilePath(String localhostFilePath) {
		this.localhostFilePath = localhostFilePath;
	}

	/** the downloaded APK is there, not empty, and matches the announced MD5 if one was given */
	public boolean isNewEditionDownloadedSuc() {
		if (localhostFilePath == null) {
			return false;
		}
		File file = new File(localhostFilePath);
		if (!file.isFile() || file.length() == 0) {
			return false;
		}
		// Without an announced MD5, existence and a non-zero length are enough.
		if (CommMethod.isEmpty(remoteFileMD5String)) {
			return true;
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB blocks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two lowercase hex digits, e.g. 0x0a as 0a, giving 32 characters
			// that are compared with the announced value ignoring case and surrounding spaces.
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(remoteFileMD5String.trim());
		} catch (Exception e) {
			e.printStackTrace();
			// A file that cannot be read counts as not downloaded.
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** hands the downloaded APK to the package installer */
	public void startInstall() {
		if (localhostFilePath == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localhostFilePath)), "application/vnd.android.package-archive");
		// NEW_TASK because the activity starts from the application context; the read grant
		// applies to the data Uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	/** downloads an image; null on failure. Call off the main thread. */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and reading give up after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not an image, so the caller gets null in
			// that case too.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect in finally releases the connection after success and failure alike.
				conn.disconnect();
			}
		}
	}
}
