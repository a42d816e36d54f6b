/*
 * Generates items arithmetically instead of storing them: item i has value start + i*interval and
 * text value+unit, and getValueIndex inverts this by integer division. Only the start can change
 * after construction, and changing it changes the count and every item's value.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.adapter;

/**
 * 数字滚轮：从 start 到 end(含)，步长 interval，显示为 数字+unit
 */
public class NumberWheelAdapter extends WheelAdapter {

    private int startValue;
    private final int endValue;
    private final int interval;
    private final String unit;

    public NumberWheelAdapter(int startValue, int endValue, int interval, String unit) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interval = interval;
        this.unit = unit == null ? "" : unit;
    }

    @Override
    public int getCount() {
        if (endValue < startValue) {
            return 0;
        }
        // E.g. start 0, end 59, interval 5: 59/5 = 11, plus 1 gives 12 items, and the last value
        // is 55.
        return (endValue - startValue) / interval + 1;
    }

    @Override
    public String getItem(int index) {
        return getValue(index) + unit;
    }

    @Override
    public int getValue(int index) {
        return startValue + index * interval;
    }

    @Override
    public int getStartValue() {
        return startValue;
    }

    @Override
    public int getEndValue() {
        return endValue;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public int getValueIndex(int value) {
        // Rounds toward zero, so a value between two items maps to the lower one.
        return (value - startValue) / interval;
    }

    @Override
    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }
}
