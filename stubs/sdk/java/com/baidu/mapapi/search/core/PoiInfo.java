// Stand-in for the Baidu search SDK's PoiInfo: a place found by a search. uid is the place's
// line index in baidu_places.txt; the stand-in data has no phone numbers or post codes.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String uid;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	public LatLng location;
}
