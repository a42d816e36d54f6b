/*
 * Holds the integer codes for vehicle type and special-car class, and the DES key and IV strings.
 */
package com.elnevan.android.taxi.passenger;

/**
 * 常量
 */
public class Constants {

    /**
     * 用车类型(订单的orderCarType、历史订单的orderType、附近车辆的carType、8F00的用车类型、
     * 服务器返回的OrderType)：1 出租车，2 约租车(网约车)。0 不是用车类型(打车券的"全部车型")，
     * 历史订单用 -1 表示全部。
     */
    public static final int CARTYPE_TAXI = 1;
    public static final int CARTYPE_SPECAR = 2;

    /**
     * 约租车车型(订单的carType按位组合；费用估算的cartype取其中一个)：
     * 1 舒适型，2 商务型，4 豪华型。出租车的carType为0。
     */
    public static final int CARTYPE_SPECAR_SOFT = 1;
    public static final int CARTYPE_SPECAR_BUSINESS = 2;
    /**
     * Powers of two, so one carType can hold several classes: for example, 1 | 4 = 5 means comfort
     * plus luxury.
     */
    public static final int CARTYPE_SPECAR_HAOHUA = 4;

    /**
     * DES/CBC/PKCS5Padding 的密钥与向量(密码、金额、小费)
     */
    public static final String DES_KEY = "rrcx2016";
    public static final String DES_IV = "12345678";
}
