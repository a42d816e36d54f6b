/*
 * Holds the decoded order-acceptance reply. It has an int result, the order serial number, and the
 * driver details as one unparsed string. Its action "response_accept" sets it apart from the other
 * response types.
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

/**
 * 订单接收情况(8F01)：结果、订单流水号、司机信息(为空表示没有司机接单)
 */
public class OrderAcceptResponse extends BaseResponse {
    /**
     * This result is an int, while CommonResponse keeps its result as text such as "00". Compare
     * each with the matching type.
     */
    private int result;             // 接单结果 1 已接单
    private String orderSerialNo;   // 订单流水号
    private String driverInfo;      // 司机信息

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getOrderSerialNo() {
        return orderSerialNo;
    }

    public void setOrderSerialNo(String orderSerialNo) {
        this.orderSerialNo = orderSerialNo;
    }

    public String getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(String driverInfo) {
        this.driverInfo = driverInfo;
    }

    @Override
    public String toString() {
        return "OrderAcceptResponse{" +
                "result=" + result +
                ", orderSerialNo='" + orderSerialNo + '\'' +
                ", driverInfo='" + driverInfo + '\'' +
                '}';
    }

    @Override
    public String getBrocastAction() {
        return "response_accept";
    }
}
