package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

/** A past ride as the ride-record screens list it: driver name, plate, start time and address, destination and end time, order state text (e.g. "已取消"), the driver's phone and the distance in km. */
public class Carrecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String platenumber;
	private String date1;
	private String address;
	private String endpoint;
	private String date2;
	private String order;
	private String phone;
	private String km;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlatenumber() {
		return platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public String getDate1() {
		return date1;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setKm(String km) {
		this.km = km;
	}
}
