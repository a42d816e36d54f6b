/*
 * Wraps one writable SQLite database from DbHelper. Reads and writes go through it to the stat
 * table: insert, update and delete by id, and lookups by id or by a time range. The connection is
 * opened once in the constructor and shared by all methods until closeDB is called. After that, no
 * other method can be used on the same instance.
 */
package com.elnevan.android.taxi.passenger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnevan.android.taxi.passenger.entity.Driver;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DbHelper helper;
	/**
	 * Opened in the constructor and never reopened, so it stays valid only until closeDB.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add stat
	 * 
	 * @param stat
	 */
	public void add(Stat stat) {
		// The insert is committed only if setTransactionSuccessful is reached. endTransaction in
		// finally then commits it or rolls it back.
		db.beginTransaction(); // 开始事务
		try {
			// Values are matched to columns by position, with null passed for the first column.
			db.execSQL(
					"INSERT INTO stat VALUES(null, ?, ?, ?,?)",
					new Object[] { stat.getTime(), stat.getItem(),
							stat.getType(), stat.getMoney() });
			db.setTransactionSuccessful(); // 设置事务成功完成
			System.out.println("db_add>>>>>>>>>>>>>>>>>>>>>>sueecss");
		} catch (Exception e) {
			System.out.println("db_add>>>>>>>>>>>>>>>>>>>>>>error");
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * update stat
	 * 
	 * @param stat
	 */
	public void update(Stat stat) {
		ContentValues cv = new ContentValues();
		cv.put("time", stat.getTime());
		cv.put("item", stat.getItem());
		cv.put("type", stat.getType());
		cv.put("money", stat.getMoney());
		// All four columns of the row whose _id matches are overwritten. If no row matches,
		// nothing changes.
		db.update("stat", cv, "_id = ?",
				new String[] { stat.getId() + "" });
	}

	/**
	 * delete stat
	 * 
	 * @param stat
	 */
	public void deleteOldPerson(Stat stat) {
		db.delete("stat", "_id = ?",
				new String[] { stat.getId() + "" });
	}

	/**
	 * query stats within [beginDate, endDate), newest first
	 * 
	 * @param beginDate
	 * @param endDate
	 * @return List<Stat>
	 */
	public List<Stat> findByDate(String beginDate, String endDate) {
		List<Stat> stats = new ArrayList<Stat>();
		// The range is half-open: beginDate is included and endDate is not. Time values are
		// compared as stored, so they must sort in the same order as the moments they stand for.
		Cursor c = db
				.rawQuery(
						"select * from stat where time>=? and time<? order by time desc",
						new String[] { beginDate, endDate });
		while (c.moveToNext()) {
			Stat stat = new Stat();
			stat.setId(c.getInt(c.getColumnIndex("_id")));
			stat.setTime(c.getString(c.getColumnIndex("time")));
			stat.setItem(c.getString(c.getColumnIndex("item")));
			stat.setType(c.getInt(c.getColumnIndex("type")));
			stat.setMoney(c.getDouble(c.getColumnIndex("money")));
			stats.add(stat);
		}
		c.close();
		return stats;
	}

	/**
	 * query money sums grouped by time within [beginDate, endDate), return list
	 * 
	 * @param beginDate
	 * @param endDate
	 * @return List<Stat>
	 */
	public List<Stat> findByDateToTB(String beginDate, String endDate) {
		List<Stat> stats = new ArrayList<Stat>();
		// Each distinct time value becomes one row with its money total. The type comes from one
		// of the rows in that group, and no id is set.
		Cursor c = db
				.rawQuery(
						"select sum(money) as s_money,type,time from stat where time>=? and time<? group by time order by time desc",
						new String[] { beginDate, endDate });
		while (c.moveToNext()) {
			Stat stat = new Stat();
			stat.setTime(c.getString(c.getColumnIndex("time")));
			stat.setType(c.getInt(c.getColumnIndex("type")));
			stat.setMoney(c.getDouble(c.getColumnIndex("s_money")));
			stats.add(stat);
		}
		c.close();
		return stats;
	}

	/**
	 * 
	 * query stat by id
	 * 
	 * @param id
	 * @return Stat, or null if not found
	 */
	public Stat findById(String id) {
		Stat stat = null;
		Cursor c = db.rawQuery("select * from stat where _id=?",
				new String[] { id });
		// If more than one row matched, the last one read would win. If no row matches, the method
		// returns null.
		while (c.moveToNext()) {
			stat = new Stat();
			stat.setId(c.getInt(c.getColumnIndex("_id")));
			stat.setTime(c.getString(c.getColumnIndex("time")));
			stat.setItem(c.getString(c.getColumnIndex("item")));
			stat.setType(c.getInt(c.getColumnIndex("type")));
			stat.setMoney(c.getDouble(c.getColumnIndex("money")));
		}
		c.close();
		return stat;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
	
	public void saveDriver(Driver driver){
		
	}
	/**
	 * 查询收藏司机
	 */
	public List<Driver> searchMyDriver(){
		System.out.println("db_add1111111111111111111111");
		List<Driver> mydrivers=new ArrayList<Driver>();
			return mydrivers;
		}
	
}
