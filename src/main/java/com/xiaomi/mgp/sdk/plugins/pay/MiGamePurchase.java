/*
 * Immutable Serializable record of a purchase's channel id, order and product ids, product name
 * and creation time, set once through the constructor and read through getters.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

public class MiGamePurchase implements Serializable {
    private int channelId;
    private String orderId;
    private String productId;
    private String productName;
    private long createtime;

    /**
     * Nothing is validated, so any String argument may be null.
     */
    public MiGamePurchase(int channelId, String orderId, String productId, String productName, long createtime) {
        super();
        this.channelId = channelId;
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.createtime = createtime;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getCreatetime() {
        return createtime;
    }
}
