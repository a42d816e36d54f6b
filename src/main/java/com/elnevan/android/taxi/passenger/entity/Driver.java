/*
 * Holds a driver's profile and live position. The JSON constructor fills only the seven profile
 * fields, while location, distance, status, credibility and the counters are set through setters.
 * Two readers turn codes into display text, and getDistanceDouble boxes the integer distance so
 * ComparatorDistance can sort drivers by it.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机相关信息
 * 
 */
public class Driver implements Serializable {

    /**
     * 司机工号
     */
    private String WorkNo;

    /**
     * Recomputes distanceDouble from the int distance on every call, so a value given to
     * setDistanceDouble is replaced on the next read; for example, a distance of 850 returns
     * 850.0.
     */
    public Double getDistanceDouble() {
        this.distanceDouble = Double.valueOf(this.distance);
        return distanceDouble;
    }

    public void setDistanceDouble(Double distanceDouble) {
        this.distanceDouble = distanceDouble;
    }

    /**
     * 司机头像
     */
    private String HeadImg;
    /*
	 * 司机姓名
	 */
    private String Name;
    /*
	 * 司机电话
	 */
    private String MobilePhone;
    /*
	 * 司机星级
	 */
    private String ServiceLevel;
    /*
	 * 累计服务
	 */
    private String Success;
    /*
	 * 车牌号
	 */
    private String CarNo;
    // 司机头像本地存储路径
    private String proFileImagePath = "";

    /**
     * The primitive counters acceptOrderNum and useSecond default to 0 when they are never set.
     */
    private int acceptOrderNum;

    // 司机姓名
    private String driverName;

    /**
     * Kept apart from ServiceLevel; the JSON constructor fills only ServiceLevel, never this
     * field.
     */
    private String currentServiceLevel;

    // 车辆空闲状态
    private String status;

    /**
     * Returns the "full" label when status is "0" and the "empty" label for any other value.
     * Status must be set first, because a null status throws NullPointerException.
     */
    public String getStatusName() {
        String name = "";
        if (status.equals("0")) {
            name = "满载";
        } else {
            name = "空车";
        }
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Set only through setters; the JSON constructor never reads coordinates or distance.
     */
    private double lati;
    private double longi;
    /**
     * Held as a whole number; getDistanceDouble widens this value for sorting.
     */
    private int distance;
    private String carCode;
    private String tel;

    // 可信度
    private String credibility;

    /**
     * Maps credibility "A", "B" and "C" to excellent, good and average. Every other non-null
     * value, including lowercase "a", maps to poor, and a null credibility throws
     * NullPointerException.
     */
    public String getCredibilityName() {
        String credibilityName = "";
        if (credibility.equals("A")) {
            credibilityName = "优秀";
        } else if (credibility.equals("B")) {
            credibilityName = "良好";
        } else if (credibility.equals("C")) {
            credibilityName = "一般";
        } else {
            credibilityName = "差";
        }
        return credibilityName;
    }

    public void setCredibility(String credibility) {
        this.credibility = credibility;
    }

    private int useSecond;

    /**
     * Leaves every string null except proFileImagePath, which starts empty, so status and
     * credibility must be set before their name readers are called.
     */
    public Driver() {
        super();
    }

    /**
     * Reads only the seven profile keys. It declares JSONException, so a failing read aborts
     * construction instead of leaving a partly filled object.
     */
    public Driver(JSONObject obj) throws JSONException {

        if (obj.has("WorkNo")) {
            this.WorkNo = obj.getString("WorkNo");
        }
        if (obj.has("HeadImg")) {
            this.HeadImg = obj.getString("HeadImg");
        }

        if (obj.has("Name")) {
            this.Name = obj.getString("Name");
        }
        if (obj.has("MobilePhone")) {
            this.MobilePhone = obj.getString("MobilePhone");
        }
        if (obj.has("ServiceLevel")) {
            this.ServiceLevel = obj.getString("ServiceLevel");
        }
        if (obj.has("Success")) {
            this.Success = obj.getString("Success");
        }
        if (obj.has("CarNo")) {
            this.CarNo = obj.getString("CarNo");
        }
    }

    public String getWorkNo() {
        return WorkNo;
    }

    public void setWorkNo(String workNo) {
        WorkNo = workNo;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getServiceLevel() {
        return ServiceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        ServiceLevel = serviceLevel;
    }

    public String getSuccess() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public String getProFileImagePath() {
        return proFileImagePath;
    }

    public void setProFileImagePath(String proFileImagePath) {
        this.proFileImagePath = proFileImagePath;
    }

    public int getAcceptOrderNum() {
        return acceptOrderNum;
    }

    public void setAcceptOrderNum(int acceptOrderNum) {
        this.acceptOrderNum = acceptOrderNum;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public int getUseSecond() {
        return useSecond;
    }

    public void setUseSecond(int useSecond) {
        this.useSecond = useSecond;
    }

    public String getCurrentServiceLevel() {
        return currentServiceLevel;
    }

    public void setCurrentServiceLevel(String currentServiceLevel) {
        this.currentServiceLevel = currentServiceLevel;
    }

    /**
     * Used only for sorting; getDistanceDouble overwrites it before returning it.
     */
    private Double distanceDouble;// 给排序用的字段

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getLati() {
        return lati;
    }

    public void setLati(double lati) {
        this.lati = lati;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCredibility() {
        return credibility;
    }

    public String getStatus() {
        return status;
    }

}
