/*
 * Parses one coupon JSON object into thirteen string fields, plus a selection flag. The flag is
 * not read from JSON, starts false on each new instance and changes only through the caller.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * removing members changes that value and stops earlier serialized data from being read.
 */
public class Coupons implements Serializable {

	String ID;
	String Title;
	String Comment;
	/**
	 * Denomination stays a string, so any amount arithmetic needs the caller to parse it first.
	 */
	String Denomination;
	String ValidityDate;
	String CreateDate;
	String Status;
	String UseDate;
	String CType;
	String MerchantsID;
	String UserID;
	String ZoneCode;
	String GivingType;

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * The flag is public and also exposed through isSelect and setSelect, so code can bypass the
	 * accessors. The JSON constructor never touches it, and it is serialized along with the other
	 * fields.
	 */
	public boolean select = false;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getDenomination() {
		return Denomination;
	}

	public void setDenomination(String denomination) {
		Denomination = denomination;
	}

	public String getValidityDate() {
		return ValidityDate;
	}

	public void setValidityDate(String validityDate) {
		ValidityDate = validityDate;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getUseDate() {
		return UseDate;
	}

	public void setUseDate(String useDate) {
		UseDate = useDate;
	}

	public String getCType() {
		return CType;
	}

	public void setCType(String cType) {
		CType = cType;
	}

	public String getMerchantsID() {
		return MerchantsID;
	}

	public void setMerchantsID(String merchantsID) {
		MerchantsID = merchantsID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getZoneCode() {
		return ZoneCode;
	}

	public void setZoneCode(String zoneCode) {
		ZoneCode = zoneCode;
	}

	public String getGivingType() {
		return GivingType;
	}

	public void setGivingType(String givingType) {
		GivingType = givingType;
	}

	/**
	 * Copies each of the thirteen keys only when present. An exception is printed and swallowed,
	 * so fields after the failing key stay null while earlier ones keep their values. There is no
	 * constructor without arguments, so every instance comes from a JSONObject.
	 */
	public Coupons(JSONObject obj) {
		try {

			if (obj.has("ID")) {
				this.ID = obj.getString("ID");
			}

			if (obj.has("Title")) {
				this.Title = obj.getString("Title");
			}
			if (obj.has("Comment")) {
				this.Comment = obj.getString("Comment");
			}
			if (obj.has("Denomination")) {
				this.Denomination = obj.getString("Denomination");
			}
			if (obj.has("ValidityDate")) {
				this.ValidityDate = obj.getString("ValidityDate");
			}
			if (obj.has("CreateDate")) {
				this.CreateDate = obj.getString("CreateDate");
			}
			if (obj.has("Status")) {
				this.Status = obj.getString("Status");
			}
			if (obj.has("UseDate")) {
				this.UseDate = obj.getString("UseDate");
			}
			if (obj.has("CType")) {
				this.CType = obj.getString("CType");
			}

			if (obj.has("MerchantsID")) {
				this.MerchantsID = obj.getString("MerchantsID");
			}
			if (obj.has("UserID")) {
				this.UserID = obj.getString("UserID");
			}
			if (obj.has("ZoneCode")) {
				this.ZoneCode = obj.getString("ZoneCode");
			}
			if (obj.has("GivingType")) {
				this.GivingType = obj.getString("GivingType");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
