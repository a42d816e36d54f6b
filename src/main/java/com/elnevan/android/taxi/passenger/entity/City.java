package com.elnevan.android.taxi.passenger.entity;

/**
 * A city of the city list (url_city XML): its id, name, and the "*HQ23" server (IP, PORT) that
 * serves it, under its province.
 */
public class City {
	private Integer id;
	private String name;
	private String ip;
	private String port;
	private Province province;

	public City(Integer id, String name, String ip, String port, Province province) {
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.province = province;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public Province getProvince() {
		return province;
	}
}
