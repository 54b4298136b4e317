/*
 * No-op IPay base: pay, payCustom and fetchProducts do nothing and isSupportMethod returns false,
 * so subclasses override only what their channel supports.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.protocol.IPay;

import java.util.List;

/**
 * 支付适配器
 *
 */
public abstract class PeldaDexPayAdapter implements IPay {
    @Override
    public void pay(PayParams data) {

    }

    @Override
    public void payCustom(PayParams data, String action) {

    }

    @Override
    public void fetchProducts(List<String> productId) {

    }

    @Override
    public boolean isSupportMethod(String action) {
        return false;
    }
}
