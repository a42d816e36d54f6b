package com.elnevan.android.taxi.passenger.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Puts a loaded image into an ImageView (keeps the view's current image when loading failed). */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {
	private ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		}
	}
}
