// Stand-in for the Baidu map SDK's MKOLSearchRecord: a city (or a province with its cities) of
// the offline-map city list.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;
}
