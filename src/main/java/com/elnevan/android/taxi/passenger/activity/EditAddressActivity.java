/*
 * Lets the user set one saved address, either by tapping the current-location row or by typing a
 * keyword and picking a Baidu suggestion. Typing sends a suggestion request, and the results
 * replace the current-location row with a list. Picking an item geocodes its city and key, and the
 * geocode callback writes name, latitude and longitude into addressInfo, then saves it through
 * MyApp and finishes with RESULT_OK on "ok". The district field is the shared state between the
 * item click and that asynchronous callback. Both search objects are created in findViews and
 * released in onDestroy.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.elnevan.android.taxi.passenger.adapter.AdapterSuggestionAddress;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class EditAddressActivity extends MyBaseActivity implements
		Constant, Handler.Callback {
	/**
	 * District of the last tapped suggestion; it is set before each geocode request and prepended
	 * to the geocoded address, and it keeps its value from earlier taps.
	 */
	private String district;
	private Handler handler;
	private LinearLayout backLayout, curAddressLayout;
	private TextView curAddressText,addressTypeText;
	private TextView tvTitle;
	private ClearEditText keywordEdit;
	Thread thread;
	/** 进度圈 */
	ProgressDialog dialog = null;
	private MyApp myApp;
	/** 删除地址按钮 */
	private Button clearAddrBtn;
	/** 选择地址行列表 */
	private ListView listView;
	/**
	 * Entry passed in as the "address" extra; it is changed in place by both save paths and handed
	 * to MyApp for saving and deleting.
	 */
	private AddressInfo addressInfo;
	InputMethodManager manager;
	/** 自定义适配器 */
	private AdapterSuggestionAddress adapterSuggestion;
	/** 地点类型图 */
	private ImageView addressTypeImage;
    View view;
    // 声明一个弹出框
    PopupWindow pop;
    GeoCoder mSearch;
	/** 搜索联想 */
    SuggestionSearch  mSuggestionSearch;
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		clearAddrBtn = (Button) findViewById(R.id.clearAddrBtn);
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		curAddressLayout = (LinearLayout) findViewById(R.id.curAddressLayout);
		keywordEdit = (ClearEditText) findViewById(R.id.keywordEdit);
		tvTitle.setText(this.getResources().getString(R.string.set_address_title));
		curAddressText = (TextView) findViewById(R.id.curAddressText);
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

		if(addressInfo!=null){
			keywordEdit.setText(addressInfo.getName());
			// Only "home", "company" and "other" change the label and icon; any other type keeps
			// the layout defaults.
			String addressType = addressInfo.getTypeName(); 
			System.out.println("=====addressId:"+addressInfo.getId());
			if(addressType.equals("home")){
				addressTypeText.setText("家");
				addressTypeImage.setImageResource(R.drawable.home);
			}else if(addressType.equals("company")){
				addressTypeText.setText("公司");
				addressTypeImage.setImageResource(R.drawable.company);
			}else if(addressType.equals("other")){
				addressTypeText.setText("其他");
				addressTypeImage.setImageResource(R.drawable.landmark);
			}
		}
		
		// Strips the province and city names from the address so only the rest is shown; e.g.
		// "广东省深圳市南山区X路" with province "广东省" and city "深圳市" becomes "南山区X路". replace removes every
		// occurrence, not just a leading one.
		if(myApp.curLocation != null){
			String addressStr = myApp.curLocation.getAddrStr();
			if(myApp.curLocation.getProvince() != null){
				addressStr = addressStr.replace(myApp.curLocation.getProvince(), "");
			}
			if(myApp.curLocation.getCity() != null){
				addressStr = addressStr.replace(myApp.curLocation.getCity(), "");
			}
			curAddressText.setText(addressStr);
		}
		
		mSuggestionSearch = SuggestionSearch.newInstance();

		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or a null suggestion list leaves the current list and row as they
				// were.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				} else {
					// The row comes back in afterTextChanged once the keyword is empty again.
					curAddressLayout.setVisibility(View.GONE);
					setListView(res.getAllSuggestions());
				}
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		/**
    	 * 根据地址查询地理坐标并保存
    	 */
		mSearch = GeoCoder.newInstance();
		  OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			    public void onGetGeoCodeResult(GeoCodeResult result) {  
			        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
			            myApp.displayToast("无法获取地址位置信息，请稍后再试");
			            return;  
			        } else {
			        	
			        	 System.out.println(result.getAddress());
			             System.out.println("latlng:" + result.getLocation());
			             System.out.println("result.getAddress():" + result.getAddress());
			             
			            String address = result.getAddress();
			            // E.g. district "南山区" plus geocoded address "X路" is saved as "南山区X路".
			            if( district != null){
			            	address = district+address;
			            }
			 			addressInfo.setName(address);
						addressInfo.setLati(result.getLocation().latitude+"");
			 			addressInfo.setLongi(result.getLocation().longitude+"");
			 			
						// MyApp answers "error", "ok" or "had"; any other value gives no feedback
						// and the screen stays open.
						String resultDB = myApp.compareLocalAddress(addressInfo);
						if (resultDB.equals("error")) {
							myApp.displayToast("保存失败！");
						} else if (resultDB.equals("ok")) {
							Intent data = new Intent();
							setResult(RESULT_OK, data);
							finish();
						} else if (resultDB.equals("had")) {
							myApp.displayToast("已保存过，请勿重复操作！");
						}
			 			
			 			
			         }  
			    }
			    // Reverse geocoding is never requested here, and this callback does nothing with
			    // its result.
			    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { 
						}
			    }  
			};  
			
			mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);  
	}

	/**
	 * A new adapter is built for each suggestion result, and the click listener captures the same
	 * list, so position i always maps to the row the adapter shows.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
				SuggestionResult.SuggestionInfo info = list.get(i);
				// Stored before the asynchronous geocode call, because the callback reads it only
				// later.
				district = info.district;
				 mSearch.geocode(new GeoCodeOption()  
			      .city(info.city)  
			      .address( info.key));    
			}
		});

	}

	/** 保存当前地点 */
	public void saveCurAddressDB() {
		// Saving needs a located position with a non-empty address string; otherwise only a toast
		// is shown.
		if (myApp.curLocation == null || CommMethod.isEmpty(myApp.curLocation.getAddrStr())) {
			myApp.displayToast("无当前位置，请先定位您的位置。");
		} else {
			String addressStr = myApp.curLocation.getAddrStr();
			if(myApp.curLocation.getProvince() != null){
				addressStr = addressStr.replace(myApp.curLocation.getProvince(), "");
			}
			if(myApp.curLocation.getCity() != null){
				addressStr = addressStr.replace(myApp.curLocation.getCity(), "");
			}
			addressInfo.setName(addressStr);
			addressInfo.setLati(myApp.curLocation.getLatitude() + "");
			addressInfo.setLongi(myApp.curLocation.getLongitude() + "");

			// Unlike the geocode path, "had" is not handled here, so a duplicate closes nothing
			// and shows no message.
			String result = myApp.compareLocalAddress(addressInfo);
			if (result.equals("error")) {
				myApp.displayToast("保存失败！");
			} else if (result.equals("ok")) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	private void setListeners() {
		clearAddrBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is cleared only when the delete returns "ok"; clearing it fires the
				// watcher, which shows the current-location row again.
				String ret = myApp.deleteLocalAddress(addressInfo);
				if (ret.equals("ok")) {
					keywordEdit.setText("");
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns RESULT_OK without data, the same result code as a successful save.
				setResult(RESULT_OK);
				finish();
			}
		});

		keywordEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {

				// Trimmed, so a keyword of only spaces counts as empty and sends no request.
				String keyword = arg0.toString().trim();
				if (keyword.equals("")) {
					curAddressLayout.setVisibility(View.VISIBLE);
				} else {
					// Fallback city, used when there is no location or no known city.
					String curCity  = "深圳";
					if(myApp.curLocation != null &&  myApp.curLocation.getCity() != null ){
						curCity = myApp.curLocation.getCity();
					}
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
					.keyword(keyword).city(curCity));
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
		});
		curAddressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCurAddressDB();
			}
		});

	}

	protected void showProgressDialog() {
		// The dialog is cancelable, and any message to handleMessage closes it.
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		return false;
	}
	protected void onDestroy() {
		// Both search objects are released before the activity is torn down.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按下屏幕时隐藏输入法
        if(event.getAction()==MotionEvent.ACTION_DOWN)  
        {     
        	// The keyboard is hidden only when a focused view exists and is attached to a window.
        	if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null)     
        	{     
        		((InputMethodManager) manager).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),      
        		InputMethodManager.HIDE_NOT_ALWAYS);     
        	}   
        	
        }  
		return super.onTouchEvent(event);
	}

}
