/*
 * Holds one login-channel entry read from a JSON object: its type, channel id, sub-channel, app id
 * and key, plus a description int that PluginsUtil.getName derives from the channel id.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import org.json.JSONObject;

/**
 * 渠道类别
 */
public class MiChannel {
    private String type;
    private String channelAppId;
    private String channelAppKey;
    private String subChannel;

    private int channelId;
    private int channelDesc;

    public MiChannel(String type, JSONObject channel) {
        // A null object leaves every field at its default, including type, so getType returns null
        // even though a type was passed.
        if (channel == null) {
            return;
        }
        this.type = type;
        // Missing keys give 0 for the channel id and empty strings for the text fields.
        channelId = channel.optInt("channelId");
        subChannel = channel.optString("subChannel");
        channelAppId = channel.optString("appid");
        channelAppKey = channel.optString("appKey");
        channelDesc = PluginsUtil.getName(channelId);
    }

    public String getType() {
        return type;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelDesc() {
        return channelDesc;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }
}
