/*
 * Carries only the serial number of the order whose driver is on the way. Its fixed action
 * "response_drivercoming" identifies this reply type.
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

/**
 * 司机正在接驾(8F04)
 */
public class OrderDriverIncomeResponse extends BaseResponse {
    private String orderSerialNo; // 订单流水号

    public String getOrderSerialNo() {
        return orderSerialNo;
    }

    public void setOrderSerialNo(String orderSerialNo) {
        this.orderSerialNo = orderSerialNo;
    }

    @Override
    public String toString() {
        return "OrderDriverIncomeResponse{" +
                "orderSerialNo='" + orderSerialNo + '\'' +
                '}';
    }

    @Override
    public String getBrocastAction() {
        return "response_drivercoming";
    }
}
