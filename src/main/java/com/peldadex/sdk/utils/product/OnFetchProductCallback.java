package com.peldadex.sdk.utils.product;

import com.peldadex.sdk.PeldaDexProduct;

import java.util.Map;

/**
 * Receives 52011 with a product map on success and 520012 with null on any failure, on the main
 * thread.
 */
public interface OnFetchProductCallback {
    /**
     * 获取商品信息的方法返回结果
     * @param resultCode 返回结果状态码
     * @param products	返回的商品信息
     */
    void fetchProductResult(int resultCode, Map<String, PeldaDexProduct> products);
}
