/*
 * Item for one login channel choice, holding the name and icon resource ids that PluginsUtil gives
 * for the channel id.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;

public class UserLoginModel implements Serializable {

    private int channelId;      // 登录渠道Id
    private int channelName;    // 登录渠道名字
    private int channelIcon;    // 登录渠道图标
    private boolean isRecent;   // 登录渠道是否是最新一次登录使用的渠道

    public UserLoginModel(int channelId) {
        this.channelId = channelId;
        this.channelName = PluginsUtil.getName(channelId);
        this.channelIcon = PluginsUtil.getIcon(channelId);
        // Worked out once, by comparing the stored "recent" value with this channel. When nothing
        // is stored the default -1 is used, so no ordinary channel is marked recent.
        this.isRecent = SharedPreferencesUtil.getInstance().getInt("recent", -1) == channelId;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public int getChannelIcon() {
        return this.channelIcon;
    }

    public int getChannelName() {
        return this.channelName;
    }

    public boolean isRecent() {
        return this.isRecent;
    }
}
