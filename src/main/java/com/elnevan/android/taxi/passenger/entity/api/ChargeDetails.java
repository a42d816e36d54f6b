/*
 * Stores one transaction record as six strings with plain getters and setters. Amount, type,
 * status and time are not parsed or validated.
 */
package com.elnevan.android.taxi.passenger.entity.api;

/**
 * 关于充值，提现的实体
 *
 */

public class ChargeDetails {
    private String TransactionID;	// 交易ID
    /**
     * Amount as text. Convert it before arithmetic or sorting by value.
     */
    private String TradeFair; 	// 金额
    private String TradeType;	// 交易类型
    private String TradeAccount; // 交易账户
    private String TradeStatus; // 交易状态
    /**
     * Time as the server's text, with no format enforced here.
     */
    private String TradeTime;	// 交易时间

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }

    public void setTradeFair(String tradeFair) {
        TradeFair = tradeFair;
    }

    public void setTradeType(String tradeType) {
        TradeType = tradeType;
    }

    public void setTradeAccount(String tradeAccount) {
        TradeAccount = tradeAccount;
    }

    public void setTradeStatus(String tradeStatus) {
        TradeStatus = tradeStatus;
    }

    public void setTradeTime(String tradeTime) {
        TradeTime = tradeTime;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public String getTradeFair() {
        return TradeFair;
    }

    public String getTradeType() {
        return TradeType;
    }

    public String getTradeAccount() {
        return TradeAccount;
    }

    public String getTradeStatus() {
        return TradeStatus;
    }

    public String getTradeTime() {
        return TradeTime;
    }
}
