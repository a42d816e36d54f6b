/*
 * Shows a paged history of the chat with one other user, read from the local_msg SQLite table and
 * filtered by that user's name and type plus the current passenger id. onCreate counts the
 * matching rows in queryTotalRecordNum, which sets totalPageNum and starts on the last page;
 * showMessage then loads that page into listMsg, which AdapterMsg renders. The previous/next
 * buttons and the page-number field change currentPageNum, reload the page and update which
 * buttons are enabled. Clearing runs on a worker thread that deletes voice files and rows, then
 * posts REFRESH_DATA or CLEAR_ERROR to the handler, which handles it on the main thread.
 */
package com.elnevan.android.taxi.passenger.im;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.MyBaseActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.LogUtil;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityMsgRecord extends MyBaseActivity implements Constant,
		Handler.Callback {
	private static final String LOGTAG = LogUtil.makeLogTag(ActivityMsgRecord.class);
	private static final int REFRESH_DATA = 103;
	private static final int CLEAR_ERROR = 104;
	/**
	 * Rows per page, used both for the LIMIT offset in showMessage and for the page count in
	 * queryTotalRecordNum, so the two stay in step; for example, 100 rows give 3 pages and the
	 * last page starts at offset 86.
	 */
	private static final int NUM_PER_PAGE = 43; 
	private List<Msg> listMsg = new ArrayList<Msg>();
	private AdapterMsg adapter;
	private ListView listview;
	private Button btnReturn, btnRecord, btnPre, btnNext;
	private TextView tvTitle, tvTotalPageNum;
	/**
	 * Released and set to null in onPause, when canPlay also turns false; onResume sets canPlay
	 * back to true.
	 */
	public MediaPlayer mp;
	private EditText etCurrentPageNum;
	private MyApp myApp;
	private String nickName;
	private String pUSERID;
	/**
	 * 1-based page index; queryTotalRecordNum sets it to the last page.
	 */
	private int currentPageNum = 0;
	private int totalRecordNum = 0;
	private int totalPageNum = 0;

	private Drawable drawableInComing;
	private Drawable drawableOutGoing;
	private String userName, userType, userType2;
	private int THE_OTHER_USER_USERID;
	private Handler handler;
	private ProgressDialog dialog = null;
	
	public boolean canPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_record);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		this.findViews();
		nickName = getIntent().getStringExtra("THE_OTHER_USER_NICKNAME");
		pUSERID = getIntent().getStringExtra("USERID");
		userName = getIntent().getStringExtra("THE_OTHER_USERNAME");
		userType = getIntent().getStringExtra("THE_OTHER_USERTYPE");
		// The intent must carry THE_OTHER_USERTYPE, or equals throws here; "1" maps to "p", any
		// other value to "d".
		userType2 = userType.equals("1") ? "p" : "d";
		THE_OTHER_USER_USERID = getIntent().getIntExtra(
				"THE_OTHER_USER_USERID", 0);
		drawableInComing = myApp.getDrawableInComing();
		drawableOutGoing = myApp.getDrawableOutGoing();
		btnReturn.setText("返回");
		btnRecord.setText("清空");
		if (nickName != null) {
			// Nicknames longer than 3 characters are cut, so "abcdef" shows as "abc…".
			tvTitle.setText("聊天记录 - "
					+ (nickName.length() > 3 ? nickName.substring(0, 3) + "…"
							: nickName));
		}
		// Runs after findViews because it sets the page text and calls setPageTurnBtnEnabled. It
		// runs before setListeners, so setting the page text here does not fire the TextWatcher,
		// and before showMessage so that the page index is set.
		queryTotalRecordNum();
		setListeners();
		// The adapter must exist before showMessage, which calls notifyDataSetChanged on it.
		adapter = new AdapterMsg(this, listMsg, drawableInComing,
				drawableOutGoing);
		listview.setAdapter(adapter);
		showMessage();
	}

	private void setListeners() {
		etCurrentPageNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank, non-numeric or out-of-range input such as 0 or totalPageNum+1 is ignored,
				// and the current page stays as it is.
				if (etCurrentPageNum.getText() != null && !etCurrentPageNum.getText().toString().trim().equals("")) {
					int pageNumInput;
					try {
						pageNumInput = Integer.parseInt(etCurrentPageNum.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					if (pageNumInput >= 1 && pageNumInput <= totalPageNum) {
						currentPageNum = pageNumInput;
						showMessage();
						setPageTurnBtnEnabled();
					}
				}
			}
		});
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No bounds check here; setPageTurnBtnEnabled disables this button on page 1, so
				// the index never drops below 1 through it.
				currentPageNum--;
				showMessage();
				// Setting the text also fires afterTextChanged, which applies the same in-range
				// page again.
				etCurrentPageNum.setText("" + currentPageNum);
				setPageTurnBtnEnabled();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button is disabled on the last page, which keeps the index at or below
				// totalPageNum.
				currentPageNum++;
				showMessage();
				etCurrentPageNum.setText("" + currentPageNum);
				setPageTurnBtnEnabled();
			}
		});
		btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmClearRecord();
			}
		});
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMsgRecord.this.finish();
			}
		});

	}
	
	/**
	 * Only the positive button calls clearRecord; the negative button just closes the dialog.
	 */
	protected void confirmClearRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMsgRecord.this);
		builder.setTitle("提示");
		builder.setMessage("确定清空（清空后不能恢复）？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearRecord();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void clearRecord() {
		// The wait dialog is shown before the worker starts; handleMessage closes it for either
		// outcome.
		showWaitDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase sqliteDatabase = null;
				Cursor cursor = null;
				try {
					try {
						dbHelper = new DatabaseHelper(ActivityMsgRecord.this, "elnevan_database", 8);
						sqliteDatabase = dbHelper.getWritableDatabase();
						// Selects only MSG_TYPE 2 rows of this conversation, whose content column
						// holds a file path, so those files can be removed before their rows are
						// gone.
						cursor = sqliteDatabase.query("local_msg",
								new String[] { TABLE_COL.MSG_CONTENT },
								TABLE_COL.USER_ID + "=? and " + TABLE_COL.USER_TYPE
										+ " = ? and " + TABLE_COL.MY_USER_ID
										+ " =? and " + TABLE_COL.MSG_TYPE
										+ " = " + "2",
								new String[] { userName, userType,
										String.valueOf(myApp.getPassengerId()) }, null,
								null, null);
						while (cursor.moveToNext()) {
							String path = cursor.getString(cursor.getColumnIndex(TABLE_COL.MSG_CONTENT));
							File file = new File(path);
							// Only existing regular files are deleted; a failed delete is not
							// logged and does not stop the loop.
							if (file != null && file.exists() && !file.isDirectory()) {
								if (file.delete()) {
									Log.i(LOGTAG, "----成功删除语音文件----" + file.getPath());
								}
							}
						}
						// Deletes every row of the conversation whatever its MSG_TYPE, so text
						// rows go too; num is the count of rows removed.
						int num = sqliteDatabase.delete("local_msg", TABLE_COL.USER_ID + "=? and " + TABLE_COL.USER_TYPE
										+ " = ? and " + TABLE_COL.MY_USER_ID
										+ " =? ",
								new String[] { userName, userType,
										String.valueOf(myApp.getPassengerId()) });
						Log.i(LOGTAG, "-------共删除" + num + "条文本或语音记录------");
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(CLEAR_ERROR);
						return;
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						if (sqliteDatabase != null) {
							sqliteDatabase.close();
						}
						if (dbHelper != null) {
							dbHelper.close();
						}
					}
					// Query and delete errors send CLEAR_ERROR from the inner catch, so
					// REFRESH_DATA is sent only after they succeed. CLEAR_ERROR is also sent when
					// something outside that block throws.
					handler.sendEmptyMessage(REFRESH_DATA);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CLEAR_ERROR);
				}
			}
		}).start();
	}

	private void setPageTurnBtnEnabled() {
		// With a single page both buttons end up disabled, because page 1 is also the last page.
		if (currentPageNum == 1) {
			btnPre.setEnabled(false);
		} else {
			btnPre.setEnabled(true);
		}
		if (currentPageNum == totalPageNum) {
			btnNext.setEnabled(false);
		} else {
			btnNext.setEnabled(true);
		}
	}

	public void findViews() {

		btnReturn = (Button) findViewById(R.id.btnRight);
		btnRecord = (Button) findViewById(R.id.btnRefresh);
		tvTitle = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.formclient_listview);
		// Keeps the list scrolled to the bottom as it grows, so the newest message of a page stays
		// in view.
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		btnPre = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		etCurrentPageNum = (EditText) findViewById(R.id.et_current_page_num);
		tvTotalPageNum = (TextView) findViewById(R.id.tv_total_page_num);
	}

	/*
	 * 数据库中数据读取
	 */
	private void showMessage() {
		// The limit string is "offset,count" computed from the 1-based page: page 1 gives "0,43"
		// and page 3 gives "86,43", with rows in ascending ID order.
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(this, "elnevan_database", 8);
			sqliteDatabase = dbHelper.getReadableDatabase();
			cursor = sqliteDatabase.query("local_msg", new String[] {
					TABLE_COL.ID, TABLE_COL.SOURCE_TYPE, TABLE_COL.USER_TYPE,
					TABLE_COL.USER_ID, TABLE_COL.MSG_TYPE,
					TABLE_COL.MSG_CONTENT, TABLE_COL.UNREAD, TABLE_COL.TIME },
					TABLE_COL.USER_ID + "=? and " + TABLE_COL.USER_TYPE
							+ " =?  and " + TABLE_COL.MY_USER_ID + " =? ",
							new String[] { userName, userType,
									String.valueOf(myApp.getPassengerId()) }, null, null,
					TABLE_COL.ID + " asc", (currentPageNum - 1) * NUM_PER_PAGE
							+ "," + NUM_PER_PAGE);
			// The adapter holds this same list, so clearing and refilling it and then calling
			// notifyDataSetChanged redraws the page.
			listMsg.clear();
			System.out.println("-------------select------------");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(TABLE_COL.ID));
				String sourceType = cursor.getString(cursor
						.getColumnIndex(TABLE_COL.SOURCE_TYPE));
				cursor.getString(cursor
						.getColumnIndex(TABLE_COL.USER_TYPE));
				String userid = cursor.getString(cursor
						.getColumnIndex(TABLE_COL.USER_ID));
				String msgType = cursor.getString(cursor
						.getColumnIndex(TABLE_COL.MSG_TYPE));
				String content = cursor.getString(cursor
						.getColumnIndex(TABLE_COL.MSG_CONTENT));
				String unread = cursor.getString(cursor
						.getColumnIndex(TABLE_COL.UNREAD));
				String time = cursor.getString(cursor
						.getColumnIndex(TABLE_COL.TIME));
				// A source type of "1" marks an incoming message, which keeps the row's user id
				// and unread flag; any other value becomes outgoing, is attributed to pUSERID and
				// is never unread.
				if (sourceType.equals("1")) {
					listMsg.add(new Msg(id, userid, content, TimeRender
							.formatDate(time), "IN", msgType
							.equals("2"),
							unread.equals("1"), time));
				} else {
					listMsg.add(new Msg(id, pUSERID, content, TimeRender
							.formatDate(time), "OUT", msgType
							.equals("2"), false,
							time));
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Errors are only printed, so the list can be left empty or partly filled while the
			// selection below still runs.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		/**
		 * 选择最后一项
		 * */
		listview.setSelection(adapter.getCount() - 1 < 0 ? 0 : adapter
				.getCount() - 1);
	}

	/**
	 * Counts matching rows through the cursor count and rounds up to whole pages: 86 rows give 2
	 * pages, 87 give 3, and 0 is raised to 1 so that a page always exists.
	 */
	private void queryTotalRecordNum() {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(this, "elnevan_database", 8);
			sqliteDatabase = dbHelper.getReadableDatabase();
			cursor = sqliteDatabase.query("local_msg", new String[] {
					TABLE_COL.ID }, TABLE_COL.USER_ID
					+ "=? and " + TABLE_COL.USER_TYPE + " = ? and "
					+ TABLE_COL.MY_USER_ID + " =? ", new String[] {
					userName, userType,
					String.valueOf(myApp.getPassengerId()) }, null, null, null, null);
			totalRecordNum = cursor.getCount();
			totalPageNum = totalRecordNum / NUM_PER_PAGE
					+ ((totalRecordNum % NUM_PER_PAGE) == 0 ? 0 : 1);
			if (totalPageNum == 0) { // 如果总页数为0，则设为1
				totalPageNum = 1;
			}
			Log.i("TAXI_PASSENGER", "---totalRecordNum :" + totalRecordNum);
			Log.i("TAXI_PASSENGER", "---totalPageNum :" + totalPageNum);
			tvTotalPageNum.setText("" + totalPageNum); // 赋值
			// Opening on the last page shows the newest messages first, because pages are ordered
			// by ascending ID.
			currentPageNum = totalPageNum;
			etCurrentPageNum.setText("" + currentPageNum);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		setPageTurnBtnEnabled();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Playback is stopped and the player freed whenever the activity leaves the foreground;
		// canPlay records that state.
		canPlay = false;
		if(mp != null) {
			mp.release();
			mp = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		canPlay = true;
	}

	/**
	 * The Handler was built on the main thread in onCreate, so this runs there even though the
	 * clear thread posts the message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Closed first so that the wait dialog goes away on success and on failure alike.
		closeWaitDialog();
		switch (msg.what) {
		case REFRESH_DATA:
			listMsg.clear();
			// Clears both the list on screen and myApp.listMsg; the page counters are not
			// recomputed here.
			myApp.listMsg.clear();
			adapter.notifyDataSetChanged();
			break;
		case CLEAR_ERROR:
			myApp.displayToast("删除过程中出现错误，请稍候重试！");
			// After a failed clear the screen closes instead of showing data that may be half
			// deleted.
			finish();
			break;
		}
		return false;
	}
	
	protected void showWaitDialog(){
		dialog = ProgressDialog.show(this, null, "正在清空记录，请稍后..");
		// The back key cannot cancel it, so it stays until closeWaitDialog runs after the worker
		// posts its result.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	protected void closeWaitDialog() {
		// The null check allows a call when no dialog is showing, and nulling the field prevents a
		// second dismiss.
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
