/*
 * Adds a search icon in the left compound-drawable slot once, at construction, sized to the text.
 */
package com.elnevan.android.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/** A ClearEditText with a search (magnifier) icon at its left, for the place search fields. */
public class ClearEditTextAddSearchSign extends ClearEditText {

	public ClearEditTextAddSearchSign(Context context) {
		super(context);
		addSearchSign();
	}

	public ClearEditTextAddSearchSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		addSearchSign();
	}

	public ClearEditTextAddSearchSign(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addSearchSign();
	}

	@SuppressWarnings("deprecation")
	private void addSearchSign() {
		Drawable[] ds = getCompoundDrawables();
		// An icon already in the left slot, for example one set in the layout, is kept.
		if (ds[0] == null) {
			Drawable search = getResources().getDrawable(android.R.drawable.ic_menu_search);
			// setCompoundDrawables draws with the bounds given, so the icon is made a square 1.2
			// times the text size: 20 px text gives a 24 px icon.
			int size = (int) (getTextSize() * 1.2f);
			search.setBounds(0, 0, size, size);
			// The top, right and bottom drawables are passed back unchanged.
			setCompoundDrawables(search, ds[1], ds[2], ds[3]);
		}
	}
}
