/*
 * Keeps a TCP link to the dispatch server for the passenger app and turns frames pushed by the
 * server into order updates. The constructor opens the socket and start() runs run() on its own
 * thread. While the user is logged in, that loop sends a heartbeat at most every 15 seconds, polls
 * the socket for bytes, hex-encodes them, cuts out 7e-delimited frames and dispatches each one by
 * its first two bytes. General responses (9001) remove the matching command from the application's
 * pending list; other pushes go to a receive* handler that reads fixed hex offsets, updates the
 * application's current TaxiOrder, posts a notification or broadcast and sends back an
 * acknowledgement on every branch. The socket, the pending-command list and the current order are
 * shared by this loop, stop(), reconnect() and the application object.
 */
package com.elnevan.android.socket;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.AppointCallOrderActivity;
import com.elnevan.android.taxi.passenger.activity.GetOnOrder;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.activity.PreGetOnOrder;
import com.elnevan.android.taxi.passenger.activity.WaitPayOrder;
import com.elnevan.android.taxi.passenger.entity.Driver;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.util.CommEnum;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ThreadManager implements Runnable, Constant {

	/**
	 * The host comes from the taxi.server.host system property, with a fixed fallback. reconnect()
	 * reads url and port again, so setPort only changes connections that reconnect() opens after
	 * the constructor has already connected.
	 */
	private String url = System.getProperty("taxi.server.host", "203.0.113.10");
	private int port = 6222;

	/**
	 * Result byte that every handler writes into the acknowledgement it sends back to the server.
	 */
	private static final String CONVERT_SUCCESS = "00";
	/**
	 * Message id of the server's general response. Frames with this id are matched against pending
	 * commands instead of being passed to a receive* handler.
	 */
	private static final String RECEIVE_RESPONSE = "9001";
	private Thread myThread;
	private Socket socket;
	private String tel;
	private String openId;
	private volatile boolean threadSuspended = true;
	/**
	 * reconnect() clears this when the host cannot be resolved. While it is false, run() hands
	 * reconnection to the application object on each pass instead of reading.
	 */
	private boolean socketConnect = true;
	/**
	 * Starts at 0, so the first logged-in pass of run() sends a heartbeat at once.
	 */
	private long lastTimeSendHeart;
	/** hex of a frame not yet closed at the end of the last read, and the socket it came from */
	private String receiveRest = "";
	/**
	 * Compared by identity in run(). Leftover text is prepended only when the next read comes from
	 * this same socket, so a partial frame from a replaced connection is never joined to data from
	 * a new one.
	 */
	private Socket receiveRestSocket;

	/**
	 * Source of the login state, the current order, the pending-command list and notification and
	 * broadcast delivery for run() and every handler.
	 */
	MyApp myApp;

	/**
	 * Connects synchronously to url:port. If the host cannot be resolved or the connect fails, the
	 * exception is only printed and socket stays null, so run() neither sends nor reads until
	 * setSocket or reconnect() supplies a socket. The application context must be a MyApp; a
	 * ClassCastException is not caught here.
	 */
	public ThreadManager(Context context) {
		try {
			this.myApp = (MyApp) context.getApplicationContext();
			if (socket == null) {
				System.out.println("----init socket-------");
				System.out.println("url:" + url + " port:" + port);
				socket = new Socket(url, port);
				System.out.println("new socket:"+socket);
			}else{
				System.out.println("----had socket-------");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}
	
	public boolean isSocketConnect() {
		return socketConnect;
	}

	public void setSocketConnect(boolean socketConnect) {
		this.socketConnect = socketConnect;
	}

	/**
	 * Each call creates and starts a new thread running run(). The field keeps only the latest
	 * thread, and stop() checks that field for null before it acts.
	 */
	public void start() {
		myThread = new Thread(this, "myThread");
		myThread.start();
	}

	/**
	 * Runs for the life of the thread and does work only while the application reports a login.
	 * When a heartbeat is due it sends one over a connected socket. It then reads whatever arrives
	 * within ReadText's one-second poll, prepends any partial frame kept from the same socket, and
	 * handles each complete frame in the order received.
	 */
	@Override
	public void run() {
		Thread curThread = Thread.currentThread();
		while (true) {
			if(myApp.isLogin()){
				// 15 000 ms between heartbeats, measured from the last successful send rather than
				// on a fixed schedule.
				int heartTime = 15 * 1000;
				if(socketConnect){
					if (System.currentTimeMillis() - lastTimeSendHeart >= heartTime) {
						if (socket != null && socket.isConnected()) {
							lastTimeSendHeart = System.currentTimeMillis();
							RenrenSocket.sendHeart(socket, myApp);
						}
						else {
							// A due heartbeat with no connected socket restarts the loop before
							// any read. No bytes are consumed until a connection exists.
							continue;
						}
					}
					String receiveMsgAll;
					if (socket != null) {
						receiveMsgAll = ReadText(socket);
						// ReadText returns null when nothing arrived or the socket is unusable.
						// Such passes leave receiveRest and receiveRestSocket untouched, so a
						// partial frame survives idle reads.
						if (receiveMsgAll != null && !receiveMsgAll.equals("0") && receiveMsgAll.trim().length()>0 ) {
							// receiveRestSocket starts null, so the first read on any socket never
							// has stale text prepended.
							if (receiveRestSocket == socket) {
								receiveMsgAll = receiveRest + receiveMsgAll;
							}
							receiveRestSocket = socket;
							System.out.println("receiveMsgAll:"+receiveMsgAll);
							// Frames are wrapped in 7e on the lowercase hex text, and no byte inside
							// a frame is 7e (it is escaped). The group runs over whole bytes from the
							// first 7e to the close of the last complete frame, and splitting on 7e7e
							// separates back-to-back frames: "7e01027e7e03047e" gives "0102" and
							// "0304". Bytes after the last complete frame are kept and put before the
							// next read of the same socket.
							Pattern pat = Pattern.compile("7e((?:(?!7e)..|7e7e)*)7e", java.util.regex.Pattern.CASE_INSENSITIVE);
							Matcher mat = pat.matcher(receiveMsgAll);
							// Default for the case where no frame matches: the whole accumulated
							// text is carried over, so a frame split across several reads can
							// complete later.
							receiveRest = receiveMsgAll;
							if(mat.find()){
								receiveRest = receiveMsgAll.substring(mat.end());
								receiveMsgAll = mat.group(1);
								String[] receiveMsgTemp = receiveMsgAll.split("7e7e");
								for(String receiveMsg:receiveMsgTemp){
									// Each frame body goes through ConvertUtil.convertOld before
									// its id is read. All offsets below are positions in that
									// converted hex text, two characters per byte.
									receiveMsg = ConvertUtil.convertOld(receiveMsg);
									// The first two bytes, four hex characters, are the message
									// id; for example "8f02ab…" gives "8f02". A body shorter than
									// four characters yields null and is skipped.
									String receiveMsgId = msgSubString(0, 4, receiveMsg);
									System.out.println("receiveMsgId:"+receiveMsgId);
									if(receiveMsgId == null){
										continue;
									}
									// Every frame except a general response is passed to
									// RenrenSocket.uploadLog before it is handled.
									if(!receiveMsgId.equalsIgnoreCase(RECEIVE_RESPONSE)){
										//容错日志 上传
										RenrenSocket.uploadLog(receiveMsg);
									}
									if(receiveMsgId.equalsIgnoreCase(RECEIVE_RESPONSE)){
										
										//从接收到的全消息中获得操作流水号
										String serialNum = msgSubString(48, 52, receiveMsg);
										System.out.println("流水号:"+serialNum);
										
										//判断应答是哪一个指令的应答，是则从待应答集合中删除
										List<DownCountCmd> list = myApp.getDownCountCmdList();
										if(list.size()>0){
											int len = list.size();
											for (int i = 0; i < len; i++) {
												DownCountCmd downCountCmd = list.get(i);
												if(serialNum.equals(downCountCmd.getSerialCode())){
													//删除下发还没有收到应答的集合
													list.remove(i);
													break;
												}
											}
										}
										
										String responseMsgId = msgSubString(52, 56, receiveMsg);
										System.out.println("responseMsgId:"+responseMsgId);
										
										String result = msgSubString(56, 58, receiveMsg);
										System.out.println("result:"+result);
										
										String operationId = msgSubString(58, 66, receiveMsg);
										System.out.println("operationId:"+operationId);
										
										String socketCMDType = myApp.socketCMDType;
										System.out.println("====socketCMDType:"+socketCMDType);
										// The operation id answered to 8F00 is stored on the
										// current order. The receive* handlers later compare
										// incoming operation ids against it.
										if(responseMsgId.equalsIgnoreCase("8F00")){
											TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
											taxiOrder.setOperationId(operationId);
										}else if(responseMsgId.equalsIgnoreCase("8F09")){
											// The order and the last order id are cleared before
											// the broadcast goes out, so receivers already see no
											// current order.
											myApp.setCurTaxiOrder(null);
											myApp.setLastOrderId(null);
											//用户强制取消订单
											Intent i = new Intent("cancel_order_no_driver");
											i.putExtra("result", result);
											myApp.sendBroadcast(i);
										}else if(responseMsgId.equalsIgnoreCase("8F07")){
											//结束订单 
											Intent i = new Intent("finish_order");
											i.putExtra("result", result);
											myApp.sendBroadcast(i);
										}else if(responseMsgId.equalsIgnoreCase("8F20")){
											System.out.println("收到上传支付结果通用应答");
										}
										// Reset after every general response, whichever command it
										// answered.
										myApp.socketCMDType = null;
									}else if(receiveMsgId.equalsIgnoreCase("8F02")){
										//中心下发订单派发情况信息
										receiveCenterNoticeOrderDataMsg(receiveMsg);
									}else if(receiveMsgId.equalsIgnoreCase("8F03")){
										//中心通知订单正在筛选
										receiveCenterNoticeOrderInDealMsg(receiveMsg);
										
									}else if(receiveMsgId.equalsIgnoreCase("8F01")){
										//中心下发接单信息
										receiveDriverMsg(receiveMsg);
									}else if(receiveMsgId.equalsIgnoreCase("8F06")){
										//中心通知乘客司机已确认乘客上车消息
										receiveCenterPushDriverConfirmGetOnMsg(receiveMsg);
									}else if(receiveMsgId.equalsIgnoreCase("8F05")){
										//下发车费信息
										receiveCarPrice(receiveMsg);
									}else if(receiveMsgId.equalsIgnoreCase("8F08")){
										//下发司机取消订单
										receiveDriverCancelOrder(receiveMsg);
									}else if(receiveMsgId.equalsIgnoreCase("8F23")){
										//下发司机完成订单
										receiveDriverFinishOrder(receiveMsg);
									}else if(receiveMsgId.equalsIgnoreCase("8F04")){
										//中心下发司机正在来接您信息
										receiveDriverArriveGeOnOrder(receiveMsg);
									}
								}
							}else{
								System.out.println("收到信息不全。");
							}
						}
					}
				}else{
					//重连
					System.out.println("---socketConnect:"+socketConnect);
					// Called on each logged-in pass for as long as socketConnect stays false. In
					// this class the flag is set back to true only by reconnect() or
					// setSocketConnect.
					myApp.reConnectSocket();
				}
			}
		}

	}
	/**
	 * Acts only once start() has created a thread. It closes the current socket, then builds a new
	 * pending-command list that replaces the application's list: commands of type "0002" are
	 * dropped, and every other command gets its countdown set to 20 and its resend count to 0.
	 * Setting socket to null last makes run() skip reads and heartbeats until a new socket is set.
	 */
	public synchronized void stop() {
		System.out.println("=======stop===");
		if(myThread != null){
			System.out.println("=======stop===1111");
			if(socket != null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			List<DownCountCmd> list = myApp.getDownCountCmdList();
			if(list.size()>0){
				List<DownCountCmd> newlist = new ArrayList<DownCountCmd>();
				int len = list.size();
				for (int i = 0; i < len; i++) {
					System.out.println("####list.get("+i+")");
					DownCountCmd downCountCmd = list.get(i);
					if(!downCountCmd.getCmdType().equals("0002")){
						downCountCmd.setDownCountTime(20);
						downCountCmd.setResendCount(0);
						newlist.add(downCountCmd);
					}
				}
				myApp.setDownCountCmdList(newlist);
			}
			this.socket = null;
		}
	}

	public synchronized void suspend() {
		threadSuspended = false;
		if (!threadSuspended) {
			System.out.println("暂停 thread");
		}
	}
	public void setPort(int port){
		this.port = port;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * After a replacement, receiveRestSocket no longer matches, so any leftover text from the old
	 * socket is discarded at the next read.
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	
	/**
	 * Returns the bytes read as lowercase hex. It returns null when the socket is null, not
	 * connected, closed, or delivers nothing within readStream's one-second window. Any exception
	 * closes the socket that was passed in and also nulls this.socket, even when the two differ,
	 * then returns null. run() stops reading until a new socket is set.
	 */
	public String ReadText(Socket csocket) {
		String s = null;
		if (csocket == null) {
			return s;
		}
		try {
			// 判断是否连接
			if (!csocket.isConnected() || csocket.isClosed()) {
				return null;
			}
			InputStream is = csocket.getInputStream();
			if (is == null) {
				return null;
			}
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] data = readStream(is);
			if (data == null) {
				return null;
			}
			outSteam.write(data, 0, data.length);
			s = bytes2hex02(outSteam.toByteArray());

			System.out.println("接收数据：" + s);

		} catch (Exception e) {
			System.out.println("接收异常");
			try {
				csocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			//出现异常，将这个socket置空
			this.socket = null;
		}
		return s;
	}

	/**
	 * Polls available() every 50 ms for about one second. It returns a buffer sized to the count
	 * seen at the first non-zero check; for example, 12 waiting bytes give a 12-byte array. It
	 * returns null on timeout. Bytes arriving later wait for the next call, which is why run()
	 * keeps partial frames.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		int count = 0;
		byte[] b = null;
		long beginTime = System.currentTimeMillis();
		while(count == 0){
			
			if(System.currentTimeMillis() - beginTime >= 1000){
				break;
			}
			
			count = inStream.available();
			if (count > 0) {
				b = new byte[count];
				inStream.read(b);
				return b;
			}
			SystemClock.sleep(50); //重试间隔
		}
		
		
		return null;
	}

	/**
	 * Closes and drops the old socket and sets socketConnect to true at once, then connects on a
	 * separate thread so the caller does not wait. Until that thread finishes, socket is null and
	 * run() neither reads nor sends heartbeats.
	 */
	public void reconnect() {
		try {
			System.out.println("重连 soket");
			if (socket != null) {
				socket.close();
			}
			socket = null;
			socketConnect = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						socket = new Socket(url, port);
					} catch (UnknownHostException e) {
						// Only an unresolvable host clears the flag, which makes run() ask the
						// application to reconnect. Any other connect failure leaves socket null
						// and the flag true.
						socketConnect = false;
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes the bytes as GBK text. Any exception, including a null array, is printed and "" is
	 * returned.
	 */
	public static String staticBbytesToString(byte[] b) {
		String s = "";
		try {
			s = new String(b, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static void main(String[] args) throws Exception {
	}
	/**
	 * Writes two lowercase hex digits per byte. Masking with 0xFF maps negative bytes to 0–255,
	 * and single digits get a leading zero, so {0x7e, 0x0a, (byte)0xff} becomes "7e0aff". run()'s
	 * frame pattern and the handlers' offsets all work on this form.
	 */
	public static String bytes2hex02(byte[] bytes) {      
	    StringBuilder sb = new StringBuilder();      
	    String tmp = null;      
	    for (byte b : bytes) {      
	    	tmp = Integer.toHexString(0xFF & b);
	    	if(tmp.length() == 1){
	    		tmp = "0"+tmp;
	    	}
	        sb.append(tmp);      
	    }      
	    return sb.toString();      
	}
	
	/**
	 * Returns msg from start to end, or null when msg is shorter than end, so a truncated frame
	 * gives null instead of an exception. For example, msgSubString(0, 4, "8f02ab") gives "8f02"
	 * and msgSubString(0, 4, "8f0") gives null. start is not checked, and a null msg throws.
	 */
	public String msgSubString(int start,int end,String msg){
		int msgLen = msg.length();
		
		if(msgLen < end){
			return null;
		}
	    return msg.substring(start, end);
	}
	
	/**
	 * 收到中心下发订单派发情况信息
	 * @param receiveMsg
	 */
	public void receiveCenterNoticeOrderDataMsg(String receiveMsg){
		System.out.println("----中心下发订单派发情况信息---------");
		
		// The header layout shared by these handlers is: id at 0–4, a 20-byte account field at
		// 4–44 (only logged), the serial number at 44–48 and a four-byte operation id at 48–56.
		// The serial number and id are echoed in the acknowledgement.
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		
		// Sent and accepted counts are four-byte hex values turned into decimal strings; for
		// example, "0000000a" gives "10". A frame too short for them makes parseInt throw on null.
		String sendNum = msgSubString(56, 64, receiveMsg);
		sendNum = (Integer.parseInt(sendNum,16))+"";
		
		String acceptNum =  msgSubString(64, 72, receiveMsg);
		acceptNum = (Integer.parseInt(acceptNum,16))+"";
		
		System.out.println("operateId:" + operateId);
		String orderCode = "";
		if(operateId!=null){
			// The order code shown to the user is the operation id read as hex, so "0000012c"
			// gives "300". An id above 7fffffff does not fit an int, and parseInt throws.
			orderCode = Integer.parseInt(operateId, 16)+"";
		}
		
		System.out.println("orderCode" + orderCode);
		System.out.println("sendNum:"+sendNum);
		System.out.println("acceptNum:"+acceptNum);
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			// The current order is updated when it has no operation id yet or its id equals the
			// frame's. A frame for another order, or one arriving with no current order, is only
			// acknowledged.
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				//修改订单信息
				taxiOrder.setSendNum(sendNum);
				taxiOrder.setAcceptNum(acceptNum);
				taxiOrder.setOrderDealStatus(CommEnum.OrderDealStatus.HAVE_PUBLIC.getVaule());
				
				// In the background the user gets a notification that opens
				// AppointCallOrderActivity with the orderId parameter. In the foreground a
				// broadcast carries the same order code as an extra.
				if(myApp.isBackground()){
					String[] paramsAndValue = {"orderId",orderCode};
					myApp.sendNotification("订单派发情况信息", "您的订单已通知司机，请查看详情", AppointCallOrderActivity.class.getName(), this.getClass().getSimpleName(), 7, paramsAndValue);
				}else{
					System.out.println("广播通知 订单派发情况信息");
					Intent i = new Intent("reveive_notice_data_success");
					i.putExtra("orderId", orderCode);
					myApp.sendBroadcast(i);
				}

				// The acknowledgement body is the serial number, then the message id, then "00",
				// then the operation id; for example "0005" + "8f02" + "00" + "0000012c". All
				// three branches send the same body, so the server gets an answer whether or not
				// the frame matched the current order.
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket,msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket,msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket,msgContent,myApp);
		}
	}
	
	/**
	 * 收到中心通知订单正在筛选
	 * @param receiveMsg
	 */
	public void receiveCenterNoticeOrderInDealMsg(String receiveMsg){
		System.out.println("----中心通知订单正在筛选---------");
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);
		
		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		// Same header as the dispatch-information handler. Beyond the acknowledgement, only the
		// operation id is used here.
		String operateId = msgSubString(48, 56, receiveMsg);
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				// The order status is set to IN_DEAL before the notification or broadcast goes
				// out.
				taxiOrder.setOrderDealStatus(CommEnum.OrderDealStatus.IN_DEAL.getVaule());
				//修改订单状态，正在筛选
				String orderCode = "";
				if(operateId!=null){
					orderCode = Integer.parseInt(operateId, 16)+"";
				}
				if(myApp.isBackground()){
					String[] paramsAndValue = {"orderId",orderCode};
					myApp.sendNotification("订单正在筛选", "您的订单订单正在筛选，请查看详情", AppointCallOrderActivity.class.getName(), this.getClass().getSimpleName(), 7, paramsAndValue);
				}else{
					System.out.println("广播通知 订单正在筛选");
					Intent i = new Intent("reveive_notice_order_indeal_success");
					i.putExtra("orderId", orderCode);
					myApp.sendBroadcast(i);
				}
				
				// Same acknowledgement body in all three branches: serial number, message id,
				// "00", operation id.
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket,msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket,msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket,msgContent,myApp);
		}
		
	}
	
	
	
	/**
	 * 收到中心通知乘客司机已确认乘客上车消息
	 * @param receiveMsg
	 */
	public void receiveCenterPushDriverConfirmGetOnMsg(String receiveMsg){
		System.out.println("中心通知乘客司机已确认乘客上车消息");
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		// Same header layout. A match sets the order status to CONFIRM_GET_ON before the user is
		// told.
		String operateId = msgSubString(48, 56, receiveMsg);
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				//修改订单状态 司机已确认乘客上车
				taxiOrder.setOrderDealStatus(CommEnum.OrderDealStatus.CONFIRM_GET_ON.getVaule());
				
				String orderCode = "";
				if(operateId!=null){
					orderCode = Integer.parseInt(operateId, 16)+"";
				}
				// The background notification opens GetOnOrder rather than the order-tracking
				// screen the dispatch messages use.
				if(myApp.isBackground()){
					String[] paramsAndValue = {"orderId",orderCode};
					myApp.sendNotification("司机已确认已上车", "您的订单订单司机已确认已上车，请查看详情", GetOnOrder.class.getName(), this.getClass().getSimpleName(), 7, paramsAndValue);
				}else{
					System.out.println("广播通知 已确认已上车");
					Intent i = new Intent("reveive_driver_confirm_get_on_success");
					i.putExtra("orderId", orderCode);
					myApp.sendBroadcast(i);
				}
				
				//应答
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket,msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket,msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket,msgContent,myApp);
		}
	}
	
	
	
	/**
	 * 收到中心下发接单信息
	 * @param receiveMsg
	 */
	public void receiveDriverMsg(String receiveMsg){
		System.out.println("----中心下发接单信息---------");
		
		// The current order is read before parsing. In this message a one-byte result at 48–50
		// comes before the operation id, so the operation id sits at 50–58, not 48–56 as in the
		// other handlers.
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		if(acount!=null){
			// replaceAll removes every '0' character, interior ones included, so "000105" becomes
			// "15". The value is only logged.
			acount = acount.replaceAll("0", "");
		}else{
			acount = "";
		}
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String orderResult = msgSubString(48, 50, receiveMsg);
		System.out.println("orderResult:" + orderResult);
		
		String operateId = msgSubString(50, 58, receiveMsg);
		
		if(taxiOrder != null){
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				// Result "00" is the no-driver case and "01" is an accepted order. Any other
				// result changes nothing but is still acknowledged below.
				if(orderResult.equals("00")){
					System.out.println("无司机应答不成功");
					if(myApp.isBackground()){
						// In the background, "0" is stored as the driver response and the
						// notification carries no order id. In the foreground, the broadcast tells
						// receivers no driver responded through its result extra.
						myApp.setReceiveDriverResponse("0");
						//广播通知 也有通知 比如加载，停止加载的作用
						myApp.sendNotification("无司机抢单", "司机太忙了，请查看详情", AppointCallOrderActivity.class.getName(), this.getClass().getSimpleName(), 7);
					}else{
						//广播通知 也有通知 比如加载，停止加载的作用
						Intent i = new Intent("reveive_driver_resopnse_success");
						i.putExtra("result", "no_driver_response");
						myApp.sendBroadcast(i);
					}
				}else if(orderResult.equals("01")){
					String orderCode = operateId;
					System.out.println("orderCode:"+orderCode);
					if(orderCode!=null){
						// The operation id is read as hex to form the decimal order code stored on
						// the order; for example, "0000012c" gives "300".
						orderCode = Integer.parseInt(orderCode, 16)+"";
					}else{
						orderCode = "";
					}
					
					System.out.println("orderCode 解析:"+orderCode);
					//保存
					taxiOrder.setOrderCode(orderCode);
					
					//司机对象
					Driver driver = new Driver();
					
					// Driver fields follow at fixed offsets: a 10-byte car number at 58–78 passed
					// through hexToStringGBK, then a one-byte credibility at 78–80 kept as raw
					// hex.
					String carNum = msgSubString(58, 78, receiveMsg);
					System.out.println("carNum:"+carNum);
					if(carNum != null){
						carNum = ConvertUtil.hexToStringGBK(carNum);
					}else{
						carNum = "";
					}
					System.out.println("carNum 解析:"+carNum);
					driver.setCarCode(carNum);
					
					String credibility = msgSubString(78, 80, receiveMsg);
					System.out.println("credibility:"+credibility);
					driver.setCredibility(credibility);
					
					String longi = msgSubString(80, 88, receiveMsg);
					System.out.println("longi:"+longi);
					if(longi==null){
						longi = "0";
					}
					System.out.println("longi2:"+longi);
					// The four-byte hex value is divided by 600000. For example, "0429ac80" is
					// 69840000, which gives 116.4. A missing field falls back to "0" and gives
					// 0.0.
					double longiDouble = Integer.parseInt(longi, 16)/600000.0d;
					System.out.println("longi 解析:"+longiDouble);
					driver.setLongi(longiDouble);
					
					String lati = msgSubString(88, 96, receiveMsg);
					System.out.println("lati:"+lati);
					// Latitude at 88–96 uses the same scale as longitude.
					double latiDouble = Integer.parseInt(lati, 16)/600000.0d;
					System.out.println("lati 解析:"+latiDouble);
					driver.setLati(latiDouble);
					
					String distanct = msgSubString(96, 100, receiveMsg);
					System.out.println("distanct:"+distanct);
					if(distanct == null){
						distanct = "0";
					}
					// Distance at 96–100 and time at 100–104 are two-byte hex values turned into
					// ints; for example, "01f4" gives 500. A missing field falls back to "0".
					driver.setDistance(Integer.parseInt(distanct, 16));
					System.out.println("distanct 解析:"+Integer.parseInt(distanct, 16));
					
					String time = msgSubString(100, 104, receiveMsg);
					System.out.println("time:"+time);
					if(time == null){
						time = "0";
					}
					int useSecond = Integer.parseInt(time, 16);
					System.out.println("time 解析:"+useSecond);
					driver.setUseSecond(useSecond);
					
					String acceptOrderNum = msgSubString(104, 112, receiveMsg);
					System.out.println("acceptOrderNum:"+acceptOrderNum);
					// The four-byte accepted-order count at 104–112 is turned into an int the same
					// way.
					int acceptOrderNumInt = Integer.parseInt(acceptOrderNum, 16);
					System.out.println("acceptOrderNumInt 解析:"+acceptOrderNumInt);
					driver.setAcceptOrderNum(acceptOrderNumInt);
					
					// The variable-length tail runs from 112 to two characters before the end,
					// leaving out the final byte. ConvertUtil.end00StringToArray returns its
					// pieces in order, and the first two become the driver's name and phone, each
					// passed through hexToStringGBK. Pieces that are missing leave those driver
					// fields unset.
					String receiveMsgTemp = msgSubString(112, (receiveMsg.length()-2), receiveMsg);
					System.out.println("receiveMsgTemp:"+receiveMsgTemp);
					if(receiveMsgTemp != null){
						List<String> strArray = ConvertUtil.end00StringToArray(receiveMsgTemp);
						int arraySize = strArray.size();
						if(arraySize>0){
							String driverName = strArray.get(0);
							System.out.println("driverName:"+driverName);
							driverName = ConvertUtil.hexToStringGBK(driverName);
							System.out.println("driverName 解析:"+driverName);
							driver.setDriverName(driverName);
						}
						if(arraySize>1){
							String driverTel = strArray.get(1);
							System.out.println("driverTel:"+driverTel);
							driverTel = ConvertUtil.hexToStringGBK(driverTel);
							System.out.println("driverTel 解析:"+driverTel);
							driver.setTel(driverTel);
						}
					}
					// The receive time is stamped on the device when the frame is handled, not
					// taken from the frame.
					taxiOrder.setDriverReceiveDate(new Date());
					taxiOrder.setDriver(driver);
					
					//更新最后订单id
					myApp.setLastOrderId(orderCode);
					
					// In the background the notification opens PreGetOnOrder with code 3. In the
					// foreground the broadcast reuses the no-driver action, and receivers tell the
					// two cases apart by the result extra "driver_response" and the added orderId.
					if(myApp.isBackground()){
						String[] paramsAndValue = {"orderId",orderCode};
						myApp.sendNotification("司机已接单", "您的订单已有司机接单，请查看详情", PreGetOnOrder.class.getName(), this.getClass().getSimpleName(), 3, paramsAndValue);
					}else{
						//广播通知 也有通知 比如加载，停止加载的作用
						Intent i = new Intent("reveive_driver_resopnse_success");
						i.putExtra("orderId", orderCode);
						i.putExtra("result", "driver_response");
						myApp.sendBroadcast(i);
					}
				}
				// The acknowledgement echoes the operation id read at 50–58.
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket, msgContent,myApp);
		}
	}
	
	/**
	 * 收到中心下发车费信息
	 * @param receiveMsg
	 */
	public void receiveCarPrice(String receiveMsg){
		System.out.println("----中心下发车费信息---------");
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		String orderCode = "";
		if(operateId!=null){
			orderCode = Integer.parseInt(operateId, 16)+"";
		}
		
		System.out.println("orderCode" + orderCode);
		
		// After the header come a one-byte pay type at 56–58, a two-byte time at 58–62 (only
		// logged) and a three-byte distance at 62–68.
		String payType = msgSubString(56, 58, receiveMsg);
		System.out.println("payType" + payType);
		
		String userTime = msgSubString(58, 62, receiveMsg);
		System.out.println("userTime:" + userTime);
		
		String km = msgSubString(62, 68, receiveMsg);
		System.out.println("km:"+km);
		
		// A decimal point goes before the last digit, so "000123" becomes "00012.3". The result is
		// only logged.
		km = km.substring(0, km.length()-1)+"."+km.substring(km.length()-1, km.length());
		System.out.println("km:"+km);
		
		// The variable-length tail runs from 68 to two characters before the end, leaving out the
		// final byte.
		String receiveMsgTemp = msgSubString(68, (receiveMsg.length()-2), receiveMsg);
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			// The pay type is set on any current order before the operation id is checked, so a
			// frame for another order still changes it.
			taxiOrder.setPayType(payType);
		}
		// Unlike the other handlers, this one updates an order only when its operation id is
		// present and equal. An order still without an id is not updated.
		if(taxiOrder != null && taxiOrder.getOperationId() != null && taxiOrder.getOperationId().equals(operateId)){
			System.out.println("receiveMsgTemp:"+receiveMsgTemp);
			if(receiveMsgTemp != null){
				List<String> strArray = ConvertUtil.end00StringToArray(receiveMsgTemp);
				int arraySize = strArray.size();
				System.out.println("receiveMsgTemp arraySize:"+arraySize);
				if(arraySize>0){
					// The first piece is the price and the second the tip, both passed through
					// hexToStringGBK. The third is the pay code, stored as raw hex. The tip and
					// pay code are read only when a price piece exists.
					String price = strArray.get(0);
					System.out.println("price:"+price);
					price = ConvertUtil.hexToStringGBK(price);
					System.out.println("price 转译后:"+price);
					taxiOrder.setPriceDecrypt(price);
					if(arraySize>1){
						String tipPrice = strArray.get(1);
						System.out.println("tipPrice:"+tipPrice);
						tipPrice = ConvertUtil.hexToStringGBK(tipPrice);
						System.out.println("tipPrice 转译后:"+tipPrice);
						taxiOrder.setPayTipPriceDesEncrypt(tipPrice);
					}
					if(arraySize>2){
						String payOrderCode = strArray.get(2);
						System.out.println("payOrderCode:"+payOrderCode);
						taxiOrder.setPayCode(payOrderCode);
					}
				}
			}
			
			// In the background the notification opens WaitPayOrder with code 5. In the foreground
			// a receive_car_price broadcast carries the order code.
			if(myApp.isBackground()){
				String[] paramsAndValue = {"orderId",orderCode};
				myApp.sendNotification("打车费用", "您的打车费用，请查看详情", WaitPayOrder.class.getName(), this.getClass().getSimpleName(), 5, paramsAndValue);
			}else{
				//广播通知
				Intent i = new Intent("receive_car_price");
				i.putExtra("orderId", orderCode);
				myApp.sendBroadcast(i);
			}
			
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket,msgContent,myApp);
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket,msgContent,myApp);
		}
	}
	
	/**
	 * 司机取消订单
	 * @param receiveMsg
	 */
	public void receiveDriverCancelOrder(String receiveMsg){
		System.out.println("----中心下发司机取消---------");
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		
		String orderCode = "";
		if(operateId!=null){
			orderCode = Integer.parseInt(operateId, 16)+"";
		}
		
		System.out.println("orderCode" + orderCode);
		
		// The driver's cancel reason is the first piece of the tail from 56 to two characters
		// before the end.
		String receiveMsgTemp = msgSubString(56, (receiveMsg.length()-2), receiveMsg);
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				System.out.println("receiveMsgTemp:"+receiveMsgTemp);
				if(receiveMsgTemp != null){
					List<String> strArray = ConvertUtil.end00StringToArray(receiveMsgTemp);
					int arraySize = strArray.size();
					if(arraySize>0){
						String driverCancelReason = strArray.get(0);
						System.out.println("driverCancelReason:"+driverCancelReason);
						driverCancelReason = ConvertUtil.hexToStringGBK(driverCancelReason);
						System.out.println("driverCancelReason 解析:"+driverCancelReason);
						taxiOrder.setDriverCancelReason(driverCancelReason);
					}
				}
				
				//设置最后一个订单Id（用来调用司机位置）为空
				myApp.setLastOrderId(null);
				if(myApp.isBackground()){
					// Only in the background is the cancelled order code stored on the
					// application. The notification opens HomeActivity with code 4.
					myApp.setCancelOrderId(orderCode);
					//广播通知 也有通知 比如加载，停止加载的作用
					String[] paramsAndValue = {"orderId",orderCode};
					myApp.sendNotification("司机取消订单", "您的订单已被司机取消，请查看详情", HomeActivity.class.getName(), this.getClass().getSimpleName(), 4, paramsAndValue);
				}else{
					//广播通知 也有通知 比如加载，停止加载的作用
					Intent i = new Intent("receive_driver_cancel_order");
					i.putExtra("orderId", orderCode);
					myApp.sendBroadcast(i);
				}
				
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket, msgContent,myApp);
		}
	}
	
	
	/**
	 * 司机确认到达
	 * @param receiveMsg
	 */
	public void receiveDriverArriveGeOnOrder(String receiveMsg){
		System.out.println("----中心下发司机完成订单---------");
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		
		String orderCode = "";
		if(operateId!=null){
			orderCode = Integer.parseInt(operateId, 16)+"";
		}
		
		System.out.println("orderCode" + orderCode);
		
		//设置最后一个订单Id（用来调用司机位置）为空
		myApp.setLastOrderId(null);
		
		// The last order id was cleared before this check, so the clearing happens even when the
		// frame belongs to another order or there is no current order.
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				// In the background the notification opens HomeActivity with code 6. In the
				// foreground a broadcast carries the order code.
				if(myApp.isBackground()){
					//广播通知 也有通知 比如加载，停止加载的作用
					String[] paramsAndValue = {"orderId",orderCode};
					myApp.sendNotification("司机正在来接您", "请查看详情", HomeActivity.class.getName(), this.getClass().getSimpleName(), 6, paramsAndValue);
				}else{
					//广播通知 也有通知 比如加载，停止加载的作用
					Intent i = new Intent("receive_driver_arrive_geton_finish_order");
					i.putExtra("orderId", orderCode);
					myApp.sendBroadcast(i);
				}
				
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket, msgContent,myApp);
		}
	}
	
	
	/**
	 * 司机完成订单
	 * @param receiveMsg
	 */
	public void receiveDriverFinishOrder(String receiveMsg){
		System.out.println("----中心下发司机完成订单---------");
		
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);

		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		
		String orderCode = "";
		if(operateId!=null){
			orderCode = Integer.parseInt(operateId, 16)+"";
		}
		
		System.out.println("orderCode" + orderCode);
		
		//设置最后一个订单Id（用来调用司机位置）为空
		myApp.setLastOrderId(null);
		
		// As in the driver-arrival handler, the last order id was already cleared regardless of
		// whether this frame matches.
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder != null){
			if(taxiOrder == null || taxiOrder.getOperationId() == null || taxiOrder.getOperationId().equals(operateId)){
				if(myApp.isBackground()){
					// Only in the background is the finished order code stored on the application,
					// and the notification carries no orderId parameter.
					myApp.setFinishOrderId(orderCode);
					//广播通知 也有通知 比如加载，停止加载的作用
					myApp.sendNotification("司机完成订单", "您的订单已完成，请查看详情", HomeActivity.class.getName(), this.getClass().getSimpleName(), 6);
				}else{
					//广播通知 也有通知 比如加载，停止加载的作用
					Intent i = new Intent("receive_driver_finish_order");
					i.putExtra("orderId", orderCode);
					myApp.sendBroadcast(i);
				}
				
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}else{
				String msgContent = "";
				msgContent += serialNum;
				
				msgContent += msgId;
				
				msgContent += CONVERT_SUCCESS;
				msgContent += operateId;
				RenrenSocket.sendResponse(socket, msgContent,myApp);
			}
		}else{
			String msgContent = "";
			msgContent += serialNum;
			
			msgContent += msgId;
			
			msgContent += CONVERT_SUCCESS;
			msgContent += operateId;
			RenrenSocket.sendResponse(socket, msgContent,myApp);
		}
	}
	
	
	
	/**
	 * Posts cmd to the HTTP API address from the app's resources on a new thread, so the caller
	 * returns at once. The fields are sent as a UTF-8 URL-encoded form, and the phone field comes
	 * from the application's current passenger.
	 */
	public void SendRecordClientLog(final String cmd){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				Passenger passenger = myApp.getCurPassenger();
				
				String httpUrl = myApp.getResources().getString(R.string.api_http_url);
				HttpPost httpRequest =new HttpPost(httpUrl);
				
				final List<NameValuePair> params = new ArrayList<NameValuePair>();  
				params.add(new BasicNameValuePair("module", "test")); 
				params.add(new BasicNameValuePair("action", "SendRecordClientLog"));  
				params.add(new BasicNameValuePair("ip", "123456"));  
				params.add(new BasicNameValuePair("port", "")); 
				params.add(new BasicNameValuePair("phone", passenger.getPhoneNum()));  
				params.add(new BasicNameValuePair("info", cmd));  
				
				// The query-style string is built only for the log line. The request itself sends
				// the form entity.
				String str = httpUrl;
				for (NameValuePair nameValuePair : params) {
					str += "&"+nameValuePair.getName()+"="+nameValuePair.getValue();
				}
				System.out.println("测试上传:"+str);
				
				try {
					HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");  
					
					
					httpRequest.setEntity(httpentity);
					
					//发出请求并等待返回
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					
					//判断状态码是否为200，200 即请求和响应成功
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						//取出响应字符串
						String response = EntityUtils.toString(httpResponse.getEntity());
						// The response body is read and logged only for status 200. Other statuses
						// are dropped without a log.
						Log.d("TAXI_PASSENGER","response text:"+response);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs in finally, so the client's connections are released after success, an
					// error status or an exception.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
		
	}

}
