/*
 * Holds a decoded general platform reply to a message the terminal sent. cmdId tells which message
 * it answers and result tells how it went. getBrocastAction returns the fixed action
 * "response_common", which sets it apart from the other response types.
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

/**
 * 平台通用应答(9001)：应答流水号、应答的消息ID、结果、订单流水号
 */
public class CommonResponse extends BaseResponse {
    /**
     * serialNo is an int, while cmdId, result and orderSerialID stay text as decoded.
     */
    private int serialNo;           // 应答流水号
    private String cmdId;           // 对应的终端消息ID
    private String result;          // 结果 "00"成功
    private String orderSerialID;   // 订单流水号

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOrderSerialID() {
        return orderSerialID;
    }

    public void setOrderSerialID(String orderSerialID) {
        this.orderSerialID = orderSerialID;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "serialNo=" + serialNo +
                ", cmdId='" + cmdId + '\'' +
                ", result='" + result + '\'' +
                ", orderSerialID='" + orderSerialID + '\'' +
                '}';
    }

    /**
     * Each response type shown returns its own constant action. Two types sharing one string would
     * be indistinguishable to whoever dispatches on it.
     */
    @Override
    public String getBrocastAction() {
        return "response_common";
    }
}
