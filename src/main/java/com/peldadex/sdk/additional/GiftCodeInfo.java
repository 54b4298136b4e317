/*
 * Turns the server's productList JSON array into read-only item records of id, name and count,
 * each kept as a string. Records can only be built through the static parser, which also passes
 * over unusable array elements.
 */
package com.peldadex.sdk.additional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:兑换码兑换到的物品
 */
public class GiftCodeInfo {

    // 商品id
    private String productId;

    // 商品名
    private String productName;

    // 商品个数
    private String productNum;

    /**
     * optString yields an empty string for a missing key, so these fields are never null; a
     * numeric productNum such as 5 is read as "5".
     */
    private GiftCodeInfo(JSONObject json) {
        this.productId = json.optString("productId");
        this.productName = json.optString("productName");
        this.productNum = json.optString("productNum");
    }

    /**
     * 解析服务器返回的 productList，null 或空数组得到空列表，数组里不是对象的元素跳过。
     */
    public static List<GiftCodeInfo> getGiftCodeInfoList(JSONArray productList) {
        List<GiftCodeInfo> list = new ArrayList<>();
        if (productList == null) {
            return list;
        }
        for (int i = 0; i < productList.length(); i++) {
            // optJSONObject returns null for a non-object element such as a bare string or number,
            // which is then skipped instead of failing the whole list.
            JSONObject json = productList.optJSONObject(i);
            if (json != null) {
                list.add(new GiftCodeInfo(json));
            }
        }
        return list;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductNum() {
        return productNum;
    }

    @Override
    public String toString() {
        return "GiftCodeInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productNum='" + productNum + '\'' +
                '}';
    }
}
