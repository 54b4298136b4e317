/*
 * Models one channel row in the account-linking screen, holding the channel id, its link status
 * and the name and icon resource ids for that channel. The name and icon are looked up once in the
 * constructor from PluginsUtil, so they stay fixed for the life of the object.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.io.Serializable;

/**
 * 关联界面中的一个渠道; 名字和图标是按渠道id取得的资源id
 */
public class UserAcquireModel implements Serializable {

    public static final int STATUS_HAS_BIND = 1;   // 已关联
    /**
     * status is expected to hold one of these two values, but the constructor accepts any int as
     * given.
     */
    public static final int STATUS_NOT_BIND = 0;   // 未关联

    private int channelId;      // 渠道Id
    private int channelName;    // 渠道名字
    private int channelIcon;    // 渠道图标
    private String userId;      // 已关联的渠道账号, 没有时为null
    private int status;         // 关联状态

    public UserAcquireModel(int channelId, int status) {
        this.channelId = channelId;
        this.status = status;
        this.channelName = PluginsUtil.getName(channelId);
        this.channelIcon = PluginsUtil.getIcon(channelId);
    }

    public int getChannelId() {
        return channelId;
    }

    public int getIcon() {
        return channelIcon;
    }

    public int getName() {
        return channelName;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
