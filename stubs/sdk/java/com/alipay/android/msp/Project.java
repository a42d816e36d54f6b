// Stand-in for the Alipay sample's Project: what is paid for (subject, body, price in yuan).
package com.alipay.android.msp;

public class Project {
	final String subject;
	final String body;
	final String price;

	public Project(String subject, String body, String price) {
		this.subject = subject;
		this.body = body;
		this.price = price;
	}
}
