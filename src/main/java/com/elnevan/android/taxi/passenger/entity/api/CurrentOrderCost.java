/*
 * Holds a list of cost snapshots for an order, each a flat record of start and current coordinates
 * and times plus distance, duration and money figures, filled and read only through setters and
 * getters. No method computes or checks anything, so every value is exactly what was last stored.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

public class CurrentOrderCost {


  /**
   * Null until setDataList is called; the setter keeps the caller's list reference, so later
   * changes to that list show through getDataList.
   */
  private List<DataListEntity> dataList;

  public void setDataList(List<DataListEntity> dataList) {
    this.dataList = dataList;
  }

  public List<DataListEntity> getDataList() {
    return dataList;
  }

  /**
   * Static, so entries can be built without an outer CurrentOrderCost instance.
   */
  public static class DataListEntity {


    private String orderID;
    private String startLat;
    private String startLng;
    private String startOrderTime;
    private String currentLat;
    private String currentLng;
    private String currentTime;
    /**
     * The double fields read 0.0 when never set, while the String fields read null, so a missing
     * value looks different depending on its type.
     */
    private double distance;
    private double distanceMoney;
    private String timeLong;
    private double timeLongMoney;
    /**
     * Stored on its own rather than derived: after setDistanceMoney(5.0) and
     * setTimeLongMoney(3.0), getTotalMoney still returns 0.0 until setTotalMoney is called.
     */
    private double totalMoney;


    public void setOrderID(String OrderID) {
      this.orderID = OrderID;
    }

    public void setStartLat(String StartLat) {
      this.startLat = StartLat;
    }

    public void setStartLng(String StartLng) {
      this.startLng = StartLng;
    }

    public void setStartOrderTime(String StartOrderTime) {
      this.startOrderTime = StartOrderTime;
    }

    public void setCurrentLat(String CurrentLat) {
      this.currentLat = CurrentLat;
    }

    public void setCurrentLng(String CurrentLng) {
      this.currentLng = CurrentLng;
    }

    public void setCurrentTime(String CurrentTime) {
      this.currentTime = CurrentTime;
    }

    public void setDistance(double Distance) {
      this.distance = Distance;
    }

    public void setDistanceMoney(double DistanceMoney) {
      this.distanceMoney = DistanceMoney;
    }

    public void setTimeLong(String TimeLong) {
      this.timeLong = TimeLong;
    }

    public void setTimeLongMoney(double TimeLongMoney) {
      this.timeLongMoney = TimeLongMoney;
    }

    public void setTotalMoney(double TotalMoney) {
      this.totalMoney = TotalMoney;
    }

    public String getOrderID() {
      return orderID;
    }

    public String getStartLat() {
      return startLat;
    }

    public String getStartLng() {
      return startLng;
    }

    public String getStartOrderTime() {
      return startOrderTime;
    }

    public String getCurrentLat() {
      return currentLat;
    }

    public String getCurrentLng() {
      return currentLng;
    }

    public String getCurrentTime() {
      return currentTime;
    }

    public double getDistance() {
      return distance;
    }

    public double getDistanceMoney() {
      return distanceMoney;
    }

    public String getTimeLong() {
      return timeLong;
    }

    public double getTimeLongMoney() {
      return timeLongMoney;
    }

    public double getTotalMoney() {
      return totalMoney;
    }
  }
}
