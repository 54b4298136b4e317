/*
 * Payment plugin, type 2: fetches products by ID, pays, or pays with custom parameters.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.PayParams;

import java.util.List;

public interface IPay extends IPlugin {

    int PLUGIN_TYPE = 2;

    void fetchProducts(List<String> productIds);

    void pay(PayParams params);

    void payCustom(PayParams params, String customParams);
}
