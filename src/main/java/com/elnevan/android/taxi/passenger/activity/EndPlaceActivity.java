/*
 * Lets a passenger choose a destination and a tip, then sends a taxi order over a socket. A
 * destination can come from the saved home, company or other addresses, from a history list, or
 * from a typed keyword; a keyword goes through Baidu suggestion search, and a picked suggestion is
 * then geocoded. Each route stores its choice in endAddressInfo, and openSuggestion lets the code
 * set the keyword box without starting a new suggestion search. Submitting builds the order and
 * encrypts the tip on a worker thread. The worker's result reaches handleMessage through the
 * handler, which then calls submitOrder; an "upload_order_success" broadcast with a result code
 * also ends the screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterEndPlaceSuggestionAddress;
import com.elnevan.android.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditTextAddSearchSign;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

/**
 * Also implements Handler.Callback, so messages posted to the handler returned by getHandler, such
 * as tip encryption results, reach handleMessage on the main thread.
 */
public class EndPlaceActivity extends MyBaseActivity implements Constant,
		Handler.Callback {
	/**
	 * Keyword box for the destination; typing into it drives suggestion search, and the code also
	 * writes a chosen address name into it.
	 */
	private ClearEditTextAddSearchSign keywordEdit;
	
	private LinearLayout myAddressLayout, layoutTip, rootLaytout;
	private LinearLayout layoutO, layout5, layout10, layout15, layoutOther;
	private TextView tvTitle;
	private TextView homeText, otherText, companyText;

	private EditText inputTipPrice;
	private TextView selectTipPrice;
	
	/**
	 * Plate or car code from the launching intent; when present, submitOrder sends order type "02"
	 * with this number instead of "00".
	 */
	private String carCode;

	private TextView addressTypeText;

	private ListView listView, historyAddrListView;
	private Button submitBtn;

	private LinearLayout backLayout;

	Thread thread;
	private MyApp myApp;
	/**
	 * Saved common addresses filled by setData from the app's local store; a null value or one
	 * without a name means the slot is not set yet.
	 */
	AddressInfo homeAddress, companyAddress, otherAddress;
	private AddressInfo addressInfo;
	/**
	 * The destination finally used by the submit button; it stays null until one of the picking
	 * routes sets it.
	 */
	private AddressInfo endAddressInfo;// 终点地址信息
	GeoCoder mSearch;
	SuggestionSearch mSuggestionSearch;
	InputMethodManager manager;// 用于键盘的打开或隐藏
	PopupWindow pop;
	View view;
	/**
	 * When true, the keyboard-height listener leaves layoutTip as it is; it is true while the tip
	 * input or the "other" tip is in use.
	 */
	boolean showTip = false;
	/**
	 * Set to false just before the code writes into keywordEdit so that the next afterTextChanged
	 * skips one suggestion search and sets the flag back to true.
	 */
	boolean openSuggestion = true;
	private BroadcastReceiver receiver;
	ProgressDialog dialog = null;
	private Handler handler;
	private Thread threadDes;
	/**
	 * Encrypted tip written through the setter; handleMessage copies it into the current order
	 * when encryption reports success.
	 */
	private String payTipPriceDesEncrypt;
	private ImageView addressTypeImage;
	private LinearLayout homeLayout, companyLayout, otherLayout;
	private ImageView imageViewHome, imageViewCompany, imageViewOther;

	/**
	 * Public accessor pair for the encrypted tip, so code outside the activity that is given this
	 * instance can store its result here.
	 */
	public String getPayTipPriceDesEncrypt() {
		return payTipPriceDesEncrypt;
	}

	public void setPayTipPriceDesEncrypt(String payTipPriceDesEncrypt) {
		this.payTipPriceDesEncrypt = payTipPriceDesEncrypt;
	}

	/**
	 * Returns the handler created in onCreate; before onCreate runs this is null.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * The handler is created before the views and listeners are set up, and the receiver object is
	 * built here but only registered in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_place);
		
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setData();

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initReceiver();
		
		// Read after setData, so carCode is still null while setup runs; it matters only when
		// submitOrder runs.
		carCode = getIntent().getStringExtra("carCode");
	}

	/**
	 * A touch-down that reaches the activity (not consumed by a child view) hides the soft
	 * keyboard for whichever view has focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Reads the saved addresses and sorts them into home, company and other slots by type name; a
	 * later entry with the same type replaces an earlier one. Names longer than 14 characters are
	 * cut, so a 20-character name shows its first 14 characters plus "...". It also rebuilds the
	 * destination history list.
	 */
	public void setData() {
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if (addressList != null) {
			for (AddressInfo address : addressList) {
				String tempStr = address.getName();
				if (tempStr.length() > 14) {
					tempStr = tempStr.substring(0, 14) + "...";
				}
				// getTypeName must not return null here; an entry whose type is none of the three
				// names is ignored.
				if (address.getTypeName().equals("home")) {
					homeText.setText(tempStr);
					homeAddress = address;
				} else if (address.getTypeName().equals("company")) {
					companyText.setText(tempStr);
					companyAddress = address;
				} else if (address.getTypeName().equals("other")) {
					otherText.setText(tempStr);
					otherAddress = address;
					System.out.println("otherAddress:" + otherAddress.getLati()
							+ " " + otherAddress.getLongi());
				}
			}
		}


		// Each slot shows the edit icon only while it has no named address, which tells the user
		// that tapping it opens the address editor.
		if (homeAddress == null || homeAddress.getName() == null) {
			imageViewHome.setImageResource(R.drawable.edit_common_addr);
			imageViewHome.setVisibility(View.VISIBLE);
		} else {
			imageViewHome.setVisibility(View.GONE);
		}
		if (companyAddress == null || companyAddress.getName() == null) {
			imageViewCompany.setImageResource(R.drawable.edit_common_addr);
			imageViewCompany.setVisibility(View.VISIBLE);
		} else {
			imageViewCompany.setVisibility(View.GONE);
		}
		if (otherAddress == null || otherAddress.getName() == null) {
			imageViewOther.setImageResource(R.drawable.edit_common_addr);
			imageViewOther.setVisibility(View.VISIBLE);
		} else {
			imageViewOther.setVisibility(View.GONE);
		}
		// History destinations are kept in the local store under the "endAddr" key, separate from
		// the common addresses.
		List<AddressInfo> endAddressList = myApp.getLocalAddress("endAddr");
		setHistoryListView(endAddressList);
	}

	/**
	 * Binds the views and creates both Baidu search objects with their result listeners; onDestroy
	 * releases these search objects.
	 */
	private void findViews() {
		rootLaytout = (LinearLayout) findViewById(R.id.rootLaytout);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		layoutO = (LinearLayout) findViewById(R.id.layoutO);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		layout10 = (LinearLayout) findViewById(R.id.layout10);
		layout15 = (LinearLayout) findViewById(R.id.layout15);
		layoutOther = (LinearLayout) findViewById(R.id.layoutOther);
		selectTipPrice = (TextView) findViewById(R.id.selectTipPrice);
		inputTipPrice = (EditText) findViewById(R.id.inputTipPrice);
		inputTipPrice.addTextChangedListener(mTextWatcher);
		homeText = (TextView) findViewById(R.id.homeText);
		otherText = (TextView) findViewById(R.id.otherText);
		companyText = (TextView) findViewById(R.id.companyText);
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		otherLayout = (LinearLayout) findViewById(R.id.other33Layout);
		layoutTip = (LinearLayout) findViewById(R.id.layoutTip);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.goal));

		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		// Address passed in by the launching intent under "address"; it can be null.
		addressInfo = (AddressInfo) getIntent().getSerializableExtra(
				"address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		imageViewHome = (ImageView) findViewById(R.id.ImageViewHome);
		imageViewCompany = (ImageView) findViewById(R.id.imageViewCompany);
		imageViewOther = (ImageView) findViewById(R.id.imageViewOthers);

		mSuggestionSearch = SuggestionSearch.newInstance();
		// Suggestion results replace the list; a null result or null suggestion list gives an
		// empty list and brings the tip area back into view.
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				if (res == null || res.getAllSuggestions() == null) {
					setListView(new LinkedList<SuggestionInfo>());
					layoutTip.setVisibility(View.VISIBLE);
				} else {
					layoutTip.setVisibility(View.GONE);
					setListView(res.getAllSuggestions());
				}
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		// The geocoder turns a picked suggestion into coordinates; its result arrives in
		// onGetGeoCodeResult below.
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				if (result != null)
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					}

			}

			// Handles address-to-coordinate lookups started from the suggestion list; a failed
			// lookup or an unknown current location stops here with a toast.
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// 地址解析：地址-坐标
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					myApp.displayToast("无法获取地址位置信息，请稍后再试");
					return;
				}

				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				} else {
					System.out.println(result.getAddress());
					System.out.println("目的地：latlng:" + result.getLocation());
				}

				// Any order stored in the app is cleared because the destination is changing.
				myApp.setCurTaxiOrder(null);

				// Latitude and longitude are stored as strings by appending "", so a value of 22.5
				// becomes "22.5".
				AddressInfo endAddressInfoTemp = new AddressInfo();
				endAddressInfoTemp.setLati(result.getLocation().latitude
						+ "");
				endAddressInfoTemp.setLongi(result.getLocation().longitude
						+ "");

				System.out.println("getoCoderlistener1:"
						+ result.getLocation().latitude + " "
						+ result.getLocation().longitude);
				System.out.println("getoCoderlistener1:"
						+ endAddressInfoTemp.getLati() + " "
						+ endAddressInfoTemp.getLongi());

				// 得到真实地址名称，显示在界面上。
				endAddressInfoTemp.setName(result.getAddress());

				// Shows the common address row again now that the suggestion list is being
				// cleared.
				myAddressLayout.setVisibility(View.VISIBLE);

				endAddressInfo = endAddressInfoTemp;
				System.out.println("getoCoderlistener2:"
						+ endAddressInfo.getLati() + " "
						+ endAddressInfo.getLongi());
				// Clearing openSuggestion before setText stops the written address from firing
				// another suggestion search in afterTextChanged.
				openSuggestion = false;
				setListView(new LinkedList<SuggestionInfo>());

				keywordEdit.setText(result.getAddress());
				layoutTip.setVisibility(View.VISIBLE);
				// Hides the keyboard only when a focused view with a window token exists, to avoid
				// passing a null token.
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);

	}

	/**
	 * Builds a new adapter for each result set; the click listener captures the same list, so a
	 * position from the list view indexes straight into it.
	 */
	public void setListView(final List<SuggestionInfo> list) {
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

				SuggestionInfo info = list.get(position);
				System.out.println("关键字解析：" + info.key);
				// Geocodes the suggestion by its city and key; the coordinates and final
				// destination are set later in the geocoder listener.
				mSearch.geocode(new GeoCodeOption().city(info.city).address(
						info.key));
			}
		});
	}

	/**
	 * Adapters are replaced whenever their list is rebuilt; they are kept in fields only to hold
	 * the latest instance.
	 */
	private AdapterHistoryEndAddrss adapterHistory;
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;

	/**
	 * History entries already carry coordinates, so picking one sets the destination directly with
	 * no geocode lookup.
	 */
	public void setHistoryListView(final List<AddressInfo> list) {
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Like the other picking routes, it refuses to pick without a current location,
				// since the order needs a start point.
				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				}

				AddressInfo addressInfo = list.get(position);
				if (addressInfo != null) {
					myApp.setCurTaxiOrder(null);
					openSuggestion = false;
					keywordEdit.setText(addressInfo.getName());
					// The stored history object itself becomes the destination, so the submit
					// button reads its name, latitude and longitude.
					endAddressInfo = addressInfo;
				}
			}
		});
	}

	/**
	 * Applies a text colour to a view, or to every text view inside a view group at any depth.
	 */
	public void setFontColor(View v, int fontColorValue) {
		// EditText and Button are TextView subclasses, so this first branch handles them; any view
		// that is not a TextView is cast to ViewGroup, so callers must pass text views or groups.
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
	 * Wires every click, focus and text listener; the tip buttons layoutO, layout5, layout10,
	 * layout15 and layoutOther each highlight themselves, reset the rest to the bordered style,
	 * and set the tip value that desTipPrice reads later.
	 */
	private void setListeners() {
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The root view's height minus the layout's height grows when the soft keyboard
				// pushes the layout up; a difference above 100 pixels is treated as the keyboard
				// being open.
				int heightDiff = rootLaytout.getRootView().getHeight()
						- rootLaytout.getHeight();
				if (heightDiff > 100) // if more than 100 pixels, its
				// probably a keyboard...
				{
					// With the keyboard open, the tip area hides unless showTip says the tip input
					// needs it visible.
					if (!showTip) {
						layoutTip.setVisibility(View.GONE);
					}
				} else {
					layoutTip.setVisibility(View.VISIBLE);
				}
			}

		};
		rootLaytout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

		layoutO.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layoutO, getResources().getColor(R.color.white));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(
						R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(
						R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(
						R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(
						R.color.black_color));
				// Preset tips put their value in selectTipPrice and hide and clear the free input;
				// desTipPrice reads selectTipPrice while it is visible.
				selectTipPrice.setText("0");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		layout5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(
						R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout5, getResources().getColor(R.color.white));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(
						R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(
						R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(
						R.color.black_color));
				selectTipPrice.setText("5");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	
		layout10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(
						R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(
						R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout10, getResources().getColor(R.color.white));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(
						R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(
						R.color.black_color));
				selectTipPrice.setText("10");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		layout15.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(
						R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(
						R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(
						R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layout15, getResources().getColor(R.color.white));
				layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutOther, getResources().getColor(
						R.color.black_color));
				selectTipPrice.setText("15");
				selectTipPrice.setVisibility(View.VISIBLE);
				inputTipPrice.setVisibility(View.GONE);
				inputTipPrice.setText("");
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					manager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		layoutOther.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding selectTipPrice is what makes desTipPrice read the typed amount from
				// inputTipPrice instead.
				selectTipPrice.setText("0");
				selectTipPrice.setVisibility(View.GONE);
				inputTipPrice.setVisibility(View.VISIBLE);

				layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layoutO, getResources().getColor(
						R.color.black_color));
				layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout5, getResources().getColor(
						R.color.black_color));
				layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout10, getResources().getColor(
						R.color.black_color));
				layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
				setFontColor(layout15, getResources().getColor(
						R.color.black_color));
				layoutOther.setBackgroundResource(R.drawable.rect_green_layout_selector);
				setFontColor(layoutOther, getResources().getColor(R.color.white));

				inputTipPrice.requestFocus();
				// Setting showTip before the keyboard opens stops the layout listener from hiding
				// the tip area once the keyboard appears.
				showTip = true;
				InputMethodManager m = (InputMethodManager) (inputTipPrice
						.getContext().getSystemService(INPUT_METHOD_SERVICE));
				// toggleSoftInput flips the keyboard state, so it opens the keyboard only when it
				// was closed.
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 显示输入框
			}
		});

		// 点击家
		homeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				//判断是否打开网络
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
					return;
				}

				// The three common address buttons share these checks: network first, then a known
				// current location, before any destination is set.
				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				}

				// 家，公司已经定义
				if (homeAddress != null && homeAddress.getName() != null) {
					myApp.setCurTaxiOrder(null);
					endAddressInfo = homeAddress;
					openSuggestion = false;
					keywordEdit.setText(homeAddress.getName());
				} else {// 如果家，公司没有定义
					// An unset slot opens the address editor with request code 930; a new
					// AddressInfo is tagged with its type so the editor knows which slot it fills.
					Intent i = new Intent(EndPlaceActivity.this,
							EditAddressActivity.class);
					if (homeAddress == null) {
						homeAddress = new AddressInfo();
						homeAddress.setType("home");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", homeAddress);
					i.putExtras(b);
					// The editor's result arrives in onActivityResult, which reloads the slots
					// through setData.
					startActivityForResult(i, 930);
				}
			}
		});

		companyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断是否打开网络
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
					return;
				}

				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				}

				// 家，公司已经定义
				if (companyAddress != null && companyAddress.getName() != null) {
					myApp.setCurTaxiOrder(null);
					endAddressInfo = companyAddress;
					openSuggestion = false;
					keywordEdit.setText(companyAddress.getName());
				} else {// 如果家，公司没有定义
					Intent i = new Intent(EndPlaceActivity.this,
							EditAddressActivity.class);
					if (companyAddress == null) {
						companyAddress = new AddressInfo();
						companyAddress.setType("company");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", companyAddress);
					i.putExtras(b);
					startActivityForResult(i, 930);
				}

			}
		});

		// Same flow as home and company, for the "other" slot with type "other".
		otherLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断是否打开网络
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
					return;
				}

				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				}

				Log.d("TAXI_PASSENGER", "otherAddress==" + otherAddress);
				// 常用地点
				if (otherAddress != null && otherAddress.getName() != null) {
					myApp.setCurTaxiOrder(null);
					endAddressInfo = otherAddress;
					openSuggestion = false;
					keywordEdit.setText(otherAddress.getName());
				} else {// 常用地点没有定义
					Intent i = new Intent(EndPlaceActivity.this,
							EditAddressActivity.class);
					if (otherAddress == null) {
						otherAddress = new AddressInfo();
						otherAddress.setType("other");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", otherAddress);
					i.putExtras(b);
					startActivityForResult(i, 930);
				}
			}
		});


		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EndPlaceActivity.this.finish();
			}
		});

		// Gaining focus turns suggestions back on and hides the tip area while the keyword is
		// edited; losing focus lets the tip area show again.
		keywordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					openSuggestion = true;
					showTip = false;
					layoutTip.setVisibility(View.GONE);

				} else {
					showTip = true;
				}
			}
		});

		// showTip follows the tip input's focus so the keyboard listener does not hide the tip
		// area while that input is in use.
		inputTipPrice.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showTip = true;
				} else {
					showTip = false;
				}
			}
		});

		// Runs suggestion search after each edit unless the text was just set by code, in which
		// case it skips one search and turns suggestions back on.
		keywordEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {

				String keywordStr = s.toString().trim();
				Log.d("TAXI_PASSENGER", "keywordEdit==openSuggestion="
						+ openSuggestion);
				if (!openSuggestion) {
					openSuggestion = true;
					return;
				}

				// Spaces are trimmed first, so a keyword of only spaces counts as empty and brings
				// back the common address row instead of searching.
				if (keywordStr.equals("")) {
					myAddressLayout.setVisibility(View.VISIBLE);
				} else {
					myAddressLayout.setVisibility(View.GONE);
					// Searches in the city of the app's current location when known, and otherwise
					// in a fixed default city.
					String cityName = "深圳";
					if ((myApp.curLocation != null)
							&& (myApp.curLocation.getCity() != null)) {
						cityName = myApp.curLocation.getCity();
					}
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
							.keyword(keywordStr).city(cityName));

				}

			}

			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

		});

		// Builds the order from the current location and the chosen destination, then starts tip
		// encryption; the upload itself happens only after encryption reports success.
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				}

				// The stored order is reset and then read back; start fields come from the current
				// location, and end fields are written only when a destination was chosen.
				myApp.setCurTaxiOrder(null);
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();

				taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());

				taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati() + "");
				taxiOrder
						.setStartLng(myApp.getCurAddressInfo().getLongi() + "");

				taxiOrder.setCallType(myApp.getCallType());

				if (endAddressInfo != null) {
					System.out.println("终点：" + endAddressInfo.getName());
					taxiOrder.setEndAddr(endAddressInfo.getName());
					taxiOrder.setEndLat(endAddressInfo.getLati() + "");
					taxiOrder.setEndLng(endAddressInfo.getLongi() + "");
				}

				System.out.println("起点：" + taxiOrder.getStartLat() + " "
						+ taxiOrder.getStartLng());
				System.out.println("终点：" + taxiOrder.getEndLat() + " "
						+ taxiOrder.getEndLng());

				// The filled order is stored back in the app because desTipPrice, handleMessage
				// and submitOrder each read it from there.
				myApp.setCurTaxiOrder(taxiOrder);
				desTipPrice();
			}
		});

	}

	/**
	 * Shows the progress dialog, records the plain tip on the order, and hands the tip to a
	 * DesEncryptTask on a new thread together with this activity; an older task thread that is
	 * still running is interrupted first.
	 */
	public void desTipPrice() {

		Log.d("TAXI_PASSENGER", "desTipPrice");
		showProgressDialog();
		String tipPriceStr = "";
		// selectTipPrice is GONE only after the "other" tip button, so with it the typed amount is
		// used; for example, after tapping the 10 button the value "10" is used.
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
		threadDes = new Thread(new DesEncryptTask(this, tipPriceStr,"tipPrice"));
		threadDes.start();
	}

	/**
	 * Sends the current order over the location service's socket; it must run after the encrypted
	 * tip has been copied into the order.
	 */
	public void submitOrder() {
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		System.out.println("------submitOrder-----");
		// An order without a start address name is rejected before anything is sent.
		if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
			return;
		}
		ThreadManager threadManager = ServiceBdLocation
				.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		
		// Disables submit so a second tap cannot send the order twice; every failure path below
		// and the result broadcast turn it back on.
		submitBtn.setEnabled(false);
		
		// "00" is the default order type and "02" is used when a car code came with the intent,
		// and that code is then copied into the order.
		String orderType = "00";
		if (carCode != null)  {
			orderType = "02";
			taxiOrder.setCarNum(carCode);
		}

		System.out.println("-------threadManager-------:" + threadManager);
		if (threadManager != null) {
			Socket socket = threadManager.getSocket();
			System.out.println("-------threadManager.getSocket()-------:"
					+ threadManager.getSocket());
			// With a live socket the order is uploaded and the screen finishes at once with
			// RESULT_OK.
			if (socket != null) {
				RenrenSocket.uploadOrder(socket, taxiOrder, passenger,
						orderType, myApp);
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} else {
				// No socket: ask the user to try again and trigger one reconnect in the app.
				myApp.displayToast("服务繁忙，请再试一次。");
				submitBtn.setEnabled(true);
				/*
				 * 这里的作用是reConnectSocket 一次
				 */
				myApp.reConnectSocket();
			}
		} else {
			// No socket manager yet: set one up with this context so that a later attempt can find
			// it.
			ServiceBdLocation.initSocketThreadManager(this);
			myApp.displayToast("服务繁忙，请再试一次。");
			submitBtn.setEnabled(true);
		}

	}

	/**
	 * 进度条
	 */
	protected void showProgressDialog() {
		// Cancelable dialog; the delayed task below closes it after 10 seconds even if no reply
		// has arrived.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		new Handler().postDelayed(new Runnable() {
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10 * 1000);
	}

	/**
	 * 关闭progressdialog
	 */
	protected void closeProgressDialog() {
		// Clearing the field after dismiss turns repeated calls into no-ops, so several code paths
		// can call this safely.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * 处理从编辑地址页面返回，需要重新设置界面上的地址变成新的地址名称。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the address editor result, code 930 with RESULT_OK, reloads the common address
		// slots and history.
		if (requestCode == 930) {
			if (resultCode == RESULT_OK) {
				setData();
			}
		}
	}

	/**
	 * handler处理消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed for every message, including codes handled by neither case.
		closeProgressDialog();
		switch (msg.what) {
		// 20000 means the tip was encrypted: the stored encrypted tip is copied onto the order and
		// submitOrder sends it. 20001 only shows an alert.
		case 20000:// 小费加密成功
			closeProgressDialog();
			myApp.getCurTaxiOrder().setPayTipPriceDesEncrypt(
					payTipPriceDesEncrypt);
			submitOrder();
			break;
		case 20001:// 小费加密失败
			closeProgressDialog();
			myApp.displayAlertDialog("小费加密失败！");
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well; a Handler built only
		// with a callback does nothing there.
		return false;
	}

	/**
	 * Releases both Baidu search objects created in findViews.
	 */
	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	/**
	 * The receiver is registered only while the activity is in the foreground, so an order result
	 * broadcast that arrives while it is paused is not handled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();
		registerReceiver();
	}

	/**
	 * Limits the free tip input: with a dot after the first character, at most one decimal digit
	 * is kept; otherwise at most four characters are kept.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so afterTextChanged can check its length in the case without a
			// dot.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Selection bounds are read to find the character just typed, which is the one removed
			// when the limit is passed.
			editStart = inputTipPrice.getSelectionStart();
			editEnd = inputTipPrice.getSelectionEnd();

			String currenValue = inputTipPrice.getText().toString();
			Log.d("TAXI_PASSENGER", "currenValue==" + currenValue);
			int IntNo = currenValue.indexOf(".");
			if (IntNo > 0) {
				Log.d("TAXI_PASSENGER", "包含小");
				Log.d("TAXI_PASSENGER", "IntNo==" + IntNo);
				// The part from the dot up to but not including the last character: "12.34" gives
				// ".3" (length 2), so the typed "4" is removed; "12.3" gives "." and is kept.
				String decimalStr = currenValue.substring(IntNo,
						currenValue.length() - 1);
				Log.d("TAXI_PASSENGER", "decimalStr==" + decimalStr);
				if (decimalStr.length() > 1) {
					// Removes the character before the cursor, writes the text back and puts the
					// cursor where it was.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputTipPrice.setText(s);
					inputTipPrice.setSelection(tempSelection);
				}
			} else {
				Log.d("TAXI_PASSENGER", "不包含");
				// A dot at index 0 also lands here; for example, typing a fifth digit into "1234"
				// removes it again.
				if (temp.length() > 4) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputTipPrice.setText(s);
					inputTipPrice.setSelection(tempSelection);
				}

			}

		}
	};

	/**
	 * Builds the receiver that handles the order result broadcast; onResume registers it and
	 * onPause unregisters it.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				// Any "upload_order_success" broadcast closes the dialog and turns submit back on
				// before its result code is checked.
				if (intent.getAction().equals("upload_order_success")) {
					closeProgressDialog();
					String result = intent.getStringExtra("result");
					submitBtn.setEnabled(true);
					// "00" finishes with RESULT_OK, "01" and "02" show different toasts, and other
					// codes only leave the screen open.
					if (result.equals("00")) {// 发送订单成功
						Intent data = new Intent();
						EndPlaceActivity.this.setResult(RESULT_OK, data);
						finish();
					} else if (result.equals("01"))
					{
						myApp.displayToast("打车失败。");
					} else if (result.equals("02"))// 如果参数不对
					{
						myApp.displayToast("消息有误。");
					}

				}
			}
		};
	}

	/**
	 * Registers only the "upload_order_success" action, so the receiver gets no other broadcasts.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("upload_order_success");
		registerReceiver(receiver, filter);
	}

}
