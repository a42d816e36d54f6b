/*
 * Serializable wrapper around a single nested record of four strings; nothing is parsed, so
 * callers convert the text themselves.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.io.Serializable;

public class ESpecarCost implements Serializable {


  /**
   * Null until setReturnList runs; since this field is not transient, serializing the outer object
   * serializes this one too, which works because ReturnListEntity implements Serializable.
   */
  private ReturnListEntity ReturnList;

  public void setReturnList(ReturnListEntity ReturnList) {
    this.ReturnList = ReturnList;
  }

  public ReturnListEntity getReturnList() {
    return ReturnList;
  }

  /**
   * Neither class declares a serialVersionUID, so the JVM derives one from the class shape and
   * adding or renaming fields makes earlier serialized copies fail to load.
   */
  public static class ReturnListEntity implements Serializable {

    private String TotalPrice;
    private String Distance;
    private String Timelong;
    private String TotalLists;

    public void setTotalPrice(String TotalPrice) {
      this.TotalPrice = TotalPrice;
    }

    public void setDistance(String Distance) {
      this.Distance = Distance;
    }

    public void setTimelong(String Timelong) {
      this.Timelong = Timelong;
    }

    public void setTotalLists(String TotalLists) {
      this.TotalLists = TotalLists;
    }

    public String getTotalPrice() {
      return TotalPrice;
    }

    public String getDistance() {
      return Distance;
    }

    public String getTimelong() {
      return Timelong;
    }

    public String getTotalLists() {
      return TotalLists;
    }
  }
}
