package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A taxi near the passenger (an item of Public/GetCarList's "CarList") or a collected driver
 * (an item of "DriversList", made with new Car(obj, "collect")). The keys are those of
 * entity/api/AreaDriverInfo. Coordinates are Baidu (bd09ll) degrees.
 */
public class Car implements Serializable {
	private static final long serialVersionUID = 1L;

	private String driversID;
	private String driverName;
	private String contactMobile;
	private String carNo;
	private String DCdistances;
	private double latitude;
	private double longitude;
	private String level;
	private String driverStatus;

	public Car(JSONObject obj) {
		driversID = obj.optString("DriversID");
		driverName = obj.optString("DriverName");
		contactMobile = obj.optString("ContactMobile");
		carNo = obj.optString("CarNo");
		DCdistances = obj.optString("DCdistances", "0");
		latitude = obj.optDouble("Latitude", 0);
		longitude = obj.optDouble("Longitude", 0);
		level = obj.optString("Level", "0");
		driverStatus = obj.optString("DriverStatus");
	}

	/** a collected driver (kind "collect"); the item has the same keys */
	public Car(JSONObject obj, String kind) {
		this(obj);
	}

	public String getDriversID() {
		return driversID;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getCarNo() {
		return carNo;
	}

	/** distance to the passenger in metres, as text */
	public String getDCdistances() {
		return DCdistances;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** star level, as text of an int */
	public String getLevel() {
		return level;
	}

	/** "0" free, otherwise busy */
	public String getDriverStatus() {
		return driverStatus;
	}
}
