/*
 * Wraps the Baidu suggestion search and reverse geocoder for one owner. Each init method creates
 * its engine and attaches the listener that receives results. The request methods only send
 * queries. destory releases both engines and nulls them. A request must follow its init, because
 * the engine fields are null until then.
 */
package com.elnevan.android.taxi.passenger.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

/**
 * 类说明：百度地图常用的工具类
 */
public class BdMapUtils {
	private SuggestionSearch suggestionSearch;
	private GeoCoder geoCoder;

	/** 百度地图提示搜索－初始化 */
	public void initSuggestionSearch(OnGetSuggestionResultListener listener) {
		// An existing engine is reused, so a repeated init only swaps the listener.
		if (suggestionSearch == null) {
			suggestionSearch = SuggestionSearch.newInstance();
		}
		suggestionSearch.setOnGetSuggestionResultListener(listener);
	}

	/** 百度地图提示搜索－搜索 */
	public void requestSuggestion(String keyword, String city) {
		SuggestionSearchOption option = new SuggestionSearchOption()
				.keyword(keyword).city(city);
		suggestionSearch.requestSuggestion(option);
	}

	public void initGeocoder(OnGetGeoCoderResultListener listener) {
		// A new geocoder is created on every call and replaces the field.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(listener);
	}

	public void reverseGeoCode(LatLng ll){
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}
	
	/** 百度地图提示搜索及地理编码－销毁 */
	public void destory() {
		if (suggestionSearch != null) {
			suggestionSearch.destroy();
			suggestionSearch = null;
		}
		if(geoCoder!=null){
			geoCoder.destroy();
			geoCoder=null;
		}
	}

}
