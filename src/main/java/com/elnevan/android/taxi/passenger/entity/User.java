/*
 * Holds a passenger's profile. Every value, even the balance, age and coupon count, is kept as a
 * String and passed unchanged through its getter and setter; nothing is parsed, checked or
 * derived.
 */
package com.elnevan.android.taxi.passenger.entity;

public class User {
    private String Account;	// 账号
    private String Name;		// 姓名
    private String Sex;			// 性别

    /**
     * 设置性别
     * @param sex
     */
    public void setSex(String sex) {
        // The capitalized field name differs from the lower-case parameter only in case, so the
        // assignment needs no this prefix. The same holds for the other capitalized fields.
        Sex = sex;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setAccount(String account) {
        Account = account;
    }

    private String WorkNo;
    private String cardNum;	//身份证号码

    public String getCouponsNum() {
        return couponsNum;
    }

    public void setCouponsNum(String couponsNum) {
        this.couponsNum = couponsNum;
    }

    /**
     * The count is kept as text, so an empty or non-numeric value passes through unchanged. Parse
     * it before comparing or adding.
     */
    private String couponsNum;	// 优惠券数量

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setWorkNo(String workNo) {
        WorkNo = workNo;
    }

    public String getWorkNo() {
        return WorkNo;
    }

    public String getAccount() {
        return Account;
    }

    public String getName() {
        return Name;
    }

    public String getSex() {
        return Sex;
    }

    private String JoinDate;	// 注册时间
    private String Phone;	//电话
    /**
     * Balance as text. Convert it before any arithmetic or numeric comparison.
     */
    private String RMBMoney;	// 余额
    private String Credits;		// 会员等级
    private String Voice;	// 声音
    private String PostAddress;	// 邮箱地址
    /**
     * Age as text. No range or format is enforced here.
     */
    private String Age;	// 年龄

    public void setJoinDate(String joinDate) {
        JoinDate = joinDate;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setRMBMoney(String RMBMoney) {
        this.RMBMoney = RMBMoney;
    }

    public void setCredits(String credits) {
        Credits = credits;
    }

    public void setVoice(String voice) {
        Voice = voice;
    }

    public void setPostAddress(String postAddress) {
        PostAddress = postAddress;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getJoinDate() {
        return JoinDate;
    }

    public String getPhone() {
        return Phone;
    }

    public String getRMBMoney() {
        return RMBMoney;
    }

    public String getCredits() {
        return Credits;
    }

    public String getVoice() {
        return Voice;
    }

    public String getPostAddress() {
        return PostAddress;
    }

    public String getAge() {
        return Age;
    }
}
