/*
 * Wraps a list of DriverEvaluation entries; the list reference is stored and returned as given,
 * and is null until set.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

public class DriverEvaResult {


  private List<DriverEvaluation> Result;

  public void setResult(List<DriverEvaluation> Result) {
    this.Result = Result;
  }

  public List<DriverEvaluation> getResult() {
    return Result;
  }

}
