/*
 * Holds one nearby driver as returned by the server. Every value, coordinates and distance
 * included, is kept as a String; the class only stores and returns them.
 */
package com.elnevan.android.taxi.passenger.entity.api;

/**
 * 周边司机 实体
 *
 */

public class AreaDriverInfo {
    private String DriversID;	// 司机ID
    private String DriverName;	// 司机姓名
    private String ContactMobile;	// 电话
    private String CarNo;		// 车牌号
    /**
     * Distance from the passenger, as text. Parse it before sorting or comparing drivers.
     */
    private String DCdistances;	// 与乘客距离
    /**
     * Latitude and Longitude are both strings and must be parsed to numbers before use as
     * coordinates.
     */
    private String Latitude;	// 纬度
    private String Longitude;	// 经度
    private String CarID;		// 车ID
    private String Level; 		// 等级
    /**
     * Raw status text. This class defines and checks no allowed values.
     */
    private String DriverStatus; // 司机状态

    public void setCarID(String carID) {
        CarID = carID;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public void setDCdistances(String DCdistances) {
        this.DCdistances = DCdistances;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public void setContactMobile(String contactMobile) {
        ContactMobile = contactMobile;
    }

    public void setDriversID(String driversID) {
        DriversID = driversID;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public void setDriverStatus(String driverStatus) {
        DriverStatus = driverStatus;
    }

    public String getCarID() {
        return CarID;
    }

    public String getCarNo() {
        return CarNo;
    }

    public String getDCdistances() {
        return DCdistances;
    }

    public String getDriverName() {
        return DriverName;
    }

    public String getContactMobile() {
        return ContactMobile;
    }

    public String getDriversID() {
        return DriversID;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getLevel() {
        return Level;
    }

    public String getDriverStatus() {
        return DriverStatus;
    }
}
