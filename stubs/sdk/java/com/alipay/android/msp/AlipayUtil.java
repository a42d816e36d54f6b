// Stand-in for the Alipay sample's AlipayUtil: builds the order info string that is signed and
// handed to AliPay.pay (key="value" pairs joined by &).
package com.alipay.android.msp;

public class AlipayUtil {
	public static String getNewOrderInfo(Project project, String notifyUrl, String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(project.subject).append("\"");
		sb.append("&body=\"").append(project.body).append("\"");
		sb.append("&total_fee=\"").append(project.price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&_input_charset=\"UTF-8\"");
		sb.append("&payment_type=\"1\"");
		return sb.toString();
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
