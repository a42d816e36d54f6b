/*
 * One evaluation record of four strings, stored and returned unchanged.
 */
package com.elnevan.android.taxi.passenger.entity.api;

public class DriverEvaluation {

  private String Contents;
  private String Times;
  private String UserTel;
  /**
   * Held as text, so any numeric use of the star value needs parsing by the caller.
   */
  private String Stars;

  /**
   * Parameters shadow their fields, so this. is required in each setter.
   */
  public void setContents(String Contents) {
    this.Contents = Contents;
  }

  public void setTimes(String Times) {
    this.Times = Times;
  }

  public void setUserTel(String UserTel) {
    this.UserTel = UserTel;
  }

  public void setStars(String Stars) {
    this.Stars = Stars;
  }

  public String getContents() {
    return Contents;
  }

  public String getTimes() {
    return Times;
  }

  public String getUserTel() {
    return UserTel;
  }

  public String getStars() {
    return Stars;
  }
}
