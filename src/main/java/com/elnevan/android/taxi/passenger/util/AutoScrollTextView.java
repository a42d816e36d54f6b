package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line text that scrolls from right to left without end (the home screen's text ad).
 * Call setText, then init(windowManager) and startScroll().
 */
public class AutoScrollTextView extends TextView {
	private static final float STEP = 2f;

	private float textLength;
	private float viewWidth;
	private float step;
	private float y;
	private boolean isStarting = false;
	private String text = "";
	private Paint paint;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** measures the current text; the text enters from the right edge of the screen */
	@SuppressWarnings("deprecation")
	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		}
		step = textLength;
		y = getTextSize() + getPaddingTop();
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.drawText(text, viewWidth + textLength - step, y, paint);
		if (!isStarting) {
			return;
		}
		step += STEP;
		if (step > viewWidth + textLength * 2) {
			step = textLength;
		}
		invalidate();
	}
}
