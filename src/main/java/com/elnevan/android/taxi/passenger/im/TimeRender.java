/*
 * Formats Time values for chat display: clock times as HH:MM:SS, and message timestamps as a
 * relative day label, or as month and day, followed by hours and minutes.
 */
package com.elnevan.android.taxi.passenger.im;

import android.text.format.Time;

public class TimeRender {

	public static String getDate(String formate){
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		return t.format(formate);
	}
	
	public static String getDate(){
		return getDate("%H:%M:%S");
	}
	
	public static String getDate(Time t){
		return t.format("%H:%M:%S");
	}
	
	public static String formatDate(String time){
		final String[] TFBString = new String[]{"今天","昨天","前天","明天","后天"};
		
		Time t=new Time();
		t.set(Long.parseLong(time));
		Time now = new Time();
		now.setToNow();
		// Gives the difference in local calendar days. For example, a timestamp from yesterday
		// gives -1 and prints 昨天 plus HH:MM. Differences of more than two days either way fall
		// back to month and day.
		int diff = Time.getJulianDay(t.toMillis(false), t.gmtoff) - Time.getJulianDay(now.toMillis(false), now.gmtoff);
		if( diff == 0){
			return t.format(TFBString[0]+" %H:%M");
		}else if( diff == -1){
			return t.format(TFBString[1]+" %H:%M");
		}else if( diff == -2){
			return t.format(TFBString[2]+" %H:%M");
		}else if( diff == 1){
			return t.format(TFBString[3]+" %H:%M");
		}else if( diff == 2){
			return t.format(TFBString[4]+" %H:%M");
		}else{
			return t.format("%m月%d日"+" %H:%M");
		}
	}
}
