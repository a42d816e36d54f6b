package com.elnevan.android.taxi.passenger.custom_views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older screens' text field with a clear button: the same widget as the newer
 * ui.weidget.ClearEditText (the button shows while focused and not empty; a tap empties it).
 */
public class ClearEditText extends com.elnevan.android.taxi.passenger.ui.weidget.ClearEditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
