/*
 * Parses one exchangeable item from JSON into id, name, KingtouAmount and photo strings;
 * MaterialDetail reads the same keys plus a description.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * No serialVersionUID is declared, so the computed version changes whenever the class members
 * change.
 */
public class Material implements Serializable {

	String MaterialID;
	String MaterialName;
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
	 * Missing keys leave fields null. An exception is printed and swallowed, so keys after the
	 * failing one stay unset, and the caller cannot tell a failed read from an absent key.
	 */
	public Material(JSONObject obj) {

		try {

			if (obj.has("MaterialID")) {
				this.MaterialID = obj.getString("MaterialID");
			}
			if (obj.has("MaterialName")) {
				this.MaterialName = obj.getString("MaterialName");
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
