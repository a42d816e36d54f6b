/*
 * Holds one fare-rule record built from a JSON object, keeping every amount and code as the string
 * the JSON supplied. The class does no arithmetic, so callers must parse the values themselves. It
 * implements Serializable, so the whole record can be written and read with Java serialization.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 计费标准
 * </p>
 * 
 */

public class Chargingstandard implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are package-private, so classes in this package can read or set them without the
	 * accessors.
	 */
	String SerialNumber;// 计费标准编号
	String InitialFar;// 起步价
	String MileFare;// 公里费
	String FueloilFare;// 燃油附加费
	String NightFareRate;// 夜间费费率
	String NightInterval;// 夜间费
	String RestFare;// 空驶费
	String BlockNum;// 公里数
	String CityNumber;// 城市编号
	String ProvinceNum;// 省份编号

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getInitialFar() {
		return InitialFar;
	}

	public void setInitialFar(String initialFar) {
		InitialFar = initialFar;
	}

	public String getMileFare() {
		return MileFare;
	}

	public void setMileFare(String mileFare) {
		MileFare = mileFare;
	}

	public String getFueloilFare() {
		return FueloilFare;
	}

	public void setFueloilFare(String fueloilFare) {
		FueloilFare = fueloilFare;
	}

	public String getNightFareRate() {
		return NightFareRate;
	}

	public void setNightFareRate(String nightFareRate) {
		NightFareRate = nightFareRate;
	}

	public String getNightInterval() {
		return NightInterval;
	}

	public void setNightInterval(String nightInterval) {
		NightInterval = nightInterval;
	}

	public String getRestFare() {
		return RestFare;
	}

	public void setRestFare(String restFare) {
		RestFare = restFare;
	}

	public String getBlockNum() {
		return BlockNum;
	}

	public void setBlockNum(String blockNum) {
		BlockNum = blockNum;
	}

	public String getCityNumber() {
		return CityNumber;
	}

	public void setCityNumber(String cityNumber) {
		CityNumber = cityNumber;
	}

	public String getProvinceNum() {
		return ProvinceNum;
	}

	public void setProvinceNum(String provinceNum) {
		ProvinceNum = provinceNum;
	}

	/**
	 * Unlike the constructors that catch exceptions, this one declares JSONException, so a failing
	 * read aborts construction and the caller receives no partly filled object. Absent keys are
	 * skipped and leave their fields null.
	 */
	public Chargingstandard(JSONObject obj) throws JSONException {
		if (obj.has("SerialNumber")) {
			this.SerialNumber = obj.getString("SerialNumber");
		}

		if (obj.has("InitialFar")) {

			this.InitialFar = obj.getString("InitialFar");
		}

		if (obj.has("MileFare")) {
			this.MileFare = obj.getString("MileFare");
		}
		if (obj.has("FueloilFare")) {
			this.FueloilFare = obj.getString("FueloilFare");
		}
		// Rate and interval arrive under separate keys, and nothing here combines them, so both
		// strings are passed through unchanged.
		if (obj.has("NightFareRate")) {
			this.NightFareRate = obj.getString("NightFareRate");
		}
		if (obj.has("NightInterval")) {
			this.NightInterval = obj.getString("NightInterval");
		}
		if (obj.has("RestFare")) {
			this.RestFare = obj.getString("RestFare");
		}
		if (obj.has("BlockNum")) {
			this.BlockNum = obj.getString("BlockNum");
		}
		if (obj.has("CityNumber")) {
			this.CityNumber = obj.getString("CityNumber");
		}
		if (obj.has("ProvinceNum")) {

			this.ProvinceNum = obj.getString("ProvinceNum");
		}

	}
}
