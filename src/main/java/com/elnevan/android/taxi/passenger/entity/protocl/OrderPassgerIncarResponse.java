/*
 * Carries only the serial number of the order whose passenger has boarded. Its fixed action
 * "response_passgerincar" identifies this reply type.
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

/**
 * 乘客已上车(8F06)
 */
public class OrderPassgerIncarResponse extends BaseResponse {
    private String orderSerialNo; // 订单流水号

    public String getOrderSerialNo() {
        return orderSerialNo;
    }

    public void setOrderSerialNo(String orderSerialNo) {
        this.orderSerialNo = orderSerialNo;
    }

    @Override
    public String toString() {
        return "OrderPassgerIncarResponse{" +
                "orderSerialNo='" + orderSerialNo + '\'' +
                '}';
    }

    @Override
    public String getBrocastAction() {
        return "response_passgerincar";
    }
}
