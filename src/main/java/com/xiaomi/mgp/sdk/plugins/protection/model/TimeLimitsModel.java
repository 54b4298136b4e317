/*
 * Carries one play-time limit answer read from a JSON object: a remind status code, today's
 * remaining and total time, the start and end of the rest period as strings, a lead time before
 * the rest period, and a message. Every value is stored as received, with no unit conversion and
 * no parsing of the time strings.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

/**
 * @description 　防沉迷时间限制实体.
 */
public class TimeLimitsModel {


    /**
     * 防沉迷状态.
     */
    private int fatigueRemindStatus;

    /**
     * 今日剩余可玩时间.
     */
    private int todayRemainTime;

    /**
     * 今日可玩累计时间.
     */
    private int todayAllTime;

    /**
     * 今日禁玩起始时间.
     */
    private String restBeginTime;

    /**
     * 今日禁玩截止时间.
     */
    private String restEndTime;

    /**
     * 距离禁玩时间倒计时多长时间开始提示.
     */
    private int nearBeginTime;

    /**
     * 防沉迷提示信息.
     */
    private String fatigueRemindMsg;


    /**
     * @description 实例化数据.
     * @param result JSON data.
     */
    public TimeLimitsModel(JSONObject result) {

        // Absent numeric keys read as 0 through optInt, so a missing todayRemainTime cannot be
        // told apart from no time left; numeric strings and decimals are coerced, so 59.5 becomes
        // 59.
        this.fatigueRemindStatus = result.optInt("fatigueRemindStatus");
        this.todayRemainTime = result.optInt("todayRemainTime");
        this.todayAllTime = result.optInt("todayAllTime");
        // The rest times and the message use optString, which does not return null for a missing
        // key, so the string getters are non-null right after construction; only the setters can
        // store null.
        this.restBeginTime = result.optString("restBeginTime");
        this.restEndTime = result.optString("restEndTime");
        this.nearBeginTime = result.optInt("nearBeginTime");
        this.fatigueRemindMsg = result.optString("fatigueRemindMsg");

    }

    public int getFatigueRemindStatus() {
        return fatigueRemindStatus;
    }

    public void setFatigueRemindStatus(int fatigueRemindStatus) {
        this.fatigueRemindStatus = fatigueRemindStatus;
    }

    public int getTodayRemainTime() {
        return todayRemainTime;
    }

    public void setTodayRemainTime(int todayRemainTime) {
        this.todayRemainTime = todayRemainTime;
    }

    public int getTodayAllTime() {
        return todayAllTime;
    }

    public void setTodayAllTime(int todayAllTime) {
        this.todayAllTime = todayAllTime;
    }

    public String getRestBeginTime() {
        return restBeginTime;
    }

    public void setRestBeginTime(String restBeginTime) {
        this.restBeginTime = restBeginTime;
    }

    public String getRestEndTime() {
        return restEndTime;
    }

    public void setRestEndTime(String restEndTime) {
        this.restEndTime = restEndTime;
    }

    public int getNearBeginTime() {
        return nearBeginTime;
    }

    public void setNearBeginTime(int nearBeginTime) {
        this.nearBeginTime = nearBeginTime;
    }

    public String getFatigueRemindMsg() {
        return fatigueRemindMsg;
    }

    public void setFatigueRemindMsg(String fatigueRemindMsg) {
        this.fatigueRemindMsg = fatigueRemindMsg;
    }
}
