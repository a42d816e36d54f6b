/*
 * Serializable response holding the serial number, pay status, trip time, distance, fare, tip and
 * prePayNo for an order, tagged with the action "response_amount".
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

public class OrderAmountResponse extends BaseResponse{
    private String orderSerialNo; // 订单流水号
    /**
     * The value keeps Java's default of 0 until setPayStatus is called, so an unset status cannot
     * be told apart from an explicit 0.
     */
    private int payStatus;     // 支付状态
    private String useTime; // 行程用时
    private String totalDistance; // 行程公里数
    /**
     * Money amounts, like the trip time and distance, are kept as strings exactly as set, and
     * nothing here parses or checks them.
     */
    private String payAmount; // 行程费用
    private String tipAmount; // 小费
    private String prePayNo;

    public String getOrderSerialNo() {
        return orderSerialNo;
    }

    public void setOrderSerialNo(String orderSerialNo) {
        this.orderSerialNo = orderSerialNo;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getPrePayNo() {
        return prePayNo;
    }

    public void setPrePayNo(String prePayNo) {
        this.prePayNo = prePayNo;
    }

    @Override
    public String toString() {
        return "OrderAmountResponse{" +
                "orderSerialNo='" + orderSerialNo + '\'' +
                ", payStatus=" + payStatus +
                ", useTime='" + useTime + '\'' +
                ", totalDistance='" + totalDistance + '\'' +
                ", payAmount='" + payAmount + '\'' +
                ", tipAmount='" + tipAmount + '\'' +
                ", prePayNo='" + prePayNo + '\'' +
                '}';
    }

    /**
     * Each subclass returns a fixed literal, and this one is distinct from the other responses
     * shown.
     */
    @Override
    public String getBrocastAction() {
        return "response_amount";
    }
}
