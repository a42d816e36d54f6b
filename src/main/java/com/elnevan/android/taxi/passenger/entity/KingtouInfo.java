package com.elnevan.android.taxi.passenger.entity;

import java.util.List;

/** One section of the KongtouStore/KingtouInfo explanations: its section key, title and the detail lines of the section. */
public class KingtouInfo {
	private String section;
	private String title;
	private List<String> detailList;

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<String> detailList) {
		this.detailList = detailList;
	}
}
