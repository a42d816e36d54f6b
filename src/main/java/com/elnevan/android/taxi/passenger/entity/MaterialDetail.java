/*
 * Parses a single item's detail record from JSON into five strings: Material's keys plus
 * "MaterialDetails". The two classes share no code, so a change to a key must be made in both.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MaterialDetail implements Serializable {

	String MaterialID;
	String MaterialName;
	/**
	 * Holds the description text read from the "MaterialDetails" key, the one field that Material
	 * lacks.
	 */
	String MaterialDetails;
	String KingtouAmount;
	String MaterialPhoto;

	public String getMaterialID() {
		return MaterialID;
	}

	public void setMaterialID(String materialID) {
		MaterialID = materialID;
	}

	public String getMaterialName() {
		return MaterialName;
	}

	public void setMaterialName(String materialName) {
		MaterialName = materialName;
	}

	public String getMaterialDetails() {
		return MaterialDetails;
	}

	public void setMaterialDetails(String materialDetails) {
		MaterialDetails = materialDetails;
	}

	public String getKingtouAmount() {
		return KingtouAmount;
	}

	public void setKingtouAmount(String kingtouAmount) {
		KingtouAmount = kingtouAmount;
	}

	public String getMaterialPhoto() {
		return MaterialPhoto;
	}

	public void setMaterialPhoto(String materialPhoto) {
		MaterialPhoto = materialPhoto;
	}

	/**
	 * Absent keys leave fields null. An exception is printed and swallowed, so later fields stay
	 * null while earlier ones keep their values, and the object is still returned to the caller.
	 */
	public MaterialDetail(JSONObject obj) {

		try {

			if (obj.has("MaterialID")) {
				this.MaterialID = obj.getString("MaterialID");
			}
			if (obj.has("MaterialName")) {
				this.MaterialName = obj.getString("MaterialName");
			}
			if (obj.has("MaterialDetails")) {
				this.MaterialDetails = obj.getString("MaterialDetails");
			}
			if (obj.has("KingtouAmount")) {
				this.KingtouAmount = obj.getString("KingtouAmount");
			}
			if (obj.has("MaterialPhoto")) {
				this.MaterialPhoto = obj.getString("MaterialPhoto");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
