/*
 * A five-row picker on top of ScrollableView. Drag deltas arrive in onScrollBy, which moves a
 * pixel offset and steps the current item whenever the offset passes half a row, and onDraw paints
 * the rows around the current item shifted by that offset. The current item is stored as an
 * adapter value, not as an index, so getCurrentIndex maps it back and clamps it into range on
 * every use. Data changes, setCurrentValue and setStartValue all reset the offset and re-snap the
 * value through fixCurrentValue.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.elnevan.android.taxi.passenger.ui.weidget.wheel.scroll.ScrollableView;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.adapter.WheelAdapter;

/**
 * 滚轮选择控件：显示5项，中间一项为当前项。当前项以适配器的值(getValue)记录。
 * 拖动停止后通知 ScrollListener。
 */
public class WheelView extends ScrollableView {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentValue;
    /**
     * 拖动中的偏移(像素)，停止时归零
     */
    private int offset;
    private int itemHeight;
    private Paint textPaint;
    private Paint selectedPaint;
    private Paint linePaint;

    /**
     * Registered only on the current adapter; setAdapter detaches it from the previous one, so an
     * old adapter's notifyChanged no longer reaches this view.
     */
    private final WheelAdapter.DataChangedListener dataChangedListener = new WheelAdapter.DataChangedListener() {
        @Override
        public void onDataChanged() {
            offset = 0;
            fixCurrentValue();
            // requestLayout because the item texts, and so the measured width, may have changed.
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        // Row height is 2.2 times the 16sp text size; at a scaled density of 2 that is 32px text
        // and (int) 70.4 = 70px rows.
        itemHeight = (int) (textSize * 2.2f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint = new Paint(textPaint);
        selectedPaint.setColor(Color.BLACK);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setDataChangedListener(null);
        }
        this.adapter = adapter;
        offset = 0;
        if (adapter != null) {
            adapter.setDataChangedListener(dataChangedListener);
            // The first item becomes current; an empty adapter leaves the value at 0.
            currentValue = adapter.getCount() > 0 ? adapter.getValue(0) : 0;
        }
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        currentValue = value;
        offset = 0;
        fixCurrentValue();
        invalidate();
    }

    /**
     * 设置适配器的起始值，当前值小于它时移到第一项
     */
    public void setStartValue(int startValue) {
        // Needs an adapter to be set. E.g. with values from 0 in steps of 5 and current value 10,
        // a new start of 20 gives index (10-20)/5 = -2, which is clamped to 0, so the current
        // value becomes 20.
        adapter.setStartValue(startValue);
        offset = 0;
        fixCurrentValue();
        invalidate();
    }

    /**
     * 当前项的显示文字
     */
    public String getCurrentItemString() {
        if (adapter == null || adapter.getCount() == 0) {
            return "";
        }
        return adapter.getItem(getCurrentIndex());
    }

    private int getCurrentIndex() {
        // Example with start 0, interval 5 and 12 items: value 17 gives index 3 by integer
        // division, and value 100 gives 20, which is clamped to 11.
        int index = adapter.getValueIndex(currentValue);
        if (index >= adapter.getCount()) {
            index = adapter.getCount() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    private void fixCurrentValue() {
        if (adapter != null && adapter.getCount() > 0) {
            // Snaps the value onto a real item; in the example above 17 becomes 15.
            currentValue = adapter.getValue(getCurrentIndex());
        }
    }

    @Override
    protected void onScrollBy(int dy) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        int index = getCurrentIndex();
        offset += dy;
        // Each loop steps one row while the offset is more than half a row out. With itemHeight 70
        // and offset 0, a drag of +80 gives offset 80, so the index drops by one and the offset
        // becomes 10. A downward drag shows earlier items, which is why a positive offset lowers
        // the index.
        while (offset > itemHeight / 2 && index > 0) {
            index--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && index < count - 1) {
            index++;
            offset += itemHeight;
        }
        // At the first or last item the offset cannot pull past the end, so the wheel stops at its
        // limits.
        if ((index == 0 && offset > 0) || (index == count - 1 && offset < 0)) {
            offset = 0;
        }
        // The new index is stored back as a value, which getCurrentIndex maps to the same index on
        // the next call.
        currentValue = adapter.getValue(index);
    }

    @Override
    protected void onScrollFinished() {
        // Dropping the offset snaps the wheel onto the current item's row.
        offset = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                maxWidth = Math.max(maxWidth, selectedPaint.measureText(adapter.getItem(i)));
            }
        }
        // The width fits the widest item in the selected paint plus one row height of margin, and
        // the height is five rows plus padding; resolveSize then bounds both by the parent's
        // specs.
        int width = (int) maxWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        // The two lines frame the middle row, which holds the current item.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int index = getCurrentIndex();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // For ordinary fonts ascent is negative and larger than descent, so this is negative;
        // subtracting it moves the baseline down by half the glyph height, which centres the text
        // on the row's centre line.
        float textOffset = (fm.ascent + fm.descent) / 2;
        // half is 3, so rows -3 to 3 are drawn: the five visible rows plus one above and one
        // below, which slide in while the offset is not zero.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int itemIndex = index + i;
            if (itemIndex < 0 || itemIndex >= adapter.getCount()) {
                continue;
            }
            // Row i sits i rows from the centre, shifted by the drag offset.
            float y = centerY + i * itemHeight + offset - textOffset;
            canvas.drawText(adapter.getItem(itemIndex), getWidth() / 2f, y, i == 0 ? selectedPaint : textPaint);
        }
    }
}
