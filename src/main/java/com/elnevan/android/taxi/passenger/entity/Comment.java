/*
 * Wraps one review record parsed from JSON into four strings; the text and time come from keys
 * whose names differ from the field names.
 */
package com.elnevan.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * * 评论Entity
 * 
 */

public class Comment {
	String content;// 内容
	String time;// 时间
	String UserTel;
	String Stars;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStars() {
		return Stars;
	}

	public void setStars(String stars) {
		Stars = stars;
	}

	public String getUserTel() {
		return UserTel;
	}

	public void setUserTel(String userTel) {
		UserTel = userTel;
	}

	/**
	 * Reads "Contents" into content and "Times" into time. Absent keys leave fields null, and an
	 * exception is printed and swallowed, so fields after a failure stay null.
	 */
	public Comment(JSONObject obj) {

		try {
			if (obj.has("Contents")) {
				this.content = obj.getString("Contents");
			}

			if (obj.has("Times")) {
				this.time = obj.getString("Times");
			}

			if (obj.has("UserTel")) {
				this.UserTel = obj.getString("UserTel");
			}

			if (obj.has("Stars")) {
				this.Stars = obj.getString("Stars");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
