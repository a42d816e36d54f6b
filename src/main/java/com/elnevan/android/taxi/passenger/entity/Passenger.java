/*
 * Holds the signed-in passenger's profile, with every value kept as a string. The JSON constructor
 * fills only the profile fields. The wallet counts and the access token are filled only through
 * setters, so they stay null until a caller sets them. A key that is absent or holds JSON null
 * leaves its field null rather than a text value.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The signed-in passenger of the older screens. new Passenger(JSONObject) reads the
 * User/GetClientDetail reply (the keys entity.User holds: WorkNo, Phone, Name, Sex, Age,
 * PostAddress, RMBMoney, Credits). Wallet counts come from GetUserCashInfo through the setters.
 */
public class Passenger implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String phoneNum;
	private String name;
	private String age;
	private String sex;
	private String address;
	private String RMBMoney;
	private String credits;
	/**
	 * cardCounts, coupoCounts and kingdouNum are never touched by the JSON constructor, so a
	 * Passenger built from a GetClientDetail reply alone has them null.
	 */
	private String cardCounts;
	private String coupoCounts;
	private String kingdouNum;
	private String accessToken;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public Passenger() {
	}

	/**
	 * Each key goes through opt, so a reply without PostAddress gives a null address. Numeric
	 * values such as Age or RMBMoney are kept as the text optString makes of them.
	 */
	public Passenger(JSONObject obj) {
		id = opt(obj, "WorkNo");
		phoneNum = opt(obj, "Phone");
		name = opt(obj, "Name");
		sex = opt(obj, "Sex");
		age = opt(obj, "Age");
		address = opt(obj, "PostAddress");
		RMBMoney = opt(obj, "RMBMoney");
		credits = opt(obj, "Credits");
	}

	/**
	 * isNull is true both for a missing key and for a JSON null value; optString alone would give
	 * an empty string for a missing key instead of null.
	 */
	private static String opt(JSONObject obj, String key) {
		return obj.isNull(key) ? null : obj.optString(key);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRMBMoney() {
		return RMBMoney;
	}

	public void setRMBMoney(String RMBMoney) {
		this.RMBMoney = RMBMoney;
	}

	public String getCredits() {
		return credits;
	}

	public String getCardCounts() {
		return cardCounts;
	}

	public void setCardCounts(String cardCounts) {
		this.cardCounts = cardCounts;
	}

	public String getCoupoCounts() {
		return coupoCounts;
	}

	public void setCoupoCounts(String coupoCounts) {
		this.coupoCounts = coupoCounts;
	}

	public String getKingdouNum() {
		return kingdouNum;
	}

	public void setKingdouNum(String kingdouNum) {
		this.kingdouNum = kingdouNum;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
