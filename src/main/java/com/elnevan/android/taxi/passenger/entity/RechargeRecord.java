/*
 * Holds one recharge transaction as six string fields filled from a JSON object, with getters and
 * setters for later reads or changes. The JSON constructor copies each key only when it is
 * present, so absent keys leave their field null. A failure partway through is printed and
 * swallowed, leaving the fields read before it set and the rest null.
 */
package com.elnevan.android.taxi.passenger.entity;

import org.json.JSONObject;

public class RechargeRecord {
	String TransactionID;// 交易凭证号
	String TradeFair;// 交易金额
	String TradeType;//交易方式
	String TradeAccount;// 第三方交易账号
	String TradeStatus;// 交易状态
	String TradeTime;// 交易日期
	public String getTransactionID() {
		return TransactionID;
	}
	public void setTransactionID(String transactionID) {
		TransactionID = transactionID;
	}
	public String getTradeFair() {
		return TradeFair;
	}
	public void setTradeFair(String tradeFair) {
		TradeFair = tradeFair;
	}
	public String getTradeType() {
		return TradeType;
	}
	public void setTradeType(String tradeType) {
		TradeType = tradeType;
	}
	public String getTradeAccount() {
		return TradeAccount;
	}
	public void setTradeAccount(String tradeAccount) {
		TradeAccount = tradeAccount;
	}
	public String getTradeStatus() {
		return TradeStatus;
	}
	public void setTradeStatus(String tradeStatus) {
		TradeStatus = tradeStatus;
	}
	public String getTradeTime() {
		return TradeTime;
	}
	public void setTradeTime(String tradeTime) {
		TradeTime = tradeTime;
	}
	
	/**
	 * Keys must match the field names exactly. A null obj throws NullPointerException inside the
	 * try, and catching Exception swallows it, so the result is an all-null record instead of an
	 * error.
	 */
	public RechargeRecord(JSONObject obj) {
		try {
			if (obj.has("TransactionID")) {
				TransactionID = obj.getString("TransactionID");
			}
			if (obj.has("TradeFair")) {
				TradeFair = obj.getString("TradeFair");
			}
			if (obj.has("TradeType")) {
				TradeType = obj.getString("TradeType");
			}
			if (obj.has("TradeAccount")) {
				TradeAccount = obj.getString("TradeAccount");
			}
			if (obj.has("TradeStatus")) {
				TradeStatus = obj.getString("TradeStatus");
			}
			if (obj.has("TradeTime")) {
				TradeTime = obj.getString("TradeTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
