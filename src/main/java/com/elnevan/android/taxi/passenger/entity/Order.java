package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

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
     * Holds the text produced by setCreateDate, not a Date. See DATE_FORMAT for its shape.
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
     * Pattern shared by the three date setters: two-digit year, then month, day, 24-hour hour,
     * minute and second. That gives twelve digits with no separators. Each call builds a new
     * SimpleDateFormat with the default locale and time zone, so the stored text follows the
     * device's zone and no formatter is shared between threads.
     */
    public static final String DATE_FORMAT = "yyMMddHHmmss";

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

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
     * Takes a Date but stores the formatted string, so getCreateDate returns DATE_FORMAT text and
     * milliseconds are dropped. The date must be non-null; only setBookDate lets null through.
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
     * Same conversion as setCreateDate: the value is stored as DATE_FORMAT text to the second, and
     * the argument must be non-null.
     */
    public void setEndDate(Date endDate) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        this.endDate = f.format(endDate);
    }

    public String getBookDate() {
        return bookDate;
    }

    public void setBookDate(Date bookDate) {
        // A null booking date clears the field instead of reaching format, so an order with no
        // booking time keeps bookDate null.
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
     * orderTip starts as "0" rather than null, and passing null here replaces that default.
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

    @Override
    public String toString() {
        // Lists every field, including orderPayWay, which has no getter or setter in this class
        // and so is only visible here.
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
