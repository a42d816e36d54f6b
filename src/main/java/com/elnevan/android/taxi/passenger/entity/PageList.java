package com.elnevan.android.taxi.passenger.entity;

/**
 * Paging state of a list screen: the page being requested (from 1) and the rows per page.
 * Nothing records a total, so getTotalPage() stays 0 (the screens then treat the list as one
 * page).
 */
public class PageList {
	private int curPage = 1;
	private int rowPerPage;
	private int totalPage = 0;

	public PageList(int rowPerPage) {
		this.rowPerPage = rowPerPage;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getRowPerPage() {
		return rowPerPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
