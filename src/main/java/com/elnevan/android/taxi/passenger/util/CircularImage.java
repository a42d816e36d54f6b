/*
 * Clips the normal ImageView drawing to a circle centred in the view with a radius of half the
 * smaller side; e.g. a 100x80 view shows a circle of radius 40.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside the largest circle that fits it (round avatars). */
public class CircularImage extends ImageView {
	private final Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// save and restore keep the circular clip from affecting anything drawn on this canvas
		// after the image.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
