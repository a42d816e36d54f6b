// Stand-in for the Baidu location SDK's LocationClient. The position comes from the System
// property "stub.location" ("lat,lng", default 22.548554,114.065944, read at every fix); city
// 深圳市, province 广东省, address from the nearest place of baidu_places.txt. After start() a fix
// is reported at once and then every scanSpan ms (scanSpan >= 1000); requestLocation() reports
// one more. Listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String DEFAULT_LOCATION = "22.548554,114.065944";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable periodicFix = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(periodicFix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(periodicFix);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		if (!started) {
			return;
		}
		BDLocation location = currentFix();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation currentFix() {
		String[] parts = System.getProperty("stub.location", DEFAULT_LOCATION).split(",");
		double lat = Double.parseDouble(parts[0].trim());
		double lng = Double.parseDouble(parts[1].trim());
		if (!option.isNeedAddress) {
			return new BDLocation(lat, lng, 10f, null, null, null);
		}
		Places.Place nearest = Places.byDistance(new LatLng(lat, lng)).get(0);
		String addr = Places.PROVINCE + Places.CITY + nearest.address;
		return new BDLocation(lat, lng, 10f, Places.PROVINCE, Places.CITY, addr);
	}
}
