/*
 * Shared base for table-specific DAOs: each instance binds one table name and works through a
 * process-wide DatabaseManager, which the first DAO built creates from a DbHelper. insert, update
 * and del each pair one openDatabase with one closeDatabase around a single statement, and return
 * -1 when the handle is not open. query leaves its open unmatched so that the returned cursor
 * stays usable. Its callers must close the cursor and then call closeDb.
 */
package com.elnevan.android.taxi.passenger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivarex.utils.data.DatabaseManager;

public class DbBaseDao {

	private SQLiteDatabase db;
	protected Context context;
	protected String tableName;
	private DatabaseManager manger;
	
	public DbBaseDao(Context context,String tableName) {
		this.tableName = tableName;
		this.context = context;
		initDbManger(context);
	}

	private void initDbManger(Context context) {

		// Only the first DAO constructed initialises the manager, so the helper uses that DAO's
		// context; later DAOs reuse it.
		if (!DatabaseManager.isInit()) {
			DbHelper dbHelper = new DbHelper(context);
			DatabaseManager.initializeInstance(dbHelper);
		}

		this.manger = DatabaseManager.getInstance();

	}

	protected long insert(String nullColumnHack, ContentValues values) {

		// -1 is also what SQLiteDatabase.insert returns on failure, so callers see one error value
		// either way.
		long result = -1L;
		this.db = this.manger.openDatabase();

		if (db.isOpen()) {
			result = db.insert(tableName, nullColumnHack, values);
		}
		closeDb();

		return result;
	}

	protected int update(ContentValues values, String whereClause,String[] whereArgs) {

		int result = -1;
		this.db = this.manger.openDatabase();

		if (db.isOpen()) {
			result = db.update(tableName, values, whereClause, whereArgs);
		}
		closeDb();
		return result;

	}

	protected int del(String whereClause, String[] whereArgs) {

		int result = -1;
		this.db = this.manger.openDatabase();
		if (db.isOpen()) {
			result = db.delete(tableName, whereClause, whereArgs);
		}
		closeDb();
		return result;
	}

	/**
	 * The database is not closed here, because the cursor still reads from it. Each caller closes
	 * the cursor and then calls closeDb to balance this open.
	 */
	protected Cursor query(String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		
		this.db = this.manger.openDatabase();
		Cursor result = db.query(tableName, columns, selection, selectionArgs,
				null, null, sortOrder);
		return result;
	}

	public void closeDb() {

		this.manger.closeDatabase();
	}

}
