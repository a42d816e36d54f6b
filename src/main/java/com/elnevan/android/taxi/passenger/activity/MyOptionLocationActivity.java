/*
 * Lets the passenger choose a place, either from points of interest near the stored current
 * address or from keyword suggestions. The choice is saved as MyApp's current address, and the
 * screen then closes with RESULT_OK. findViews first creates the suggestion search and the
 * geocoder with their listeners. Only after that does initMyLoctionOptionPlaces reverse-geocode
 * the stored address, so that its nearby places fill the list. Tapping a suggestion geocodes it,
 * while tapping a nearby place stores it directly. Callers read the choice from MyApp, since the
 * result intent carries no data.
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

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterPoiInfoAddress;
import com.elnevan.android.taxi.passenger.adapter.AdapterSuggestionAddress;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class MyOptionLocationActivity extends MyBaseActivity implements Constant, Handler.Callback
{
/**
 * Shadows the base class handler; getHandler below returns this one instead.
 */
private Handler handler;
private TextView addressTypeText,tvTitle;
private ClearEditText keywordEdit;
private ListView listView;
ProgressDialog dialog = null;
private AddressInfo addressInfo;
private LinearLayout backLayout;
View view;
Thread thread;
PopupWindow pop;
private ImageView addressTypeImage;
GeoCoder mSearch;
SuggestionSearch mSuggestionSearch;
InputMethodManager manager;
private MyApp myApp;
private AdapterPoiInfoAddress adapterPoiI;
private AdapterSuggestionAddress adapterSuggestion;
/**
 * Overrides the base getHandler, so callers get this activity's handler rather than the one the
 * base class made.
 */
public Handler getHandler()
{
	return handler;
}

@Override
public void onCreate(Bundle savedInstanceState)
{
	// The base onCreate still builds its receiver and handler; both handlers dispatch to this
	// class's handleMessage, since it overrides the base one.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_option_address);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// Must run before initMyLoctionOptionPlaces, which uses mSearch and needs its result
		// listener already set.
		findViews();
		setListeners();
		//加载我的常用位置
		initMyLoctionOptionPlaces();
		manager = (InputMethodManager)
	getSystemService(INPUT_METHOD_SERVICE);
	}

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
                // Called only for touches that no view consumed: a press on empty space hides the
                // soft keyboard if some view holds focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                        if (getCurrentFocus() != null
                                        && getCurrentFocus().getWindowToken() != null)
                        {
                                manager.hideSoftInputFromWindow(
                                                getCurrentFocus().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                        }                                                                                                                
                }
                return super.onTouchEvent(event);
        }

	/**
	 * 加载我的常用位置
	 */
	public void initMyLoctionOptionPlaces() 
	{
		//text框文本
		keywordEdit.setText(myApp.getCurAddressInfo().getName());
		// The stored coordinates are strings parsed here; text that is not a number throws
		// NumberFormatException.
		LatLng ll = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()),Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
        ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption(); 
		reverseGeoCodeOptionnew.location(ll);
		// The nearby places arrive later, in onGetReverseGeoCodeResult.
		mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
	}

	private void findViews()
	{
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit=(ClearEditText) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.my_place_title));
		addressTypeText=(TextView) findViewById(R.id.addressTypeText);
		listView=(ListView) findViewById(R.id.listView);
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		BDLocation curLocation = myApp.curLocation;
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null response, or one without suggestions, leaves the current list in place.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				setListView(res.getAllSuggestions());
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		mSearch = GeoCoder.newInstance();
    	OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
    		public void onGetGeoCodeResult(GeoCodeResult result) {
    			// On failure a toast is shown and the screen stays open, so another item can be
    			// tried.
    			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
    				myApp.displayToast("无法获取地址位置信息，请稍后再试");
    				return;
    			}else{
    				//获取地点详细信息成功
    				System.out.println(result.getAddress());
    				System.out.println("latlng:"+result.getLocation());
    				// Keeps the geocoder's address text and coordinates, not the wording of the
    				// tapped suggestion.
    				AddressInfo addressInfo=new AddressInfo();
    				addressInfo.setName(result.getAddress());
    				addressInfo.setLati(result.getLocation().latitude+"");
    				addressInfo.setLongi(result.getLocation().longitude+"");
    				myApp.setCurAddressInfo(addressInfo);
    				System.out.println("点击："+result.getAddress());
    				System.out.println("点击：info.location.latitude"+result.getLocation().latitude);
    				System.out.println("点击：info.location.longitude"+result.getLocation().longitude);
    				Intent data = new Intent();
    				// The result intent is empty; the choice travels through
    				// MyApp.setCurAddressInfo above.
    				setResult(RESULT_OK,data);
    				MyOptionLocationActivity.this.finish();
    			}

    		}
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				// On failure the list is left as it was.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 检索失败，没有周边地点可显示
				}else { // 检索成功
					List<PoiInfo> poiInfoList = result.getPoiList();
					Log.d("TAXI_PASSENGER", "poiInfoList.length=="+poiInfoList.size());
					setPoiInfoListView(poiInfoList);
				}
			}
    	};
    	mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);

	}

	public void setPoiInfoListView(final List<PoiInfo> list) 
	{
		// Each call replaces both the adapter and the click listener, so the list shows nearby
		// places or suggestions, not a mix, and each tap matches the rows on screen.
		adapterPoiI = new AdapterPoiInfoAddress(this, list);
		listView.setAdapter(adapterPoiI);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the list captured when this adapter was built, which is the list the
				// adapter shows.
				PoiInfo info=(PoiInfo) list.get(position);
				addressInfo = new AddressInfo();
				addressInfo.setName(info.name);
				addressInfo.setLati(info.location.latitude+"");
				addressInfo.setLongi(info.location.longitude+"");
				myApp.setCurAddressInfo(addressInfo);
				Intent data = new Intent();
				setResult(RESULT_OK,data);
				MyOptionLocationActivity.this.finish();
			}
		}); 
	}
	/**
	 * 补全监听器显示的地址列表
	 * @param list
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					SuggestionResult.SuggestionInfo info=(SuggestionResult.SuggestionInfo) list.get(position);
					// A tap geocodes the suggestion's city and key instead of storing the item;
					// the outcome arrives in onGetGeoCodeResult.
					mSearch.geocode(new GeoCodeOption().city(
							info.city).address(info.key));
			}
		}); 
	}

	private void setListeners()
	{
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 根据百度接口自动补全地址
		 */
		keywordEdit.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  
                // Runs on every edit, including the setText in initMyLoctionOptionPlaces, so
                // opening the screen fires both a suggestion request and the reverse geocode, and
                // whichever answers last fills the list.
                String keywordStr=s.toString().trim();
            	// A blank or whitespace-only query sends nothing and keeps the previous list.
            	if(!keywordStr.equals("")){
                // Suggestions are always asked for within one fixed city.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                		.keyword(keywordStr)
                        .city("深圳"));
            	}
            }  
		});

	}

	protected void showProgressDialog()
	{
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		// Back cancels the dialog, and the listener then dismisses it.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}

		});
	}

	protected void closeProgressDialog()
	{
		// Does nothing when no dialog is showing; clearing the field lets the next
		// showProgressDialog start fresh.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Left empty, so results from screens started here, including the base class's payment screen,
	 * are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Every message, whatever its code, only closes the progress dialog; the base class's
		// price and tip steps do not run for this activity.
		closeProgressDialog();
		int what = msg.what;
		return false;
	}
	@Override
    protected void onDestroy() {
        // Releases both search objects before the base teardown runs.
        mSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
}
