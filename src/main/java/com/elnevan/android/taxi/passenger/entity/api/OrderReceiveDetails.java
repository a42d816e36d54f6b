/*
 * Serializable holder for one order's full record, covering booking, addresses with coordinates,
 * status and payment, the assigned driver and car, timing, and evaluation. Every field is a String
 * with a plain getter and setter that store and return the value unchanged, so numeric values such
 * as coordinates or amounts must be parsed by the caller, and a field never set reads back as
 * null. Nothing ties fields together: for example, changing Status does not touch PayStatus or
 * EndDate.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM computes one from the class shape, so adding,
 * removing or renaming any field here makes instances serialized earlier fail to deserialize.
 */
public class OrderReceiveDetails implements Serializable {

  private String OrderID;// 单号
  private String OrderAttritute;
  /**
   * Flag-like values such as this one, IsStore and Success are Strings, so callers must compare
   * text rather than test a boolean; null means never set.
   */
  private String IsVoice;
  private String BookingTime; // 下单时间
  /**
   * CustomerPay, Amount and TipsTotal are independent strings; no method derives one from another,
   * so setting Amount leaves CustomerPay as it was.
   */
  private String CustomerPay; // 金额
  private String StartAddr; // 开始地点
  /**
   * Coordinates are stored as text in separate lat and lng fields; a point is usable only when
   * both halves were set, since each defaults to null on its own.
   */
  private String StartLat;
  private String StartLng;
  private String EndAddr; // 到达地点
  private String EndLat;
  private String EndLng;
  private String Status; // 状态
  private String PayStatus;
  private String DriversID; // 司机ID
  private String DriverName; // 司机姓名
  /**
   * Level and ServiceLevel are separate fields with no link in code; setting one leaves the other
   * unchanged.
   */
  private String Level; // 司机星级
  private String CarNum; // 车牌号
  private String DriverLat;
  private String DriverLng;
  private String CancellationReason; // 取消原因
  private String Amount;
  private String UsedTime; // 时间
  private String TaxiStandDistance;
  private String CreateDate;
  private String IsStore;
  /**
   * ContactMobile and MobilePhone are distinct fields; reading one never falls back to the other.
   */
  private String ContactMobile; // 手机
  private String Terminal;
  private String EndDate; // 结束时间
  private String CustomerPayId;
  private String ReplyType;
  private String TipsTotal;
  /**
   * A single String; any structure within it is left to the caller to parse.
   */
  private String PayDetailInfos;
  private String OrderType;
  private String CarType;
  private String HeadImg;
  private String MobilePhone; // 电话号码
  private String ServiceLevel;
  private String Success;
  private String Contents;
  private String Stars;
  private String Starscontent;
  private String Evaluationstatus;

  public String getCustomerPay() {
    return CustomerPay;
  }

  public void setCustomerPay(String customerPay) {
    // The parameter's lowercase name differs from the field, so the bare name CustomerPay already
    // refers to the field and no this. is needed here.
    CustomerPay = customerPay;
  }

  /**
   * In this and the following setters the parameter shares the field's name, so this. is required;
   * without it the parameter would be assigned to itself and the field would stay null.
   */
  public void setOrderID(String OrderID) {
    this.OrderID = OrderID;
  }

  public void setOrderAttritute(String OrderAttritute) {
    this.OrderAttritute = OrderAttritute;
  }

  public void setIsVoice(String IsVoice) {
    this.IsVoice = IsVoice;
  }

  public void setBookingTime(String BookingTime) {
    this.BookingTime = BookingTime;
  }

  public void setStartAddr(String StartAddr) {
    this.StartAddr = StartAddr;
  }

  public void setStartLat(String StartLat) {
    this.StartLat = StartLat;
  }

  public void setStartLng(String StartLng) {
    this.StartLng = StartLng;
  }

  public void setEndAddr(String EndAddr) {
    this.EndAddr = EndAddr;
  }

  public void setEndLat(String EndLat) {
    this.EndLat = EndLat;
  }

  public void setEndLng(String EndLng) {
    this.EndLng = EndLng;
  }

  /**
   * Only stores the text; no other field is updated and no move between status values is checked.
   */
  public void setStatus(String Status) {
    this.Status = Status;
  }

  public void setPayStatus(String PayStatus) {
    this.PayStatus = PayStatus;
  }

  public void setDriversID(String DriversID) {
    this.DriversID = DriversID;
  }

  public void setDriverName(String DriverName) {
    this.DriverName = DriverName;
  }

  public void setLevel(String Level) {
    this.Level = Level;
  }

  public void setCarNum(String CarNum) {
    this.CarNum = CarNum;
  }

  public void setDriverLat(String DriverLat) {
    this.DriverLat = DriverLat;
  }

  public void setDriverLng(String DriverLng) {
    this.DriverLng = DriverLng;
  }

  /**
   * Stored as given with no dependence on Status, so a reason can be set whatever the order's
   * status is.
   */
  public void setCancellationReason(String CancellationReason) {
    this.CancellationReason = CancellationReason;
  }

  public void setAmount(String Amount) {
    this.Amount = Amount;
  }

  public void setUsedTime(String UsedTime) {
    this.UsedTime = UsedTime;
  }

  public void setTaxiStandDistance(String TaxiStandDistance) {
    this.TaxiStandDistance = TaxiStandDistance;
  }

  public void setCreateDate(String CreateDate) {
    this.CreateDate = CreateDate;
  }

  public void setIsStore(String IsStore) {
    this.IsStore = IsStore;
  }

  public void setContactMobile(String ContactMobile) {
    this.ContactMobile = ContactMobile;
  }

  public void setTerminal(String Terminal) {
    this.Terminal = Terminal;
  }

  /**
   * Set independently of CreateDate and BookingTime; no ordering between these times is enforced.
   */
  public void setEndDate(String EndDate) {
    this.EndDate = EndDate;
  }

  public void setCustomerPayId(String CustomerPayId) {
    this.CustomerPayId = CustomerPayId;
  }

  public void setReplyType(String ReplyType) {
    this.ReplyType = ReplyType;
  }

  public void setTipsTotal(String TipsTotal) {
    this.TipsTotal = TipsTotal;
  }

  public void setPayDetailInfos(String PayDetailInfos) {
    this.PayDetailInfos = PayDetailInfos;
  }

  public void setOrderType(String OrderType) {
    this.OrderType = OrderType;
  }

  public void setCarType(String CarType) {
    this.CarType = CarType;
  }

  public void setHeadImg(String HeadImg) {
    this.HeadImg = HeadImg;
  }

  public void setMobilePhone(String MobilePhone) {
    this.MobilePhone = MobilePhone;
  }

  public void setServiceLevel(String ServiceLevel) {
    this.ServiceLevel = ServiceLevel;
  }

  public void setSuccess(String Success) {
    this.Success = Success;
  }

  public void setContents(String Contents) {
    this.Contents = Contents;
  }

  public void setStars(String Stars) {
    this.Stars = Stars;
  }

  public void setStarscontent(String Starscontent) {
    this.Starscontent = Starscontent;
  }

  /**
   * Stored as given; Stars, Starscontent and Contents are not checked against it.
   */
  public void setEvaluationstatus(String Evaluationstatus) {
    this.Evaluationstatus = Evaluationstatus;
  }

  /**
   * Getters return the stored reference directly, or null when the matching setter was never
   * called.
   */
  public String getOrderID() {
    return OrderID;
  }

  public String getOrderAttritute() {
    return OrderAttritute;
  }

  public String getIsVoice() {
    return IsVoice;
  }

  public String getBookingTime() {
    return BookingTime;
  }

  public String getStartAddr() {
    return StartAddr;
  }

  public String getStartLat() {
    return StartLat;
  }

  public String getStartLng() {
    return StartLng;
  }

  public String getEndAddr() {
    return EndAddr;
  }

  public String getEndLat() {
    return EndLat;
  }

  public String getEndLng() {
    return EndLng;
  }

  public String getStatus() {
    return Status;
  }

  public String getPayStatus() {
    return PayStatus;
  }

  public String getDriversID() {
    return DriversID;
  }

  public String getDriverName() {
    return DriverName;
  }

  public String getLevel() {
    return Level;
  }

  public String getCarNum() {
    return CarNum;
  }

  public String getDriverLat() {
    return DriverLat;
  }

  public String getDriverLng() {
    return DriverLng;
  }

  public String getCancellationReason() {
    return CancellationReason;
  }

  public String getAmount() {
    return Amount;
  }

  public String getUsedTime() {
    return UsedTime;
  }

  public String getTaxiStandDistance() {
    return TaxiStandDistance;
  }

  public String getCreateDate() {
    return CreateDate;
  }

  public String getIsStore() {
    return IsStore;
  }

  public String getContactMobile() {
    return ContactMobile;
  }

  public String getTerminal() {
    return Terminal;
  }

  public String getEndDate() {
    return EndDate;
  }

  public String getCustomerPayId() {
    return CustomerPayId;
  }

  public String getReplyType() {
    return ReplyType;
  }

  public String getTipsTotal() {
    return TipsTotal;
  }

  public String getPayDetailInfos() {
    return PayDetailInfos;
  }

  public String getOrderType() {
    return OrderType;
  }

  public String getCarType() {
    return CarType;
  }

  public String getHeadImg() {
    return HeadImg;
  }

  public String getMobilePhone() {
    return MobilePhone;
  }

  public String getServiceLevel() {
    return ServiceLevel;
  }

  public String getSuccess() {
    return Success;
  }

  public String getContents() {
    return Contents;
  }

  public String getStars() {
    return Stars;
  }

  public String getStarscontent() {
    return Starscontent;
  }

  public String getEvaluationstatus() {
    return Evaluationstatus;
  }
}
