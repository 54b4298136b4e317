/*
 * Holds one store product as strings. It is filled either through setters or by fromJson from a
 * server JSON object whose keys differ from the field names (productName, note, monetaryUnit,
 * productPrice). The price arrives in hundredths and is stored as a two-decimal string.
 */
package com.peldadex.sdk;

import java.util.Locale;

import org.json.JSONObject;

public class PeldaDexProduct {
    // 商品id
    private String productId;
    
    // 商品名
    private String productTitle;
    
    // 商品描述
    private String productDesc;
    
    // 价格
    private String priceAmount;
    
    // 货币码
    private String priceCurrencyCode;
    
    // 格式化后价格，包括符号
    private String priceFormatted;
    
    // 商品个数
    private String productNum;

    /**
     * The public no-argument constructor leaves every field null, for callers that fill the
     * product through setters.
     */
    public PeldaDexProduct() {
    }

    /**
     * Missing keys become empty strings through optString rather than null.
     */
    private PeldaDexProduct(JSONObject json) {
        if (json == null) {
            return;
        }
        this.productId = json.optString("productId");
        this.productTitle = json.optString("productName");
        // productPrice is read as an integer count of hundredths and divided by 100: 199 becomes
        // "1.99", and a missing price becomes "0.00". Locale.ROOT keeps the decimal point a dot
        // whatever the device locale, where a German locale would otherwise give "1,99".
        this.priceAmount = String.format(Locale.ROOT, "%.2f", Float.valueOf(json.optInt("productPrice")) / 100f);
        this.priceCurrencyCode = json.optString("monetaryUnit");
        this.priceFormatted = json.optString("priceFormatted");
        this.productDesc = json.optString("note");
        this.productNum = json.optString("productNum");
    }

    /**
     * Returns null for null input instead of an empty product, so callers must check the result.
     */
    public static PeldaDexProduct fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new PeldaDexProduct(json);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }

    @Override
    public String toString() {
        return "PeldaDexProduct{" + "productId='" + productId + '\''
                + ", productTitle='" + productTitle + '\'' + ", productDesc='" + productDesc
                + '\'' + ", priceAmount='" + priceAmount + '\'' + ", priceCurrencyCode='"
                + priceCurrencyCode + '\'' + ", priceFormatted='" + priceFormatted + '\''
                + ", productNum='" + productNum + '\'' + '}';
    }
}
