/*
 * Holds version information (number, introductions, download address, file size) read from a JSON
 * object. All values stay strings, so comparing versions or sizes is left to callers.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 版本信息实体对象
 */
public class Version implements Serializable{
	private String versionNo;
	private String introductions;
	private String downloadHttp;
	private String fileSize;
	
	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getIntroductions() {
		return introductions;
	}

	public void setIntroductions(String introductions) {
		this.introductions = introductions;
	}

	public String getDownloadHttp() {
		return downloadHttp;
	}

	public void setDownloadHttp(String downloadHttp) {
		this.downloadHttp = downloadHttp;
	}

	/**
	 * Present keys are copied and missing ones leave fields null. A JSONException is printed
	 * rather than thrown, but a null obj throws NullPointerException out of the constructor
	 * because only JSONException is caught.
	 */
	public Version(JSONObject obj){
		try {
			if(obj.has("VersionNo")){
				versionNo=obj.getString("VersionNo");
			}
			if(obj.has("Introductions")){
				introductions=obj.getString("Introductions");
			}
			if(obj.has("DownloadHttp")){
				downloadHttp=obj.getString("DownloadHttp");
			}
			if(obj.has("FileSize")){
				fileSize=obj.getString("FileSize");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
