/*
 * Reports vertical swipes over a linear layout and takes the gesture from its children once the
 * finger has moved far enough. onInterceptTouchEvent stores the Y position of each press. On a
 * move of more than 15 pixels from that position, it tells the SlidingListener the direction and
 * intercepts the gesture.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * @descrip 自定义Layout 滑动控制
 */
public class CustomeLinearLayout extends LinearLayout {

    public CustomeLinearLayout(Context context) {
        super(context);
    }

    public CustomeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds -1 only until the first ACTION_DOWN. Each press resets it, so distance is measured
     * from where the current gesture began.
     */
    private int lastY = -1;
    private SlidingListener listener;
    public static final int TURN_TOP = 0;
    public static final int TURN_BOTTOM = 1;

    public void setListener(SlidingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) ev.getY();
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaY = ev.getY() - lastY;
            // Example: a press at y=100 and a move to y=120 give +20, so TURN_BOTTOM is reported
            // and true is returned. A move to y=110 stays under the threshold, and the children
            // keep the events. Once true is returned, the rest of the gesture goes to this
            // layout's onTouchEvent, so the listener is told at most once per gesture.
            if (Math.abs(deltaY) > 15) {
                if (listener != null) {
                    if (deltaY > 0) {
                        listener.silding(TURN_BOTTOM);
                    } else {
                        listener.silding(TURN_TOP);
                    }
                }
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public interface SlidingListener {
        void silding(int turnDirect);
    }
}
