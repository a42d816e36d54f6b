/*
 * Feeds a wheel widget from a string array through a window that starts at startNumber and ends at
 * the array length. Wheel positions map to array slots and integer values by adding startNumber.
 * setData resets the window to the whole array and calls notifyChanged so the wheel refreshes.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.adapter;

public class ArrayWheelAdapter3 extends WheelAdapter {

    // items
    String[] data;

    /** 滚轮显示的一共的个数，即endNumber-startNumber 。 */
    private int startNumber, endNumber;

    public void setData(String[] data) {
        this.data = data;
        startNumber = 0;
        endNumber = data.length;
        notifyChanged();
    }

    /**
     * Constructor
     *
     * @param data
     *            the items
     */
    public ArrayWheelAdapter3(String[] data) {
        this.data = data;
        startNumber = 0;
        endNumber = data.length;
    }

    @Override
    public int getCount() {
        return endNumber - startNumber;
    }

    @Override
    public String getItem(int index) {
        // The index is relative to the window, so with startNumber 2, index 0 returns data[2].
        return data[index + startNumber];
    }

    @Override
    public int getValue(int index) {
        int value = index + startNumber;
        return value;
    }

    @Override
    public int getStartValue() {
        return startNumber;
    }

    @Override
    public int getEndValue() {
        return endNumber;
    }

    @Override
    public int getInterval() {
        return 1;
    }

    @Override
    public int getValueIndex(int value) {
        int index = value - startNumber;
        return index;
    }

    @Override
    public void setStartValue(int stateValue) {
        // Only the start moves, so getCount shrinks to endNumber minus the new start, and no
        // change notification is sent.
        startNumber = stateValue;
    }
}
