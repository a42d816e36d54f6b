/*
 * Reacts to each content change notification by waiting half a second on the given handler, then
 * reading the newest row of the SMS inbox. If that message is at most 90 seconds from now and
 * contains a fixed marker substring, only its digits are passed to the listener. The listener is
 * set separately through setListener and may be null, in which case matching messages are dropped.
 * With a null handler, no query runs at all.
 */
package com.elnevan.android.taxi.passenger.contentprovider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContentResver extends ContentObserver
{

	public void setListener(SmsListener listener)
	{
		this.listener = listener;
	}

	private static final String SMS_URI_INBOX = "content://sms/inbox";
	/**
	 * Delay in milliseconds passed to postDelayed for each change notification.
	 */
	private static final int DELAY_TIME = 500;
	private Context context;
	private SmsListener listener;
	private Handler handler;

	public SmsContentResver(Handler handler,Context context)
	{
		super(handler);
		this.context = context;
		this.handler=handler;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		if(handler!=null){
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{

					Uri uri = Uri.parse(SMS_URI_INBOX);
					String[] projection = new String[] {
						"_id",
						"address",
						"body",
						"read",
						"date"};
					Cursor cur = null;
					try{
						// Sorting by date descending puts the newest message first, so moveToFirst
						// below looks only at the latest SMS and ignores all older ones.
						cur = context.getContentResolver().query(uri, projection, null, null, "date desc");
						if (null == cur)//当数据库异常
						{
							return;
						}
						if (cur.moveToFirst())
						{
							int index_Date = cur.getColumnIndex("date");
							if (index_Date < 0)//当数据记录异常
							{
								return;
							}
							String smsbody = cur.getString(cur.getColumnIndex("body"));
							java.util.Date d = new java.util.Date(cur.getLong(index_Date));
							long date=d.getTime();
							long nowTime=new java.util.Date().getTime();
							// Example: a message stamped 100 s before now gives 100000 > 90000 and
							// is skipped. Because of abs, a timestamp more than 90 s in the future
							// is skipped too.
							if(Math.abs(nowTime-date)>90000){//只处理一分半内收到的短信
								return;
							}
							if (smsbody.indexOf("人人出行") > -1)//短信中携带的特殊字符串
							{
								String regex = "[^0-9]";
								Pattern p = Pattern.compile(regex);
								Matcher m = p.matcher(smsbody);
								// Every non-digit is removed, so a body such as "code 4821, valid
								// 5 min" yields "48215". All digits in the message are joined
								// together.
								if (null != listener) listener.smsReceived(m.replaceAll("").trim());
							}

						}

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						if (cur != null)
						{
							try
							{
								cur.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}, DELAY_TIME);
		}
	}

	/**
	 * Callback that receives the digit string; it runs on the thread of the handler passed to the
	 * constructor.
	 */
	public interface SmsListener
	{
		void smsReceived(String message);
	}
}
