/*
 * Serializable holder for one channel product's id, title and price strings. The constructor sets
 * all five values, and the class offers no setters.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

/**
 * 渠道商品信息, 由支付插件查询商品时生成
 */
public class MiGameProduct implements Serializable {
    private String productId;
    private String productTitle;
    private String priceFormatted;
    /**
     * The amount is kept as a String, so nothing is parsed or rounded here, and callers must
     * convert it themselves.
     */
    private String priceAmount;
    private String priceCurrencyCode;

    public MiGameProduct(String productId, String productTitle, String priceFormatted, String priceAmount, String priceCurrencyCode) {
        this.productId = productId;
        this.productTitle = productTitle;
        this.priceFormatted = priceFormatted;
        this.priceAmount = priceAmount;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
