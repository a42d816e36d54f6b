// Stand-in data for the Baidu location and search SDKs: the places file baidu_places.txt
// (name|address|district|street|lat|lng, one place a line) read from the class path.
package com.baidu.stub;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
	public static final String PROVINCE = "广东省";
	public static final String CITY = "深圳市";

	public static class Place {
		public final int index;
		public final String name;
		public final String address;
		public final String district;
		public final String street;
		public final LatLng location;

		Place(int index, String name, String address, String district, String street, LatLng location) {
			this.index = index;
			this.name = name;
			this.address = address;
			this.district = district;
			this.street = street;
			this.location = location;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = load();
		}
		return places;
	}

	/** All places, nearest to the given point first. */
	public static List<Place> byDistance(final LatLng from) {
		List<Place> sorted = new ArrayList<Place>(all());
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(DistanceUtil.getDistance(from, a.location),
						DistanceUtil.getDistance(from, b.location));
			}
		});
		return sorted;
	}

	private static List<Place> load() {
		List<Place> list = new ArrayList<Place>();
		for (String[] f : records("baidu_places.txt")) {
			list.add(new Place(list.size(), f[0], f[1], f[2], f[3],
					new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
		}
		return list;
	}

	/** The '|'-separated fields of each line of a stand-in data file on the class path; blank and '#' lines skipped. */
	public static List<String[]> records(String resource) {
		List<String[]> records = new ArrayList<String[]>();
		InputStream in = Places.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException(resource + " is not on the class path");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					records.add(line.split("\\|", -1));
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + resource, e);
		}
		return records;
	}
}
