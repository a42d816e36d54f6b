/*
 * Represents one point of a driver's track, read from a JSON object with latitude, longitude and
 * time all kept as strings.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 司机轨迹
 *
 */
public class Track implements Serializable{
	private static final long serialVersionUID = 1L;
	private String Latitude;  //纬度
	private String Longitude; //经度
	private String PCTime;    //时间
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getPCTime() {
		return PCTime;
	}
	public void setPCTime(String pCTime) {
		PCTime = pCTime;
	}
	/**
	 * Each key is copied only when present. Any exception, including one from a null argument, is
	 * printed and leaves the remaining fields null.
	 */
	public Track(JSONObject array){
		try {
			if(array.has("Latitude")){
				Latitude=array.getString("Latitude");
			}
			if(array.has("Longitude")){
				Longitude=array.getString("Longitude");
			}
			if(array.has("PCTime")){
				PCTime=array.getString("PCTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
