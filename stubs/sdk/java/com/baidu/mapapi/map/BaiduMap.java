// Stand-in for the Baidu map SDK's BaiduMap: the state behind a MapView. It keeps the overlays,
// the map status (target, zoom), the shown info window, the my-location data and the listeners.
// A status set or animated is applied at once; the status change listener is then called
// (start, change, finish) on the main thread. Gestures on the MapView pan the map, click markers
// and report map clicks through the same listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	/** No marker of the stand-in map can be dragged, so this listener is never called. */
	public interface OnMarkerDragListener {
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12f;
	private int mapType = MAP_TYPE_NORMAL;
	InfoWindow infoWindow;
	MyLocationData myLocationData;
	boolean myLocationEnabled;

	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapTouchListener touchListener;
	private OnMarkerDragListener markerDragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * The type is stored but changes nothing that is drawn, whereas the Baidu map switches its
	 * base map layer, for example to satellite imagery.
	 */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		changed();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		changed();
	}

	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
		changed();
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.showInfoWindowView(infoWindow);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			infoWindow = null;
			view.showInfoWindowView(null);
		}
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		changed();
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		changed();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		this.touchListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	MapStatus status() {
		return new MapStatus(target, zoom);
	}

	private void apply(MapStatusUpdate update) {
		if (update.bounds != null) {
			fit(update.bounds);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		changed();
		final MapStatus status = status();
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = statusListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	/** Centres the bounds and picks the largest zoom that shows them in 80% of the view. */
	private void fit(LatLngBounds bounds) {
		target = bounds.getCenter();
		int width = view.getWidth();
		int height = view.getHeight();
		double dx = Projection.worldX(bounds.northeast.longitude, 1) - Projection.worldX(bounds.southwest.longitude, 1);
		double dy = Projection.worldY(bounds.southwest.latitude, 1) - Projection.worldY(bounds.northeast.latitude, 1);
		if (width <= 0 || height <= 0 || (dx <= 0 && dy <= 0)) {
			return;
		}
		double zx = dx > 0 ? log2(width * 0.8 / (256 * dx)) : MAX_ZOOM;
		double zy = dy > 0 ? log2(height * 0.8 / (256 * dy)) : MAX_ZOOM;
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	void changed() {
		view.mapChanged();
	}

	// Gestures, called by MapView on the main thread.

	void touched(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	void dragStarted() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status());
		}
	}

	void dragBy(float dx, float dy) {
		double size = Projection.worldSize(zoom);
		target = Projection.fromWorld(Projection.worldX(target.longitude, size) + dx,
				Projection.worldY(target.latitude, size) + dy, size);
		changed();
		if (statusListener != null) {
			statusListener.onMapStatusChange(status());
		}
	}

	void dragFinished() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(status());
		}
	}

	void tapped(float x, float y) {
		Marker marker = view.markerAt(x, y);
		if (marker != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(marker);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(getProjection().fromScreenLocation(
					new android.graphics.Point(Math.round(x), Math.round(y))));
		}
	}
}
