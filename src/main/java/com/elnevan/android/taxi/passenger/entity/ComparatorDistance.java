/*
 * Orders Driver objects by ascending distance: for distances 300 and 1200, compare returns a
 * negative value, so 300 sorts first.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.util.Comparator;

/**
 * 
 * <p>
 * 位置相隔距离比较
 * </p>
 * 
 */

public class ComparatorDistance implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		Driver b1 = (Driver) lhs;
		Driver b2 = (Driver) rhs;
		int flag = b1.getDistanceDouble().compareTo(b2.getDistanceDouble());
		return flag;
	}

}
