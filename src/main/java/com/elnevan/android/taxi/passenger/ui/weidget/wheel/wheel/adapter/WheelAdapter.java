/*
 * Abstract data source for WheelView: subclasses supply the count, texts, values and the
 * value-to-index mapping, and the base class only holds one DataChangedListener and calls it from
 * notifyChanged.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.adapter;

/**
 * 滚轮数据。每一项有位置(index，0 到 getCount()-1)和值(value，getValue(index))；
 * WheelView 以值记录当前项。数据改变后调用 notifyChanged()。
 */
public abstract class WheelAdapter {

    /**
     * 数据改变的监听(WheelView 设置)
     */
    public interface DataChangedListener {
        void onDataChanged();
    }

    /**
     * Holds a single listener; setting another replaces it, and null detaches it.
     */
    private DataChangedListener dataChangedListener;

    public void setDataChangedListener(DataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public abstract int getCount();

    /**
     * 显示文字
     */
    public abstract String getItem(int index);

    public abstract int getValue(int index);

    public abstract int getStartValue();

    public abstract int getEndValue();

    public abstract int getInterval();

    public abstract int getValueIndex(int value);

    /**
     * 起始值：小于它的值不再显示
     */
    public abstract void setStartValue(int startValue);

    public void notifyChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }
}
