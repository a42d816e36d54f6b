/*
 * Stores saved places in the address table. addNewAddress chooses between update and insert. Types
 * 1, 2 and 3 are kept to one row each and overwritten. Other places are matched by their exact
 * coordinate strings and get their count raised when saved again with the same type. Each read
 * method closes its cursor and the database before returning.
 */
package com.elnevan.android.taxi.passenger.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnevan.android.taxi.passenger.db.DbBaseDao;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressDao extends DbBaseDao {

	private static final String TABLE_NAME = "address";

	/**
	 * Order matters: the cursor mapping reads by position, so id is index 0 and count is index 6.
	 */
	private String[] columns = new String[] { "id", "name", "addr", "lati",
			"loni", "type", "count" };

	public AddressDao(Context context) {
		super(context, TABLE_NAME);
	}

	/**
	 * 添加常去地址到本地
	 * 
	 * @param addrInfo
	 * @return 行号
	 */
	public long addNewAddress(AddressInfo addrInfo) {
		// Example: saving a type-2 place while a type-2 row with id 7 exists copies id 7 onto the
		// argument. That row is then rewritten with the new name, coordinates and the argument's
		// count.
		if (addrInfo.getType() == 2 || addrInfo.getType() == 1
				|| addrInfo.getType() == 3) {
			AddressInfo info = getAddrInfoByType(addrInfo.getType());
			if (info != null) {
				addrInfo.setId(info.getId());
				return updateAddressInfoById(addrInfo);
			}
		} else {
			AddressInfo addInfo = getAddrInfoByLatLng(addrInfo.getLati(),
					addrInfo.getLongi());
			if (addInfo != null) {

				// A row at the same coordinates but with a different type falls through to insert,
				// which gives that spot a second row.
				if (addrInfo.getType() == addInfo.getType()) {
					// The stored row, not the argument, is written back, so its name and address
					// are kept; a count of 4 becomes 5.
					addInfo.setCount(addInfo.getCount() + 1);
					// update
					return updateAddressInfoById(addInfo);
				}
			}
		}
		ContentValues values = getContentValuesByAddrInfo(addrInfo);
		return insert(null, values);
	}

	/**
	 * 根据id更新地址信息
	 * 
	 * @param addrInfo
	 *            地址（不能为空）
	 * @return
	 */
	public int updateAddressInfoById(AddressInfo addrInfo) {
		ContentValues values = getContentValuesByAddrInfo(addrInfo);
		// Returns the number of rows changed: 0 when no row has that id, or -1 if the database was
		// not open.
		return update(values, "id=?", new String[] { addrInfo.getId() });
	}

	/**
	 * 获取指定类型的地址列表(按次数降序)
	 * 
	 * @param type
	 * @return
	 */
	public List<AddressInfo> getAddrListByType(int type) {
		List<AddressInfo> infos = new ArrayList<AddressInfo>();
		// Highest count first, so the most often saved places of that type lead the list.
		Cursor cursor = query(columns, "type=?", new String[] { type + "" },
				"count desc");
		while (cursor.moveToNext()) {
			AddressInfo info = getAddrInfoByCursor(cursor);
			infos.add(info);
		}
		cursor.close();
		closeDb();
		return infos;
	}

	/**
	 * 根据经纬度获取地址(可能查出多个记录，这里只取第一个)
	 * 
	 * @param latStr
	 * @param lniStr
	 * @return
	 */
	public AddressInfo getAddrInfoByLatLng(String latStr, String lniStr) {
		AddressInfo info = null;
		Cursor cursor = query(columns, "lati=? and loni=?", new String[] {
				latStr, lniStr }, null);
		if (cursor.moveToNext()) {
			info = getAddrInfoByCursor(cursor);
			// getAddrInfoByCursor skips count, so it is read here from index 6. Items from
			// getAddrListByType are built without it.
			info.setCount(cursor.getInt(6));
		}
		cursor.close();
		closeDb();
		return info;
	}

	/**
	 * 根据类型获取地址(可能查出多个记录，这里只取第一个)
	 * 
	 * @param type
	 * @return
	 */
	public AddressInfo getAddrInfoByType(int type) {
		AddressInfo info = null;
		Cursor cursor = query(columns, "type=?", new String[] { type + "" },
				null);
		if (cursor.moveToNext()) {
			info = getAddrInfoByCursor(cursor);
			info.setCount(cursor.getInt(6));
		}
		cursor.close();
		closeDb();
		return info;
	}

	// ---------------- Utils ----------------

	private AddressInfo getAddrInfoByCursor(Cursor cursor) {
		AddressInfo addrInfo = new AddressInfo();

		addrInfo.setId(cursor.getString(0));
		addrInfo.setName(cursor.getString(1));
		addrInfo.setAddr(cursor.getString(2));
		addrInfo.setLati(cursor.getString(3));
		addrInfo.setLongi(cursor.getString(4));
		addrInfo.setType(cursor.getInt(5));
		return addrInfo;
	}

	private ContentValues getContentValuesByAddrInfo(AddressInfo addrInfo) {
		ContentValues values = new ContentValues();

		// id is not written. Inserts get a new id.
		values.put("name", addrInfo.getName());
		values.put("addr", addrInfo.getAddr());
		values.put("lati", addrInfo.getLati());
		values.put("loni", addrInfo.getLongi());
		values.put("type", addrInfo.getType());
		values.put("count", addrInfo.getCount());
		return values;
	}
}
