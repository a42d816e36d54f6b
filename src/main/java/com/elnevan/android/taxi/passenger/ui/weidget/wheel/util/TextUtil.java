/*
 * Reads a string-array resource by id through the context's resources.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.util;

import android.content.Context;

/**
 * 文字资源工具
 */
public class TextUtil {

    public static String[] getStringArray(Context context, int arrayId) {
        return context.getResources().getStringArray(arrayId);
    }
}
