// Stand-in for the Baidu map SDK's MapView: a FrameLayout that draws no tiles. It draws the
// overlays of its BaiduMap (marker icons, polylines, the my-location dot), shows the map's info
// window view above its position, and turns touches into map gestures: a drag pans the map, a
// tap clicks the marker under it or else reports a map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View infoView;
	private int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Runnable placeInfoWindow = new Runnable() {
		@Override
		public void run() {
			placeInfoWindow();
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is rendered in the background, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing is rendered in the background, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	void mapChanged() {
		postInvalidate();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			placeInfoWindow();
		} else {
			post(placeInfoWindow);
		}
	}

	void showInfoWindowView(final InfoWindow window) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					showInfoWindowView(window);
				}
			});
			return;
		}
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		if (window == null || window.view == null) {
			return;
		}
		infoView = window.view;
		if (infoView.getParent() instanceof ViewGroup) {
			((ViewGroup) infoView.getParent()).removeView(infoView);
		}
		addView(infoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (window.listener != null) {
			infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.listener.onInfoWindowClick();
				}
			});
		}
		placeInfoWindow();
	}

	/** Puts the info window view with its bottom centre on the window's position. */
	private void placeInfoWindow() {
		InfoWindow window = map.infoWindow;
		if (infoView == null || window == null || window.position == null) {
			return;
		}
		Point p = map.getProjection().toScreenLocation(window.position);
		infoView.setTranslationX(p.x - infoView.getMeasuredWidth() / 2f - infoView.getLeft());
		infoView.setTranslationY(p.y - infoView.getMeasuredHeight() - infoView.getTop());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeInfoWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		for (Overlay overlay : byZIndex()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				Point last = null;
				for (LatLng point : line.points) {
					Point p = projection.toScreenLocation(point);
					if (last != null) {
						canvas.drawLine(last.x, last.y, p.x, p.y, paint);
					}
					last = p;
				}
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Point p = projection.toScreenLocation(marker.getPosition());
				Drawable icon = icon(marker);
				if (icon != null) {
					int w = icon.getIntrinsicWidth();
					int h = icon.getIntrinsicHeight();
					icon.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
					icon.draw(canvas);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xffe53935);
					canvas.drawCircle(p.x, p.y, defaultMarkerSize() / 2f, paint);
				}
			}
		}
		MyLocationData data = map.myLocationData;
		if (map.myLocationEnabled && data != null) {
			Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff1e88e5);
			canvas.drawCircle(p.x, p.y, defaultMarkerSize() / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.touched(event);
		float x = event.getX();
		float y = event.getY();
		// Only a one-finger drag and a tap are handled here. Pinch and double-tap zoom, which the
		// Baidu map view supports, do nothing in this stub, so the zoom changes only through
		// setMapStatus or animateMapStatus.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
				map.dragStarted();
			}
			if (dragging) {
				map.dragBy(lastX - x, lastY - y);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragFinished();
			} else {
				map.tapped(x, y);
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				map.dragFinished();
			}
			dragging = false;
			break;
		}
		return true;
	}

	/** The top-most marker whose icon covers the point, or null. */
	Marker markerAt(float x, float y) {
		Projection projection = map.getProjection();
		List<Overlay> overlays = byZIndex();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlays.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			Drawable icon = icon(marker);
			int w = icon != null ? icon.getIntrinsicWidth() : defaultMarkerSize();
			int h = icon != null ? icon.getIntrinsicHeight() : defaultMarkerSize();
			int top = icon != null ? p.y - h : p.y - h / 2;
			if (x >= p.x - w / 2 && x <= p.x - w / 2 + w && y >= top && y <= top + h) {
				return marker;
			}
		}
		return null;
	}

	private List<Overlay> byZIndex() {
		List<Overlay> sorted = new ArrayList<Overlay>(map.overlays);
		Collections.sort(sorted, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex - b.zIndex;
			}
		});
		return sorted;
	}

	private Drawable icon(Marker marker) {
		if (marker.icon == null) {
			return null;
		}
		return marker.icon.getDrawable(getContext());
	}

	private int defaultMarkerSize() {
		return (int) (24 * getResources().getDisplayMetrics().density);
	}
}
