/*
 * Adds the same spacing around every RecyclerView item, given in dp and converted to pixels with
 * the screen density each time offsets are requested.
 */
package com.elnevan.android.taxi.passenger.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项四周的间隔(dp)：左、右、上、下
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, right, top, bottom;

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // dp are converted to pixels with +0.5 rounding, e.g. 10 dp at density 1.5 gives 15 px and
        // 3 dp gives 5 px; Rect.set takes left, top, right, bottom, unlike the constructor's left,
        // right, top, bottom order.
        outRect.set((int) (left * density + 0.5f), (int) (top * density + 0.5f),
                (int) (right * density + 0.5f), (int) (bottom * density + 0.5f));
    }
}
