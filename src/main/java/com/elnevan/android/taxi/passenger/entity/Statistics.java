/*
 * Holds one usage-statistics summary (statistics time, mileage, total paid, usage time) as
 * strings. It is either read from a JSON object or created empty through the no-argument
 * constructor and filled with setters.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Statistics
 */
public class Statistics implements Serializable{

	private static final long serialVersionUID = 1L;

	// 统计时间
	String year;
	// 里程数
	String km;
	// 支付总额
	String money;
	// 用车时间
	String statisticsID;
	public String getStatisticsID() {
		return statisticsID;
	}
	public void setStatisticsID(String statisticsID) {
		this.statisticsID = statisticsID;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getKm() {
		return km;
	}
	public void setKm(String km) {
		this.km = km;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	
	/**
	 * JSON keys differ from field names: StaticTime goes to year, Mileage to km, PayTotal to money
	 * and UsedTime to statisticsID. Missing keys leave fields null, and a JSONException is printed
	 * rather than thrown.
	 */
	public Statistics(JSONObject obj){
		  try {
			if (obj.has("StaticTime")) {
				year = obj.getString("StaticTime");
			}
			  if(obj.has("Mileage")){
              	km=obj.getString("Mileage");
              }
              if(obj.has("PayTotal")){
            	  money=obj.getString("PayTotal");
              }
              if(obj.has("UsedTime")){
            	  statisticsID=obj.getString("UsedTime");
              }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Statistics(){
	}

}
