/*
 * Plain mutable holder for the order id, product and extension data passed back to the game with a
 * payment result.
 */
package com.peldadex.sdk;

/**
 * 充值结果中回传给游戏的订单信息（onRechargeResult / onSinglePayResult）
 */
public class PeldaDexOrder {

    // 订单号
    private String orderID;
    // 商品id
    private String productID;
    // 商品名
    private String productName;
    // 透传参数
    private String extension;

    /**
     * All four fields start as null until they are set.
     */
    public PeldaDexOrder() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
