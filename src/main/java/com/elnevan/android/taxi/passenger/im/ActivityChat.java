/*
 * Rebuilds the conversation list from the local SQLite store on every resume and every update
 * broadcast. The same list object is cleared, refilled and then signalled to the adapter. Rows are
 * string maps: loadChatList writes keys that the item click reads to start a chat, so the two sets
 * of keys must stay in step. myApp.currentActivity names this screen only between onResume and
 * onPause.
 */
package com.elnevan.android.taxi.passenger.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.MyBaseActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息（会话列表）：本机保存的聊天记录按联系人归并，每人一行显示最后一条消息和未读条数
 * (AdapterChatList)。点一行进入与该联系人的聊天页 ActivityFormClient。
 * 新消息通知（ServiceIm、TaskDownloadVoice）打开本页；本页在前台时，ServiceIm 只响铃并发
 * update_chat_list 广播，本页收到后重新加载列表。
 */
public class ActivityChat extends MyBaseActivity implements Constant {

	private MyApp myApp;
	private Button btnReturn;
	private TextView tvTitle;
	private TextView tvEmpty;
	private ListView listView;
	/**
	 * loadChatList clears and refills this same object, then calls notifyDataSetChanged on the
	 * adapter it was handed to.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private AdapterChatList adapter;
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		myApp = (MyApp) getApplication();

		btnReturn = (Button) findViewById(R.id.btn);
		tvTitle = (TextView) findViewById(R.id.title);
		tvEmpty = (TextView) findViewById(R.id.tvLoading);
		listView = (ListView) findViewById(R.id.listview);

		tvTitle.setText("消息");
		adapter = new AdapterChatList(this, list, listView);
		listView.setAdapter(adapter);
		setListeners();

		// Registered from onCreate to onDestroy, so a broadcast arriving while the screen is
		// paused still reloads the list.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadChatList();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_CHAT_LIST);
		registerReceiver(receiver, filter);
	}

	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = list.get(position);
				// Gender "1" picks the male drawable; any other value picks the female one.
				// loadChatList defaults gender to "1".
				if ("1".equals(map.get("gender"))) {
					myApp.setDrawableInComing(getResources().getDrawable(R.drawable.male));
				} else {
					myApp.setDrawableInComing(getResources().getDrawable(R.drawable.female));
				}
				Intent intent = new Intent(ActivityChat.this, ActivityFormClient.class);
				intent.putExtra("THE_OTHER_USER_NICKNAME", map.get("nickname"));
				// The own chat id is element 1 of getAccount() with "p" appended.
				intent.putExtra("USERID", myApp.getAccount()[1] + "p");
				intent.putExtra("THE_OTHER_USER_USERNAME", map.get("phone_num"));
				intent.putExtra("THE_OTHER_USER_USERTYPE", map.get("user_type"));
				// loadChatList always sets user_id to digits, either a contact_user id or "0", so
				// parseInt gets a number.
				intent.putExtra("THE_OTHER_USER_USERID", Integer.parseInt(map.get("user_id")));
				startActivity(intent);
			}
		});
	}

	/**
	 * 从本地数据库读出会话列表：每个联系人（电话+用户类型）一行，取最新一条消息，
	 * 未读条数为该联系人 unread="1" 的消息数；昵称、性别、头像取自 contact_user。
	 */
	private void loadChatList() {
		// Emptied first, so after a failure the screen shows only the rows built before it, or the
		// empty text.
		list.clear();
		// Groups messages by phone plus user type, so one phone under two user types gives two
		// rows. The maps here are the same objects as in list, so counting unread messages updates
		// the row already added.
		HashMap<String, HashMap<String, String>> byContact = new HashMap<String, HashMap<String, String>>();
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(this, DB_NAME, DB_VERSION_NUM);
			db = dbHelper.getReadableDatabase();
			// Reads only this passenger's messages, newest id first. That order is what makes the
			// first row met per contact its latest message.
			cursor = db.query("local_msg",
					new String[] { TABLE_COL.USER_ID, TABLE_COL.USER_TYPE, TABLE_COL.MSG_TYPE,
							TABLE_COL.MSG_CONTENT, TABLE_COL.UNREAD, TABLE_COL.TIME },
					TABLE_COL.MY_USER_ID + "=?", new String[] { myApp.getPassengerId() + "" },
					null, null, TABLE_COL.ID + " desc");
			while (cursor.moveToNext()) {
				String phone = cursor.getString(0);
				String userType = cursor.getString(1);
				// For example, phone "123" with user type "1" gives key "123,1".
				String key = phone + "," + userType;
				HashMap<String, String> map = byContact.get(key);
				if (map == null) {
					// 按 id 倒序，第一条即最新的消息
					map = new HashMap<String, String>();
					map.put("phone_num", phone);
					map.put("user_type", userType);
					map.put("msg_type", cursor.getString(2));
					map.put("msg_content", cursor.getString(3));
					map.put("time", cursor.getString(5));
					map.put("new_msg_num", "0");
					byContact.put(key, map);
					list.add(map);
				}
				// Every row of the contact counts, including the first. For example, unread flags
				// "1", "0", "1" give new_msg_num "2".
				if ("1".equals(cursor.getString(4))) {
					map.put("new_msg_num", String.valueOf(Integer.parseInt(map.get("new_msg_num")) + 1));
				}
			}
			// Nulled before the loop reuses the variable, so finally never closes a cursor twice.
			cursor.close();
			cursor = null;

			// Defaults come first, so a contact with no contact_user row still shows its phone as
			// nickname, gender "1", user_id "0" and an empty image type.
			for (HashMap<String, String> map : list) {
				map.put("user_id", "0");
				map.put("nickname", map.get("phone_num"));
				map.put("gender", "1");
				map.put("image_type", "");
				// One query per contact row, all on the same open database.
				cursor = db.query(TABLE_USER_NAME,
						new String[] { TABLE_USER_COL.USER_ID, TABLE_USER_COL.NICKNAME,
								TABLE_USER_COL.USER_GENDER, TABLE_USER_COL.USER_IMAGE_TYPE },
						TABLE_USER_COL.USER_PHONE_NUM + "=? and " + TABLE_USER_COL.USER_TYPE + "=?",
						new String[] { map.get("phone_num"), map.get("user_type") }, null, null, null);
				if (cursor.moveToFirst()) {
					// Only non-null columns replace the defaults, but user_id is always replaced
					// when a row matches.
					map.put("user_id", String.valueOf(cursor.getInt(0)));
					if (cursor.getString(1) != null) {
						map.put("nickname", cursor.getString(1));
					}
					if (cursor.getString(2) != null) {
						map.put("gender", cursor.getString(2));
					}
					if (cursor.getString(3) != null) {
						map.put("image_type", cursor.getString(3));
					}
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			// A failure is only printed; the rows built so far remain and the screen still
			// refreshes below.
			e.printStackTrace();
		} finally {
			// A cursor is still set here only when an exception left it open.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		// Runs after finally, so the adapter and the empty text update even when reading failed.
		adapter.notifyDataSetChanged();
		if (list.size() > 0) {
			tvEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// ServiceIm 据此判断会话列表是否在前台
		myApp.currentActivity = ActivityChat.class.getName();
		myApp.clearNotification(1);
		// Runs after currentActivity is set. Messages stored while another screen was in front
		// appear now.
		loadChatList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// From here on ServiceIm no longer sees this list as in front.
		myApp.currentActivity = "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}
}
