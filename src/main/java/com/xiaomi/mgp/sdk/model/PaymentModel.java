/*
 * Item for one payment channel choice, holding the channel id plus name and icon resource ids that
 * PluginsUtil looks up once from it. isLast starts false and only changes through setLast.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.io.Serializable;

public class PaymentModel implements Serializable {
    private int channelId;      // 支付渠道Id
    private int channelName;    // 支付渠道名字
    private int channelIcon;    // 支付渠道图标

    private boolean isLast;   // 支付渠道是否是最新一次支付使用的渠道

    public PaymentModel(int channelId) {
        this.channelId = channelId;
        this.channelName = PluginsUtil.getPayName(channelId);
        this.channelIcon = PluginsUtil.getPayIcon(channelId);
        this.isLast = false;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(int channelIcon) {
        this.channelIcon = channelIcon;
    }

    public int getChannelName() {
        return channelName;
    }

    public void setChannelName(int channelName) {
        this.channelName = channelName;
    }

    public boolean isLast() {
        return this.isLast;
    }

    /**
     * Setter only; turning this on for one model does not turn it off for any other.
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }
}
