// Stand-in for the Alipay SDK's AliPay. No payment is made: pay() answers that the user
// cancelled (resultStatus 6001) unless a test has called setPaid(true), when it answers success
// (resultStatus 9000) with the order info as result, after telling the merchant's server, as
// Alipay does, at the order's notify_url (out_trade_no, total_fee, trade_status=TRADE_SUCCESS).
// pay() blocks like the SDK, so it is called off the main thread.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AliPay {
	private static volatile boolean paid;

	/** For tests: make the following payments succeed (true) or be cancelled (false). */
	public static void setPaid(boolean paid) {
		AliPay.paid = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			notifyMerchant(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	private static void notifyMerchant(String orderInfo) {
		try {
			URL url = new URL(field(orderInfo, "notify_url") + "?out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The value of key="value" in the order info, "" when absent. */
	private static String field(String orderInfo, String key) {
		String prefix = key + "=\"";
		int start = orderInfo.startsWith(prefix) ? 0 : orderInfo.indexOf("&" + prefix) + 1;
		if (!orderInfo.startsWith(prefix, start)) {
			return "";
		}
		start += prefix.length();
		return orderInfo.substring(start, orderInfo.indexOf('"', start));
	}
}
