package com.elnevan.android.taxi.passenger.entity;

/** One month of ride statistics (AdapterMonth): the month, kilometres and money spent. */
public class MonthStatistics {
	private String month;
	private String km;
	private String money;

	public String getMonth() {
		return month;
	}

	public String getKm() {
		return km;
	}

	public String getMoney() {
		return money;
	}
}
