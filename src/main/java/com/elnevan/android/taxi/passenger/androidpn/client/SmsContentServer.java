/*
 * Watches the SMS inbox and, shortly after each change, copies the digits of the newest matching
 * message into a verification EditText. The handler given to the constructor both receives change
 * callbacks and runs the delayed lookup, so it must run on the UI thread for setText to work.
 */
package com.elnevan.android.taxi.passenger.androidpn.client;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContentServer extends ContentObserver {

	private static final String SMS_URI_INBOX = "content://sms/inbox";
	private Activity activity = null;
	private EditText verifyText = null;
	private final Handler mHandler;
	private static final int DELAY_TIME = 500;

	public SmsContentServer(Activity act, Handler handler, EditText veriText) {
		super(handler);
		this.activity = act;
		this.mHandler = handler;
		this.verifyText = veriText;
	}

	@Override
	public void onChange(boolean selfchange) {
		super.onChange(selfchange);
		// With a null handler, the change is ignored entirely.
		if (mHandler != null) {
			// Each change schedules its own lookup after DELAY_TIME ms, so several quick changes
			// cause several queries.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Uri inboxUri = Uri.parse(SMS_URI_INBOX);
					Cursor c = null;
					String[] projection = new String[] { "_id", "address",
							"body", "read", "date" };
					try {
						c = activity.getContentResolver().query(inboxUri,
								projection, null, null, "date desc");
						if (c == null) {
							return;
						}

						if (c.moveToFirst()) {
							final int colux = c.getColumnIndex("date");
							if (colux >= 0) {
								String sender = c.getString(c
										.getColumnIndex("body"));
								System.out.println("消息：" + sender);

								long curDate = c.getLong(colux);
								long date = System.currentTimeMillis();
								// Because of Math.abs, messages dated more than 90 s in the future
								// are skipped as well.
								long timeSpan = date - curDate;
								// ignore messages older than 90 seconds
								if (Math.abs(timeSpan) > 90000) {
									return;
								}

								if (sender.indexOf("京泰基科技") > -1) {
									String regEx = "[^0-9]";
									Pattern p = Pattern.compile(regEx);
									// Removing every non-digit joins all the digits in the body:
									// "code 4821, valid 5 min" becomes "48215".
									Matcher m = p.matcher(sender);
									System.out
											.println("收到短信" + m.replaceAll("").trim());
									verifyText.setText(m.replaceAll("").trim());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null) {
							try {
								c.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}, DELAY_TIME);
		}
	}
}
