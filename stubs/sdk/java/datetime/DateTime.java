// Stand-in for datetime.DateTime: a mutable local date and time. getMonth is 1-12, getDay the
// day of the month, getHour 0-23; toString gives yyyy-MM-dd HH:mm:ss.
package datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {
	private final Calendar calendar = Calendar.getInstance();

	public DateTime() {
	}

	public DateTime(Date date) {
		calendar.setTime(date);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public void setHour(int hour) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
	}

	public void setMinute(int minute) {
		calendar.set(Calendar.MINUTE, minute);
	}

	public void addDay(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	public void addMinute(int minutes) {
		calendar.add(Calendar.MINUTE, minutes);
	}

	public boolean isBefore(DateTime other) {
		return calendar.before(other.calendar);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}
}
