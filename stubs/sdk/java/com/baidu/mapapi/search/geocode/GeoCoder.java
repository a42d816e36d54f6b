// Stand-in for the Baidu search SDK's GeoCoder, answering from baidu_places.txt.
// geocode: the place whose name equals the address, else the first whose name or address
// contains it (RESULT_NOT_FOUND when none). reverseGeoCode: the places sorted by distance from
// the position (at most 10), the district and street of the nearest, and the address
// 广东省深圳市 + the nearest place's address. Results reach the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private static final int MAX_POIS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		if (destroyed || option.address == null) {
			return false;
		}
		final GeoCodeResult result = new GeoCodeResult();
		Places.Place found = null;
		for (Places.Place place : Places.all()) {
			if (place.name.equals(option.address)) {
				found = place;
				break;
			}
			if (found == null && (place.name.contains(option.address) || place.address.contains(option.address))) {
				found = place;
			}
		}
		if (found == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = found.location;
			result.address = option.address;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<Places.Place> near = Places.byDistance(option.location);
		Places.Place nearest = near.get(0);
		result.location = option.location;
		result.address = Places.PROVINCE + Places.CITY + nearest.address;
		result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
		result.addressDetail.district = nearest.district;
		result.addressDetail.street = nearest.street;
		result.addressDetail.streetNumber = "";
		result.poiList = new ArrayList<PoiInfo>();
		for (Places.Place place : near.subList(0, Math.min(MAX_POIS, near.size()))) {
			PoiInfo poi = new PoiInfo();
			poi.name = place.name;
			poi.uid = String.valueOf(place.index);
			poi.address = place.address;
			poi.city = Places.CITY;
			poi.location = place.location;
			result.poiList.add(poi);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
