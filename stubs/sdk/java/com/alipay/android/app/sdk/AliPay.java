// Stand-in for the Alipay SDK's AliPay. No payment is made: pay() answers that the user
// cancelled (resultStatus 6001) unless a test has called setPaid(true), when it answers success
// (resultStatus 9000) with the order info as result. pay() blocks like the SDK, so it is called
// off the main thread.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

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
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
