/*
 * Runs a background thread that keeps reading MyApp's shared socket, reconnects when the
 * urgent-byte probe fails, and dispatches each received text by the "*HQ2300" command prefixes it
 * contains. Parsed results are stored on MyApp (driver list, current driver, order code, update
 * address) and announced to Activity01's handler as Message codes, or as a broadcast for a
 * driver's order reply. MyApp.myLostTime is shared state: reconnect raises it and each non-empty
 * read lowers it. ReadText answers the platform's heartbeat itself before run sees the text. Only
 * the Context constructor sets the myApp reference that run and the handlers use.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.Activity01;
import com.elnevan.android.taxi.passenger.activity.ActivityConfirmingCar;
import com.elnevan.android.taxi.passenger.entity.ComparatorDistance;
import com.elnevan.android.taxi.passenger.entity.Driver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

public class Nksocket extends Thread implements Constant{
	Context mContext;
	MyApp myApp;

	private ActivityConfirmingCar activityConfirmingCar;

	public String ip = null;
	public Integer port = null;
	private boolean close = false;
	private Integer sotimeout = 10;

	public Nksocket() {

	}

	/**
	 * The context must be an Activity whose application is MyApp, and every handler message later
	 * casts it to Activity01, so it must be an Activity01 for dispatch to work. Marks the receive
	 * thread as open on MyApp.
	 */
	public Nksocket(Context context) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		myApp.setOpenThreadReceive(true);
		Log.d("TAXI_PASSENGER", "Thread Nksocket started...");
	}

	public ActivityConfirmingCar getActivityConfirmingCar() {
		return activityConfirmingCar;
	}

	public void setActivityConfirmingCar(
			ActivityConfirmingCar activityConfirmingCar) {
		this.activityConfirmingCar = activityConfirmingCar;
	}

	public void tessocket(String ip, Integer port) {
	}

	// Probes the remote end with an urgent byte; fails if the connection is gone.
	public boolean romateIsConnect(Socket socket){
		boolean isOK = false;
		try {
			socket.sendUrgentData(0xFF);
			isOK = true;
		} catch (Exception ex) {
		}
		
		return isOK;
	}
	
	/**
	 * Closes the shared socket, only printing any close error, clears myApp.socket before calling
	 * myApp.getSocket, and counts one more lost connection in myLostTime.
	 */
	public void reconnect(){
		System.out.println("----------reconnect-----------");
		if (myApp.socket != null) {
			try {
				myApp.socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		myApp.socket = null;
		myApp.getSocket();
		myApp.myLostTime = myApp.myLostTime+1;
	}
	
	@Override
	public void run() {
		
		int countTmp = 0;
		
		while (true) {
			System.out.println(" get socket message ing");
			Socket socket = myApp.getSocket();
			boolean isConnect = romateIsConnect(socket);
			System.out.println("远程服务端是否连接："+isConnect);
			// Reconnects only while myLostTime is below 10; at 10 or more the loop falls through
			// to ReadText, which returns null for a missing or closed socket, so the loop just
			// continues.
			if(!isConnect&&myApp.myLostTime<10){
				reconnect();
				continue;
			}
			System.out.println("run myApp.socket===" + socket);
			String readtext = ReadText(socket);
			// Null from any ReadText failure, or an empty or whitespace-only read, skips dispatch
			// and does not lower myLostTime.
			if(readtext==null||readtext.trim().length()<=0){
				continue;
			}
			System.out.println("接受线程读取数据："+readtext);
			// A non-empty read lowers the lost-connection count by one, floored at zero: 3 becomes
			// 2, and 0 would become -1 and is clamped to 0.
			countTmp = myApp.myLostTime-1;
			myApp.myLostTime = countTmp<0?0:countTmp;
			// The nearby-car, auto-order and login branches exclude each other, but the update,
			// heartbeat/location and cancel checks below also run on the same text, so one read
			// holding several commands can trigger several handlers.
			if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.NEAR_CAR)) > -1) {
				// One read may carry several '#'-separated packets; each nearby-car packet is
				// parsed on its own and overwrites MyApp's driver list.
				String[] ABarray = readtext.split("#");
				Message msg;
				double x = myApp.myLocation.getLongitude();
				double y = myApp.myLocation.getLatitude();


				for (String item : ABarray) {
					if (item.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.NEAR_CAR)) > -1) {
						List<Driver> driverList = JTJClient.staticGetDriverList(item);

						if (null != driverList) {
							for (Driver d : driverList) {
								// Distance from the passenger's current position to each driver,
								// truncated to int, is the value ComparatorDistance sorts on.
								double distance = myApp.getShortDistance(x, y, d.getLongi(),d.getLati());
								d.setDistance((int) distance);
							}
							ComparatorDistance comparator = new ComparatorDistance();
							Collections.sort(driverList, comparator);
						}
						// Stored even when parsing returned null, so a failed parse clears the
						// list.
						myApp.setDriverList(driverList);
						// The one return in the loop: an interrupted thread stops here before
						// posting.
						if (Thread.currentThread().isInterrupted()) {
							Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
							return;
						}
						msg = new Message();
						// What 5 tells Activity01 a fresh sorted driver list is on MyApp.
						msg.what = 5;
						((Activity01) mContext).getHandler().sendMessage(msg);
					}
				}

			} else if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.AUTO_ORDER)) > -1) {
				dealDriverResponse(readtext);

			} else if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.LOGIN)) > -1) {
				dealLastVersionName(readtext);
			}

			if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.REMOTE_UPDATE)) > -1) {
				dealUpdateAddress(readtext);
			}

			if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.HEARTBEAK_PACKAGE)) > -1) {
				System.out.println("heart beak ok");
			} else if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.LOCATION_QUERY)) > -1) {
				Message msg;
				System.out.println("------------------get driver gps ===="+ readtext);
				// Payload: 8-digit latitude followed by longitude, both in millionths of a degree
				String gps = readtext.substring(9, readtext.length() - 1);

				// Example payload "39912345116401234": latitude 39912345 / 1000000 = 39.912345,
				// longitude 116401234 / 1000000 = 116.401234.
				String lati = gps.substring(0, 8);
				double latiDouble = Double.parseDouble(lati) / 1000000;
				String longi = gps.substring(8, gps.length());

				double longiDouble = Double.parseDouble(longi) / 1000000;
				System.out.println("longiDouble:" + longiDouble);
				try {
					// The translated pair comes back longitude first, latitude second; if
					// translation throws, the message below still carries the values parsed so
					// far.
					String[] longtiLati = JTJClient.translateBaiduGps(longiDouble+"",latiDouble+"");
					latiDouble = Double.parseDouble(longtiLati[1]);
					longiDouble = Double.parseDouble(longtiLati[0]);
					// In history-order mode the current driver object is left untouched and only
					// the message carries the position.
					if (!myApp.showHistoryOrderDriverLocation) {
						Driver driver = myApp.getDriver();
						if (null != driver) {
							driver.setLati(latiDouble);
							driver.setLongi(longiDouble);
							System.out.println("baduGps==latiDouble:"+ driver.getLati());
							System.out.println("baduGps==longiDouble:"+ driver.getLongi());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					 
				}
				msg = new Message();
				// 79 when showHistoryOrderDriverLocation is set, else 7; QueryDistanceTask's
				// constructors set that flag.
				if (myApp.showHistoryOrderDriverLocation) {
					msg.what = 79;
				} else {
					msg.what = 7;
				}
				Bundle data = new Bundle();
				data.putDouble("driver_current_lati", latiDouble);
				data.putDouble("driver_current_longi", longiDouble);
				msg.setData(data);
				((Activity01) mContext).getHandler().sendMessage(msg);

			}

			if (readtext.indexOf("*HQ2300" + MakeCMD.getCMD(MakeCMD.CANCEL_ORDER)) > -1) {
				// Payload between the 9-character header and the final character; exactly "1"
				// yields 205, anything else 206.
				String cancelResult = readtext.substring(9,readtext.length() - 1);
				Message msg = new Message();
				if (cancelResult.equals("1")) {
					msg.what = 205;
				} else {
					msg.what = 206;
				}
				((Activity01) mContext).getHandler().sendMessage(msg);
			}
		}
	}

	/**
	 * Each '#'-separated packet loses its 9-character header and last character, and the part
	 * after the first '(' is split on ")(" into driver records. Every record becomes a new Driver
	 * saved on MyApp, with a notification and a broadcast, so with several records the last one
	 * remains the current driver and order code.
	 */
	public void dealDriverResponse(String driverResponseMsg) {
		String[] haveOneDriverResponse = driverResponseMsg.split("#");
		for (String item : haveOneDriverResponse) {
			String s2 = item.substring(9, item.length() - 1);
			System.out.println("s2.indexOf():" + s2.indexOf("("));
			if (s2.indexOf("(") > -1) {
				// Packets without '(' carry no driver records and are skipped.
				String driverListStr = s2.substring(s2.indexOf("(") + 1,s2.length());
				System.out.println("driverListStr:" + driverListStr);
				String[] aryDriverList = driverListStr.split("\\)\\(");
				for (String driverStr : aryDriverList) {
					System.out.println("####driver:" + driverStr);
					Driver driver = new Driver();
					// Fields separated by '@': position, order code, car code, tel, distance, use time
					String[] d1 = driverStr.split("@");
					// d1[0] packs latitude in its first 8 digits, longitude up to three characters
					// before the end, and the credibility from index 17; with a 20-character
					// d1[0], longitude is characters 8 to 16 and credibility the last 3.
					String lati = d1[0].substring(0, 8);
					Double latiDouble = Double.parseDouble(lati) / 1000000;
					System.out.println("latiDouble:" + latiDouble);
					String longi = d1[0].substring(8, d1[0].length() - 3);

					Double longiDouble = Double.parseDouble(longi) / 1000000;
					System.out.println("longiDouble:" + longiDouble);
					try {
						// If translation throws, the raw parsed position is kept instead.
						String[] longtiLati = JTJClient.translateBaiduGps(longiDouble+"",latiDouble+"");
						driver.setLati(Double.parseDouble(longtiLati[1]));
						driver.setLongi(Double.parseDouble(longtiLati[0]));
	
						System.out.println("baduGps==latiDouble:"+ driver.getLati());
						System.out.println("baduGps==longiDouble:"+ driver.getLongi());
					} catch (Exception e) {
						e.printStackTrace();
						driver.setLati(latiDouble);
						driver.setLongi(longiDouble);
					}
					
					

					String credibility = d1[0].substring(17, d1[0].length());
					System.out.println("credibility:" + credibility);
					String orderCode = d1[1];
					System.out.println("orderCode:" + orderCode);
					myApp.setStrNewOrderCode(orderCode);

					String carCodeStr = d1[2];
					String carCode = null;
					try {
						// The car code arrives as Base64 of GBK text; if GBK is unsupported,
						// carCode stays null and is still stored and broadcast.
						carCode = new String(Base64.decode(carCodeStr), "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					driver.setCarCode(carCode);
					System.out.println("carCode:" + carCode);

					String tel = d1[3];
					System.out.println("tel:" + tel);
					driver.setTel(tel);

					String dintance = d1[4];
					System.out.println("dintance:" + dintance);
					// A non-integer distance throws NumberFormatException, which nothing in
					// dealDriverResponse or run catches, so it ends the receive thread.
					driver.setDistance(Integer.parseInt(dintance));

					String useTime = d1[5];
					System.out.println("useTime:" + useTime);
					myApp.setDriver(driver);
					myApp.NotificationAlert();
					
					Intent i = new Intent("com.elnevan.android.taxi.passenger.action.response_for_new_order");  
					// Broadcast payload is "A,<carCode>,2" under the response_for_new_order
					// action.
					i.putExtra("response_for_new_order", "A,"+carCode+","+"2");
					myApp.sendBroadcast(i);  
					System.out.println("-------收到车辆回复："+carCode);
				}
				Log.d("TAXI_PASSENGER", "-------dump--------");

			}

		}
	}

	/**
	 * For each '#' packet containing the update command, the text from four characters after where
	 * the command code starts is stored on MyApp as the update address and announced with what 16.
	 */
	public void dealUpdateAddress(String updateAddressMsg) {

		Log.d("TAXI_PASSENGER", "-------updateAddressMsg--------"+ updateAddressMsg);
		String[] msg = updateAddressMsg.split("#");
		for (String message : msg) {
			if (message.indexOf(MakeCMD.getCMD(MakeCMD.REMOTE_UPDATE)) > -1) {
				Log.d("TAXI_PASSENGER", "-------updateAddressMsg--------"+ message);
				String updateAddress = message.substring(message.indexOf(MakeCMD.getCMD(MakeCMD.REMOTE_UPDATE)) + 4,message.length());
				Log.d("TAXI_PASSENGER", "-------updateAddress--------"+ updateAddress);
				myApp.setRemoteUpdateVersionAddress(updateAddress);
				Message samessage = new Message();
				samessage.what = 16;
				((Activity01) mContext).getHandler().sendMessage(samessage);

			}
		}
	}

	/**
	 * Takes the server's version name from each login packet, from four characters past the first
	 * "AA" up to the final character. If the installed versionName is known and differs, and a
	 * socket exists, it asks the server for the update address using the account's tel and second
	 * credential.
	 */
	public void dealLastVersionName(String versionMsg) {

		Log.d("TAXI_PASSENGER", "-------versionMsg--------"+ versionMsg);
		String[] msg = versionMsg.split("#");
		for (String message : msg) {
			if (message.indexOf(MakeCMD.getCMD(MakeCMD.LOGIN)) > -1) {
				String versionName = message.substring(message.indexOf("AA") + 4, message.length() - 1);

				PackageInfo pinfo = null;
				String currentVersionName = null;
				try {
					pinfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(),
							PackageManager.GET_SIGNATURES);
					currentVersionName = pinfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (currentVersionName != null && !currentVersionName.equals(versionName)) {
					Socket socket = (Socket) myApp.getSocket();
					if (socket == null) {
						Log.d("TAXI_PASSENGER", "no network");
					} else {
						JTJClient jtjClient = new JTJClient();
						jtjClient.getVersionUpdateAddress(socket, currentVersionName + "", myApp.getAccount()[1], myApp.getAccount()[2]);
					}

				}

			}
		}

	}

	/**
	 * Writes the message plus a line separator to myApp.socket with autoflush; returns false
	 * instead of throwing on any error.
	 */
	public Boolean Send(Socket csocket, String message) {
		try {
			PrintWriter out = new PrintWriter(myApp.socket.getOutputStream(),
					true);
			out.println(message);
			return true;
		} catch (Exception se) {
			se.printStackTrace();
			return false;
		}
	}

	/**
	 * Makes one blocking read of up to 1024 bytes and returns it as a String in the platform
	 * default charset, so one packet may arrive split across reads or several together. Returns
	 * null for a null, unconnected or closed socket, at end of stream (which also closes the
	 * socket), or on any exception.
	 */
	public String ReadText(Socket csocket) {
		
		try {
			if(null == csocket){
				Log.d("TAXI_PASSENGER","ReadText:csocket is null");
				return null;
			}
			if(!csocket.isConnected()||csocket.isClosed()){
				Log.d("TAXI_PASSENGER","ReadText:csocket is not connected or closed .");
				return null;
			}else{
				// A usable socket resets MyApp's reconnect counter.
				myApp.setReconnectCount(0);
			}
			
			InputStream is = csocket.getInputStream();
			String msg = null;
			byte[] buffer = new byte[1024];
			if (buffer.length != 0) {
				int n = is.read(buffer);
				if (n < 0) {
					csocket.close();
					return null;
				}
				try {
					msg = new String(buffer, 0, n);
				} catch (StringIndexOutOfBoundsException ex) {
				}
				// Answer the platform's heartbeat request
				if (null != msg && msg.indexOf("*HQ2001BE#") > -1) {
					System.out.println("平台发送："+ msg);
					String tel = myApp.getAccount()[1];
					JTJClient.heartRate(csocket, tel);
				}

			}
			return msg;
		} catch (Exception se) {
			se.printStackTrace();

			return null;
		}


	}

	/**
	 * Sends one heartbeat command and reports the server closed only if writing throws; a
	 * successful write returns false even if no reply ever comes.
	 */
	public Boolean isServerClose(Socket socket) {
		try {
			String cmd = MakeCMD.STAER_CODE + "0"+"013800000000,"+MakeCMD.getCMD(MakeCMD.HEARTBEAK_PACKAGE)+MakeCMD.END_CODE;

			OutputStream outputStream = socket.getOutputStream();
			System.out.println(cmd);
			outputStream.write(cmd.getBytes());
			outputStream.flush();

			return false;
		} catch (Exception e) {

			return true;
		}
	}

	public static void main(String[] args) {

	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

}
