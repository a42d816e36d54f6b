/*
 * Holds one material entry as four strings, with plain setters and getters and no checks.
 */
package com.elnevan.android.taxi.passenger.entity.api;

public class Material {
    /**
     * Every field starts null and stays so until its setter runs; getters apply no default.
     */
    private String MaterialID;
    private String MaterialName;
    /**
     * Text, not a number; JindouRecord has fields with the same names but the two classes share no
     * type.
     */
    private String KingtouAmount;
    private String MaterialPhoto;

    public void setMaterialID(String MaterialID) {
      this.MaterialID = MaterialID;
    }

    public void setMaterialName(String MaterialName) {
      this.MaterialName = MaterialName;
    }

    public void setKingtouAmount(String KingtouAmount) {
      this.KingtouAmount = KingtouAmount;
    }

    public void setMaterialPhoto(String MaterialPhoto) {
      this.MaterialPhoto = MaterialPhoto;
    }

    public String getMaterialID() {
      return MaterialID;
    }

    public String getMaterialName() {
      return MaterialName;
    }

    public String getKingtouAmount() {
      return KingtouAmount;
    }

    public String getMaterialPhoto() {
      return MaterialPhoto;
    }
  }
