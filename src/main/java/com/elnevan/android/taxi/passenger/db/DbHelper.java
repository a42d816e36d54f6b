/*
 * Defines the local SQLite database: its file name, its schema version, and the four tables
 * created on first use (saved addresses, the cached user profile, pending orders, and a stat table
 * of timed money items). Android calls onCreate only when the database file does not yet exist.
 * Because onUpgrade is empty, raising DB_VERSION runs no migration and leaves the existing tables
 * as they are.
 */
package com.elnevan.android.taxi.passenger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "rrcx";
	private static final int DB_VERSION = 1;

	public DbHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// count starts at 0 and is raised by AddressDao when the same spot is saved again. lati
		// and loni are text, so lookups compare exact strings.
		String sql = "create table address(user_id varchar(30),"
				+ "id integer primary key autoincrement," + "name varchar(50),"
				+ "addr varchar(60)," + "lati varchar(20)," + "loni varchar(20),"
				+ "type integer,"+ "count integer default 0"+")";
		db.execSQL(sql);
		
		String user="create table user(id varchar(50) primary key,"
				+ "name varchar(30),"+"sex integer,"+"age integer,"+"phone varchar(20),"+
				"addr varchar(20),"+"wallect_balance varchar(20),"+"jindou integer"+")";
		db.execSQL(user);
		
		// serno is the key, so inserting an order number that is already present fails instead of
		// adding a second row.
		String orderm="create table orderm(user_id varchar(30),"+"serno varchar(20) primary key,"
				+"order_status integer"+")";
		db.execSQL(orderm);
		
		String stat="create table stat(_id integer primary key autoincrement,"
				+ "time varchar(20),"+"item varchar(50),"+"type integer,"+"money double"+")";
		db.execSQL(stat);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
