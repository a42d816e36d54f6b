/*
 * Opens the embedded web page screen. The url, the title and a flag for whether the title is shown
 * travel as intent extras under the keys url, title and title_show, and the url is logged first.
 */
package com.elnevan.android.taxi.passenger.utils;

import android.content.Context;
import android.content.Intent;

import com.elnevan.android.taxi.passenger.ui.activity.AppShowHtmlActivity;
import com.mivarex.utils.debug.LogUtil;

/**
 * ActivityIntent 工具类
 */
public class ActivityIntentUtils {
	/**
	 * 显示一个内嵌网页的Activity
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @param isShowTitle
	 *            是否显示标题
	 */
	public static void showHtmlActivity(Context context, String url,
			String title, boolean isShowTitle) {
		LogUtil.log_d("webview", "需要展示的url：" + url);
		Intent intent = new Intent(context, AppShowHtmlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("title_show", isShowTitle);
		context.startActivity(intent);
	}
}
