/*
 * Talks to the taxi dispatch server in a text command protocol for the passenger side, and
 * converts positions between the map service's coordinate system and GPS. Commands built here are
 * STAER_CODE, a phone number with a leading "0", a comma, a MakeCMD code, a payload and END_CODE,
 * sent as default-charset bytes. Most methods that take a caller's Socket only write to it, and
 * any answer must be read from that socket by its owner; register also reads one reply from it.
 * login, callBackOrder, getVersionUpdateAddress, getInfo, getVerificationCode and updateAccount
 * open their own connection to URL:PORT, and all of them except getVerificationCode read one reply
 * before closing. Outgoing positions pass through translateBaidutoGps or WGSTOGCJ02, incoming
 * driver positions pass through translateBaiduGps, and two parsers turn a driver-list reply into
 * Driver objects.
 */
package com.elnevan.android.taxi.passenger.util;

import com.elnevan.android.taxi.passenger.entity.Driver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JTJClient {
		
		/**
		 * Read once, at class load, from the system property taxi.server.host, with a built-in
		 * default. It is public and not final, so reassigning it changes the target of every
		 * method that opens its own connection.
		 */
		public static String URL = System.getProperty("taxi.server.host", "203.0.113.10");//定义服务器地址
		/**
		 * Used together with URL by every method that opens its own connection.
		 */
		public static int PORT = 2332;		//定义服务器端口
	   
		public static void main(String[] args)
	    {
	    	// Only constructs an instance; there is no other startup logic.
	    	new JTJClient();
	    }   
		/**
		 * 周边车辆
		 * 
		 * @return 始终为 null，结果由服务器异步返回
		 */ 		
		public String nearCar(Socket jtjSocket,String tel, String distance,double lati,double longi, String carStatus){
			// Nothing ever assigns this, so callers always get null. The method only writes the
			// request, and the caller must read the answer from the socket.
			String result = null;
			try {
				Socket socket = jtjSocket;
				System.out.println("nearCar socket" +socket);
				System.out.println("nearCar my longti ==="+longi+"| "+"my lati==="+lati);
				OutputStream output = socket.getOutputStream();
				
				try {
					
					// The conversion can throw on a network error, bad JSON or a result too short
					// to truncate. The catch then keeps the original coordinates, so the request
					// still goes out, just unconverted.
					double lati_longti_array[] = JTJClient.translateBaidutoGps(longi+"", lati+"");//conver baidu to wgs84
					
					// The array is ordered {longitude, latitude}, so index 1 is the latitude.
					lati = lati_longti_array[1];
					longi = lati_longti_array[0];					
					System.out.println("nearCar my wgs84_longti ==="+longi+"| "+"my wgs84_lati==="+lati);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				String latlngStr  = MakeCMD.getLatLng(lati, longi);
				System.out.println("latlngStr:"+latlngStr);
				// The server expects the leading 0, so 13800000000 is sent as 013800000000. The
				// prefixed value is used for both the header and any payload field.
				tel = "0"+tel;
				String cmd = "";
			     // carStatus and distance are appended straight after the encoded position, with
			     // no separator between the three.
			     cmd = MakeCMD.STAER_CODE+tel+","+
						                       MakeCMD.getCMD(MakeCMD.NEAR_CAR)+
						                       latlngStr+
						                       carStatus+
						                       distance+
						                       MakeCMD.END_CODE;
			    	System.out.println(cmd); 
			    	// getBytes() uses the platform default charset. Free text that needs GBK is
			    	// Base64-encoded before it reaches a command, so the command is plain ASCII.
			    	output.write(cmd.getBytes());
				output.flush();
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		
		/**
		 *  登录
		 */ 
		public String login(Socket ojtSocket,String appVersion, String tel,String jtjPassword){
			String result = null;
			Socket socket = null;
			try {
					// Uses a fresh connection rather than a shared socket, and closes it after one
					// reply.
					socket = new Socket(URL,PORT);
					OutputStream output = socket.getOutputStream();
				
				tel = "0"+tel;
			     // The payload is the prefixed phone, '@', the app version and a closing '@'.
			     String cmd = MakeCMD.STAER_CODE+tel+","+
			                       MakeCMD.getCMD(MakeCMD.LOGIN)+
			                        tel+"@"+
		                       appVersion+"@"+
			                       MakeCMD.END_CODE;
			    	System.out.println(cmd); 
			     output.write(cmd.getBytes());
				     output.flush();
					 
	                  // One read of at most 1024 bytes. A longer reply, or one split across
	                  // packets, gives only what arrives first. If the server closes without
	                  // sending anything, read returns -1 and result stays null.
	                  InputStream inputStream = socket.getInputStream();  
				        // 定义一个缓冲区  
				        byte[] buf = new byte[1024];  
			            // 接收到服务器端的信息  
				         int len = inputStream.read(buf);  				         
				         if (len != -1) result = new String(buf,0,len);  
				         System.out.println("输出 login：" + result);
					
					 inputStream.close(); 
					 // Closing an already closed Socket has no effect, so the second close in
					 // finally is harmless. The finally block covers the paths where an exception
					 // skips this line.
					 socket.close();	 
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeSocket(socket);
			}
			
			return result;
		}
		
/**
 * Parses a nearby-driver reply. The reply needs at least 14 characters: characters 9–10 hold a
 * two-digit count, and the body runs from index 12 to two characters before the end. Returns null
 * for short input, a non-numeric count or a count of 0. Otherwise it returns a list, which can be
 * empty if every record is skipped.
 */
public List<Driver> getDriverList(String returnStr){
	    System.out.println("getDriverList===="+returnStr);
		if(returnStr == null || returnStr.length() < 14){
			return null;
		}
		// For three drivers this substring is "03". Because "00" leaves driverList null, callers
		// must expect null rather than an empty list.
		String driver_count = returnStr.substring(9, 11);
		int driverCount;
		try {
			driverCount = Integer.parseInt(driver_count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		List<Driver> driverList = null;
		if(driverCount>0){
			
			// Splitting on ")(" turns "A)(B)(C" into three records. The header count only decides
			// whether parsing happens; the number of records comes from the split.
			String body = returnStr.substring(12, returnStr.length()-2);
			String[] driverArray = body.split("\\)\\(");
			driverList = new ArrayList<Driver>();
			for(String driverString : driverArray){
				Driver driver = new Driver();
				System.out.println("####driver:"+driverString);
				// Record layout is position@carCode@tel@credibility@status. A record with fewer
				// than five fields, or a position shorter than 8 characters, is skipped without
				// logging.
				String[] driverPropretyArray = driverString.split("@");
				if(driverPropretyArray.length < 5 || driverPropretyArray[0].length() < 8){
					continue;
				}
				// The position is 8 latitude digits followed by the longitude digits, both in
				// millionths of a degree. For example, "39915000116404000" gives 39.915 and
				// 116.404. A non-numeric position throws NumberFormatException out of the whole
				// method, because no try surrounds these lines.
				String lati = driverPropretyArray[0].substring(0, 8);
				double latiDouble = Double.parseDouble(lati)/1000000;
				System.out.println("latiDouble:"+latiDouble);
				String longi = driverPropretyArray[0].substring(8, driverPropretyArray[0].length());
				double longiDouble = Double.parseDouble(longi)/1000000;
				System.out.println("longiDouble:"+longiDouble);
				//convert the driver's coordinates via the Baidu service
				try {
					// translateBaiduGps takes and returns longitude first. If it fails, the driver
					// is still added, with its coordinates left at Driver's defaults.
					String longtiLati[] = JTJClient.translateBaiduGps(String.valueOf(longiDouble), String.valueOf(latiDouble));
					driver.setLati(Double.parseDouble(longtiLati[1]));
					driver.setLongi(Double.parseDouble(longtiLati[0]));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				String carCodeStr = driverPropretyArray[1];
				// The car code arrives as Base64 of GBK bytes, so decoding with GBK restores any
				// Chinese characters in it.
				String carCode = bytesToGBKString(Base64.decode(carCodeStr)).toString();
				System.out.println("carCode:"+carCode);
				driver.setCarCode(carCode);
				String tel =driverPropretyArray[2];
				System.out.println("tel:"+tel);
				driver.setTel(tel);
				String credibility =driverPropretyArray[3];
				System.out.println("credibility:"+credibility);
				driver.setCredibility(credibility);
				String isEmpty =driverPropretyArray[4];
				System.out.println("isEmpty:"+isEmpty);
				// The fifth field is stored unchanged as the driver's status.
				driver.setStatus(isEmpty);
				
				driverList.add(driver);
			}
			
		}
		
		return driverList;
		
	}
	
    //动态调度
	public String autoOrder(Socket jtSocket,String tel,double lati,double longi,String passengerCount,String driverTip,String order_type,String startAdd,String destinationAddr,String destinationLatLonti){

		// Stays null on success. Only an IOException, including UnknownHostException, turns it
		// into "error"; the server's answer is not read here.
		String result = null;
		try {
			
			double destinationLati = 0;
			double destinationLongti = 0;
			try {
				
				// Converts in two steps. bd_decrypt takes (latitude, longitude), while gcj2wgs
				// takes (longitude, latitude); both return maps keyed "lat" and "lon". If anything
				// throws, values not yet reassigned keep their earlier contents.
				WGSTOGCJ02 wgs_test =new WGSTOGCJ02();
				java.util.Map<String, Double> my_position =  wgs_test.bd_decrypt(lati,longi);
				java.util.Map<String, Double> my_wgs84_position =  wgs_test.gcj2wgs(my_position.get("lon"),my_position.get("lat"));
				
				lati = my_wgs84_position.get("lat");
				longi = my_wgs84_position.get("lon");
				
				// Only order type "1" carries a destination, given as "lat#lon" in the same system
				// as the start point, for example "39.915#116.404".
				if(order_type.equals("1")){
					String[] df = destinationLatLonti.split("#");
				// If the string has no '#', df[1] throws. The catch then leaves destinationLati
				// parsed but unconverted, and destinationLongti at 0.
				if(df.length>0){
					destinationLati = Double.parseDouble(df[0]);
					destinationLongti = Double.parseDouble(df[1]);	
					
					java.util.Map<String, Double> distination_position =  wgs_test.bd_decrypt(destinationLati,destinationLongti);
					java.util.Map<String, Double> destination_wgs84_position =  wgs_test.gcj2wgs(distination_position.get("lon"),distination_position.get("lat"));
					
					destinationLati = destination_wgs84_position.get("lat");
					destinationLongti = destination_wgs84_position.get("lon");
				
				}}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The caller's socket is written to but neither read nor closed here.
			Socket socket = jtSocket;
			OutputStream output = socket.getOutputStream();

			// gps
			String latlngStr = MakeCMD.getLatLng(lati, longi);
			
			// car type
			String carType = "01";
			
			// 上车地点
			if (startAdd != null) {
				// The start address is encoded to GBK and then Base64, so the command stays ASCII.
				// A null address is appended as the text "null".
				byte[] addrByte = Base64.encode(startAdd.getBytes("GBK"));
				startAdd = new String(addrByte);
			}
			tel = "0"+tel;
			// 组装命令
			String cmd;
			// Type "1" adds the destination GPS and the Base64 destination address as two more
			// '@'-terminated fields. A null destinationAddr then throws NullPointerException,
			// which neither catch handles.
			if(order_type.equals("1")){
				
				//下车地点gps
				String destinationLatlonag = MakeCMD.getLatLng(destinationLati,destinationLongti);
				String dest_latlngStr = bytesToString(Base64.encode( destinationAddr.getBytes("GBK")));
				// Everything from the position through the order type runs together without
				// separators. '@' delimits only the fields that follow.
				cmd = MakeCMD.STAER_CODE+tel+","+
						MakeCMD.getCMD(MakeCMD.AUTO_ORDER)+
						latlngStr+
						//my gps	
                        carType+
                        //汽车类型
                        tel+
                        //乘客手机
                        passengerCount+
                        //人数
                        driverTip+
                        //司机费用
                        order_type+
                        //订单类型
                        "@"+
                        startAdd+
                        //出发地址
                        "@"+
                        destinationLatlonag+
                        //下车gps
                        "@"+
                        dest_latlngStr+
                        //下车地址
                        "@"+
                        MakeCMD.END_CODE;
		}else{
			     cmd = MakeCMD.STAER_CODE+tel+","+
			    		 MakeCMD.getCMD(MakeCMD.AUTO_ORDER)+
			                       latlngStr+
			    		                       //my gps	
			                       carType+
			                       //汽车类型
			                       tel+
			                       //乘客手机
			                       passengerCount+
			                       //人数
			                       driverTip+
			                       //司机费用
			                       order_type+
			                       //订单类型
			                       "@"+
			                       startAdd+
			                       //出发地址
			                       "@"+
			                       MakeCMD.END_CODE;
		}
			
	    	System.out.println(cmd); 
	    	output.write(cmd.getBytes());
			output.flush();
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = "error";
		} catch (IOException e) {
			e.printStackTrace();
			result ="error";
		}

		return result;
	}
	
	/**
	 * Decodes with the platform default charset, which is enough for Base64 output. If decoding
	 * throws, for example on a null array, it returns "".
	 */
	public String bytesToString(byte[] bytes) {
		String str = "";
		try {
			str = new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	/**
	 * GBK counterpart of bytesToString. Any failure is logged and yields an empty string.
	 */
	public String bytesToGBKString(byte[] bytes) {
		String str = "";
		try {
			str = new String(bytes, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	/**
	 * Sends a command that the caller has already assembled, on a new connection. Returns the
	 * first reply chunk of up to 1024 bytes. Returns null if connecting or I/O fails, or if the
	 * server sends nothing.
	 */
	public String callBackOrder(String cmd){
		String result = null;
		Socket socket = null;
		try {
			
				socket = new Socket(URL,PORT);	
				OutputStream output = socket.getOutputStream();
			
			    	System.out.println(cmd); 
			    	output.write(cmd.getBytes());
				     output.flush();
			    	System.out.println(socket); 
			    	InputStream inputStream = socket.getInputStream(); 
	                byte[] buffer = new byte[1024]; 				            
	                int len = inputStream.read(buffer); 
	                if (len != -1) result = new String(buffer, 0, len);
	                System.out.println("输出：" + result); 
	                inputStream.close();
	                socket.close();
					
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeSocket(socket);
			}
			
			return result;
		}
	
	/**
     * 服务评价
     * 
     * @param passengerTel 手机号
     * @param orderNum 订单编号
     * @param commentInfo 服务评价
     * @return 
     */	
	public String commentService(Socket jtJSocket,String passengerTel,String orderNum,String commentInfo){
		// "ok" only means the bytes were written; the server's verdict is not read here.
		String str = "ok";
    	try {
    			Socket socket = jtJSocket;
				OutputStream output = socket.getOutputStream();
				
		     passengerTel = "0"+passengerTel;
		     // The comment text and the order number are appended back to back with no separator.
		     String cmd = MakeCMD.STAER_CODE+passengerTel+","+
		                       MakeCMD.getCMD(MakeCMD.SERVICE_EVALUATE)+
		                       commentInfo+
		                       orderNum+
		                       MakeCMD.END_CODE;
		    	System.out.println(cmd); 
		     output.write(cmd.getBytes());
		     output.flush();
				
		} catch (UnknownHostException e) {
			e.printStackTrace();
			str ="error";
		}catch (IOException e) {
			e.printStackTrace();
			str ="error";
		}

		return str;
		}
	
	/**
	 * 用户心跳
	 * 
	 * @return
	 */
	public static boolean heartRate(Socket jtJSocket,String jtjTel) {
		// Static, unlike most senders, and sends only the bare heartbeat code. It returns false as
		// soon as getting the stream or writing throws; the log line links that outcome to
		// reconnecting.
		boolean result;
		System.out.println(" ------------------"+"send heartRate"+"------------------");
		try {
			 Socket  socket =jtJSocket;
			OutputStream output = socket.getOutputStream();

			jtjTel= "0" + jtjTel;
			String cmd = MakeCMD.STAER_CODE + jtjTel + ","
					+ MakeCMD.getCMD(MakeCMD.HEARTBEAK_PACKAGE)
					+ MakeCMD.END_CODE;
			System.out.println(cmd);
			output.write(cmd.getBytes());
			output.flush();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("----heartRate----reconnect socket-------");
			result = false;

		}

		return result;
	}
	
	/**
     * 取消订单
     * 
     * @param jtjTel
     * @param ordNum
     * @return
     */
	public boolean cancelOrder(Socket jtJsocket,String jtjTel,String ordNum){
		// true only means the command was written and flushed; any confirmation must be read from
		// the socket.
		boolean isSuccess = false;
    	try {
				Socket socket = jtJsocket;
				OutputStream output = socket.getOutputStream();
			
			     jtjTel= "0"+jtjTel;
			     String isBook ="1";
			     // A null or empty order number is sent as flag "0" with nothing after it.
			     // Otherwise the flag is "1", followed by the order number.
			     if(ordNum==null||ordNum.length()==0	){
			    	 isBook = "0";
			    	 ordNum = "";
			     }
			     String cmd = MakeCMD.STAER_CODE+jtjTel+","+
			                       MakeCMD.getCMD(MakeCMD.CANCEL_ORDER)+
			                       isBook+ordNum+
			                       MakeCMD.END_CODE;
			    	System.out.println(cmd); 
			     output.write(cmd.getBytes());
			     output.flush();
			     isSuccess = true;
				
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return isSuccess;
		}
    
	/**
     * 注册
     * 
     * @param phoneNum 手机号
     * 
     */	
	public String register(Socket ojtSocket,String phoneNum,String password,String sex,String userAge,String nickName,String authorizationCode){
		String result = null;
		try {
				System.out.println("register socket:"+ojtSocket);
				Socket socket = ojtSocket;	
				OutputStream output = socket.getOutputStream();
				
		     // 注册
				nickName = bytesToString(Base64.encode(nickName.getBytes()));
		     phoneNum = "0"+phoneNum;
		     String code_type = "1";
		     // A blank age or the hint text "年龄" becomes "00". Numbers below 10 get a leading
		     // zero, so "7" becomes "07". A non-numeric age throws NumberFormatException out of
		     // the method.
		     if(userAge==null||userAge.length()<=0||userAge.equals("年龄")){
		    	 userAge = "00";
		     }else{
		    	 if(Integer.parseInt(userAge)<10){
		    		 userAge = "0"+userAge;
		    	 }
		     }
		     System.out.println("------sex:"+sex);
		     String sex2 ="";
		     // A blank value or the hint text "性别" is sent as "0". Any other value passes through
		     // unchanged.
		     if(sex==null||sex.length()==0||sex.equals("性别")){
		    	 sex2 = "0";
		     }else{
		    	 sex2 = sex;
		     }
		     
		     // Code type "1" is followed by the phone and authorizationCode with no separator,
		     // then '@'-terminated nickname, age and sex. getVerificationCode sends the same
		     // command code with type "0" and only the phone.
		     String cmd = MakeCMD.STAER_CODE+phoneNum+","+
	                MakeCMD.getCMD(MakeCMD.REGISTE)+
	                 code_type+
	                phoneNum+authorizationCode+"@"+
	                nickName+"@"+
	                userAge+"@"+
	                sex2+"@"+
	                MakeCMD.END_CODE;
		     
		    	System.out.println(cmd); 
		     output.write(cmd.getBytes());
		     output.flush();
		    	System.out.println(socket); 
		    	// Unlike the other methods given a socket, this one waits for a reply on it: one
		    	// read of at most 1024 bytes.
		    	InputStream inputStream = socket.getInputStream(); 
                byte[] buffer = new byte[1024]; 
                int len = inputStream.read(buffer); 
                if (len != -1) result = new String(buffer, 0, len);
                System.out.println("输出：" + result); 
				
	            inputStream.close(); 
	            socket.close();
					
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}
	
	/**
     * 预约订单
     * 
     * @param passengerTel 手机号
     * 
     */		
	public String appointOrder(Socket jtJSocket,String passengerTel,double lati,double longti,String carCode,String price,String orderType,String startAddr,String destinationAddr,String destinationLatLongti){

		System.out.println("111111111111111appointOrder==socket==="+jtJSocket);
		System.out.println("111111111111111appointOrder==type===" + orderType);
		// Null on success and "error" on an I/O failure. The answer to the booking is not read
		// here.
		String result = null;
		double destinationLati = 0;
		double destinationLongti=0;
    	try {
    			Socket socket = jtJSocket;
				
    			try {
    				
    				// Same two-step conversion as autoOrder, including a type "1" destination
    				// given as "lat#lon". If anything throws, values not yet reassigned keep their
    				// earlier contents.
    				WGSTOGCJ02 wgs_test =new WGSTOGCJ02();
    				java.util.Map<String, Double> my_position =  wgs_test.bd_decrypt(lati,longti);
    				java.util.Map<String, Double> my_wgs84_position =  wgs_test.gcj2wgs(my_position.get("lon"),my_position.get("lat"));
    				
    				lati = my_wgs84_position.get("lat");
    				longti = my_wgs84_position.get("lon");
    				if(orderType.equals("1")){
    					String[] df = destinationLatLongti.split("#");
    					destinationLati = Double.parseDouble(df[0]);
    					destinationLongti = Double.parseDouble(df[1]);
    																	
    					java.util.Map<String, Double> distination_position =  wgs_test.bd_decrypt(destinationLati,destinationLongti);
    					java.util.Map<String, Double> destination_wgs84_position =  wgs_test.gcj2wgs(distination_position.get("lon"),distination_position.get("lat"));
    					
    					destinationLati = destination_wgs84_position.get("lat");
    					destinationLongti = destination_wgs84_position.get("lon");
    				}

    			} catch (Exception e) {
    				e.printStackTrace();
    			}
				
				OutputStream output = socket.getOutputStream();

		     // 预约订单
		     
		     String latlonag = MakeCMD.getLatLng(lati, longti);
		     // The car code and start address are encoded to GBK and then Base64 when present.
		     // Null values go into the command as the text "null".
		     if(carCode!=null){
		    	 System.out.println("#################call car carCode:"+carCode);
		    	 byte[] carCode_byte = Base64.encode(carCode.getBytes("GBK"));
			     carCode = new String(carCode_byte);
		     }
		     if(startAddr!=null){
		    	 byte[] addr_byte = Base64.encode(startAddr.getBytes("GBK"));
			     startAddr = new String(addr_byte);
		     }
		     String cmd = "";
		     passengerTel = "0"+passengerTel;
		     
		     if(orderType.equals("1")){
		    	 //下车地点gps
		  	     String destinationLatlonag = MakeCMD.getLatLng(destinationLati,destinationLongti);
		  	     String dest_latlngStr = bytesToString(Base64.encode(destinationAddr.getBytes("GBK")));
		  	     
		    	 // Unlike autoOrder, there is no car type or passenger count. Position, phone,
		    	 // price and order type run together, followed by '@'-separated car code, start
		    	 // address and, for type "1", the destination GPS and address.
		    	 cmd = MakeCMD.STAER_CODE+passengerTel+","+
			                       MakeCMD.getCMD(MakeCMD.APPOINT_ORDER)+
			                       latlonag+
			                       passengerTel+
			                       price+//司机费用
			                       orderType+//订单类型
			                       "@"+
			                       carCode+//车牌号
			                       "@"+
			                       startAddr+//出发地址
			                       "@"+
			                       destinationLatlonag+//目的地gps
			                       "@"+
			                       dest_latlngStr+//目的地址
			                       "@"+
			                       MakeCMD.END_CODE;
		     }else{
		    	   cmd = MakeCMD.STAER_CODE+passengerTel+","+
		                       MakeCMD.getCMD(MakeCMD.APPOINT_ORDER)+
		                       latlonag+
		                       passengerTel+
		                       price+//司机费用
		                       orderType+//订单类型
		                       "@"+
		                       carCode+//车牌号
		                       "@"+
		                       startAddr+//出发地址
		                       "@"+
		                       MakeCMD.END_CODE;
		     }

		    	System.out.println(cmd); 
		     output.write(cmd.getBytes());
		     output.flush();	
				
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = "error";
			
		}catch (IOException e) {
			e.printStackTrace();
			result = "error";
		
		}

		return result;
		}
	
	/**
	 * 经纬度转换（百度坐标转换接口）
	 * 
	 * @param longti
	 *            经度
	 * @param lati
	 *            纬度
	 * 
	 * @return 转换后的 {经度, 纬度}
	 * @throws Exception
	 */
	public static  String[] translateBaiduGps(String longti, String lati) throws Exception {
		
		// Sends the point to the Baidu coordinate-conversion service in the query string, with
		// longitude as x and latitude as y.
		URL url = new URL("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x="
						+ longti + "&y=" + lati);
		URLConnection connection = url.openConnection();
		// Setting doOutput and writing a body makes this a POST. The body is encoded with
		// "8859_1", Java's alias for ISO-8859-1.
		connection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(connection
				.getOutputStream(), "8859_1");
		out.write("username=sample_user&password=*********");
		out.flush();
		out.close();
			// Hook up the inputStream
			String sTotalString = "";
			String sCurrentLine = "";
			// Lines are read with the default charset and joined without their line breaks, giving
			// one JSON string.
			InputStream l_urlStream = connection.getInputStream();
			// Hook it up to the BufferedReader
			BufferedReader l_reader = new BufferedReader(
					new InputStreamReader(l_urlStream));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString += sCurrentLine;
			}
			System.out.println("sTotalString==" + sTotalString);
			// 解析json数据包
			JSONObject obj = new JSONObject(sTotalString);
			// 经度
			String lngEnc = obj.getString("x");
			// 纬度
			String latEnc = obj.getString("y");
			// The service returns x and y Base64-encoded; decoding gives decimal strings, returned
			// as {longitude, latitude}. Missing keys or malformed JSON throw out to the caller.
			String lonti = new String(Base64.decode(lngEnc));
			String lati2 = new String(Base64.decode(latEnc));
			System.out.println("lonti==" + lonti);				
			System.out.println("lati=" + lati2);
			String[] lati_longti_array = {lonti,lati2};
			return lati_longti_array;
	}
	
	
	/**
	 * 百度坐标转GPS坐标
	 * 
	 * @param longti
	 *            百度经度
	 * @param lati
	 *            百度纬度
	 * 
	 * @return 转换后的 {经度, 纬度}
	 * @throws Exception
	 */
	
	public static  double[] translateBaidutoGps(String longti, String lati) throws Exception {
		
		URL url = new URL("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x="
						+ longti + "&y=" + lati);
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(connection
				.getOutputStream(), "8859_1");
		out.write("username=sample_user&password=*********");
		out.flush();
		out.close();
			// Hook up the inputStream
			String sTotalString = "";
			String sCurrentLine = "";
			InputStream l_urlStream = connection.getInputStream();
			// Hook it up to the BufferedReader
			BufferedReader l_reader = new BufferedReader(
					new InputStreamReader(l_urlStream));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString += sCurrentLine;
			}
			System.out.println("sTotalString==" + sTotalString);
			// 解析json数据包
			JSONObject obj = new JSONObject(sTotalString);
			// 经度
			String lngEnc = obj.getString("x");
			// 纬度
			String latEnc = obj.getString("y");
			String lonti = new String(Base64.decode(lngEnc));
			String lati2 = new String(Base64.decode(latEnc));
			
			// The service only converts forward, so the inverse is estimated by treating the
			// offset as nearly equal at nearby points. If forward(p) ≈ p + d, then p ≈ 2q −
			// forward(q). For example, q = 116.404 with forward 116.4165 gives 2·116.404 −
			// 116.4165 = 116.3915.
			Double longt = Double.parseDouble(longti);
			Double lat = Double.parseDouble(lati);
			
			  // 反推：原坐标 = 2 * 输入坐标 - 正向转换结果
			  Double loni2 = 2*longt-Double.parseDouble(lonti);
			   Double lati3 = 2*lat-Double.parseDouble(lati2);
				  
				  String lon2 = loni2+"";
				  String latti2 = lati3+"";
				  
				  // Truncates the text without rounding: 10 characters of longitude and 9 of
				  // latitude. For example, "116.39150000000001" becomes "116.391500" and
				  // "39.908765432" becomes "39.908765". A shorter text such as "116.3915" makes
				  // substring throw, and nearCar and chkComplete then keep their unconverted
				  // values.
				  lon2 = lon2.substring(0, 10);
				  latti2 = latti2.substring(0, 9);
				  
			System.out.println("baiduLati=="+lati);
				System.out.println("baiduLongti="+longti);
			System.out.println("traToLongti=="+lon2);
			System.out.println("traToLati="+latti2);
			// Returned as doubles in {longitude, latitude} order, matching the index use in the
			// callers.
			double lati_longti_array[] = {Double.parseDouble(lon2),Double.parseDouble(latti2)};
			return lati_longti_array;
	}
	
	/**
	 * 取得司机
	 * 
	 * @param data 服务器返回的数据
	 * @return 
	 */
	public static  List<Driver> staticGetDriverList(String data){
		
		System.out.println("getDriverList===="+data);
		List<Driver> driverList  = null;
		
		// Static twin of getDriverList with a looser length bound of 13 characters.
		if(data == null || data.length() < 13){
			return driverList;
		}
		String driver_count = data.substring(9, 11);
		int driverCount;
		try {
			driverCount = Integer.parseInt(driver_count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return driverList;
		}
		if(driverCount>0){
			
			// Drops only the final character, where getDriverList drops two, so the last record
			// keeps one more trailing character. A 13-character reply gives an empty body, whose
			// single empty record is skipped.
			String body = data.substring(12, data.length()-1);
			String[] driverArray = body.split("\\)\\(");
			driverList = new ArrayList<Driver>();
			for(String driverString : driverArray){
				Driver driver = new Driver();
				System.out.println("####driver:"+driverString);
				String[] driverPropretyArray = driverString.split("@");
				if(driverPropretyArray.length < 5 || driverPropretyArray[0].length() < 8){
					continue;
				}
				String lati = driverPropretyArray[0].substring(0, 8);
				double latiDouble = Double.parseDouble(lati)/1000000;
				System.out.println("latiDouble:"+latiDouble);
				String longi = driverPropretyArray[0].substring(8, driverPropretyArray[0].length());
				double longiDouble = Double.parseDouble(longi)/1000000;
				System.out.println("longiDouble:"+longiDouble);
				//convert the driver's coordinates via the Baidu service
				String longtiLati[];
				try {
					// If the conversion fails, the driver keeps default coordinates but is still
					// added.
					longtiLati = JTJClient.translateBaiduGps(String.valueOf(longiDouble), String.valueOf(latiDouble));
					driver.setLati(Double.parseDouble(longtiLati[1]));
					driver.setLongi(Double.parseDouble(longtiLati[0]));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String carCodeStr = driverPropretyArray[1];
				// Uses the static GBK helper because this static method has no instance on which
				// to call bytesToGBKString.
				String carCode = staticBbytesToString(Base64.decode(carCodeStr)).toString();
				System.out.println("carCode:"+carCode);
				driver.setCarCode(carCode);
				String tel =driverPropretyArray[2];
				System.out.println("tel:"+tel);
				driver.setTel(tel);
				String credibility =driverPropretyArray[3];
				System.out.println("credibility:"+credibility);
				driver.setCredibility(credibility);
				String isEmpty =driverPropretyArray[4];
				System.out.println("isEmpty:"+isEmpty);
				driver.setStatus(isEmpty);
				
				driverList.add(driver);
			}
			
		}
		
		return driverList;
		
	}
	
	/**
	 * Null-tolerant close used in finally blocks. An IOException on close is only logged, so it
	 * never replaces the method's result.
	 */
	private static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Static GBK decoder for the static parser; returns "" on any failure.
	 */
	public static String staticBbytesToString(byte[] bytes) {
		String str = "";
		try {
			str = new String(bytes,"GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	//获得版本升级
		public String getVersion(Socket ojtSocket,String appVersion, String jtjTel,String jtjPassword){
			System.out.println("getVersion");
			// Never reassigned, so this always returns null; any reply must be read from the
			// caller's socket.
			String result = null;
			try {
				
					OutputStream output = ojtSocket.getOutputStream();
				     jtjTel = "0"+jtjTel;
				     // Uses the LOGIN command code with the phone and password run together before
				     // the first '@', where login sends phone, '@', version.
				     String cmd = MakeCMD.STAER_CODE+jtjTel+","+
				                       MakeCMD.getCMD(MakeCMD.LOGIN)+
				                       jtjTel+jtjPassword+"@"+
				                       appVersion+"@"+
				                       MakeCMD.END_CODE;
				    	System.out.println(cmd); 
				     output.write(cmd.getBytes());
				     output.flush();

			} catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}
	
		          //获得版本升级地址
				public String getVersionUpdateAddress(Socket ojtSocket,String appVersion, String jtjTel,String jtjPassword){
				System.out.println("getVersionUpdateAddress");
				String result = null;
				Socket socket = null;
				try {
					// Opens its own connection and sends REMOTE_UPDATE with no payload. Returns
					// the first reply chunk of up to 1024 bytes, or null on failure.
					socket = new Socket(URL,PORT);	
						OutputStream output = socket.getOutputStream();
					     jtjTel = "0"+jtjTel;
					     String cmd = MakeCMD.STAER_CODE+jtjTel+","+
					                       MakeCMD.getCMD(MakeCMD.REMOTE_UPDATE)+
					                       MakeCMD.END_CODE;
					    	System.out.println(cmd); 
					     output.write(cmd.getBytes());
					     output.flush();
	
					    	InputStream input = socket.getInputStream();  
					        // 定义一个缓冲区  
					        byte[] buf = new byte[1024];  
				            // 接收到服务器端的信息  
					         int len = input.read(buf);  				         
					         if (len != -1) result = new String(buf,0,len);  
					         System.out.println("输出 getVersionUpdateAddress：" + result);
					         
					         input.close();
				             socket.close();
				             
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					} finally {
						closeSocket(socket);
					}					
				System.out.println("=====getVersionUpdateAddress："+result);	
				return result;
			}
	
	/**
	 * 司机位置信息查询
	 * 
	 * @param jtjTel
	 *            电话号码
	 * @param driverCode
	 *            司机编码
	 * @return 
	 */	
           public String getDriverGPS(Socket jtJsocket,String jtjTel,String driverCode){
		// Always null; the position answer must be read from the caller's socket.
		String result = null;
    	try {
    			Socket socket = jtJsocket;
				OutputStream output = socket.getOutputStream();
				System.out.println("------carCode:"+driverCode);
				 jtjTel = "0"+jtjTel;
				 // The driver code is encoded to GBK and then Base64. A null code is appended as
				 // the text "null".
				 if(driverCode!=null){
					    driverCode = bytesToString(Base64.encode(driverCode.getBytes("GBK")));
				} 
			     String cmd = MakeCMD.STAER_CODE+jtjTel+","+
			    		 			MakeCMD.getCMD(MakeCMD.LOCATION_QUERY)+
			    		 			driverCode+
			                       MakeCMD.END_CODE;
			    	System.out.println(cmd); 
			     output.write(cmd.getBytes());
			     output.flush();
				
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return result;
}
           
       	/**
    	 * 确认订单
    	 * 
    	 * @param phoneNumber 手机号
    	 * @param orderNumber 订单编号
    	 * @return
    	 */	
          public String chkComplete(Socket jtJsocket,String phoneNumber,double plati,double plongi,double dlati,double dlongi,String orderNumber){
    		// Starts as "error" and becomes "success" only after the write and flush complete; no
    		// reply is read.
    		String result = "error";
        	try {
        			Socket socket = jtJsocket;
    				OutputStream output = socket.getOutputStream();
    				
    				try {
						
    					// The passenger is converted before the driver. If the driver conversion
    					// then fails, the passenger values are converted and the driver values
    					// stay as given.
    					double lati_longti_array_passenger[] = JTJClient.translateBaidutoGps(plongi+"", plati+""); //乘客坐标转换   api
    					
    					plati = lati_longti_array_passenger[1];
    					plongi = lati_longti_array_passenger[0];					
    					System.out.println("nearCar my wgs84_longti ==="+plongi+"| "+"my wgs84_lati==="+plati);
    					
    					double lati_longti_array_driver[] = JTJClient.translateBaidutoGps(dlongi+"", dlati+""); //司机坐标转换   api
    					
    					dlati = lati_longti_array_driver[1];
    					dlongi = lati_longti_array_driver[0];	
    					
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				
    				String passenger_latlngStr  = MakeCMD.getLatLng(plati, plongi);
    				String driver_latlngStr = MakeCMD.getLatLng(dlati, dlongi);
    			     
    			     // The validity flag is always "1". Both encoded positions precede it with no
    			     // separator, and the order number follows as an '@'-terminated field.
    			     String is_valid = "1";
    			     
			         phoneNumber = "0"+phoneNumber;
    			     String cmd = MakeCMD.STAER_CODE+phoneNumber+","+
    			                       MakeCMD.getCMD(MakeCMD.ORDER_RESULT)+
    			                       passenger_latlngStr+
    			                       driver_latlngStr+
    			                       is_valid+"@"+
    			                       orderNumber+"@"+
    			                       MakeCMD.END_CODE;
    			    	System.out.println(cmd); 
    			     output.write(cmd.getBytes());
    			     output.flush();
    			     result = "success";
    				
    		} catch (UnknownHostException e) {
    			e.printStackTrace();
    		}catch (IOException e) {
    			e.printStackTrace();
    		}

    		return result;
    	}
          /**
           * 获取信息
           * 
           * @param phoneNumber
           * @return
           */
    	public String getInfo(String phoneNumber) {
    		String result = null;
    		Socket socket = null;
    		try {
    			socket = new Socket(URL,PORT);
    			OutputStream output = socket.getOutputStream();

    			// 组装获取信息的命令
    			phoneNumber = "0" + phoneNumber;
    			// The payload is the prefixed phone number again, directly followed by END_CODE.
    			String cmd = MakeCMD.STAER_CODE
    					+ phoneNumber
    					+ ","
    					+ MakeCMD.getCMD(MakeCMD.INFO)
    					+ phoneNumber
    					+ MakeCMD.END_CODE;
    			System.out.println(cmd);
    			output.write(cmd.getBytes());
    			output.flush();

    			 // Same single read as login: up to 1024 bytes, or null if the server closes
    			 // without sending data.
    			 InputStream input = socket.getInputStream();
    			 byte[] buf = new byte[1024]; 
    			 int len = input.read(buf); if (len != -1) result = new
    			 String(buf,0,len);
    			 System.out.println("输出 getInfo："+result);
    			
    			input.close();
    			socket.close();

    		} catch (UnknownHostException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			closeSocket(socket);
    		}

    		return result;
    	}
    	
    	/**
    	 * 验证码获得
    	 * 
    	 * @param phoneNumber
    	 * @return
    	 */
    	public boolean getVerificationCode(String phoneNumber) {
    		boolean result = false;
    		Socket socket = null;
    		try {
    			socket = new Socket(URL,PORT);
    			OutputStream output = socket.getOutputStream();

    			phoneNumber = "0" + phoneNumber;
    			// Type "0" followed by the phone; register uses the same command code with type
    			// "1" and more fields.
    			String type = "0";
    		    String cmd = MakeCMD.STAER_CODE + phoneNumber + ","
    		    		            + MakeCMD.getCMD(MakeCMD.REGISTE) 
    		    		            +type
    		    		            +phoneNumber
    		    		            + MakeCMD.END_CODE;
    		    		            
    			System.out.println(cmd);
    			output.write(cmd.getBytes());
    			output.flush();

    			    // true only means the request was written; no reply is read before the socket
    			    // closes.
    			    result = true;
    			socket.close();

    		} catch (UnknownHostException e) {
    			e.printStackTrace();
    			result = false;
    		} catch (IOException e) {
    			e.printStackTrace();
    			result = false;
    		} finally {
    			closeSocket(socket);
    		}

    		return result;
    	}
	
       	/**
    	 * 账号修改
    	 * @param tel 手机号
    	 * @param sex 性别
    	 * @param age 年龄
    	 * @param nickName 姓名
    	 * @return 
    	 */	
    		public String updateAccount(String tel,String sex,String age,String nickName){
    			String result = null;
    			Socket socket = null;
    			
    	    	try {
    					socket = new Socket(URL,PORT);	
    					OutputStream output = socket.getOutputStream();
    					
    	    			 // Only a real nickname is Base64-encoded. A blank value or the hint text
    	    			 // "您的姓名" is sent unencoded, and null is appended as the text "null".
    	    			 if(nickName!=null&&nickName.length()>0&&!nickName.equals("您的姓名")){
    	    				nickName = bytesToString(Base64.encode(nickName.getBytes()));
    				     }	
    			     tel = "0" +tel;
    			     // Nickname, sex and age each get this "1" prefix inside their own
    			     // '@'-separated field; for example, an unspecified sex is sent as "10".
    			     String code_type = "1";
    			     // Same age rule as register: blank or hint text becomes "00", and "5" becomes
    			     // "05". A non-numeric age throws NumberFormatException, which is not caught.
    			     if(age==null||age.length()<=0||age.equals("年龄")){
    			    	 age = "00";
    			     }else{
    			    	 if(Integer.parseInt(age)<10){
    			    		 age = "0"+age;
    			    	 }
    			     }
    			      System.out.println("------sex:"+sex);
    			     String sex2 ="";
    			     if(sex==null||sex.length()==0||sex.equals("性别")){
    			    	 sex2 = "0";
    			      }else{
    			    	  sex2 = sex;
    			      }
    			     
    			     String cmd = MakeCMD.STAER_CODE+tel+","+
    			                       MakeCMD.getCMD(MakeCMD.UPDATE_ACCOUNT)+
    			                       tel+
    			                       "@"+
    			                       code_type+nickName+
    			                       "@"+
    			                       code_type+sex2+
    			                       "@"+
    			                       code_type+age+
    			                       "@"+
    			                       MakeCMD.END_CODE;
    			    	System.out.println(cmd); 
    			     output.write(cmd.getBytes());
    			     output.flush();
    	    		    	System.out.println(socket); 
    	    		    	// Reads one reply chunk of up to 1024 bytes. The finally block closes
    	    		    	// the socket even if this read throws.
    	    		    	InputStream inputStream = socket.getInputStream(); 
    	                    byte[] buffer = new byte[1024]; 
    	                    int len = inputStream.read(buffer); 
    	                    if (len != -1) result = new String(buffer, 0, len);
    	                    System.out.println("updateAccount 输出：" + result); 
    				
    				     inputStream.close(); 
    		             socket.close();
    				
    			} catch (UnknownHostException e) {
    				e.printStackTrace();
    			}catch (IOException e) {
    				e.printStackTrace();
    			} finally {
    				closeSocket(socket);
    			}

    			return result;
    			}
}
