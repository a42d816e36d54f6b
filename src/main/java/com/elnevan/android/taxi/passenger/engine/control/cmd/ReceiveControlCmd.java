/*
 * Parses incoming protocol frames and their message bodies. parseReceiveCmd strips the 7E flags
 * and undoes the transfer encoding, then splits the frame into message ID, account, serial number,
 * body and check code. Callers pass the body string to the parser that matches the message ID.
 * Each body parser first checks the hex length and returns null when it does not fit, so callers
 * must handle null. Fields are read at fixed hex-character offsets, two characters per byte.
 */
package com.elnevan.android.taxi.passenger.engine.control.cmd;

import com.elnevan.android.taxi.passenger.engine.control.Protocl;
import com.elnevan.android.taxi.passenger.entity.protocl.CommonResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAcceptResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAmountResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDispatchResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDriverCancleResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDriverIncomeResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderFilterResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderPassgerIncarResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.ReceiveConCmd;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.ConvertUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ReceiveControlCmd extends Protocl {
	/**
	 * 判断是否为心跳命令
	 * 
	 * @param cmd
	 * @return
	 */
	public static boolean isHeartCmd(String cmd) {

		// A frame counts as a heartbeat only if it is a 9001 generic response whose echoed command
		// ID is 0002, the ID that getHeartCmd sends. A frame that cannot be parsed gives false.
		ReceiveConCmd receiveCmd = parseReceiveCmd(cmd);

		if (receiveCmd != null && "9001".equals(receiveCmd.getMsg_id())) {

			CommonResponse response = parseCommonResponse(receiveCmd
					.getContent());

			if (response != null && "0002".equals(response.getCmdId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 解析通用应答命令
	 * 
	 * @param content
	 * @return
	 */
	public static CommonResponse parseCommonResponse(String content) {

		CommonResponse response = null;
		// The body must be exactly 18 hex characters (9 bytes): a 2-byte serial, a 2-byte command
		// ID, a 1-byte result and a 4-byte order serial. Any other length returns null.
		if (content.length() == 18) {

			response = new CommonResponse();

			// The serial is read as hexadecimal, for example "000A" gives 10. The command ID and
			// result stay as strings.
			response.setSerialNo(Integer.parseInt(content.substring(0, 4), 16));

			response.setCmdId(content.substring(4, 8));

			response.setResult(content.substring(8, 10));

			response.setOrderSerialID(parseOrderSerialNo(content.substring(10)));
		}

		return response;
	}

	/**
	 * 解析 服务器将输出下发终端
	 * 
	 * @param content
	 * @return
	 */
	public static OrderDispatchResponse parseOrderDispatchResponse(
			String content) {

		OrderDispatchResponse response = null;

		// The body is 24 characters: a 4-byte order serial and two 4-byte counts. A count of
		// 80000000 hex or more does not fit an int, so parseInt throws.
		if (content.length() == 24) {

			response = new OrderDispatchResponse();
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSerilNo(parseOrderSerialNo(content.substring(0, 8)));
			/**
			 * 司机数量各4字节
			 */
			response.setDispatchDriverNum(Integer.parseInt(
					content.substring(8, 16), 16));
			response.setNotifyDriverNum(Integer.parseInt(
					content.substring(16), 16));

		}
		return response;
	}

	/**
	 * 解析 抢单筛选
	 * 
	 * @param content
	 * @return
	 */
	public static OrderFilterResponse parseOrderFilterResponse(String content) {

		OrderFilterResponse response = null;

		if (content.length() == 8) {

			response = new OrderFilterResponse();
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSeriNo(parseOrderSerialNo(content.substring(0)));

		}
		return response;
	}

	/**
	 * 解析 司机接单返回
	 * 
	 * @param content
	 * @return
	 */
	public static OrderAcceptResponse parseOrderAccepctResponse(String content) {

		OrderAcceptResponse response = null;

		// The body needs at least 10 characters: a result byte, then the order serial. Anything
		// after offset 10 is kept as raw, undecoded hex driver info.
		if (content.length() >= 10) {

			response = new OrderAcceptResponse();
			/**
			 * 接单结果1字节
			 */
			response.setResult(Integer.parseInt(content.substring(0, 2), 16));
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSerialNo(parseOrderSerialNo(content.substring(2,
					10)));

			// 如果长度大于10，其余部分为司机信息
			if (content.length() > 10) {
				response.setDriverInfo(content.substring(10));
			}
		}
		return response;
	}

	/**
	 * 解析 司机到达起点通知app
	 * 
	 * @param content
	 * @return
	 */
	public static OrderDriverIncomeResponse parseOrderDriverIncomResponse(
			String content) {

		OrderDriverIncomeResponse response = null;

		// Only an 8-character body holding just the order serial is accepted.
		if (content.length() == 8) {

			response = new OrderDriverIncomeResponse();
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSerialNo(parseOrderSerialNo(content.substring(0)));
		}
		return response;
	}

	/**
	 * 解析 乘客已上车通知
	 * 
	 * @param content
	 * @return
	 */
	public static OrderPassgerIncarResponse parseOrderPassgerIncarResponse(
			String content) {

		OrderPassgerIncarResponse response = null;

		// As with the driver-arrival notice, the body must be exactly the 8-character order
		// serial.
		if (content.length() == 8) {

			response = new OrderPassgerIncarResponse();
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSerialNo(parseOrderSerialNo(content.substring(0)));
		}
		return response;
	}

	/**
	 * 解析 司机取消订单
	 * 
	 * @param content
	 * @return
	 */
	public static OrderDriverCancleResponse parseOrderDriverCancleResponse(
			String content) {

		OrderDriverCancleResponse response = null;

		if (content.length() >= 8) {

			response = new OrderDriverCancleResponse();
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSerialNo(parseOrderSerialNo(content.substring(0, 8)));

			// 司机取消时附带的描述信息(GBK)
			if (content.length() - 8 - 2 > 0) {

				String cancleDescription = content.substring(8,
						content.length() - 2);

				String desc = "";
				try {
					// If the GBK charset is unsupported, the exception is printed and no
					// description is set.
					desc = new String(ConvertUtils.HexStrToByte(cancleDescription), "GBK");
					response.setCancleDesc(desc);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		return response;
	}

	/**
	 * 解析 订单结束应答
	 * 
	 * @param content
	 * @return
	 */
	public static OrderAmountResponse parseOrderAmountResponse(String content) {

		OrderAmountResponse response = null;

		if (content.length() >= 20) {

			// The layout is order serial (0..8), pay status (8..10), use time (10..14) and
			// distance (14..20), followed by three variable fields that end00StringToArray splits.
			// Fewer than three fields returns null.
			String substring = content.substring(20);

			List<String> strings = end00StringToArray(substring);

			if (strings == null || strings.size() < 3) {
				return null;
			}

			response = new OrderAmountResponse();
			/**
			 * 订单流水号4字节
			 */
			response.setOrderSerialNo(parseOrderSerialNo(content.substring(0, 8)));
			// 预支付金额状态
			response.setPayStatus(Integer.parseInt(content.substring(8, 10)));
			// 用车时长
			response.setUseTime(content.substring(10, 14));
			// 用车里程
			response.setTotalDistance(content.substring(14, 20));

			// 剩余3个字段，由0x00分隔
			String payAmuout = strings.get(0);
			String tipAmount = strings.get(1);
			// If GBK is unsupported, both values keep their hex form and are passed to DesDecrypt
			// unchanged.
			try {
				payAmuout = new String(ConvertUtils.HexStrToByte(payAmuout), "GBK");
				tipAmount = new String(ConvertUtils.HexStrToByte(tipAmount), "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 应付金额
			response.setPayAmount(ModuleUtils.DesDecrypt(payAmuout));
			// 小费金额
			response.setTipAmount(ModuleUtils.DesDecrypt(tipAmount));
			// 支付流水号
			response.setPrePayNo(new String(ConvertUtils.HexStrToByte(strings.get(2))));
		}

		return response;
	}

	/**
	 * 解析 接收的终端的命令,
	 * 
	 * ReceiveConCmd 对象可能为null
	 * 
	 * @param cmd
	 * @return
	 */
	public static ReceiveConCmd parseReceiveCmd(String cmd) {

		ReceiveConCmd receiveConCmd = null;
		// The width of one 7E flag in hex characters, which is 2.
		final int flagSize = "7E".length();

		int[] cmdFlagIndex = ModuleUtils.getCmdFlagIndex(cmd);
		int fristIndexOf = cmdFlagIndex[0];
		int secondIndexOf = cmdFlagIndex[1];

		// 必须是大于命令最小长度
		if (secondIndexOf + flagSize - fristIndexOf > 27) {
			// 取出两个7E之间的值
			String transReceiveProtocl = cmd.toUpperCase().substring(
					fristIndexOf + flagSize, secondIndexOf);

			// 解析转码后的值
			transReceiveProtocl = getTransReceiveProtocl(transReceiveProtocl);

			// 消息头48位 + 校验码2位
			if (transReceiveProtocl == null
					|| transReceiveProtocl.length() < 50) {
				return null;
			}

			receiveConCmd = new ReceiveConCmd();

			// MESG_ID
			receiveConCmd.setMsg_id(transReceiveProtocl.substring(0, 4));

			// 账号
			receiveConCmd.setAccount(parseAccountCmdStr(transReceiveProtocl
					.substring(4, 44)));

			// 消息流水号
			receiveConCmd.setSerialNo(transReceiveProtocl.substring(44, 48));

			// The body is everything between the header and the last two characters, and it can be
			// empty.
			receiveConCmd.setContent(transReceiveProtocl.substring(48,
					transReceiveProtocl.length() - 2));

			receiveConCmd.setCheckCode(transReceiveProtocl
					.substring(transReceiveProtocl.length() - 2));

			// The check code is recomputed over everything before the received code and
			// upper-cased, so callers can compare it with checkCode as strings. This method does
			// not reject a mismatch.
			receiveConCmd
					.setCheckCodeCalc(ConvertUtils
							.byteToHexStr(
									getProtoclCheckCode(ConvertUtils
											.HexStrToByte(transReceiveProtocl
													.substring(0,
															transReceiveProtocl
																	.length() - 2))))
							.toUpperCase());
		}

		return receiveConCmd;
	}
}
