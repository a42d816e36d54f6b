/*
 * Wraps the driver photo reply, one entry per picture link. The fields keep the reply's
 * capitalised key names Result and Plink.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

/**
 * 司机车辆照片 {"Result":[{"Plink":"图片地址"}]}
 */
public class DriverImgs {

    /**
     * Has no initializer, so it is null until set.
     */
    private List<ResultEntity> Result;

    public List<ResultEntity> getResult() {
        return Result;
    }

    public void setResult(List<ResultEntity> result) {
        Result = result;
    }

    public static class ResultEntity {
        private String Plink;

        public String getPlink() {
            return Plink;
        }

        public void setPlink(String plink) {
            Plink = plink;
        }
    }
}
