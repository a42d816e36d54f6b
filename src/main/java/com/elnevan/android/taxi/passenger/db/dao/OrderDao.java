/*
 * Tracks order serial numbers in the orderm table while ModuleUtils.isOrderFinish reports their
 * status as unfinished. addNewOrder stores only unfinished orders, and a status update reporting a
 * finished order deletes the row instead of updating it. getOrderList returns the stored serial
 * numbers without a sort order. user_id is not written by this class.
 */
package com.elnevan.android.taxi.passenger.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnevan.android.taxi.passenger.db.DbBaseDao;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;

import java.util.ArrayList;

public class OrderDao extends DbBaseDao {

	public OrderDao(Context context) {
		super(context, "orderm");

	}

	public void addNewOrder(String order_sn, int order_status) {
		if (!ModuleUtils.isOrderFinish(order_status)) {
			ContentValues values = new ContentValues();
			values.put("serno", order_sn);
			values.put("order_status", order_status);
			insert(null, values);
		}
	}

	public void delOrder(String order_sn) {
		del("serno=?", new String[] { order_sn });
	}

	public void upOrderStatus(String order_sn, int order_status) {

		if (ModuleUtils.isOrderFinish(order_status)) {
			delOrder(order_sn);
		} else {
			ContentValues values = new ContentValues();
			values.put("order_status", order_status);
			// Updating a serial number that is not stored changes no rows; this method does not
			// insert it.
			update(values, "serno=?", new String[] { order_sn });
		}

	}

	public ArrayList<String> getOrderList() {
		ArrayList<String> results = null;
		Cursor cursor = query(new String[]{"serno"},null, null,null);
		// The result is always a list, which is empty when there are no rows or the cursor is
		// null.
		results = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				results.add(cursor.getString(0));
			}
			cursor.close();
		}
		return results;
	}
}
