/*
 * Lets the user pick the start (pickup) place of a reserved taxi order. The place can come from
 * the current location, the saved home, company or other addresses, the history list, or keyword
 * suggestions that are then geocoded. Every path that picks a place writes its name and its
 * latitude and longitude strings into the app's current reserve TaxiOrder, held by MyApp. It then
 * sets RESULT_OK with an empty Intent and finishes, so the caller has to read the chosen place
 * back from MyApp and not from the result Intent. Typing a keyword hides the saved-place rows and
 * shows live suggestions; clearing the text brings those rows back.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterEndPlaceSuggestionAddress;
import com.elnevan.android.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditTextAddSearchSign;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class ReserveStartPlaceActivity extends MyBaseActivity implements Constant, Handler.Callback {
	/**
	 * Created in onCreate with this activity as its callback, so messages sent to it reach
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	private LinearLayout backLayout, currentAddressLinearLayout,
			currentLinearLayoutLast;
	private LinearLayout myAddressLayout, otherLayout, companyLayout,
			homeLayout;
	private MyApp myApp;
	private TextView tvTitle, addressTypeText;
	private ClearEditTextAddSearchSign keywordEdit;
	// 通过 Intent 传入的地址信息
	private AddressInfo addressInfo;
	private ImageView addressTypeImage;
	/**
	 * Geocoder that turns a clicked suggestion into coordinates; its result listener completes the
	 * selection and finishes the activity.
	 */
	GeoCoder mSearch;
	/**
	 * Keyword suggestion client; each result replaces the contents of listView through
	 * setListView.
	 */
	SuggestionSearch mSuggestionSearch;

	private ListView listView, historyAddrListView;
	PopupWindow pop;
	InputMethodManager manager;
	View view;
	TextView homeText, companyText, otherText;
	private TextView curentAddressTxt;

	/**
	 * Each of these four addresses stays null when there is no such place, and a null address
	 * keeps its row hidden and its click handler inert.
	 */
	AddressInfo currentAddress;
	AddressInfo homeAddress;
	AddressInfo companyAddress;
	AddressInfo otherAddress;
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;
	private AdapterHistoryEndAddrss adapterHistory;

	/*
	 * 异步线程
	 */
	Thread thread;

	public Handler getHandler() {
		return handler;
	}

	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run before setListeners and setData, because both use the view fields it
		// assigns and the search clients it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_start_place);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setData();
		currentAddress = new AddressInfo();
		currentAddress = myApp.getCurAddressInfo();
		// With no known current location the whole current-address row is hidden, and the text
		// watcher keeps it hidden later on.
		if (currentAddress != null) {
			curentAddressTxt.setText(currentAddress.getName());
		} else {
			currentLinearLayoutLast.setVisibility(View.GONE);
		}
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the activity's own background hides the soft keyboard; manager is assigned at
		// the end of onCreate, before any touch can arrive.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void setData() {
		// Matches saved addresses by their type name; if a type appears more than once, the last
		// entry in the list wins because each match overwrites the field and the row text.
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if (addressList != null) {

			for (AddressInfo address : addressList) {
				if (address.getTypeName().equals("home")) {
					homeText.setText(address.getName());
					homeAddress = address;
				} else if (address.getTypeName()
						.equals("company")) {
					companyText.setText(address.getName());
					companyAddress = address;
				} else if (address.getTypeName().equals("other")) {
					otherText.setText(address.getName());
					otherAddress = address;
				}
			}
		}
		// Types with no matching entry have their rows removed from the layout, so only existing
		// places can be tapped.
		if (homeAddress == null) {
			homeLayout.setVisibility(View.GONE);
		}
		if (companyAddress == null) {
			companyLayout.setVisibility(View.GONE);
		}
		if (otherAddress == null) {
			otherLayout.setVisibility(View.GONE);
		}
		// History rows come from the separate list stored under the "endAddr" key.
		List<AddressInfo> endAddressList = myApp
				.getLocalAddress("endAddr");
		setHistoryListView(endAddressList);
	}

	private void findViews() {
		curentAddressTxt = (TextView) findViewById(R.id.curentAddressTxt);
		otherText = (TextView) findViewById(R.id.otherText);
		homeText = (TextView) findViewById(R.id.homeText);
		companyText = (TextView) findViewById(R.id.companyText);
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		currentAddressLinearLayout = (LinearLayout) findViewById(R.id.currentAddressLinearLayout);
		currentLinearLayoutLast = (LinearLayout) findViewById(R.id.currentLinearLayoutLast);
		otherLayout = (LinearLayout) findViewById(R.id.other33Layout);

		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.reserve_start));
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);

		addressInfo = (AddressInfo) getIntent().getSerializableExtra(
				"address");

		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		// Both search clients are created here and released in onDestroy; their callbacks arrive
		// asynchronously after a request.
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

			public void onGetSuggestionResult(SuggestionResult res) {
				// A response with no suggestion list leaves the previous list on screen.
				if (res != null && res.getAllSuggestions() != null) {
					setListView(res.getAllSuggestions());
				}
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On success the geocoded address replaces the suggestion's key as the order's
				// start address, and the coordinates are stored as decimal strings, e.g. latitude
				// 22.54 becomes "22.54". On failure the activity stays open and shows a toast, so
				// the user can choose again.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					System.out.println(result.getAddress());
					TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
					taxiOrder.setStartAddr(result.getAddress());
					taxiOrder.setStartLat(new StringBuilder(String.valueOf(result.getLocation().latitude)).toString());
					taxiOrder.setStartLng(new StringBuilder(String.valueOf(result.getLocation().longitude)).toString());
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();
					// setResult方法表示将采集的数据返回主活动
					// setResult的第一个参数用于向主活动返回处理结果
					// setResult的第二个参数用于向主活动返回处理的数据
					setResult(RESULT_OK, data);
					// 完成后一定要调用finish()方法销毁此活动
					finish();

				} else {
					myApp.displayToast("无法获取地址位置信息，请稍后再试");
				}
			}

			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	}

	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		// A new adapter is built for each suggestion response; the click listener captures this
		// same list, so a clicked position maps to the suggestion shown in that row.
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuggestionResult.SuggestionInfo info = list.get(position);
				// Geocodes the suggestion's key within its own city instead of using suggestion
				// coordinates; selection completes only in onGetGeoCodeResult.
				mSearch.geocode(new GeoCodeOption().city(info.city)
						.address(info.key));
			}
		});
	}

	public void setHistoryListView(final List<AddressInfo> list) {
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// History entries use their stored coordinates directly, with no geocoding, and a
				// null entry is ignored.
				AddressInfo addressInfo = list.get(position);
				if(addressInfo!=null){
					TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
					taxiOrder.setStartAddr(addressInfo.getName());
					taxiOrder.setStartLat(new StringBuilder(String.valueOf(addressInfo.getLati())).toString());
					taxiOrder.setStartLng(new StringBuilder(String.valueOf(addressInfo.getLongi())).toString());
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();
					// setResult方法表示将采集的数据返回主活动
					// setResult的第一个参数用于向主活动返回处理结果
					// setResult的第二个参数用于向主活动返回处理的数据
					setResult(RESULT_OK, data);
					// 完成后一定要调用finish()方法销毁此活动
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void setListeners() {
		// The four place handlers below all follow the same steps: fetch the shared order, copy
		// name and coordinates, store it back, return RESULT_OK and finish.
		homeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if (homeAddress != null) {
					taxiOrder.setStartAddr(homeAddress.getName());
					taxiOrder.setStartLat(new StringBuilder(String.valueOf(homeAddress.getLati())).toString());
					taxiOrder.setStartLng(new StringBuilder(String.valueOf(homeAddress.getLongi())).toString());
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();
					// setResult方法表示将采集的数据返回主活动
					// setResult的第一个参数用于向主活动返回处理结果
					// setResult的第二个参数用于向主活动返回处理的数据
					setResult(RESULT_OK, data);
					// 完成后一定要调用finish()方法销毁此活动
					finish();
				}
			}
		});
		currentAddressLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if (currentAddress != null) {
					taxiOrder.setStartAddr(currentAddress.getName());
					taxiOrder.setStartLat(new StringBuilder(String.valueOf(currentAddress.getLati())).toString());
					taxiOrder.setStartLng(new StringBuilder(String.valueOf(currentAddress.getLongi())).toString());
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();
					// setResult方法表示将采集的数据返回主活动
					// setResult的第一个参数用于向主活动返回处理结果
					// setResult的第二个参数用于向主活动返回处理的数据
					setResult(RESULT_OK, data);
					// 完成后一定要调用finish()方法销毁此活动
					finish();
				}
			}
		});
		companyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if (companyAddress != null) {
					taxiOrder.setStartAddr(companyAddress.getName());
					taxiOrder.setStartLat(new StringBuilder(String.valueOf(companyAddress.getLati())).toString());
					taxiOrder.setStartLng(new StringBuilder(String.valueOf(companyAddress.getLongi())).toString());
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();
					// setResult方法表示将采集的数据返回主活动
					// setResult的第一个参数用于向主活动返回处理结果
					// setResult的第二个参数用于向主活动返回处理的数据
					setResult(RESULT_OK, data);
					// 完成后一定要调用finish()方法销毁此活动
					finish();
				}
			}
		});
		otherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if (otherAddress != null) {
					taxiOrder.setStartAddr(otherAddress.getName());
					taxiOrder.setStartLat(new StringBuilder(String.valueOf(otherAddress.getLati())).toString());
					taxiOrder.setStartLng(new StringBuilder(String.valueOf(otherAddress.getLongi())).toString());
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();
					// setResult方法表示将采集的数据返回主活动
					// setResult的第一个参数用于向主活动返回处理结果
					// setResult的第二个参数用于向主活动返回处理的数据
					setResult(RESULT_OK, data);
					// 完成后一定要调用finish()方法销毁此活动
					finish();
				}
			}
		});
		// Back finishes without setResult, so the caller receives Android's default
		// RESULT_CANCELED and the order keeps its previous start place.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String keywordStr = s.toString().trim();
				// Text that is empty after trimming restores the saved-place rows. The
				// current-address row is shown again only when currentAddress is set.
				if (keywordStr.equals("")) {
					myAddressLayout.setVisibility(View.VISIBLE);
					currentLinearLayoutLast.setVisibility(currentAddress != null ? View.VISIBLE : View.GONE);
				} else {
					currentLinearLayoutLast.setVisibility(View.GONE);
					myAddressLayout.setVisibility(View.GONE);
					// A request is sent on every text change that leaves non-blank text, always
					// restricted to the one fixed city; the responses fill listView through the
					// suggestion listener.
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(keywordStr).city("深圳"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	protected void showProgressDialog() {
		// The dialog can be cancelled with the back key, and cancelling it dismisses it.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Clearing the field after dismissing makes repeated calls harmless.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message reaching the handler first closes a progress dialog; returning false leaves
		// the message marked as not handled.
		closeProgressDialog();
		int what = msg.what;
		return false;
	}

	@Override
	protected void onDestroy() {
		// Both search clients are released before the base class tears down the activity, so no
		// further results are delivered to this instance.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
}
