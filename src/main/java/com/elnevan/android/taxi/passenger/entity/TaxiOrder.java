/*
 * Carries one taxi-hailing order as a mutable, serializable bean: who booked it, pickup and
 * destination coordinates and addresses, times, price and payment details, status, and the
 * assigned driver. It has no logic or parsing; other code fills it through setters and reads it
 * back through getters. Several fields start with defaults, so a fresh order reads status "0",
 * send and accept counts "0" and call type "01" rather than null.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * @ClassName: TaxiOrder
 * @Description: 叫车订单
 */
@SuppressWarnings("serial")
public class TaxiOrder implements Serializable {
	private String userID; // 用户编号
	private String audioFileID; // 音频存储编号
	/**
	 * Dates are stored and returned by reference, so changing a Date object passed in or obtained
	 * from a getter also changes this order.
	 */
	private Date bookDate; // 用车时间
	private String carNum; // 车牌号
	private String mapType; // 地图类型
	/**
	 * Coordinates are kept as strings exactly as given, with no parsing or range check here, so
	 * callers must convert them before any arithmetic.
	 */
	private String startLng; // 出发地经度
	private String startLat; // 出发地纬度
	private String startAddr; // 出发地地址
	private String endLng; // 目的地经度
	private String endLat; // 目的地纬度
	private String endAddr; // 目的地地址
	private String note; // 备注
	/**
	 * price is the only numeric amount, a double defaulting to 0.0. priceDecrypt,
	 * payTipPriceDesEncrypt and tipPrice are separate strings set independently, so nothing here
	 * keeps them consistent with price.
	 */
	private double price;
	private Date createDate; // 订单创建时间
	private Date driverReceiveDate; // 司机接单时间
	private String priceDecrypt;
	private String driverCancelReason;
	private String payType;
	private String payCode;
	private String orderCode; // 订单编号
	/**
	 * Status and the send and accept counters are strings defaulting to "0"; any numeric
	 * comparison requires the caller to parse them.
	 */
	private String orderDealStatus="0"; // 订单状态
	private String payTipPriceDesEncrypt;// 支付金额
	private String tipPrice;// 小费金额
	private String sendNum="0"; //单总发送数
	private String acceptNum="0"; //接单数
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getOrderDealStatus() {
		return orderDealStatus;
	}

	public void setOrderDealStatus(String orderDealStatus) {
		this.orderDealStatus = orderDealStatus;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Two accessor pairs, getCallTpye/setCallTpye and getCallType/setCallType, read and write this
	 * same field, so a value set through either pair is seen by both.
	 */
	private String callTpye="01";

	public String getCallTpye() {
		return callTpye;
	}

	public void setCallTpye(String callTpye) {
		this.callTpye = callTpye;
	}

	public String getSendNum() {
		return sendNum;
	}

	public void setSendNum(String sendNum) {
		this.sendNum = sendNum;
	}

	public String getAcceptNum() {
		return acceptNum;
	}

	public void setAcceptNum(String acceptNum) {
		this.acceptNum = acceptNum;
	}

	/**
	 * The setter stores the given Driver reference without copying it. driversID is a separate
	 * field that is not updated when the driver changes, so the two can disagree.
	 */
	private Driver driver;

	public String getPayTipPriceDesEncrypt() {
		return payTipPriceDesEncrypt;
	}

	/**
	 * The parameter payPrice is stored into payTipPriceDesEncrypt.
	 */
	public void setPayTipPriceDesEncrypt(String payPrice) {
		this.payTipPriceDesEncrypt = payPrice;
	}
	
	public String getTipPrice() {
		return tipPrice;
	}

	/**
	 * The parameter orderPrice is stored into tipPrice, not into any price field.
	 */
	public void setTipPrice(String orderPrice) {
		this.tipPrice = orderPrice;
	}

	public String getCallType() {
		return callTpye;
	}

	public void setCallType(String callTpye) {
		this.callTpye = callTpye;
	}

	public String getDriverCancelReason() {
		return driverCancelReason;
	}

	public void setDriverCancelReason(String driverCancelReason) {
		this.driverCancelReason = driverCancelReason;
	}

	public String getPriceDecrypt() {
		return priceDecrypt;
	}

	public void setPriceDecrypt(String priceDecrypt) {
		this.priceDecrypt = priceDecrypt;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getDriverReceiveDate() {
		return driverReceiveDate;
	}

	public void setDriverReceiveDate(Date driverReceiveDate) {
		this.driverReceiveDate = driverReceiveDate;
	}

	// 订单流水号
	private String operationId;
	// 司机编号
	private String driversID;

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public String getAudioFileID() {
		return audioFileID;
	}

	public void setAudioFileID(String audioFileID) {
		this.audioFileID = audioFileID;
	}

	public Date getBookDate() {
		return bookDate;
	}

	public void setBookDate(Date bookDate) {
		this.bookDate = bookDate;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getStartLng() {
		return startLng;
	}

	public void setStartLng(String startLng) {
		this.startLng = startLng;
	}

	public String getStartLat() {
		return startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getEndLng() {
		return endLng;
	}

	public void setEndLng(String endLng) {
		this.endLng = endLng;
	}

	public String getEndLat() {
		return endLat;
	}

	public void setEndLat(String endLat) {
		this.endLat = endLat;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getDriversID() {
		return driversID;
	}

	public void setDriversID(String driversID) {
		this.driversID = driversID;
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

}
