/*
 * Carries the code/desc/data reply shared by several calls. What code and data mean depends on the
 * call, so a caller reads code first to know how to treat data.
 */
package com.elnevan.android.taxi.passenger.entity.api;

/**
 * 通用返回 {"code":..,"desc":"..","data":".."}
 * 例如下单检查: code 0 表示有未完成订单(data 为订单号)；支付下单: code 1 成功(data 为支付流水号)
 */
public class ApiCommonResult {

    private int code;
    private String desc;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
