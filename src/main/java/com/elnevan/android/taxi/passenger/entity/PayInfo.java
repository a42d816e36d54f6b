/*
 * Carries the details of one payment or top-up. It holds the kind (TYPE_PAY or TYPE_CHARGE), the
 * price as text, order and customer payment identifiers, the order type and a tip, each behind a
 * plain getter and setter.
 */
package com.elnevan.android.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 支付相关信息的保存类
 */

public class PayInfo  implements Serializable {

    /**
     * 支付类型
     *      支付: 0
     *      充值: 1
     */
    private int pay_type;
    private String pay_price;
    private String orderSerno;
    private String customerPayId;
    private int orderType;
    /**
     * The tip is a double while pay_price is text, so pay_price must be parsed before the two are
     * added.
     */
    private double tip; // 小费
    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * 支付类型取值
     */
    public static final int TYPE_PAY = 0; // 支付
    public static final int TYPE_CHARGE = 1; // 充值

    /**
     * Stores any int as given, with no check that it equals TYPE_PAY or TYPE_CHARGE.
     */
    public PayInfo(int paytype) {
        this.pay_type = paytype;
    }
    /**
     * Defaults the kind to TYPE_PAY.
     */
    public PayInfo() {
        this.pay_type = TYPE_PAY;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public String getOrderSerno() {
        return orderSerno;
    }

    public void setOrderSerno(String orderSerno) {
        this.orderSerno = orderSerno;
    }

    public String getCustomerPayId() {
        return customerPayId;
    }

    public void setCustomerPayId(String customerPayId) {
        this.customerPayId = customerPayId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
