/*
 * Deletes one row from the history-order table by _id on a worker thread, using its own
 * DatabaseHelper. The thread always reports OK or ERROR to the handler, and the page then finishes
 * with that code.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.im.DatabaseHelper;
import com.elnevan.android.taxi.passenger.util.Constant;

/**
 * 删除本地招车记录（history_order 表）中的一条，记录的 _id 由 Intent 参数 "order_del_id" 给出。
 * 返回码：701 = 已删除，703 = 删除失败。
 */
public class ActivityHisoryOrderDeleting extends MyBaseActivity implements Constant, Handler.Callback {

	private Handler handler;
	private int orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hisory_order_deleting);
		handler = new Handler(this);

		// If the extra is missing, the id is 0, which matches no row unless a row has _id 0.
		orderId = getIntent().getIntExtra(ORDER_DEL_ID, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as ERROR, so both an exception and a delete that removes nothing report
				// failure.
				int what = RESULT.ERROR;
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = new DatabaseHelper(ActivityHisoryOrderDeleting.this, DB_NAME, DB_VERSION_NUM);
					db = dbHelper.getWritableDatabase();
					int count = db.delete(TABLE_HISTORY_ORDER, TABLE_HISTORY_ORDER_COL.ID + "=?",
							new String[] { String.valueOf(orderId) });
					// delete returns the number of rows removed; 0 means no row had that id.
					if (count > 0) {
						what = RESULT.OK;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The database is closed before the helper that opened it, and each is closed
					// only if it was actually created.
					if (db != null) {
						db.close();
					}
					if (dbHelper != null) {
						dbHelper.close();
					}
					// Sent from finally, so the page finishes even when opening the database
					// throws.
					handler.sendEmptyMessage(what);
				}
			}
		}).start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		setResult(msg.what);
		finish();
		return false;
	}
}
