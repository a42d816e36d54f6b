// Stand-in for the Baidu map SDK's MapStatus: the map centre (target) and zoom level.
// A Builder without zoom leaves the zoom unset (NaN), so applying it keeps the map's zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "MapStatus[target " + target + ", zoom " + zoom + "]";
	}

	public static class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
