/*
 * Serializable response carrying an order serial number and a cancellation description, tagged
 * with the action "response_drivercancle".
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

public class OrderDriverCancleResponse extends BaseResponse{
    private String orderSerialNo; // 订单流水号
    /**
     * Kept verbatim as a string, and it stays null until setCancleDesc is called.
     */
    private String cancleDesc; // 取消原因

    public String getOrderSerialNo() {
        return orderSerialNo;
    }

    public void setOrderSerialNo(String orderSerialNo) {
        this.orderSerialNo = orderSerialNo;
    }

    public String getCancleDesc() {
        return cancleDesc;
    }

    public void setCancleDesc(String cancleDesc) {
        this.cancleDesc = cancleDesc;
    }

    @Override
    public String toString() {
        return "OrderDriverCancleResponse{" +
                "orderSerialNo='" + orderSerialNo + '\'' +
                ", cancleDesc='" + cancleDesc + '\'' +
                '}';
    }

    @Override
    public String getBrocastAction() {
        return "response_drivercancle";
    }
}
