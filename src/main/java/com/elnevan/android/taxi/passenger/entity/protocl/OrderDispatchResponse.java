/*
 * Serializable response that reports, for one order, a dispatch count and the number of drivers
 * notified, tagged with the action "response_dispatch".
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

public class OrderDispatchResponse extends BaseResponse{
    /**
     * The serial number field here is spelled orderSerilNo, unlike orderSerialNo in the amount and
     * driver-cancel responses, and its accessors follow this spelling.
     */
    private String orderSerilNo; // 订单流水号
    /**
     * Stored as set and never derived from notifyDriverNum or any other field.
     */
    private int dispatchDriverNum;
    private int notifyDriverNum;// 该订单通知司机的数量 0-没有找到司机 大于0-已经通知到对应司机

    public String getOrderSerilNo() {
        return orderSerilNo;
    }

    public void setOrderSerilNo(String orderSerilNo) {
        this.orderSerilNo = orderSerilNo;
    }

    public int getDispatchDriverNum() {
        return dispatchDriverNum;
    }

    public void setDispatchDriverNum(int dispatchDriverNum) {
        this.dispatchDriverNum = dispatchDriverNum;
    }

    public int getNotifyDriverNum() {
        return notifyDriverNum;
    }

    public void setNotifyDriverNum(int notifyDriverNum) {
        this.notifyDriverNum = notifyDriverNum;
    }

    @Override
    public String toString() {
        return "OrderDispatchResponse{" +
                "orderSerilNo='" + orderSerilNo + '\'' +
                ", dispatchDriverNum=" + dispatchDriverNum +
                ", notifyDriverNum=" + notifyDriverNum +
                '}';
    }


    @Override
    public String getBrocastAction() {
        return "response_dispatch";
    }
}
