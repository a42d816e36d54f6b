// Stand-in for the Baidu map SDK's Projection: converts between positions and map view pixels
// with a Web-Mercator projection of 256 << zoom pixels around the world, centred on the map
// status target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Offers only the two point conversions, while the SDK's Projection also converts distances, as in
 * metersToEquatorPixels.
 */
public class Projection {
	private final double size;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.size = worldSize(zoom);
		this.centerX = worldX(target.longitude, size);
		this.centerY = worldY(target.latitude, size);
		this.width = width;
		this.height = height;
	}

	/**
	 * Ignores rotation and overlook, which the SDK's map status carries and its projection
	 * follows.
	 */
	public Point toScreenLocation(LatLng position) {
		double x = worldX(position.longitude, size) - centerX + width / 2.0;
		double y = worldY(position.latitude, size) - centerY + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromWorld(centerX + point.x - width / 2.0, centerY + point.y - height / 2.0, size);
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double worldX(double lng, double size) {
		return (lng + 180) / 360 * size;
	}

	static double worldY(double lat, double size) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * size;
	}

	static LatLng fromWorld(double x, double y, double size) {
		double lng = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, lng);
	}
}
