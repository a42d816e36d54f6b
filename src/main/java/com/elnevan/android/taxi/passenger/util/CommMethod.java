package com.elnevan.android.taxi.passenger.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Small static helpers shared by the older screens: empty checks, money and distance
 * formatting, date formatting and parsing.
 */
public class CommMethod {

	private static final Pattern MONEY = Pattern.compile("^\\d+(\\.\\d{1,2})?$");

	/** null, "" or blank */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** a non-negative amount with at most two decimals, e.g. "12" or "12.50" */
	public static boolean isMoney(String s) {
		return s != null && MONEY.matcher(s.trim()).matches();
	}

	/** the date in the given SimpleDateFormat pattern; "" for no date */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** parses text in the given pattern; null when empty or not in that pattern */
	public static Date convertStrToDate(String s, String pattern) {
		if (isEmpty(s) || isEmpty(pattern)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** a departure time as shown: "今天 HH:mm", "明天 HH:mm", "后天 HH:mm" or "MM月dd日 HH:mm" */
	public static String getDateStr(Date date) {
		if (date == null) {
			return "";
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		String time = formatDate(date, "HH:mm");
		String[] names = { "今天", "明天", "后天" };
		for (int i = 0; i < names.length; i++) {
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				return names[i] + " " + time;
			}
			today.add(Calendar.DAY_OF_YEAR, 1);
		}
		return formatDate(date, "MM月dd日 HH:mm");
	}

	/** a number in a DecimalFormat pattern, e.g. ("####0.0") 3.14159 -> "3.1" */
	public static String convertMoneyString(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/** an amount in yuan with one decimal, e.g. 12 -> "12.0" */
	public static String convertMoney1StringCN(double value) {
		return convertMoneyString(value, "####0.0");
	}

	/** an amount with two decimals, e.g. 12 -> "12.00" */
	public static String convertMoney2String(double value) {
		return convertMoneyString(value, "####0.00");
	}

	/** value rounded half-up to scale decimals */
	public static double getDouble(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
