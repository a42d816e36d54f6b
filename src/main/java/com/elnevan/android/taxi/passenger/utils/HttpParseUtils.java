/*
 * Interprets server replies whose JSON carries a Result string. parseResultCode scans that string
 * for known user and SMS error codes and returns a Chinese message. Both public parsers return
 * that message when one matches and otherwise their own success form. Empty input, malformed JSON
 * or a missing Result yields null, because the exception is only logged.
 */
package com.elnevan.android.taxi.passenger.utils;

import com.mivarex.utils.data.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：用于对服务器返回的String进行解析，看是否成功
 */
public class HttpParseUtils {

	/**
	 * Returned by parseAuthPhoneByCode on success, so callers compare against this value rather
	 * than against a message.
	 */
	public static final String FLAG_SUCCESS = "1111111";

	/**
	 * 解析用户相关的通用操作[添加，更新，删除]
	 * 
	 * @param jsonResult
	 *            返回的json字符串
	 * @return String[] 为结果的处理
	 */
	public static String[] parseUserCommonResult(String jsonResult) {
		String[] result = null;
		if (StringUtils.isEmpty(jsonResult)) {
			return null;
		}
		try {
			JSONObject jb = new JSONObject(jsonResult);
			if (jb.has("Result")) {
				String rs = jb.getString("Result");
				// 解析错误码
				String parseRs = parseResultCode(rs);
				if (parseRs != null) {
					result = new String[] { parseRs };
				} else {
					// 采用分割的方式，来处理用户修改的结果
					result = rs.split(",");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据获取到的验证码，来看是否获取成功
	 * 
	 * @param jsonResult
	 *            返回的json字符串
	 * @return 成功or失败的原因
	 */
	public static String parseAuthPhoneByCode(String jsonResult) {
		String result = null;
		if (jsonResult == null || "".equals(jsonResult)) {
			return null;
		}
		try {
			JSONObject j = new JSONObject(jsonResult);
			if (j.has("Result")) {
				String rs = j.getString("Result");
				// 解析错误码
				String parseRs = parseResultCode(rs);
				if (parseRs != null) {
					result = parseRs;
				} else {
					// A Result holding neither a known error code nor SM0009 leaves the result
					// null.
					if (rs.indexOf("SM0009") > -1) { // 成功，并获取到验证码
						result = FLAG_SUCCESS;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析错误码
	 * 
	 * @param resultstr
	 * @return
	 */
	public static String parseResultCode(String resultstr) {
		String result = null;
		// Codes are matched as substrings in this order, so when several appear, the first one
		// listed wins.
		if (resultstr.indexOf("US0002") > -1) {
			result = "密码未加密";
		} else if (resultstr.indexOf("US0003") > -1) {
			result = "手机号已被注册";
		} else if (resultstr.indexOf("US0005") > -1) {
			result = "用户信息更新失败";
		} else if (resultstr.indexOf("US0007") > -1) {
			result = "手机未注册";
		} else if (resultstr.indexOf("US0008") > -1) {
			result = "密码错误";
		} else if (resultstr.indexOf("US0009") > -1) {
			result = "账号被锁定不能登录";
		} else if (resultstr.indexOf("US0012") > -1) {
			result = "年龄格式不符合要求";
		} else if (resultstr.indexOf("SM0004") > -1) {
			result = "验证码为空";
		} else if (resultstr.indexOf("SM0005") > -1) {
			result = "验证码已超时";
		} else if (resultstr.indexOf("SM0006") > -1) {
			result = "输入的验证码错误";
		} else if (resultstr.indexOf("SM0007") > -1) {
			result = "验证码已经验证过，重复验证";
		} else if (resultstr.indexOf("SM0008") > -1) {
			result = "未发送验证码";
		} else if (resultstr.indexOf("SM0010") > -1) {
			result = "类型格式不符合要求";
		}
		return result;
	}
}
