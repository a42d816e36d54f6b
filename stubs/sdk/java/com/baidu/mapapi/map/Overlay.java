// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
