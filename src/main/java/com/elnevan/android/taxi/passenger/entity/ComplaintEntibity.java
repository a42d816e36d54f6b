/*
 * Serializable holder for a complaint record, filled through the four-argument constructor or
 * through setters; it does no JSON parsing.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 投诉实体类
 * 
 */

public class ComplaintEntibity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so it is 0 when the no-argument constructor is used.
	 */
	private int id; // 投诉编号

	private String userID; // 用户ID
	private String orderID; // 故障订单ID

	private String driversID; // 司机ID
	private String datetime; // 投诉时间
	private String passenger; // 乘客陈述
	private String system; // 系统回复

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getPassenger() {
		return passenger;
	}

	public void setPassenger(String passenger) {
		this.passenger = passenger;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	/**
	 * Takes id first, then time, passenger statement and system reply in that order. Swapping the
	 * string arguments still compiles, because all three are String.
	 */
	public ComplaintEntibity(int id, String datetime, String passenger,
			String system) {
		super();
		this.id = id;
		this.datetime = datetime;
		this.passenger = passenger;
		this.system = system;
	}

	public ComplaintEntibity() {
		super();
	}

}
