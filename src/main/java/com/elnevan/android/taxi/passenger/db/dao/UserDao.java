/*
 * Caches user profiles in the user table, one row per id. upUser writes every profile field and
 * picks update or insert by first looking up the id, so saving the same id twice still leaves one
 * row. getUserByID maps columns back by their position in the columns array.
 */
package com.elnevan.android.taxi.passenger.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnevan.android.taxi.passenger.db.DbBaseDao;
import com.elnevan.android.taxi.passenger.entity.User;

public class UserDao extends DbBaseDao {

	public UserDao(Context context) {
		super(context, TABLE_NAME);
	}

	private static final String TABLE_NAME = "user";

	private String[] columns = new String[] { "id", "name", "sex", "age",
			"phone", "addr", "wallect_balance", "jindou" };

	public long upUser(User info) {

		ContentValues values = new ContentValues();
		// The work number is the table key and also the lookup argument below.
		values.put("id", info.getWorkNo());
		values.put("name", info.getName());
		values.put("sex", info.getSex());
		values.put("age", info.getAge());
		values.put("phone", info.getPhone());
		values.put("addr", info.getPostAddress());
		values.put("wallect_balance", info.getRMBMoney());
		values.put("jindou", info.getCredits());
		// For an existing user this returns the number of updated rows; otherwise it returns the
		// new row id. Either way the result is -1 if the database was not open.
		User user = getUserByID(info.getWorkNo());
		if (user != null)// 修改数据库
			return update(values, "id=?", new String[] { info.getWorkNo() });
		else
			return insert(null, values);
	}

	public User getUserByID(String userID) {

		User user = null;
		Cursor cursor = query(columns, "id=?", new String[] { userID }, null);
		if (cursor.moveToNext()) {
			user = new User();
			user.setWorkNo(cursor.getString(0));
			user.setName(cursor.getString(1));
			user.setSex(cursor.getString(2));
			user.setAge(cursor.getString(3));
			user.setPhone(cursor.getString(4));
			// Index 5, addr, is not read. Indices follow the columns array, so 6 is
			// wallect_balance and 7 is jindou.
			user.setRMBMoney(cursor.getString(6));
			user.setCredits(cursor.getString(7));
		}
		cursor.close();
		return user;
	}

	/**
	 * Returns 1 for a stored id and 0 otherwise, since id is the key; it returns -1 if the
	 * database was not open.
	 */
	public int delUserByID(String id) {
		return del("id=?", new String[] { id });
	}
}
