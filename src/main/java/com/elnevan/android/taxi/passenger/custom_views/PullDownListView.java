/*
 * Watches raw touches on its ListView to measure vertical drags, and its scroll state to spot the
 * last row, and turns these into onRefresh and onLoadMore calls on the listener. The refreshing
 * and loadingMore flags block a second call of the same kind until the matching complete method
 * clears them. downY holds the drag start between touch events. Touches are never consumed, so the
 * list scrolls normally during a pull.
 */
package com.elnevan.android.taxi.passenger.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView (mListView) with pull-to-refresh and load-more. Pulling down while the list is at
 * its top shows "正在刷新…" and calls onRefresh(); pulling up at the bottom, or with
 * setAutoLoadMore(true) just scrolling to the last row, calls onLoadMore() while setMore(true)
 * says there is more. The screen ends each with onRefreshComplete() / onLoadMoreComplete().
 */
public class PullDownListView extends LinearLayout implements AbsListView.OnScrollListener, View.OnTouchListener {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag distance, in pixels like MotionEvent coordinates, needed to trigger a refresh or a
	 * load-more.
	 */
	private static final int PULL_DISTANCE = 80;

	public ListView mListView;
	private TextView headerText;
	private TextView footerText;
	private OnRefreshListioner refreshListioner;
	/**
	 * Starts true, so load-more works until the screen says otherwise.
	 */
	private boolean hasMore = true;
	private boolean autoLoadMore = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * The y where the current drag began; -1 means no drag is under way.
	 */
	private float downY = -1;

	public PullDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 10, 0, 10);
		headerText.setVisibility(View.GONE);
		mListView = new ListView(context);
		// the pull-down header is the list's first row: item clicks count it (MyOrderHistoryListActivity)
		LinearLayout header = new LinearLayout(context);
		header.addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Passed as not selectable, so a tap on the header itself fires no item click.
		mListView.addHeaderView(header, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
		// Height 0 with weight 1 lets the list fill the space left above the footer.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, 10, 0, 10);
		footerText.setText("正在加载…");
		footerText.setVisibility(View.GONE);
		addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		this.refreshListioner = listener;
	}

	/** whether a further page can be loaded */
	public void setMore(boolean more) {
		this.hasMore = more;
	}

	/** load the next page as soon as the last row is shown */
	public void setAutoLoadMore(boolean auto) {
		this.autoLoadMore = auto;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footerText.setVisibility(View.GONE);
	}

	private void startRefresh() {
		// Does nothing while a refresh is already running or when no listener is set.
		if (refreshing || refreshListioner == null) {
			return;
		}
		refreshing = true;
		headerText.setText("正在刷新…");
		headerText.setVisibility(View.VISIBLE);
		refreshListioner.onRefresh();
	}

	private void startLoadMore() {
		// Load-more is skipped while one is running, after setMore(false), or when no listener is
		// set.
		if (loadingMore || !hasMore || refreshListioner == null) {
			return;
		}
		loadingMore = true;
		footerText.setVisibility(View.VISIBLE);
		refreshListioner.onLoadMore();
	}

	private boolean atTop() {
		// Position 0 is the header row, so the list is at its top when that row is visible and not
		// scrolled above the edge; a list with no children counts as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	private boolean atBottom() {
		int count = mListView.getCount();
		// The list is at its bottom when its last position is visible; zero rows counts as at the
		// bottom.
		return count == 0 || mListView.getLastVisiblePosition() == count - 1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If the down event was missed, the first move starts the drag.
			if (downY < 0) {
				downY = event.getY();
			}
			// This only shows a hint; the refresh itself waits for the finger to lift.
			if (!refreshing && atTop() && event.getY() - downY > PULL_DISTANCE) {
				headerText.setText("松开刷新");
				headerText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Down at y=100 and up at y=200 gives dy=100, more than 80, so a refresh starts if the
			// list is at its top. Up at y=0 gives -100 and loads more if the list is at its
			// bottom. With no recorded start, dy is 0 and nothing fires.
			float dy = downY < 0 ? 0 : event.getY() - downY;
			// Cleared before the checks, so the next gesture starts fresh.
			downY = -1;
			if (dy > PULL_DISTANCE && atTop()) {
				startRefresh();
			} else if (dy < -PULL_DISTANCE && atBottom()) {
				startLoadMore();
			} else if (!refreshing) {
				headerText.setVisibility(View.GONE);
			}
			break;
		}
		// Returning false lets the ListView handle the event too.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With auto load-more on, coming to rest at the bottom of a non-empty list loads the next
		// page without a pull.
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && mListView.getCount() > 0 && atBottom()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
