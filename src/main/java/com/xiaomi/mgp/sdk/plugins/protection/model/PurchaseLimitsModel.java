/*
 * Carries one spending-limit answer read from a JSON object: age, the single and monthly recharge
 * limits, the month's accumulated amount, two over-limit flags and a pay-allowed flag. The flags
 * are stored exactly as the JSON gives them, and nothing here compares the amounts with the
 * limits, so a caller that changes an amount through a setter must update the matching flag
 * itself.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

/**
 * @description 　消费额度限制实体.
 */
public class PurchaseLimitsModel {


    /**
     * 年龄.
     */
    private int age;

    /**
     * 单次充值是否超过限额.
     */
    private boolean singleRechargeOverstop;

    /**
     * 月充值总额是否超过限额.
     */
    private boolean monthRechargeOverstop;

    /**
     * 月充值累计额度.
     */
    private int monthRechargeAccumulative;

    /**
     * 单次充值限额.
     */
    private int singleRechargeLimit;

    /**
     * 月充值限额.
     */
    private int monthRechargeLimit;

    /**
     * 是否允许消费.
     */
    private boolean allowPay;

    /**
     * @description 实例化数据.
     * @param result JSON data.
     */
    public PurchaseLimitsModel(JSONObject result) {

        // optInt and optBoolean return 0 or false for absent keys and coerce convertible values,
        // so a JSON "monthRechargeLimit": "400" becomes 400 and 12.9 becomes 12; a zero limit can
        // therefore mean either an absent key or a real zero.
        this.age = result.optInt("age");
        this.singleRechargeOverstop = result.optBoolean("singleRechargeOverstop");
        this.monthRechargeOverstop = result.optBoolean("monthRechargeOverstop");
        this.monthRechargeAccumulative = result.optInt("monthRechargeAccumulative");
        this.singleRechargeLimit = result.optInt("singleRechargeLimit");
        this.monthRechargeLimit = result.optInt("monthRechargeLimit");
        // A missing allowPay reads as false, so an incomplete response yields a model that
        // disallows payment.
        this.allowPay = result.optBoolean("allowPay");

    }


    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isSingleRechargeOverstop() {
        return singleRechargeOverstop;
    }

    public void setSingleRechargeOverstop(boolean singleRechargeOverstop) {
        this.singleRechargeOverstop = singleRechargeOverstop;
    }

    public boolean isMonthRechargeOverstop() {
        return monthRechargeOverstop;
    }

    public void setMonthRechargeOverstop(boolean monthRechargeOverstop) {
        this.monthRechargeOverstop = monthRechargeOverstop;
    }

    public int getMonthRechargeAccumulative() {
        return monthRechargeAccumulative;
    }

    public void setMonthRechargeAccumulative(int monthRechargeAccumulative) {
        this.monthRechargeAccumulative = monthRechargeAccumulative;
    }

    public int getSingleRechargeLimit() {
        return singleRechargeLimit;
    }

    public void setSingleRechargeLimit(int singleRechargeLimit) {
        this.singleRechargeLimit = singleRechargeLimit;
    }

    public int getMonthRechargeLimit() {
        return monthRechargeLimit;
    }

    public void setMonthRechargeLimit(int monthRechargeLimit) {
        this.monthRechargeLimit = monthRechargeLimit;
    }

    public boolean isAllowPay() {
        return allowPay;
    }

    public void setAllowPay(boolean allowPay) {
        this.allowPay = allowPay;
    }
}
