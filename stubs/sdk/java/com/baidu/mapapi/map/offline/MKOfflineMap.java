// Stand-in for the Baidu map SDK's MKOfflineMap. The city list is read from
// baidu_offline_cities.txt on the class path. start(cityId) downloads nothing: the city's ratio
// goes up by 20 every 500 ms on the main thread (status 1, downloading) until 100 (status 4,
// finished), and each step is reported to the listener as type 0 with the cityID. The download
// states are kept for the whole process, like the SDK's store on disk.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	private static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int STEP = 20;
	private static final long STEP_MS = 500;

	private static final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Runnable> running = new HashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;
	private ArrayList<MKOLSearchRecord> topLevel;
	private ArrayList<MKOLSearchRecord> hot;
	private Map<Integer, MKOLSearchRecord> cities;
	private Map<Integer, LatLng> centres;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		load();
		return true;
	}

	/** The listener hears no more; downloads already started go on. */
	public void destroy() {
		listener = null;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>(hot);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(topLevel);
	}

	/** Cities (not provinces) whose name contains the given name, or is contained in it. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		if (name == null || name.length() == 0) {
			return found;
		}
		for (MKOLSearchRecord record : cities.values()) {
			if (record.childCities == null && (record.cityName.contains(name) || name.contains(record.cityName))) {
				found.add(record);
			}
		}
		return found;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (updates) {
			if (updates.isEmpty()) {
				return null;
			}
			return new ArrayList<MKOLUpdateElement>(updates.values());
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		synchronized (updates) {
			return updates.get(cityId);
		}
	}

	public boolean start(final int cityId) {
		MKOLSearchRecord record = cities.get(cityId);
		if (record == null || record.childCities != null) {
			return false;
		}
		final MKOLUpdateElement element;
		synchronized (updates) {
			MKOLUpdateElement existing = updates.get(cityId);
			if (existing == null) {
				existing = new MKOLUpdateElement();
				existing.cityID = cityId;
				existing.cityName = record.cityName;
				existing.size = record.size;
				existing.geoPt = centres.get(cityId);
				updates.put(cityId, existing);
			}
			element = existing;
		}
		if (element.status == MKOLUpdateElement.FINISHED || running.containsKey(cityId)) {
			return true;
		}
		element.status = MKOLUpdateElement.DOWNLOADING;
		Runnable step = new Runnable() {
			@Override
			public void run() {
				element.ratio = Math.min(100, element.ratio + STEP);
				if (element.ratio == 100) {
					element.status = MKOLUpdateElement.FINISHED;
					running.remove(cityId);
				} else {
					handler.postDelayed(this, STEP_MS);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
			}
		};
		running.put(cityId, step);
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	public boolean pause(int cityId) {
		Runnable step = running.remove(cityId);
		if (step == null) {
			return false;
		}
		handler.removeCallbacks(step);
		getUpdateInfo(cityId).status = MKOLUpdateElement.SUSPENDED;
		return true;
	}

	public boolean remove(int cityId) {
		Runnable step = running.remove(cityId);
		if (step != null) {
			handler.removeCallbacks(step);
		}
		synchronized (updates) {
			return updates.remove(cityId) != null;
		}
	}

	/** Offline packages copied onto the device by hand: the stand-in has none, so 0 are imported. */
	public int importOfflineData() {
		return 0;
	}

	private void load() {
		topLevel = new ArrayList<MKOLSearchRecord>();
		hot = new ArrayList<MKOLSearchRecord>();
		cities = new LinkedHashMap<Integer, MKOLSearchRecord>();
		centres = new HashMap<Integer, LatLng>();
		for (String[] f : Places.records("baidu_offline_cities.txt")) {
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityID = Integer.parseInt(f[0]);
			record.cityName = f[1];
			int parent = Integer.parseInt(f[3]);
			if (f[2].length() == 0) {
				record.childCities = new ArrayList<MKOLSearchRecord>();
			} else {
				record.size = Integer.parseInt(f[2]);
			}
			cities.put(record.cityID, record);
			centres.put(record.cityID, new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6])));
			if (parent == 0) {
				topLevel.add(record);
			} else {
				MKOLSearchRecord province = cities.get(parent);
				province.childCities.add(record);
				province.size += record.size;
			}
			if ("1".equals(f[4])) {
				hot.add(record);
			}
		}
	}
}
