/*
 * Serializable response carrying only an order number, tagged with the action "response_filter".
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

public class OrderFilterResponse extends BaseResponse {
    /**
     * Unlike the other responses, this field has package-private access rather than private.
     */
    String orderSeriNo; // 订单号

    public String getOrderSeriNo() {
        return orderSeriNo;
    }

    public void setOrderSeriNo(String orderSeriNo) {
        this.orderSeriNo = orderSeriNo;
    }

    @Override
    public String toString() {
        return "OrderFilterResponse{" +
                "orderSeriNo='" + orderSeriNo + '\'' +
                '}';
    }

    @Override
    public String getBrocastAction() {
        return "response_filter";
    }
}
