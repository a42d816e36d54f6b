/*
 * Wraps the complaint-type reply. The field names match the JSON keys datalist, code and value.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

/**
 * 投诉建议列表 {"datalist":[{"code":"..","value":".."}]}
 */
public class Complaint {

    /**
     * Has no initializer, so it is null until set, not an empty list.
     */
    private List<DatalistEntity> datalist;

    public List<DatalistEntity> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<DatalistEntity> datalist) {
        this.datalist = datalist;
    }

    public static class DatalistEntity {
        private String code;  // 投诉类型代码(提交时的complainCode)
        private String value; // 显示文字

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
