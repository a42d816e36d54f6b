/*
 * Mirrors a history-order reply: an envelope with an integer code, a desc text and a list of
 * DataEntity rows, one per past order. Field names copy the reply keys letter for letter, capitals
 * included. Every row value except ROWNUMS is kept as text. Many row keys, such as ID, StartAddr,
 * Status and Amount, are the same ones Order(JSONObject) reads, so the same JSON row can also be
 * turned into an Order.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

public class ApiHistoryItem  {

    /**
     * Result code of the reply. This class stores it without interpreting any value.
     */
    private int code;
    private String desc;
    public void setCode(int code) {
        this.code = code;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setData(List<DataEntity> data) {
        this.data = data;
    }
    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<DataEntity> getData() {
        return data;
    }
    /**
     * Null until setData runs. setData keeps the given list reference, so later changes by the
     * caller show through getData.
     */
    private List<DataEntity> data;

    /**
     * One order row. ROWNUMS, PassengerPhoneNumber, OrderCarNo, SeatNo, OrderType, CarType,
     * GetOnCarTime and PayMode are keys Order(JSONObject) does not read, so they are available
     * only on this row type.
     */
    public static class DataEntity {

        /**
         * The only int in the row. Amounts, times and distances all stay text.
         */
        private int ROWNUMS;
        private String ID;
        private String OrderAttritute;
        private String PassengerPhoneNumber;
        private String StartAddr;
        private String EndAddr;
        private String BookingTime;
        /**
         * Both OrderCarNo and CarNum are kept. Order(JSONObject) reads only CarNum.
         */
        private String OrderCarNo;
        private String SeatNo;
        private String CreateDate;
        private String Status;
        private String DriversID;
        /**
         * Text here, whereas Order keeps orderType as an int, so moving a value between them needs
         * a parse.
         */
        private String OrderType;
        private String CarType;
        private String GetOnCarTime;
        private String PayMode;
        private String Amount;
        private String PayStatus;
        private String CustomerPay;
        private String UsedTime;
        private String DriverName;
        private String CarNum;
        private String ActualDistance;

        public String getActualDistance() {
            return ActualDistance;
        }

        public void setActualDistance(String actualDistance) {
            ActualDistance = actualDistance;
        }

        public String getContactMobile() {
            return ContactMobile;
        }

        public void setContactMobile(String contactMobile) {
            ContactMobile = contactMobile;
        }

        /**
         * Declared after its accessors, which has no effect on behaviour. Order(JSONObject) reads
         * the same key into contactMobile.
         */
        private String ContactMobile;

        public void setROWNUMS(int ROWNUMS) {
            this.ROWNUMS = ROWNUMS;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setOrderAttritute(String OrderAttritute) {
            this.OrderAttritute = OrderAttritute;
        }

        public void setPassengerPhoneNumber(String PassengerPhoneNumber) {
            this.PassengerPhoneNumber = PassengerPhoneNumber;
        }

        public void setStartAddr(String StartAddr) {
            this.StartAddr = StartAddr;
        }

        public void setEndAddr(String EndAddr) {
            this.EndAddr = EndAddr;
        }

        public void setBookingTime(String BookingTime) {
            this.BookingTime = BookingTime;
        }

        public void setOrderCarNo(String OrderCarNo) {
            this.OrderCarNo = OrderCarNo;
        }

        public void setSeatNo(String SeatNo) {
            this.SeatNo = SeatNo;
        }

        public void setCreateDate(String CreateDate) {
            this.CreateDate = CreateDate;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public void setDriversID(String DriversID) {
            this.DriversID = DriversID;
        }

        public void setOrderType(String OrderType) {
            this.OrderType = OrderType;
        }

        public void setCarType(String CarType) {
            this.CarType = CarType;
        }

        public void setGetOnCarTime(String GetOnCarTime) {
            this.GetOnCarTime = GetOnCarTime;
        }

        public void setPayMode(String PayMode) {
            this.PayMode = PayMode;
        }

        public void setAmount(String Amount) {
            this.Amount = Amount;
        }

        public void setPayStatus(String PayStatus) {
            this.PayStatus = PayStatus;
        }

        public void setCustomerPay(String CustomerPay) {
            this.CustomerPay = CustomerPay;
        }

        public void setUsedTime(String UsedTime) {
            this.UsedTime = UsedTime;
        }

        public void setDriverName(String DriverName) {
            this.DriverName = DriverName;
        }

        public void setCarNum(String CarNum) {
            this.CarNum = CarNum;
        }

        public int getROWNUMS() {
            return ROWNUMS;
        }

        public String getID() {
            return ID;
        }

        public String getOrderAttritute() {
            return OrderAttritute;
        }

        public String getPassengerPhoneNumber() {
            return PassengerPhoneNumber;
        }

        public String getStartAddr() {
            return StartAddr;
        }

        public String getEndAddr() {
            return EndAddr;
        }

        public String getBookingTime() {
            return BookingTime;
        }

        public String getOrderCarNo() {
            return OrderCarNo;
        }

        public String getSeatNo() {
            return SeatNo;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public String getStatus() {
            return Status;
        }

        public String getDriversID() {
            return DriversID;
        }

        public String getOrderType() {
            return OrderType;
        }

        public String getCarType() {
            return CarType;
        }

        /**
         * The doubled Get comes from adding the get prefix to the field name GetOnCarTime.
         */
        public String getGetOnCarTime() {
            return GetOnCarTime;
        }

        public String getPayMode() {
            return PayMode;
        }

        public String getAmount() {
            return Amount;
        }

        public String getPayStatus() {
            return PayStatus;
        }

        public String getCustomerPay() {
            return CustomerPay;
        }

        public String getUsedTime() {
            return UsedTime;
        }

        public String getDriverName() {
            return DriverName;
        }

        public String getCarNum() {
            return CarNum;
        }
    }
}
