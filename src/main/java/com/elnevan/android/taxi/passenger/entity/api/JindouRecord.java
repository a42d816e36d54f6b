/*
 * Holds one exchange record as three strings set and read back unchanged.
 */
package com.elnevan.android.taxi.passenger.entity.api;

public class JindouRecord {

  private String MaterialName;
  /**
   * Kept as text, so sums or comparisons need parsing first.
   */
  private String KingtouAmount;
  private String ExchangeTime;

  /**
   * this. is needed because each parameter shadows its field.
   */
  public void setMaterialName(String MaterialName) {
    this.MaterialName = MaterialName;
  }

  public void setKingtouAmount(String KingtouAmount) {
    this.KingtouAmount = KingtouAmount;
  }

  public void setExchangeTime(String ExchangeTime) {
    this.ExchangeTime = ExchangeTime;
  }

  public String getMaterialName() {
    return MaterialName;
  }

  public String getKingtouAmount() {
    return KingtouAmount;
  }

  public String getExchangeTime() {
    return ExchangeTime;
  }
}
