// Stand-in for com.ant.liao.GifView: a view showing the drawable resource given to setGifImage,
// fitted into the view and centred. An animatable drawable (an animation-list, an animated image)
// is started.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
	private Drawable image;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A GIF resource loads here as a still, non-Animatable drawable, so only its first frame
	 * shows, unlike the com.ant.liao GifView, which decodes and plays every frame itself.
	 */
	public void setGifImage(int resId) {
		if (image != null) {
			image.setCallback(null);
		}
		image = getResources().getDrawable(resId, null);
		image.setCallback(this);
		if (image instanceof Animatable) {
			((Animatable) image).start();
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == image || super.verifyDrawable(who);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = image != null ? Math.max(0, image.getIntrinsicWidth()) : 0;
		int h = image != null ? Math.max(0, image.getIntrinsicHeight()) : 0;
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image == null) {
			return;
		}
		int availW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availH = getHeight() - getPaddingTop() - getPaddingBottom();
		int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : availW;
		int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : availH;
		float scale = (w > 0 && h > 0) ? Math.min(1f, Math.min((float) availW / w, (float) availH / h)) : 1f;
		int dw = Math.round(w * scale);
		int dh = Math.round(h * scale);
		int left = getPaddingLeft() + (availW - dw) / 2;
		int top = getPaddingTop() + (availH - dh) / 2;
		image.setBounds(left, top, left + dw, top + dh);
		image.draw(canvas);
	}
}
