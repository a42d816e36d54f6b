// Stand-in for the Baidu map SDK's Marker: an icon at a position on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private LatLng position;
	final BitmapDescriptor icon;
	final boolean draggable;

	Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		if (map != null) {
			map.changed();
		}
	}
}
