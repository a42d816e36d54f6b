package com.mivarex.utils.debug;

import android.util.Log;

/**
 * Logging over android.util.Log: log writes at info level, log_d at debug level. A class tag
 * uses the class's simple name.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(Class<?> cls, String msg) {
        log(cls.getSimpleName(), msg);
    }

    public static void log_d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log_d(Class<?> cls, String msg) {
        log_d(cls.getSimpleName(), msg);
    }
}
