/*
 * Plain mutable holder for a data type code and the channel user's id, token and description; each
 * field is set and read through its own accessor, with no checks on any value.
 */
package com.peldadex.sdk;

/**
 * 游戏提交给渠道的用户附加数据（submitExtraData / signInUser）。
 * dataType 为 3 时单机游戏会先检查漏单。
 */
public class UserExtraData {

    // 数据类型
    private int dataType;
    // 渠道用户id
    private String chanelUserId;
    // 渠道用户token
    private String channelToken;
    // 渠道用户描述
    private String channelDesc;

    /**
     * Leaves dataType at 0 and all three strings null until the setters run.
     */
    public UserExtraData() {
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * The accessor pair keeps the spelling chanelUserId, so callers must use that name.
     */
    public String getChanelUserId() {
        return chanelUserId;
    }

    public void setChanelUserId(String chanelUserId) {
        this.chanelUserId = chanelUserId;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }
}
