/*
 * Lets the user choose the destination of the reservation order held in the application object
 * (MyApp). It offers three ways to choose: saved home, company and other shortcuts, a list of past
 * end addresses, and keyword suggestions that are then geocoded. Each of these writes the end
 * address, latitude and longitude into the current reserve TaxiOrder, sets RESULT_OK with an empty
 * Intent and finishes. The caller therefore reads the choice from MyApp, not from the result
 * Intent. findViews creates the two search clients that onDestroy releases, and it must run before
 * setListeners and setData, which use the views it looks up.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

public class ReserveEndPlaceActivity extends MyBaseActivity implements Constant,
		Handler.Callback {
	View view;
	private ListView listView;
	private LinearLayout myAddressLayout;
	private LinearLayout homeLayout;
	private LinearLayout companyLayout;
	private LinearLayout otherLayout;
	private LinearLayout backLayout;
	private ClearEditTextAddSearchSign keywordEdit;
	private ListView historyAddrListView;
	private AdapterHistoryEndAddrss adapterHistory;
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;
	AddressInfo homeAddress;
	AddressInfo companyAddress;
	AddressInfo otherAddress;

	Thread thread;
	PopupWindow pop;
	
	private TextView addressTypeText,tvTitle;
	private ImageView addressTypeImage;
	ProgressDialog dialog = null;
	private TextView otherText;
	private TextView homeText;
	private TextView companyText;
	/**
	 * Built in onCreate with this activity as its callback, so every message posted to it is
	 * passed to handleMessage.
	 */
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}
	AddressInfo addressInfo;
	private MyApp myApp;
	
	/**
	 * The order matters: the views must be looked up before listeners are attached to them and
	 * before setData writes labels and hides layouts. manager is set last, which is enough because
	 * touch events arrive only after onCreate returns.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_end_place);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findViews();
		setListeners();

		setData();

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	InputMethodManager manager;

	/**
	 * Called only for touches that no child view consumed. The focused view and its window token
	 * are both checked before hiding the keyboard. The event is still passed to super, so this
	 * does not consume the touch.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		// hide the soft keyboard when the screen is touched
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ReserveEndPlaceActivity.this.getCurrentFocus() != null) {
				if (ReserveEndPlaceActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					manager.hideSoftInputFromWindow(ReserveEndPlaceActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Fills the shortcut rows from the saved addresses and the history list from the addresses
	 * stored under "endAddr". If two saved addresses share a type, the later one overwrites both
	 * the label and the field. Type names other than the three matched here are ignored.
	 */
	public void setData() {
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if (addressList != null) {
			for (AddressInfo address : addressList) {
				String tempStr = address.getName();
				
				// Labels are capped at 14 characters: a 20-character name shows its first 14
				// characters followed by "...". The full name is still stored in the field and is
				// the one written to the order.
				if (tempStr.length() > 14) {
					tempStr = tempStr.substring(0, 14) + "...";
				}
				
				if (address.getTypeName().equals("home")) {
					homeText.setText(tempStr);
					homeAddress = address;

				} else if (address.getTypeName().equals("company")) {
					companyText.setText(tempStr);
					companyAddress = address;
				} else if (address.getTypeName().equals("other")) {
					otherText.setText(tempStr);
					otherAddress = address;
				}
			}
		}

		// A row with no saved address is hidden, so its click listener cannot be reached. The
		// listeners also check for null.
		if (homeAddress == null) {
			homeLayout.setVisibility(View.GONE);
		}

		if (companyAddress == null) {
			companyLayout.setVisibility(View.GONE);
		}

		if (otherAddress == null) {
			otherLayout.setVisibility(View.GONE);
		}
		
		List<AddressInfo> endAddressList = myApp.getLocalAddress("endAddr");
		setHistoryListView(endAddressList);
	}

	private void findViews() {
		
		otherLayout = (LinearLayout) findViewById(R.id.other33Layout);
		otherText = (TextView) findViewById(R.id.otherText);
		homeText = (TextView) findViewById(R.id.homeText);
		companyText = (TextView) findViewById(R.id.companyText);
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		
		
		tvTitle.setText(getResources().getString(R.string.reserve_end));

		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		
		listView = (ListView) findViewById(R.id.listView);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		
		// Reads the serialized "address" extra from the launching Intent into a field.
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		
		// The suggestion and geocoder clients are created and given listeners here, so they exist
		// before the text watcher can send its first request.
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or a null suggestion list leaves the list that is already shown
				// unchanged.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				setListView(res.getAllSuggestions());
				
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener );
		
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
		        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		            //详情见搜索结果返回错误码
		        }  
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On failure a toast is shown and the activity stays open, so the user can pick
				// another suggestion.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
				    myApp.displayToast("无法获取地址位置信息，请稍后再试");
					return;  
				}  
				System.out.println(result.getAddress());
				System.out.println("latlng:" + result.getLocation());
				// The geocoded address and location are written, not the suggestion text. The
				// coordinates are turned into strings by concatenation, for example 22.54 becomes
				// "22.54".
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				taxiOrder.setEndAddr(result.getAddress());
				taxiOrder.setEndLat(result.getLocation().latitude+"");
				taxiOrder.setEndLng(result.getLocation().longitude+"");
				myApp.setCurReserveTaxiOrder(taxiOrder);
				Intent data = new Intent();  
				setResult(RESULT_OK, data);  
				finish();
			}
		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener );
	}

	/**
	 * A new adapter is built for each suggestion result. The click listener captures the same
	 * list, so a clicked position maps to the entry the adapter shows. A click only starts
	 * geocoding: the selection is completed later in onGetGeoCodeResult.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list){
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				SuggestionResult.SuggestionInfo info = list.get(position);
				mSearch.geocode(new GeoCodeOption()
				.city(info.city)
				.address(info.key));
				
			}
		});
	}
	
	/**
	 * A click uses the stored name and coordinates directly, with no geocoding. A null entry is
	 * skipped and the activity stays open.
	 */
	public void setHistoryListView(final List<AddressInfo> list){
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				AddressInfo addressInfo = list.get(position);
				if(addressInfo != null){
					TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
					taxiOrder.setEndAddr(addressInfo.getName());
					taxiOrder.setEndLat(addressInfo.getLati()+"");
					taxiOrder.setEndLng(addressInfo.getLongi()+"");
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();  
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
	
	/**
	 * The three shortcut listeners follow the same pattern: read the order from MyApp, copy the
	 * saved address into it, store it back and finish with RESULT_OK.
	 */
	private void setListeners() {
		otherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if(otherAddress != null){
					taxiOrder.setEndAddr(otherAddress.getName());
					taxiOrder.setEndLat(otherAddress.getLati()+"");
					taxiOrder.setEndLng(otherAddress.getLongi()+"");
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();  
					setResult(RESULT_OK, data);  
					finish();
				}
			}
		});
		homeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if(homeAddress != null){
					taxiOrder.setEndAddr(homeAddress.getName());
					taxiOrder.setEndLat(homeAddress.getLati()+"");
					taxiOrder.setEndLng(homeAddress.getLongi()+"");
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();  
					setResult(RESULT_OK, data);  
					finish();
				}
			}
		});
		companyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();
				if(companyAddress != null){
					taxiOrder.setEndAddr(companyAddress.getName());
					taxiOrder.setEndLat(companyAddress.getLati()+"");
					taxiOrder.setEndLng(companyAddress.getLongi()+"");
					myApp.setCurReserveTaxiOrder(taxiOrder);
					Intent data = new Intent();  
					setResult(RESULT_OK, data);  
					finish();
				}
			}
			
		});
		
		// Back finishes without calling setResult, so the caller gets Android's default
		// RESULT_CANCELED and the order is left untouched.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		
		keywordEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input of only spaces counts as empty and brings the
				// saved shortcuts back.
				String keywordStr = s.toString().trim();
				
				if (keywordStr.equals("")) {
					
					myAddressLayout.setVisibility(View.VISIBLE);
				}else{

					
					// Each change to non-empty text sends a new suggestion request, limited to one
					// fixed city. Results arrive asynchronously in the listener set up in
					// findViews.
					myAddressLayout.setVisibility(View.GONE);
					mSuggestionSearch
					  .requestSuggestion((new SuggestionSearchOption())
					  .keyword(keywordStr)
					  .city("深圳"));
					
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

	/**
	 * The dialog is stored in a field so that closeProgressDialog, which handleMessage calls, can
	 * dismiss it. Cancelling by touch or back also dismisses it.
	 */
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

	/**
	 * The null check and the reset make repeated calls harmless, for example when a message
	 * arrives and no dialog was shown.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The empty body means results from any activity launched from here are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {

		}
		return false;
	}
	
	/**
	 * These fields are declared here but assigned in findViews during onCreate.
	 */
	GeoCoder mSearch;
	SuggestionSearch mSuggestionSearch;
	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
}
