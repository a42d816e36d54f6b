/*
 * Parses one exchange-history JSON record into three strings: the exchange time, the item name and
 * the KingtouAmount value.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * <p>
 * 兑换历史
 * </p>
 * 
 */

public class JindouHistory implements Serializable {

	/**
	 * The fields are package-private, so code in the same package can read them directly.
	 */
	String ExchangeTime;
	String MaterialName;
	String KingtouAmount;

	public String getMaterialName() {
		return MaterialName;
	}

	public void setMaterialName(String materialName) {
		MaterialName = materialName;
	}

	public String getKingtouAmount() {
		return KingtouAmount;
	}

	public void setKingtouAmount(String kingtouAmount) {
		KingtouAmount = kingtouAmount;
	}

	public String getExchangeTime() {
		return ExchangeTime;
	}

	public void setExchangeTime(String exchangeTime) {
		ExchangeTime = exchangeTime;
	}

	/**
	 * Each key is copied only when present. An exception is printed and swallowed, leaving the
	 * fields after the failure null. There is no no-argument constructor, so every instance needs
	 * a JSONObject.
	 */
	public JindouHistory(JSONObject obj) {

		try {

			if (obj.has("ExchangeTime")) {
				this.ExchangeTime = obj.getString("ExchangeTime");
			}
			if (obj.has("MaterialName")) {
				this.MaterialName = obj.getString("MaterialName");
			}
			if (obj.has("KingtouAmount")) {
				this.KingtouAmount = obj.getString("KingtouAmount");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
