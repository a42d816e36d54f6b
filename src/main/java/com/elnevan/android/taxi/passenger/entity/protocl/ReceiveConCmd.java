/*
 * Holds one received dispatch message split into its parts, each kept as text. CheckCode is the
 * code carried in the message and CheckCodeCalc the one computed on receipt. Comparing the two
 * shows whether the message arrived intact. Unlike the response types it has no broadcast action
 * and does not extend BaseResponse.
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

/**
 * 收到的调度消息(十六进制文本)：消息ID、账号、消息流水号、消息体、校验码(收到的与计算的)
 */
public class ReceiveConCmd {
    private String Msg_id;
    private String Account;
    private String SerialNo;
    /**
     * The body is kept as received, undecoded. The message ID decides how it is read.
     */
    private String Content;
    private String CheckCode;
    private String CheckCodeCalc;

    public String getMsg_id() {
        return Msg_id;
    }

    public void setMsg_id(String msg_id) {
        Msg_id = msg_id;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String serialNo) {
        SerialNo = serialNo;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCheckCode() {
        return CheckCode;
    }

    public void setCheckCode(String checkCode) {
        CheckCode = checkCode;
    }

    public String getCheckCodeCalc() {
        return CheckCodeCalc;
    }

    public void setCheckCodeCalc(String checkCodeCalc) {
        CheckCodeCalc = checkCodeCalc;
    }

    /**
     * Prints both check codes side by side, so a mismatch shows at a glance.
     */
    @Override
    public String toString() {
        return "ReceiveConCmd{" +
                "Msg_id='" + Msg_id + '\'' +
                ", Account='" + Account + '\'' +
                ", SerialNo='" + SerialNo + '\'' +
                ", Content='" + Content + '\'' +
                ", CheckCode='" + CheckCode + '\'' +
                ", CheckCodeCalc='" + CheckCodeCalc + '\'' +
                '}';
    }
}
