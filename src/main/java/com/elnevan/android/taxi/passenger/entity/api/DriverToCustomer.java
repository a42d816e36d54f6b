/*
 * Wraps the driver-position reply. Each entry keeps the driver's latitude and longitude as text
 * plus a description string, so a caller parses Lat and Log into numbers before using them as
 * coordinates.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

/**
 * 司机到乘客的位置 {"Result":[{"Lat":"..","Log":"..","Timelongs":"描述"}]}
 */
public class DriverToCustomer {

    /**
     * Keeps the reply's capitalised key name and stays null until set. An empty list means the
     * reply carried no position.
     */
    private List<ResultEntity> Result;

    public List<ResultEntity> getResult() {
        return Result;
    }

    public void setResult(List<ResultEntity> result) {
        Result = result;
    }

    public static class ResultEntity {
        private String Lat;       // 司机纬度
        private String Log;       // 司机经度
        private String Timelongs; // 距离/时间描述

        public String getLat() {
            return Lat;
        }

        public void setLat(String lat) {
            Lat = lat;
        }

        public String getLog() {
            return Log;
        }

        public void setLog(String log) {
            Log = log;
        }

        public String getTimelongs() {
            return Timelongs;
        }

        public void setTimelongs(String timelongs) {
            Timelongs = timelongs;
        }
    }
}
