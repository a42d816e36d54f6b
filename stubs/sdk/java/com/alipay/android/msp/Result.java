// Stand-in for the Alipay sample's Result: reads the resultStatus out of the string AliPay.pay
// returned and gives its meaning in words ("支付成功" for 9000).
package com.alipay.android.msp;

import java.util.HashMap;
import java.util.Map;

public class Result {
	private static final Map<String, String> MEANINGS = new HashMap<String, String>();

	static {
		MEANINGS.put("9000", "支付成功");
		MEANINGS.put("8000", "正在处理中");
		MEANINGS.put("4000", "订单支付失败");
		MEANINGS.put("6001", "用户中途取消");
		MEANINGS.put("6002", "网络连接出错");
	}

	private final String raw;
	private String resultStatus;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		if (raw == null) {
			return;
		}
		String key = "resultStatus={";
		int start = raw.indexOf(key);
		if (start < 0) {
			return;
		}
		start += key.length();
		int end = raw.indexOf('}', start);
		if (end < 0) {
			return;
		}
		String code = raw.substring(start, end);
		String meaning = MEANINGS.get(code);
		resultStatus = meaning != null ? meaning : "其它错误，错误代码：" + code;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
