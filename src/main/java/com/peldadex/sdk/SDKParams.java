/*
 * Wraps the SDK parameter map in the channel's SDKConfigurations type by handing the map straight
 * to its constructor.
 */
package com.peldadex.sdk;

import com.xiaomi.mgp.sdk.SDKConfigurations;

import java.util.Map;

/**
 * SDK参数（assets/peldadex_sdk_params.properties）的只读视图，与渠道的SDKConfigurations同一形态。
 */
public class SDKParams extends SDKConfigurations {

    public SDKParams(Map<String, String> configMap) {
        super(configMap);
    }
}
