/*
 * Maps one JSON object carrying advertisement fields onto five string properties, which callers
 * read through the getters and may overwrite through the setters.
 */
package com.elnevan.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 广告
 */

public class Advertisement {

	private String AdName;
	private String AdContent;
	private String AdVersion;
	private String AdType;
	private String AdHttp;

	public String getAdName() {
		return AdName;
	}

	public void setAdName(String adName) {
		AdName = adName;
	}

	public String getAdContent() {
		return AdContent;
	}

	public void setAdContent(String adContent) {
		AdContent = adContent;
	}

	public String getAdVersion() {
		return AdVersion;
	}

	public void setAdVersion(String adVersion) {
		AdVersion = adVersion;
	}

	public String getAdType() {
		return AdType;
	}

	public void setAdType(String adType) {
		AdType = adType;
	}

	public String getAdHttp() {
		return AdHttp;
	}

	public void setAdHttp(String adHttp) {
		AdHttp = adHttp;
	}

	/**
	 * Each key is copied only when present, so a missing key leaves its field null. Any exception
	 * from the JSON calls is printed and swallowed, so fields read before the failure stay set and
	 * later ones stay null.
	 */
	public Advertisement(JSONObject obj) {

		try {
			if (obj.has("AdName")) {
				this.AdName = obj.getString("AdName");
			}

			if (obj.has("AdContent")) {
				this.AdContent = obj.getString("AdContent");
			}

			if (obj.has("AdVersion")) {
				this.AdVersion = obj.getString("AdVersion");
			}

			if (obj.has("AdType")) {
				this.AdType = obj.getString("AdType");
			}

			if (obj.has("AdHttp")) {
				this.AdHttp = obj.getString("AdHttp");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
