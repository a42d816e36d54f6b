/*
 * Wraps a single result string, null until set.
 */
package com.elnevan.android.taxi.passenger.entity.api;

public class Result {

  private String Result;

  public void setResult(String result) {
    // Here Result names the field, not the class.
    Result = result;
  }

  public String getResult() {
    return Result;
  }

}
