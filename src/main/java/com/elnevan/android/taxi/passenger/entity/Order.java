/*
 * Holds one taxi order, built either through the no-argument constructor and setters or from a
 * platform reply object through the JSONObject constructor. The Date setters turn their argument
 * into twelve-digit text with DATE_FORMAT, so every date is stored and returned as a String. The
 * JSONObject constructor fills the route fields and a second set of text-only members through the
 * helper opt, which yields null for absent or JSON-null keys. Several values exist twice, once set
 * by setters and once filled from the reply, and neither copy updates the other. toString prints
 * only the first set.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * <p/>
 * 订单实体类
 * <p/>
 */

public class Order implements Serializable {
    /**
     * 订单流水号
     */
    private String orderID;

    /**
     * 订单编号
     */
    private String orderSerial;

    /**
     * 订单类型
     */
    private int orderType;
    /**
     * 预约车型
     */
    private int orderCarType;

    // 本地乘车所选车型
    private int carType;

    // 当前订单状态
    private int orderStatus;

    /**
     * 订单付款状态
     */
    private int orderPayStatus;

    /**
     * 起点纬度
     */
    private String startLat;
    /**
     * 起点经度
     */
    private String startLng;

    /**
     * 起点地址
     */
    private String startAddr;

    /**
     * Set from a Date through setCreateDate, which formats it with DATE_FORMAT. The JSONObject
     * constructor instead stores the reply's CreateDate text unchanged, so the format
     * getCreateDate returns depends on how the order was built.
     */
    private String createDate;

    /**
     * 终点纬度
     */
    private String endLat;
    /**
     * 终点经度
     */
    private String endLng;
    /**
     * 终点地址
     */
    private String endAddr;

    /**
     * 订单完成时间
     */
    private String endDate;

    /**
     * 预约时间
     */
    private String bookDate;


    /**
     * 撤销订单时，所包含的理由
     */
    private String cancleReason;

    /**
     * 乘车时长
     */
    private String orderUsedTime;

    /**
     * 乘车里程
     */
    private String orderMileage;

    /**
     * 行驶费用
     */
    private String orderAmount;

    /**
     * 小费
     */
    private String orderTip = "0";

    /**
     * 支付方式
     */
    private String orderPayWay;

    /**
     * 司机ID
     */
    private String driverId;

    /**
     * 乘客手机号
     */
    private String passgerPhone;

    /**
     * 备注
     */
    private String remark;

    /**
     * Pattern used by the Date setters: two digits each for year, month, day, hour (24-hour
     * clock), minute and second, giving twelve digits with no separators. SimpleDateFormat built
     * from a pattern alone uses the device's default time zone and locale.
     */
    public static final String DATE_FORMAT = "yyMMddHHmmss";

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Leaves every field at its default except orderTip, which starts at "0". Callers fill the
     * rest through setters.
     */
    public Order() {
    }

    public String getPassgerPhone() {
        return passgerPhone;
    }

    public void setPassgerPhone(String passgerPhone) {
        this.passgerPhone = passgerPhone;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderCarType() {
        return orderCarType;
    }

    public void setOrderCarType(int orderCarType) {
        this.orderCarType = orderCarType;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderPayStatus() {
        return orderPayStatus;
    }

    public void setOrderPayStatus(int orderPayStatus) {
        this.orderPayStatus = orderPayStatus;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public String getStartAddr() {
        return startAddr;
    }

    public void setStartAddr(String startAddr) {
        this.startAddr = startAddr;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * A new SimpleDateFormat is made on each call, so no formatter state is shared between
     * threads. Pass a non-null Date; only setBookDate checks for null.
     */
    public void setCreateDate(Date createDate) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        this.createDate = f.format(createDate);
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }

    public String getEndAddr() {
        return endAddr;
    }

    public void setEndAddr(String endAddr) {
        this.endAddr = endAddr;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Same conversion as setCreateDate. The reply's EndDate text stored by the JSONObject
     * constructor does not go through this formatting.
     */
    public void setEndDate(Date endDate) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        this.endDate = f.format(endDate);
    }

    public String getBookDate() {
        return bookDate;
    }

    public void setBookDate(Date bookDate) {
        // A null Date clears bookDate instead of formatting it, so an order with no booking time
        // returns null from getBookDate.
        if(bookDate == null){
            this.bookDate = null;
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        this.bookDate = f.format(bookDate);
    }

    public String getCancleReason() {
        return cancleReason;
    }

    public void setCancleReason(String cancleReason) {
        this.cancleReason = cancleReason;
    }

    public String getOrderUsedTime() {
        return orderUsedTime;
    }

    public void setOrderUsedTime(String orderUsedTime) {
        this.orderUsedTime = orderUsedTime;
    }

    public String getOrderMileage() {
        return orderMileage;
    }
    public void setOrderMileage(String orderMileage) {
        this.orderMileage = orderMileage;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderTip() {
        return orderTip;
    }

    /**
     * Replaces the initial "0". The text is kept as given, so a null argument makes getOrderTip
     * return null.
     */
    public void setOrderTip(String orderTip) {
        this.orderTip = orderTip;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    // ---- Members the older screens use (activity/*Order*, adapter/AdapterTaxiOrder). They hold
    // an order as the platform's Order/GetSignalOrderDetail(_All) and Order/GetHistoryOrder
    // replies give it (the keys of entity/api/OrderReceiveDetails and ApiHistoryItem), as text.

    private String carNum;
    /**
     * Separate from driverId above. The JSONObject constructor fills only this one, from
     * DriversID, and setDriverId fills only the other.
     */
    private String driversID;
    /**
     * Raw BookingTime text from the reply, kept apart from bookDate, which only setBookDate fills.
     */
    private String bookingTime;
    private String driverName;
    private String contactMobile;
    private String payStatus;
    private String taxiStandDistance;
    private String driverLat;
    private String driverLng;
    private String level;
    private String status;
    /**
     * Filled from UsedTime. orderUsedTime above is a different field that only its own setter
     * fills.
     */
    private String usedTime;
    private String serviceLevel;
    private String proFileImagePath;
    private String acceptOrderNum;
    private String orderAttritute;
    /**
     * Filled from Amount. orderAmount above is never set by the JSONObject constructor.
     */
    private String amount;
    /**
     * Filled from CancellationReason. cancleReason above is filled only by setCancleReason.
     */
    private String cancellationReason;
    private String actualDistance;
    private String terminal;
    private String customerPay;
    private String tipsTotal;
    private String customerPayId;
    /**
     * True only when IsStore is "1" or "true" in any letter case. A missing key, JSON null or any
     * other value gives false. setStore can change it later.
     */
    private boolean store;

    /**
     * An order from a platform reply object. The existing fields take OrderID (or ID), the
     * start/end addresses and positions, CreateDate and EndDate as given; the text members above
     * take the keys of the same names (HeadImg for the driver's photo, Success for the driver's
     * accepted-order count); IsStore "1" or "true" marks a collected driver.
     */
    public Order(JSONObject obj) {
        // OrderID takes precedence, and ID is read only when OrderID is absent or JSON null. If
        // both are missing, orderID stays null. obj must not be null.
        orderID = opt(obj, "OrderID");
        if (orderID == null) {
            orderID = opt(obj, "ID");
        }
        startAddr = opt(obj, "StartAddr");
        startLat = opt(obj, "StartLat");
        startLng = opt(obj, "StartLng");
        endAddr = opt(obj, "EndAddr");
        endLat = opt(obj, "EndLat");
        endLng = opt(obj, "EndLng");
        createDate = opt(obj, "CreateDate");
        endDate = opt(obj, "EndDate");
        carNum = opt(obj, "CarNum");
        driversID = opt(obj, "DriversID");
        bookingTime = opt(obj, "BookingTime");
        driverName = opt(obj, "DriverName");
        contactMobile = opt(obj, "ContactMobile");
        payStatus = opt(obj, "PayStatus");
        taxiStandDistance = opt(obj, "TaxiStandDistance");
        driverLat = opt(obj, "DriverLat");
        driverLng = opt(obj, "DriverLng");
        level = opt(obj, "Level");
        status = opt(obj, "Status");
        usedTime = opt(obj, "UsedTime");
        serviceLevel = opt(obj, "ServiceLevel");
        proFileImagePath = opt(obj, "HeadImg");
        acceptOrderNum = opt(obj, "Success");
        orderAttritute = opt(obj, "OrderAttritute");
        amount = opt(obj, "Amount");
        cancellationReason = opt(obj, "CancellationReason");
        actualDistance = opt(obj, "ActualDistance");
        terminal = opt(obj, "Terminal");
        customerPay = opt(obj, "CustomerPay");
        tipsTotal = opt(obj, "TipsTotal");
        customerPayId = opt(obj, "CustomerPayId");
        String isStore = opt(obj, "IsStore");
        // Examples: "1" gives true, and "TRUE" gives true. A JSON boolean true is read by
        // optString as "true", so it gives true. "0" or a missing key gives false. Calling equals
        // on the literal keeps a null isStore from throwing.
        store = "1".equals(isStore) || "true".equalsIgnoreCase(isStore);
    }

    /**
     * Returns null when the key is absent or holds JSON null. Otherwise optString gives the value
     * as text, so numbers and booleans arrive as strings; for example {"Level":5} gives "5".
     */
    private static String opt(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }

    public String getCarNum() {
        return carNum;
    }

    public String getDriversID() {
        return driversID;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getTaxiStandDistance() {
        return taxiStandDistance;
    }

    /**
     * Only five of the reply-filled members can change after construction: taxiStandDistance,
     * driverLat, driverLng, usedTime and store. All the others are read-only once the constructor
     * has run.
     */
    public void setTaxiStandDistance(String taxiStandDistance) {
        this.taxiStandDistance = taxiStandDistance;
    }

    public String getDriverLat() {
        return driverLat;
    }

    public void setDriverLat(String driverLat) {
        this.driverLat = driverLat;
    }

    public String getDriverLng() {
        return driverLng;
    }

    public void setDriverLng(String driverLng) {
        this.driverLng = driverLng;
    }

    public String getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public String getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(String usedTime) {
        this.usedTime = usedTime;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public String getProFileImagePath() {
        return proFileImagePath;
    }

    public String getAcceptOrderNum() {
        return acceptOrderNum;
    }

    public String getOrderAttritute() {
        return orderAttritute;
    }

    public String getAmount() {
        return amount;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    public String getActualDistance() {
        return actualDistance;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getCustomerPay() {
        return customerPay;
    }

    public String getTipsTotal() {
        return tipsTotal;
    }

    public String getCustomerPayId() {
        return customerPayId;
    }

    public boolean isStore() {
        return store;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    @Override
    public String toString() {
        // Lists the setter-filled fields and the route fields. The members filled only from reply
        // keys, such as carNum and driverName, and store are left out.
        return "Order{" +
                "orderID='" + orderID + '\'' +
                ", orderSerial='" + orderSerial + '\'' +
                ", orderType=" + orderType +
                ", orderCarType=" + orderCarType +
                ", carType=" + carType +
                ", orderStatus=" + orderStatus +
                ", orderPayStatus=" + orderPayStatus +
                ", startLat='" + startLat + '\'' +
                ", startLng='" + startLng + '\'' +
                ", startAddr='" + startAddr + '\'' +
                ", createDate='" + createDate + '\'' +
                ", endLat='" + endLat + '\'' +
                ", endLng='" + endLng + '\'' +
                ", endAddr='" + endAddr + '\'' +
                ", endDate='" + endDate + '\'' +
                ", bookDate='" + bookDate + '\'' +
                ", cancleReason='" + cancleReason + '\'' +
                ", orderUsedTime='" + orderUsedTime + '\'' +
                ", orderMileage='" + orderMileage + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                ", orderTip='" + orderTip + '\'' +
                ", orderPayWay='" + orderPayWay + '\'' +
                ", driverId='" + driverId + '\'' +
                ", passgerPhone='" + passgerPhone + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
