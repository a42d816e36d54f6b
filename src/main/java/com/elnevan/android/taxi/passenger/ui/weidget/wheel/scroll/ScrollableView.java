/*
 * Turns vertical touch drags and flings into a stream of pixel deltas for a subclass. onTouchEvent
 * passes each MOVE delta to onScrollBy. On a fast UP it starts a Scroller fling, which
 * computeScroll replays frame by frame as further onScrollBy deltas. A slow release, a cancel or
 * the end of a fling each go through finishScroll, which calls onScrollFinished and then the
 * ScrollListener. lastY and lastFlingY keep the previous position so only differences are passed
 * on, and flinging tells computeScroll whether it has work.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 可上下拖动(含惯性滑动)的 View。内容移动时调用 onScrollBy(dy)，停止时调用 onScrollFinished()，
 * 然后通知 ScrollListener.onScrollEnd。
 */
public abstract class ScrollableView extends View {

    public interface ScrollListener {
        void onScrollEnd(View view);
    }

    private ScrollListener scrollListener;
    private Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled at its UP or CANCEL, so it is null
     * between gestures.
     */
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int lastY;
    /**
     * Scroller position already handed to onScrollBy during a fling; reset to 0 because every
     * fling here starts at y 0.
     */
    private int lastFlingY;
    private boolean flinging;

    public ScrollableView(Context context) {
        super(context);
        init(context);
    }

    public ScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 内容移动 dy 像素(正数向下)
     */
    protected abstract void onScrollBy(int dy);

    /**
     * 滚动停止(对齐位置)
     */
    protected abstract void onScrollFinished();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling stops it at once without calling finishScroll, so the
                // snap waits until this new gesture, or the fling it starts, has ended.
                if (flinging) {
                    scroller.forceFinished(true);
                    flinging = false;
                }
                lastY = (int) event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away from this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                // Delta since the previous event, positive when the finger moves down; e.g. lastY
                // 120 and y 135 give onScrollBy(15).
                onScrollBy(y - lastY);
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the platform maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A CANCEL never flings, however fast it was.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocityY) > minFlingVelocity) {
                    lastFlingY = 0;
                    // Starts at 0 with very wide bounds, so the fling's own deceleration ends it;
                    // the subclass clamps the content itself.
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -100000, 100000);
                    flinging = true;
                    invalidate();
                } else {
                    finishScroll();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!flinging) {
            return;
        }
        // computeScrollOffset returns false once the fling has run out, and that case ends the
        // scroll through finishScroll.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            onScrollBy(y - lastFlingY);
            lastFlingY = y;
            invalidate();
        } else {
            flinging = false;
            finishScroll();
        }
    }

    /**
     * The subclass snaps first and the view then redraws, so the listener is called with the
     * settled state.
     */
    private void finishScroll() {
        onScrollFinished();
        invalidate();
        if (scrollListener != null) {
            scrollListener.onScrollEnd(this);
        }
    }
}
