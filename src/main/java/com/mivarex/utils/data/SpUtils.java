/*
 * Stores and reads single values in one private preferences file, picking the typed accessor by
 * the runtime class of the value or default. Any other type, such as Double, is stored as its
 * toString text and must be read back with a String default.
 */
package com.mivarex.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers. The value type is taken from the default (getParam) or the value
 * (setParam): String, Integer, Boolean, Float or Long.
 */
public class SpUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Checks run Integer, Boolean, Float, Long; anything else falls to the string branch, so a
        // Double 1.5 is saved as "1.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value goes through putString as null, which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously; its success flag is dropped here.
        editor.commit();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        // A default of a different type from the stored value makes SharedPreferences throw
        // ClassCastException, for example reading an int key with a Long default.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // With a null default a missing key returns null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
