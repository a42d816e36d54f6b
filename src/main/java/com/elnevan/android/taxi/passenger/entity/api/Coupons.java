/*
 * Holds one coupon row whose field names match the keys in the sample comment. Status, GivingType,
 * CType and iRow are ints, and the rest are strings. In the sample, Denomination and ValidityDate
 * are display text rather than numbers or dates.
 */
package com.elnevan.android.taxi.passenger.entity.api;

public class Coupons {
    /**
     * iRow : 1
     * ID : 1163
     * Title : 延迟时间：
     * Denomination : 不限金额
     * ValidityDate : 有效期一年
     * Status : 1
     * UseDate : 预约被拒绝迟到25分钟;
     * ZoneCode :
     * GivingType : 1
     * CType : 0
     * Comment : 0
     */

    private int iRow;
    private String ID;
    private String Title;
    private String Denomination;
    private String ValidityDate;
    /**
     * Integer status with no named values in this class.
     */
    private int Status;
    /**
     * In the sample this holds descriptive text rather than a date, so it is not safe to parse as
     * one.
     */
    private String UseDate;
    private String ZoneCode;
    private int GivingType;
    private int CType;
    /**
     * A String here, although the sample shows a digit.
     */
    private String Comment;

    /**
     * Accessor names capitalize the field's first letter, so iRow is reached through setIRow and
     * getIRow.
     */
    public void setIRow(int iRow) {
        this.iRow = iRow;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setDenomination(String Denomination) {
        this.Denomination = Denomination;
    }

    public void setValidityDate(String ValidityDate) {
        this.ValidityDate = ValidityDate;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setUseDate(String UseDate) {
        this.UseDate = UseDate;
    }

    public void setZoneCode(String ZoneCode) {
        this.ZoneCode = ZoneCode;
    }

    public void setGivingType(int GivingType) {
        this.GivingType = GivingType;
    }

    public void setCType(int CType) {
        this.CType = CType;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public int getIRow() {
        return iRow;
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getDenomination() {
        return Denomination;
    }

    public String getValidityDate() {
        return ValidityDate;
    }

    public int getStatus() {
        return Status;
    }

    public String getUseDate() {
        return UseDate;
    }

    public String getZoneCode() {
        return ZoneCode;
    }

    public int getGivingType() {
        return GivingType;
    }

    public int getCType() {
        return CType;
    }

    public String getComment() {
        return Comment;
    }
}
