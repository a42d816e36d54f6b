/*
 * Builds the passenger app's hex-encoded messages and sends them to the taxi dispatch server over
 * a TCP socket. Each public builder joins a message ID, a 40-wide account field, a 4-digit serial
 * and the message fields into a hex string. The serial is read from MyApp and advanced there. The
 * builder then appends an XOR check code, runs the result through ConvertUtil.replace7E7d and
 * wraps it in 7E markers. Most frames go through writeSocket, which queues them on MyApp's
 * countdown list for resending, writes the bytes, and reports successful non-heartbeat writes to
 * an HTTP log endpoint on a background thread; general replies use reWriteSocket, which only
 * writes.
 */
package com.elnevan.android.socket;

import com.baidu.location.BDLocation;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds only static members; the message-ID constants are also the 4-character type that
 * writeSocket reads back from a finished frame.
 */
public class RenrenSocket {
	/**
	 * Frame delimiter that addInstruction puts at both ends, so every outgoing frame starts with
	 * these two characters; that is why writeSocket and uploadLog read the message ID from offset
	 * 2.
	 */
	private static final String IDENTIFICATION = "7E";
	public static final String UP_ORDER = "8F00";
	/**
	 * 呼叫车辆 8F01
	 */
	public static final String CENTER_PUSH_ACCEPT_DRIVER_MSG = "8F01";
	/**
	 * "通知乘客预约单状态" 8F02. 报价单相关详细 8F03 上下车关键词 8F04
	 */
	public static final String CENTER_PUSH_NOTICE_ORDER_DATA_MSG = "8F02",
			CENTER_PUSH_NOTICE_ORDER_INDEAL_MSG = "8F03",
			CENTER_PUSH_DRIVER_ARRIVE_GETON_ORDER = "8F04";
	/**
	 * 报价更新 8F05
	 */
	public static final String REVEIVE_CAR_PRICE = "8F05";
	/**
	 * 等待上车 8F06
	 */
	public static final String CENTER_PUSH_DRIVER_CONFIRM_PASSENGER_GETON_MSG = "8F06";
	/**
	 * 订单完成 8F07
	 */
	public static final String FINISH_ORDER = "8F07";
	/**
	 * 取消订单8F08
	 */
	public static final String DRIVER_CANCEL_ORDER = "8F08";
	/**
	 * 取消订单
	 */
	public static final String UP_CANCEL_ORDER = "8F09";
	
	
	/**
	 * 支付接口
	 */
	public static final String UP_PAY_RESULT = "8F20";

	/**
	 * 司机结束本次订单
	 */
	public static final String CENTER_PUSH_DRIVER_FINISH_ORDER = "8F23";

	/**
	 * Message ID of the general reply; only sendResponse uses it, and those replies skip the
	 * resend queue.
	 */
	private static final String SEND_RESPONSE = "9002";

	/**
	 * 心跳
	 */
	public static final String UP_HEART = "0002";

	/**
	 * 操作结果
	 */
	public static final String RESULT_SUCCESS = "00", RESULT_FAILURE = "01", RESULT_ERROR="02";
	
	/**
	 * 重发等待时间（秒）
	 */
	public static final int RESEND_WAIT_TIME = 20;

	/**
	 * 上传订单
	 */
	public static boolean uploadOrder(Socket socket, TaxiOrder order,
			Passenger passenger, String vehicleType, MyApp myApp) {

		//消息ID
		String msgID = UP_ORDER;
		// 赋值消息ID
		myApp.socketCMDType = msgID;
		// 电话号码
		String account = passenger.getPhoneNum();
		
		// 流水号
		int serialInt = myApp.getOrderSerial();
		// The serial is read, padded and stored back as serial+1 on MyApp, so all builders share
		// one counter: a read of 7 sends 0007 and leaves 8 for the next message.
		String sortCode = getSerialNumber(serialInt);
		System.out.println("流水号：" + serialInt);
		serialInt = serialInt + 1;
		myApp.setOrderSerial(serialInt);

		// 下单时间
		 Date nowDate=new Date();
		String orderCreateTime = CommMethod.formatDate(nowDate,
				"yyMMddHHmmss");
		// The creation time sent in the frame is the same instant stored on the order object.
		order.setCreateDate(nowDate);

		String startlongtiStr;
		String startlatiStr;

		String bookDate = CommMethod.formatDate(order.getBookDate(),
				"yyMMddHHmmss");
		String voiceId = order.getAudioFileID();

		String endlongtiStr;
		String endlatiStr;

		String phone = passenger.getPhoneNum(); // 客户手机号

		startlongtiStr = order.getStartLng();
		startlatiStr = order.getStartLat();
		
		endlongtiStr = order.getEndLng();
		endlatiStr = order.getEndLat();
		
		String startAddr = order.getStartAddr();
		String endAddr = order.getEndAddr();
		String note = "";
		
		String yj = "00";

		String cmd = msgID;

		String tipPriceDes = (order.getPayTipPriceDesEncrypt());

		// The order of the appends below is the wire layout: account, serial, vehicle type, call
		// type, create time, start lng/lat, plate, yj flag, book time, audio ID, end lng/lat,
		// phone, tip, start address, end address, note.
		cmd += ConvertUtil.convert(account, 40, 1, true);
		System.out.println(account + " 账号："
				+ ConvertUtil.convert(account, 40, 1, true));

		// 当前票据流水号：
		cmd += sortCode;
		System.out.println("流水号：" + sortCode);
		// 打车类型：
		System.out.println("打车类型：" + vehicleType);
		// vehicleType and the call type are appended as given, without ConvertUtil, so callers
		// must pass them already in wire form.
		cmd += vehicleType;

		// 乘客类型
		cmd += order.getCallType();

		// 下单时间
		cmd += ConvertUtil.convert(orderCreateTime, 12, 2);
		System.out.println(orderCreateTime + " 下单时间："
				+ ConvertUtil.convert(orderCreateTime, 12, 2));

		// 开始经度：
		cmd += ConvertUtil.convert(startlongtiStr, 8, 3);
		System.out.println(startlongtiStr + " 开始经度："
				+ ConvertUtil.convert(startlongtiStr, 8, 3));
		// 开始纬度：
		cmd += ConvertUtil.convert(startlatiStr, 8, 3);
		System.out.println(startlatiStr + " 开始纬度："
				+ ConvertUtil.convert(startlatiStr, 8, 3));

		// 车牌
		String carNum = order.getCarNum();
		cmd += ConvertUtil.convert(carNum, 20, 4, false);
		System.out.println(carNum + " 车牌：" + ConvertUtil.convert(carNum, 20, 4, false));
		cmd += yj;

		// yj 月基息 是否算法计息 0：算法计息 1：月基息
		System.out.println("orderTime转换前cmd："+cmd);
		//预约时间
		cmd += ConvertUtil.convert(bookDate, 12, 2);
		System.out.println(bookDate + " 预约时间："
				+ ConvertUtil.convert(bookDate, 12, 2));
		// 音频文件
		cmd += ConvertUtil.convert(voiceId, 18, 2);
		System.out.println(voiceId + " 音频文件："
				+ ConvertUtil.convert(voiceId, 18, 2));
		// 目的经度
		cmd += ConvertUtil.convert(endlongtiStr, 8, 3);
		System.out.println(endlongtiStr + " 目的经度："
				+ ConvertUtil.convert(endlongtiStr, 8, 3));
		// 目的纬度
		cmd += ConvertUtil.convert(endlatiStr, 8, 3);
		System.out.println(endlatiStr + " 目的纬度："
				+ ConvertUtil.convert(endlatiStr, 8, 3));

		// 手机
		cmd += ConvertUtil.convert(phone, 0, 4);
		System.out.println(phone + " 手机：" + ConvertUtil.convert(phone, 0, 4));

		// 小费
		cmd += ConvertUtil.convert(tipPriceDes, 0, 4);
		System.out.println(tipPriceDes + " 小费：" + ConvertUtil.convert(tipPriceDes, 0, 4));

		// 起始地址
		cmd += ConvertUtil.convert(startAddr, 0, 4);
		System.out.println(startAddr + " 起始：" + ConvertUtil.convert(startAddr, 0, 4));
		// 目的地址
		cmd += ConvertUtil.convert(endAddr, 0, 4);
		System.out.println(endAddr + "目的：" + ConvertUtil.convert(endAddr, 0, 4));
		// 备注
		cmd += ConvertUtil.convert(note, 0, 4);
		System.out.println(note + "备注：" + ConvertUtil.convert(note, 0, 4));
		
		System.out.println("###cmd==="+cmd);

		// The check code is computed on the body before replace7E7d runs. That call then covers
		// body and check code together, and the 7E markers are added last so it never touches
		// them.
		cmd = addInstruction(ConvertUtil.replace7E7d(addCheckCode(cmd)));
		
		print4Byte(cmd);
		System.out.println("cmd:" + cmd);
		boolean socketResult = writeSocket(socket, cmd, myApp);
		
		//记录上一次输入的终点地址
		if(socketResult
				&& !CommMethod.isEmpty(endAddr)
				&& !CommMethod.isEmpty(endlatiStr)
				&& !CommMethod.isEmpty(endlongtiStr)){
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.setLati(endlatiStr);
			addressInfo.setLongi(endlongtiStr);
			addressInfo.setName(endAddr);
			addressInfo.setType("endAddr");
			myApp.compareLocalAddressForName(addressInfo);
		}
		
		return socketResult;
	}

	/**
	 * 取消订单
	 */
	public static boolean cancelOrder(Socket socket, String orderId,
			Passenger passenger, String content, MyApp myApp) {

		// 消息ID
		String msgID = UP_CANCEL_ORDER;
		// 赋值消息ID
		myApp.socketCMDType = msgID;
		// 电话号码
		String account = passenger.getPhoneNum();
		// 流水号
		int serialInt = myApp.getOrderSerial();
		String sortCode = getSerialNumber(serialInt);
		System.out.println("流水号：" + serialInt);
		serialInt = serialInt + 1;
		myApp.setOrderSerial(serialInt);

		String cmd = msgID;
		// 账号
		cmd += ConvertUtil.convert(account, 40, 1, true);
		// 当前票据流水号：
		cmd += sortCode;
		// 订单ID
		cmd += orderId;
		System.out.println("operationId:" + orderId);
		// 备注
		cmd += content;

		cmd = addInstruction(ConvertUtil.replace7E7d(addCheckCode(cmd)));

		print4Byte(cmd);
		System.out.println("cmd:" + cmd);

		return writeSocket(socket, cmd, myApp);
	}

	/**
	 * 回复通用消息
	 */
	public static boolean sendResponse(Socket socket, String msg, MyApp myApp) {
		// 消息ID
		String cmd = SEND_RESPONSE;
		// 赋值消息ID
		myApp.socketCMDType = cmd;
		// 电话号码
		String account = "";
		// With no current passenger the account stays empty but still passes through the same
		// 40-wide account conversion, so the rest of the frame keeps its layout.
		Passenger passenger = myApp.getCurPassenger();
		if (passenger != null) {
			account = passenger.getPhoneNum();
		}
		// 账户
		cmd += ConvertUtil.convert(account, 40, 1, true);
		System.out.println(account + " 账号："
				+ ConvertUtil.convert(account, 40, 1, true));
		// 当前票据流水号
		int serialInt = myApp.getOrderSerial();
		String sortCode = getSerialNumber(serialInt);
		cmd += sortCode;
		System.out.println("流水号：" + serialInt);
		serialInt = serialInt + 1;
		myApp.setOrderSerial(serialInt);

		// “通用回复”的信息
		cmd += msg;

		cmd = addInstruction(ConvertUtil.replace7E7d(addCheckCode(cmd)));

		System.out.println("------发送通用应答------");
		print4Byte(cmd);

		// Goes through reWriteSocket, so the reply is neither queued for resend nor logged. It is
		// attempted whenever the socket is not closed, even if isConnected is false.
		return reWriteSocket(socket, cmd);
	}

	/**
	 * 完成订单
	 */
	public static boolean finishOrder(Socket socket, String orderId, MyApp myApp) {
		// 消息ID
		String cmd = FINISH_ORDER;
		// 赋值消息ID
		myApp.socketCMDType = cmd;

		// 电话号码
		String account = "";
		Passenger passenger = myApp.getCurPassenger();
		if (passenger != null) {
			account = passenger.getPhoneNum();
		}
		cmd += ConvertUtil.convert(account, 40, 1, true);
		System.out.println(account + " 账号："
				+ ConvertUtil.convert(account, 40, 1, true));

		// 流水号
		int serialInt = myApp.getOrderSerial();
		String sortCode = getSerialNumber(serialInt);
		cmd += sortCode;
		System.out.println("流水号：" + serialInt);
		serialInt = serialInt + 1;
		myApp.setOrderSerial(serialInt);

		String startlongtiStr;
		String startlatiStr;

		// Without a location fix both coordinates become empty strings before conversion instead
		// of failing.
		BDLocation location = myApp.getCurLocation();

		startlongtiStr = location != null ? startlongtiStr = location
				.getLongitude() + "" : "";
		startlatiStr = location != null ? startlatiStr = location.getLatitude()
				+ "" : "";
		cmd += ConvertUtil.convert(startlongtiStr, 8, 3);
		cmd += ConvertUtil.convert(startlatiStr, 8, 3);

		// orderid
		cmd += orderId;

		cmd = addInstruction(ConvertUtil.replace7E7d(addCheckCode(cmd)));

		print4Byte(cmd);

		return writeSocket(socket, cmd, myApp);
	}

	/**
	 * 支付方式确认
	 */
	public static boolean uploadPayResult(Socket socket, String operationId,
			Passenger passenger, String payResult, String payPrice, MyApp myApp) {

		// 消息ID
		String msgID = UP_PAY_RESULT;
		// 赋值消息ID
		myApp.socketCMDType = msgID;
		// 电话号码
		String account = passenger.getPhoneNum();
		// 流水号
		int serialInt = myApp.getOrderSerial();
		String sortCode = getSerialNumber(serialInt);
		System.out.println("流水号：" + serialInt);
		serialInt = serialInt + 1;
		myApp.setOrderSerial(serialInt);

		String cmd = msgID;
		// 账号
		cmd += ConvertUtil.convert(account, 40, 1, true);
		// 当前票据流水号：
		cmd += sortCode;

		// 订单ID
		cmd += operationId;
		System.out.println("operationId:" + operationId);
		
		// 支付结果
		cmd += payResult;

		//用户支付
		String payPriceStr = ConvertUtil.convert(payPrice, 0, 4, true);
		System.out.println("payPrice 解析后:"+payPriceStr);
		cmd += payPriceStr;		

		cmd = addInstruction(ConvertUtil.replace7E7d(addCheckCode(cmd)));

		print4Byte(cmd);
		System.out.println("cmd:" + cmd);

		return writeSocket(socket, cmd, myApp);
	}

	/**
	 * 发送消息，并加入待确认重发列表
	 */
	public static boolean writeSocket(Socket socket, String cmd, MyApp myApp) {
		boolean sendResult = false;
		try {
				// The frame is added to MyApp's pending list before any write, with a
				// RESEND_WAIT_TIME countdown and a resend count of 0. It is therefore queued even
				// when the socket is null or disconnected, or the write throws.
				List<DownCountCmd> cmdList = myApp.getDownCountCmdList();
				DownCountCmd c = new DownCountCmd();
				// 设置cmd
				c.setCmd(cmd);
				// 设置倒计时数
				c.setDownCountTime(RESEND_WAIT_TIME);
				// 设置cmd命令名称
				String cmdType = cmd.substring(2, 6);
				System.out.println("=======cmd add cmdType:" + cmdType);
				c.setCmdType(cmdType);
				// 设置重发次数
				c.setResendCount(0);
				// 流水号
				String serialCode = cmd.substring(46, 50);
				System.out.println("=======cmd add:" + serialCode);
				c.setSerialCode(serialCode);

				cmdList.add(c);

				if (socket != null) {
					if (socket.isConnected() && !socket.isClosed()) {
						byte[] data = ConvertUtil.stringToByte(cmd);
						OutputStream dos = (socket.getOutputStream());
						dos.write(data);
						dos.flush();
						sendResult = true;
						//日志上传
						uploadLog(cmd);
					}
				}
		} catch (IOException e) {
			System.out.println("-------服务端写异常--------");
			e.printStackTrace();
			// A write failure marks the shared socket thread manager as disconnected and stops it.
			// The false result tells the caller the frame was not sent, though it stays on the
			// pending list.
			ThreadManager socketThreadManager = ServiceBdLocation.getSocketThreadManager();
			socketThreadManager.setSocketConnect(false);
			socketThreadManager.stop();
		}
		return sendResult;
	}

	/**
	 * 发送消息
	 */
	public static boolean reWriteSocket(Socket socket, String content) {
		boolean sendResult = false;
		try {
			if (socket != null) {
				if (!socket.isClosed()) {
					byte[] data = ConvertUtil.stringToByte(content);
					OutputStream dos = (socket.getOutputStream());
					dos.write(data);
					dos.flush();
					sendResult = true;
				}
			}
		} catch (IOException e) {
			System.out.println("---------------");
			e.printStackTrace();
			System.out.println("-------服务端写异常--------");
			e.printStackTrace();
		}
		return sendResult;
	}

	private static boolean writeSocket(Socket socket, byte[] data) {
		boolean sendResult = false;
		try {
			OutputStream dos = (socket.getOutputStream());
			dos.write(data);
			dos.flush();
			sendResult = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sendResult;
	}

	/**
	 * Prints the hex frame in character pairs separated by spaces, so 7E8F00 prints as 7E 8F 00,
	 * for reading byte by byte in the console.
	 */
	private static void print4Byte(String cmd) {
		char[] tempCar = cmd.toCharArray();
		int j = 0;
		int len = tempCar.length;
		for (int i = 0; i < len; i++) {
			System.out.print(tempCar[i]);
			if (++j == 2) {
				j = 0;
				System.out.print(" ");
			}
		}
		System.out.println();
	}

	private static String addCheckCode(String cmd) {
		byte[] baKeyword = ConvertUtil.stringToByte(cmd);
		String checkCode = ConvertUtil.encodeHex(ConvertUtil.Xor(baKeyword));
		cmd = cmd + checkCode;
		return cmd;
	}

	/** 增加标识 */
	private static String addInstruction(String cmd) {
		return IDENTIFICATION + cmd + IDENTIFICATION;
	}
	
	/**
	 * 流水号处理，左补0到4位
	 */
	private static String getSerialNumber(int serialInt){
		
		String sortCode;
		String str10 = serialInt + "";
		System.out.println("serialInt:" + serialInt);
		char[] tempCar = str10.toCharArray();

		String temp = "";
		for (int i = 0; i < (4 - tempCar.length); i++) {
			temp = temp + "0";
		}
		System.out.println("serialInt 补0:" + serialInt);
		sortCode = temp + str10;
		
		return sortCode;
	}
	
	/**
	 * 检测连接是否断开,
	 */
	public static Boolean isServerClose(Socket socket, MyApp myApp) {
		// Starts as closed, so a null socket reports closed. Only a successful urgent-data send
		// clears it, and any exception from that send sets it back.
		Boolean isClosed = true;
		try {
			if(socket != null){
				System.out.println("----向服务器发1字节，检测连接与否");
				socket.sendUrgentData(0);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
				isClosed = false;
			}
		} catch (Exception e) {
			isClosed = true;
		}
		// Reconnection is requested only when the user is logged in and the network is available;
		// otherwise the caller just receives true.
		if(isClosed
				&& myApp.isLogin()
				&& myApp.isNetworkAvailable()){
			//处理断网重连
			ServiceBdLocation.getSocketThreadManager();
			myApp.reConnectSocket();
		}
		
		return isClosed;
	}
	
	/**
	 * 发送心跳包
	 */
	public static boolean sendHeart(Socket socket, MyApp myApp) {

		//消息ID
		String msgID = UP_HEART;
		// 账号
		String account = "";
		Passenger passenger = myApp.getCurPassenger();
		// 电话号码
		if (passenger != null) {
			account = passenger.getPhoneNum();
		}

		// 流水号
		int serialInt = myApp.getOrderSerial();
		String sortCode = getSerialNumber(serialInt);
		System.out.println("流水号：" + serialInt);
		serialInt = serialInt + 1;
		myApp.setOrderSerial(serialInt);

		// Unlike the order builders, this leaves myApp.socketCMDType unchanged. The frame still
		// goes through writeSocket, so it is queued for resend, but uploadLog skips its 0002 ID.
		String cmd = msgID;

		cmd += ConvertUtil.convert(account, 40, 1, true);
		// 当前票据流水号：
		cmd += sortCode;

		cmd = addInstruction(ConvertUtil.replace7E7d(addCheckCode(cmd)));

		print4Byte(cmd);
		System.out.println("cmd:" + cmd);

		return writeSocket(socket, cmd, myApp);
	}
	
	/**
	 * 日志上传（心跳包除外）
	 */
	public static void uploadLog(String cmd){

		// The length check keeps substring(11, 22) below in range, since that slice needs at least
		// 22 characters.
		if(cmd.length()>21){
			String msgId = cmd.substring(2, 6);
			System.out.println("upload log:"+msgId);
			// 0002 is UP_HEART, so heartbeat frames are never logged.
			if(!msgId.equals("0002")){
				// The 11 characters starting five characters into the account field, which begins
				// at offset 6, are sent as the username.
				final String phoneNum = cmd.substring(11, 22);
				System.out.println("upload log:"+phoneNum);
				// The HTTP request runs on its own thread so the socket write path does not wait
				// for it; failures are only printed, and the response is not used.
				new Thread(){
					@Override
					public void run() {
						HttpClient httpclient = new DefaultHttpClient();
						// The host comes from the taxi.server.host system property, with a
						// built-in default and port 8061. The phone slice and the whole frame go
						// into the query string as they are.
						String url = "http://" + System.getProperty("taxi.server.host", "203.0.113.10") + ":8061/BKingAPI.ashx?__from=android&module=Public&action=APPLog&username="+ phoneNum + "&logcontent="+cmd;
						System.out.println("url:"+url);
						HttpGet get = new HttpGet(url);
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						try {
							String response = httpclient.execute(get, responseHandler);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							return;
						} finally {
							// Each log call creates its own client and shuts its connection
							// manager down in finally, whether the request succeeded or threw.
							httpclient.getConnectionManager().shutdown();
						}
					}
				}.start();
			}
		}
	}
}
