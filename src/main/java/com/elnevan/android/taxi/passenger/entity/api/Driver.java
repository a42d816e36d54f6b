/*
 * Plain holder of one driver's profile strings, each set and read back unchanged with no
 * validation.
 */
package com.elnevan.android.taxi.passenger.entity.api;

public class Driver {

    private String WorkNo; // 工号
    private String HeadImg; // 头像
    private String Name; // 姓名
    private String MobilePhone; // 电话
    private String ServiceLevel; // 服务等级
    /**
     * Kept as a String rather than a boolean, so callers compare its text themselves.
     */
    private String Success; // 是否成功
    private String CarNo; // 车牌号码

    /**
     * Each parameter has the same name as its field, so the this. prefix is what makes the
     * assignment reach the field; dropping it would assign the parameter to itself and leave the
     * field null.
     */
    public void setWorkNo(String WorkNo) {
        this.WorkNo = WorkNo;
    }

    public void setHeadImg(String HeadImg) {
        this.HeadImg = HeadImg;
    }

    public void setName(String Name) {
        this.Name = Name;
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

    public void setCarNo(String CarNo) {
        this.CarNo = CarNo;
    }

    public String getWorkNo() {
        return WorkNo;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public String getName() {
        return Name;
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

    public String getCarNo() {
        return CarNo;
    }

}
