/*
 * Callback pair fired when a view is shown or hidden.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.base;

public interface BaseViewListener {
	void onShow();
	void onHide();
}
