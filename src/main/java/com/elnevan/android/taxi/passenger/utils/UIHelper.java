/*
 * Builds CustomeDialog instances through its Builder, setting title, message, a confirm button and
 * a negative button with their listeners, then returns the dialog for the caller to show.
 */
package com.elnevan.android.taxi.passenger.utils;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.elnevan.android.taxi.passenger.ui.weidget.CustomeDialog;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeDialog.Builder;

public class UIHelper {

	public static CustomeDialog getCustomeDialog(Context context,
			String title, String msg, String postTxt, String negX,
			OnClickListener postListener, OnClickListener negListener) {

		Builder builder = new Builder(context);

		CustomeDialog dialog = builder.setTitle(title).setMessage(msg)
				.setPostButton(postTxt, postListener)
				.setNegativeButton(negX, negListener).create();

		return dialog;

	}

	/**
	 * Same as getCustomeDialog with a fixed prompt title and confirm and cancel labels.
	 */
	public static CustomeDialog getAlertDialog(Context context, String msg,
			OnClickListener postListener, OnClickListener negListener) {

		Builder builder = new Builder(context);

		CustomeDialog dialog = builder.setTitle("提示").setMessage(msg)
				.setPostButton("确认", postListener)
				.setNegativeButton("取消", negListener).create();

		return dialog;

	}

}
