// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding a menu layout behind
// the content. attachToActivity(activity, SLIDING_CONTENT) moves the activity's content view
// into it. showMenu() shows the menu and slides the content right, leaving the behind offset of
// it in view; showContent() hides the menu again. A touch on the visible content strip while the
// menu is open closes it. The open and closed listeners are called on each change.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setMenu(int layoutRes) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		menuFrame.setPadding(0, 0, behindOffset, 0);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
		if (content != null) {
			contentParent.removeView(content);
			contentFrame.addView(content);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		contentFrame.setTranslationX(Math.max(0, getWidth() - behindOffset));
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		contentFrame.setTranslationX(0);
		menuFrame.setVisibility(View.INVISIBLE);
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.closedListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= contentFrame.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			showContent();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
