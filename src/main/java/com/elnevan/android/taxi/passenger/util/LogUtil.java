/*
 * Builds log tags by prefixing a class's simple name, so MapActivity becomes
 * TAXI_PASSENGER_MapActivity.
 */
package com.elnevan.android.taxi.passenger.util;

/**
 * 调试打印工具类的封装
 */
public class LogUtil implements Constant
{
	/** 根据类名来创建LOG_TAG */
	public static String makeLogTag(Class cls)
	{
		return "TAXI_PASSENGER_" + cls.getSimpleName();
	}	
}
