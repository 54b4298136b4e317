/*
 * Write-only order record for ad attribution reporting: fields are filled through setters and read
 * back only by toString, which prints every field, null ones included.
 */
package com.peldadex.sdk.adreport.bean;

/**
 * 广告归因上报的订单信息
 */
public class FcOrderInfo {
    private String orderId;
    private String uid;
    private String productId;
    private String productName;
    //价格，单位：分
    private int price;
    private String currency;
    private String roleId;
    private String serverId;
    /**
     * Kept as a plain string; nothing here parses or checks its format.
     */
    private String createTime;
    private String payType;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * The amount is in fen, hundredths of the currency unit, so a price of 6.00 is passed as 600.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Values are concatenated unquoted, so an unset field prints as the word null.
        return "FcOrderInfo{orderId=" + orderId + ", uid=" + uid + ", productId=" + productId
                + ", productName=" + productName + ", price=" + price + ", currency=" + currency
                + ", roleId=" + roleId + ", serverId=" + serverId + ", createTime=" + createTime
                + ", payType=" + payType + "}";
    }
}
