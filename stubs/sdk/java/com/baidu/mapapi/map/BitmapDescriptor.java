// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon given by a drawable resource,
// loaded when the map view first draws it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
	final int resId;
	private Drawable drawable;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	Drawable getDrawable(Context context) {
		if (recycled) {
			return null;
		}
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resId, null);
		}
		return drawable;
	}

	public void recycle() {
		recycled = true;
		drawable = null;
	}
}
