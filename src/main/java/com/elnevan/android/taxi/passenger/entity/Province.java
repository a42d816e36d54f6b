package com.elnevan.android.taxi.passenger.entity;

/** A province of the city list (url_city XML). */
public class Province {
	private Integer id;
	private String name;

	public Province() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
