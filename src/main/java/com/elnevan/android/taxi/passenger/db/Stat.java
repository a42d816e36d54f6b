/*
 * Plain holder for one record's columns: an id, time and item as text, an integer type and a money
 * amount, each with a getter and setter.
 */
package com.elnevan.android.taxi.passenger.db;

/**
 * 一条记账记录(表 stat 的一行)，只由 DBManager 使用
 */
public class Stat {
    private int id;
    /**
     * Kept as text exactly as given; nothing here parses it.
     */
    private String time;
    private String item;
    private int type;
    private double money;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
