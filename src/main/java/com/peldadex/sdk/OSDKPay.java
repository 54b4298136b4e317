/*
 * Payment wrapper that forwards pay, payCustom and fetchProducts to the shared OSDK instance and
 * answers capability checks from a fixed list of method names.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.protocol.IPay;
import com.peldadex.sdk.utils.Arrays;

import java.util.List;

public class OSDKPay implements IPay {

    /**
     * Names matched by isSupportMethod; fetchProducts is not among them.
     */
    private String[] supportedMethods = {
            "pay",
            "payCustom",
    };

    @Override
    public void pay(PayParams payParams) {
        OSDK.getInstance().pay(payParams);
    }

    @Override
    public void payCustom(PayParams payParams, String channelId) {
        // Takes the same path as pay; channelId is not passed on.
        OSDK.getInstance().pay(payParams);
    }

    @Override
    public void fetchProducts(List<String> products){
        OSDK.getInstance().fetchProducts(products);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }
}
