/*
 * Builds outgoing protocol frames for the passenger app as upper-case hex strings. Each public
 * builder encodes its fields into a hex body in a fixed order and passes it, with a four-character
 * message ID, to getCmd. getCmd prepends a header holding the ID, the account and a rolling serial
 * number, appends a check code, runs the result through getTransferredProtocl and wraps it in 7E
 * flags. The serial counter lives on the BaseApplication instance, so every frame built in the
 * process draws from it.
 */
package com.elnevan.android.taxi.passenger.engine.control.cmd;

import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.engine.control.Protocl;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.ConvertUtils;
import com.mivarex.utils.data.StringUtils;

public class ControlCmd extends Protocl {

	/**
	 * Advances the shared counter modulo 9999, so values run 0 to 9998 and wrap: 9998 becomes
	 * (9998+1)%9999 = 0. The method is synchronized on the class, so concurrent callers of this
	 * method cannot interleave the read and the write-back.
	 */
	protected static synchronized int getSerialNo() {

		BaseApplication.getInstance().serial_no = (BaseApplication
				.getInstance().serial_no + 1) % 9999;
		return BaseApplication.getInstance().serial_no;

	}

	/**
	 * Uses the signed-in user's account. When there is no user or the account is empty, a fixed
	 * default account goes into the header instead.
	 */
	protected static String getAccount() {

		String account = "";
		if (BaseApplication.getInstance().user != null) {
			account = BaseApplication.getInstance().user.getAccount();
		}
		if (StringUtils.isEmpty(account)) {
			account = "13000000000";
		}
		return account;
	}

	/**
	 * 生成 通用应答命令
	 * 
	 * msg_no 服务器下行的消息流水号 msg_id 服务器下行的消息ID orderSerialID 订单流水号 result 应答结果
	 * 
	 * @return
	 */
	public static String getCommnResponseCmd(String msg_no, String msg_id,
			int result, String orderSerialID) {

		String reResult = fillingZero("" + result, 2, false);
		String orderSerId = getOrderSerialNo(orderSerialID);
		// The body echoes the server's message serial and message ID, then a result filled to
		// width 2, then the order serial, and is sent as message 9002.
		StringBuilder content = new StringBuilder();
		content.append(msg_no)
		// 服务器下行的消息流水号
		.append(msg_id)// 针对下行的消息ID
		.append(reResult)// 应答结果
		.append(orderSerId);// 订单流水号

		return ControlCmd.getCmd("9002", content.toString());
	}

	/**
	 * 1.生成上传订单指令
	 * 
	 * orderType 订单类型 00=即时单，01=预约单 orderCarType 用车类型 orderStartTime 订单起始时间
	 * orderBookTime 预约用车时间 startLng/startLat 上车地点经纬度 endLng/endLat 下车地点经纬度
	 * 
	 * @return
	 */
	public static String getUploadOrderCmd(Order order) {

		// 订单类型
		String orderType = "00"; // 实时单
		// A non-empty booking date alone makes the order a reservation ("01"). Otherwise it is
		// sent as an immediate order ("00").
		if (!StringUtils.isEmpty(order.getBookDate())) {
			orderType = "01"; // 预约单
		}
		// 用车类型
		String orderCarType = fillingZero(
				"" + order.getOrderCarType(), 2, false);

		// 订单起始时间
		String orderStartTime = "";
		// With no creation date the start time is 12 zeros. Otherwise the date string is
		// BCD-packed by str2Bcd and turned back into hex by bytes2hex.
		if (StringUtils.isEmpty(order.getCreateDate())) {
			orderStartTime = fillingZero(orderStartTime, 12, false);
		} else {
			orderStartTime = ConvertUtils.bytes2hex(ConvertUtils
					.str2Bcd(order.getCreateDate()));
		}

		// 上车地点经纬度
		String startLng = latLngToUINT32(order.getStartLng());
		String startLat = latLngToUINT32(order.getStartLat());

		// 车牌号
		String carNo = fillingZero("", 20, true);
		// Integer.toHexString gives lowercase digits, for example 10 gives "a". getCmd upper-cases
		// the whole frame at the end.
		String carType = fillingZero(
				Integer.toHexString(order.getCarType()), 2, false); // 车辆类型

		// 订单预约时间,如果是实时单用12个零传输
		String bookDateSoulv = "";
		if (StringUtils.isEmpty(order.getBookDate())) {
			bookDateSoulv = fillingZero(bookDateSoulv, 12, false);
		} else {
			bookDateSoulv = ConvertUtils.bytes2hex(ConvertUtils.str2Bcd(order
					.getBookDate()));
		}

		// 音频文件名，为空时填18个零
		String recordAudioId = "";
		recordAudioId = fillingZero(recordAudioId, 18, false);

		// 下车坐标
		String endLng = latLngToUINT32(order.getEndLng());
		String endLat = latLngToUINT32(order.getEndLat());
		// 乘车人手机号
		String passgerPhone = getString(order.getPassgerPhone());
		// 订单留言，des加密传输
		String tip = getString(ModuleUtils.DesEncry(order.getOrderTip()));

		// 上车地址名称
		String startAddr = getString(order.getStartAddr());

		// 下车地址名称
		String endAddr = getString(order.getEndAddr());

		// 备注
		String remark = getString(order.getRemark());

		StringBuilder sb = new StringBuilder();
		// The append order is the body layout of message 8F00, so moving a field shifts the
		// position of every field after it.
		sb.append(orderType)// 订单类型
				.append(orderCarType)// 用车类型
				.append(orderStartTime)// 订单起始时间
				.append(startLng).append(startLat).append(carNo)
				.append(carType).append(bookDateSoulv)
				.append(recordAudioId)// 音频文件名
				.append(endLng)// 下车点经度
				.append(endLat)// 下车点纬度
				.append(passgerPhone).append(tip).append(startAddr)
				.append(endAddr).append(remark);

		return ControlCmd.getCmd("8F00", sb.toString());
	}

	/**
	 * 2.生成取消订单命令
	 * 
	 * orderSerial 订单编号 reason 取消原因
	 * 
	 * @return
	 */
	public static String getCancleOrderCmd(String orderSerial, int reason) {
		String orderSerialID = getOrderSerialNo(orderSerial);
		// 取消原因固定为2位16进制
		String cancleReason = Integer.toHexString(reason);
		if (cancleReason.length() == 1) {
			cancleReason = "0" + cancleReason;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(orderSerialID).append(cancleReason);
		return ControlCmd.getCmd("8F09", sb.toString());
	}

	/**
	 * 3.生成支付结果报送命令
	 * 
	 * orderSerno 订单编号 payResult 支付结果 01为成功/00失败 money 支付金额
	 * 
	 * @return
	 */
	public static String getUploadPayResultCmd(String orderSerno,
			String money, boolean isPaySuccess) {

		String orderSerialID = getOrderSerialNo(orderSerno);
		String payResult = isPaySuccess ? "01" : "00";

		String remark = getString(money);

		StringBuilder sb = new StringBuilder();
		sb.append(orderSerialID).append(payResult).append(remark);

		return ControlCmd.getCmd("8F20", sb.toString());
	}

	/**
	 * 4.生成心跳命令
	 * 
	 * @return
	 */
	public static String getHeartCmd() {
		// A heartbeat has no body. ReceiveControlCmd.isHeartCmd recognises the server's 9001 reply
		// that echoes this 0002 ID.
		return ControlCmd.getCmd("0002", null);
	}

	protected static String getHeader(String msgID, String account) {
		StringBuilder sb = new StringBuilder();
		sb.append(msgID)// 消息ID
				.append(getAccountEncap(account))
				// 账号
				.append(getSerialNumber(getSerialNo()));// 消息流水号
		return sb.toString();
	}

	/**
	 * 
	 * @param msgID
	 *            消息ID
	 * @param content
	 *            消息内容
	 * 
	 */
	protected static String getCmd(String msgID, String content) {
		String account = getAccount();

		StringBuilder sb = new StringBuilder();

		sb.append(getHeader(msgID, account));

		// Null or empty content adds nothing, so the frame is the header followed by the check
		// code.
		if (null != content && !"".equals(content)) {
			sb.append(content);
		}
		// 校验码
		sb.append(ConvertUtils
				.byteToHexStr(getProtoclCheckCode(ConvertUtils
						.HexStrToByte(sb.toString()))));
		String contentTranBefore = sb.toString();
		String contentTran = getTransferredProtocl(contentTranBefore);

		// 标识位7E
		String cmd = "7E" + contentTran + "7E";

		// Upper-casing normalises lowercase hex, such as toHexString output, to the upper-case
		// form that parseReceiveCmd also works on.
		return cmd.toUpperCase();
	}
}
