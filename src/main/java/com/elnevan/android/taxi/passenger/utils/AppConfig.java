/*
 * Reads the last saved map location from shared preferences and falls back to fixed default
 * coordinates when nothing is stored.
 */
package com.elnevan.android.taxi.passenger.utils;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.mivarex.utils.data.SpUtils;

public class AppConfig {

	/** 读取上次保存的定位坐标，没有时使用默认坐标 */
	public static LatLng getLastRemLocation(Context ctx) {
		// Coordinates are stored as strings, so a non-numeric stored value makes parseDouble
		// throw.
		String lngstr = (String) SpUtils.getParam(ctx,"location_lng", "114.065944");
		String latstr = (String) SpUtils.getParam(ctx,"location_lat", "22.548554");
		LatLng ll = new LatLng(Double.parseDouble(latstr),
				Double.parseDouble(lngstr));
		return ll;
	}
}
